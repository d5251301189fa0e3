/*
 * Listens on a filesystem-namespace Unix domain socket at stat_path under Constants.Path.BASE and
 * handles one connection at a time. Each connection must send exactly 16 bytes, which are read as
 * two little-endian longs and passed to TrafficInfo.update; a single zero byte goes back as the
 * acknowledgement. On an accept failure the loop deletes the socket file and rebinds, unless
 * stopThread has ended it.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnThread;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class TrafficStatsThread extends Thread {

    public String TAG = ShadowsocksVpnThread.class.getSimpleName();

    private String PATH = "";
    /**
     * Volatile because run uses it while stopThread closes and nulls it from another thread.
     */
    private volatile LocalServerSocket serverSocket = null;
    private volatile boolean isRunning = true;

    public TrafficStatsThread() {
        PATH = Constants.Path.BASE + "/stat_path";
    }

    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception ignored) {
            }
            serverSocket = null;
        }
    }

    private void handleLocalSocket(LocalSocket localSocket) {
        InputStream in = null;
        OutputStream outs = null;

        try {
            in = localSocket.getInputStream();
            outs = localSocket.getOutputStream();
            byte data[] = new byte[16];

            // A single read must return all 16 bytes; a short read is logged and the connection is
            // closed without an acknowledgement.
            if (in.read(data) != 16) {
                throw new IOException("Unexpected traffic stat length");
            }
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

            TrafficInfo.getInstance().update(buffer.getLong(0), buffer.getLong(8));

            // ACK
            outs.write(0);
            outs.flush();

            closeQuietly(in);
            closeQuietly(outs);

        } catch (Exception e) {
            LogUtils.e("handleLocalSocket() Error when recv traffic stat" + e.getMessage());
        } finally {
            try {
                // Runs on success and failure alike, so each accepted connection is closed before
                // the next accept.
                localSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean initServerSocket() {
        if (!isRunning) {
            return false;
        }
        LocalSocket socket = new LocalSocket();
        try {
            LocalSocketAddress.Namespace ns = LocalSocketAddress.Namespace.FILESYSTEM;
            LocalSocketAddress address = new LocalSocketAddress(PATH, ns);
            // Binds a plain LocalSocket to the path, then wraps its file descriptor as the server
            // socket, which places the listener in the filesystem namespace.
            socket.bind(address);
            // The server socket it replaces is closed once the new one is bound.
            closeServerSocket();
            serverSocket = new LocalServerSocket(socket.getFileDescriptor());
            return true;
        } catch (IOException ignored) {
            closeQuietly(socket);
            return false;
        }
    }

    @Override
    public void run() {
        // Removes a socket file left by an earlier run, since binding to a path that already
        // exists fails.
        new File(PATH).delete();

        // If the first bind fails, the thread ends without listening.
        if (!initServerSocket()) {
            return;
        }

        while (isRunning) {
            try {
                if (serverSocket != null) {
                    LocalSocket socket = serverSocket.accept();
                    handleLocalSocket(socket);
                }
            } catch (Exception ex) {
                LogUtils.e("Error when accept socket " + ex.getMessage());
                // Tries to rebind after a failed accept, unless stopThread() has cleared
                // isRunning; the socket file left at the path is removed first.
                if (isRunning) {
                    new File(PATH).delete();
                }
                // After stopThread this returns false at once, and the loop then ends on the
                // cleared flag.
                initServerSocket();
            }
        }
    }

    public void stopThread() {
        // The flag is cleared before closing, so the blocked accept that this close breaks does
        // not lead to a rebind.
        isRunning = false;
        closeServerSocket();
    }
}
