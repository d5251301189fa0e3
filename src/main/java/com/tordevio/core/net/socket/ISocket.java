/*
 * Operations of a socket client: setting its listener and executor, connecting with a Context,
 * sending whole or partial byte arrays, closing, and checking whether it is closed.
 */
package com.tordevio.core.net.socket;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * scoket 基本操作;
 */
public interface ISocket {
    public void send(byte[] data);
    public void send(byte[] data , int offset ,int sndLength);
    public void connect(Context context);
    public void close();
    public boolean isClosed();
    public void setSocketListener(ISocketListener listener);
    public void setEsClient(ExecutorService esClient);
}
