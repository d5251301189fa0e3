/*
 * Base ISocketListener that only logs each connection and data event under a tag supplied by the
 * subclass. Subclasses override just the callbacks they need.
 */
package com.tordevio.core.net.socket;

import com.tordevio.core.log.LogUtils;

/**
 * Socket 基本写的数据监听;
 */
public abstract class AbsSocketListener implements ISocketListener{

    public String tag = AbsSocketListener.class.getSimpleName();
    public AbsSocketListener(String tag){
        this.tag = tag ;
    }

    @Override
    public void connSuccess() {
        LogUtils.i(tag , "connSuccess = ");
    }

    @Override
    public void connClose() {
        LogUtils.d(tag , "connClose = ");
    }

    @Override
    public void connFailed(Throwable cause) {
        // An interruption is logged at debug level as routine, while any other cause is logged as
        // a warning.
        if(cause instanceof InterruptedException){
            LogUtils.d(tag , "InterruptedException ");
        }else {
            LogUtils.w(tag , "connFailed = " + cause);
        }
    }

    @Override
    public void writeSuccess(byte[] datas) {
        LogUtils.d(tag , "writeSuccess = " + datas.toString());

    }

    @Override
    public void recv(byte[] datas, int offset, int size) {
        LogUtils.i(tag , "recv data length = " + datas.toString() + " offset => "+ offset + " | size = " + size);
    }
}
