/*
 * Runs a unix socket server in the filesystem namespace at BASE/protect_path, serving one client
 * at a time on this thread. For each client it reads one byte, takes the socket descriptor passed
 * along with it, asks the VpnService to protect it, and writes a one-byte reply. stopThread clears
 * the running flag and closes the server socket, which makes a blocked accept throw and ends the
 * loop.
 */
package com.dralarex.shadowsocks;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import com.tordevio.core.log.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The service's main loop while a tunnel runs: the native helpers connect to BASE/protect_path,
 * send the descriptor of each socket they open, and get 0 back once the service has protected it
 * from the VPN (1 when that failed).
 */
public class ShadowsocksVpnThread extends Thread {
    private final ShadowsocksVpnService vpnService;
    /**
     * Built when the thread is made, so Path.BASE must already be set by FobSs.
     */
    private final String path = Constants.Path.BASE + "/protect_path";
    private volatile boolean isRunning = true;
    private LocalServerSocket serverSocket;

    public ShadowsocksVpnThread(ShadowsocksVpnService vpnService) {
        this.vpnService = vpnService;
    }

    private void handleLocalSocket(LocalSocket socket) {
        try (LocalSocket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            // Ancillary descriptors arrive with the data, so one byte must be read before
            // getAncillaryFileDescriptors returns them.
            in.read();
            FileDescriptor[] fds = s.getAncillaryFileDescriptors();
            // A client that sends no descriptor gets reply 1, as a failed protect would.
            boolean ok = fds != null && fds.length > 0;
            if (ok) {
                // Protect works on a duplicate; the try closes the duplicate and the next step
                // closes the received descriptor, so this process keeps neither.
                try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fds[0])) {
                    ok = vpnService.protect(pfd.getFd());
                }
                Os.close(fds[0]);
            }
            out.write(ok ? 0 : 1);
        } catch (Exception e) {
            // A failing client is only logged; the loop goes on serving the next one.
            LogUtils.e("ShadowsocksVpnThread protect error " + e);
        }
    }

    @Override
    public void run() {
        // A socket file left by an earlier run would make the bind fail, so it is removed first.
        new File(path).delete();
        try {
            LocalSocket socket = new LocalSocket();
            socket.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
            serverSocket = new LocalServerSocket(socket.getFileDescriptor());
        } catch (IOException e) {
            LogUtils.e("ShadowsocksVpnThread bind " + path + " error " + e);
            // Without a bound socket there is nothing to serve, so the thread ends here.
            return;
        }
        while (isRunning) {
            try {
                handleLocalSocket(serverSocket.accept());
            } catch (IOException e) {
                LogUtils.w("ShadowsocksVpnThread accept error " + e);
                isRunning = false;
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        try {
            if (serverSocket != null) {
                // Null when run has not bound yet or failed to bind; then only the flag stops the
                // loop.
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
