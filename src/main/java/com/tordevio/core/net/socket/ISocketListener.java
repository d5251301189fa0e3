/*
 * Callbacks a socket reports to: connection success, close or failure, finished writes, and
 * received byte ranges.
 */
package com.tordevio.core.net.socket;

public interface ISocketListener {
    public void connSuccess();
    public void connClose();
    public void connFailed(Throwable cause);
    public void writeSuccess(byte[] datas);
    public void recv(byte[] datas, int offset, int size);
}
