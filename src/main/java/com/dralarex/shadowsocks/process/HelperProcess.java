/*
 * Runs one helper executable as a child process and reports an exit that was not asked for. start
 * launches the process with stderr merged into stdout, then a thread named after the helper logs
 * each output line, waits for the exit code and reports it to the callback. destroy sets a
 * volatile flag before killing the process, so that thread can tell a requested stop from a crash.
 * Subclasses build the command line and pass it to start.
 */
package com.dralarex.shadowsocks.process;

import com.dralarex.shadowsocks.operator.SsCallback;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A native helper program of the VPN: started with its command line, its output logged, and an
 * exit that nobody asked for reported to the callback as an error.
 */
abstract class HelperProcess {
    private final String name;
    private Process process;
    private volatile boolean destroyed;

    HelperProcess(String name) {
        this.name = name;
    }

    void start(List<String> cmd, SsCallback callback) {
        LogUtils.i("start " + name + ": " + cmd);
        try {
            // Merging stderr leaves one stream to drain, so a full error pipe cannot stall the
            // child.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            callback.changeProcess("error: " + name + " start failed: " + e.getMessage());
            return;
        }
        // The thread keeps its own reference to the process it started.
        final Process p = process;
        new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    LogUtils.i(name + ": " + line);
                }
                // Reached once the child closes its output; the exit code goes into the error
                // message.
                int code = p.waitFor();
                // destroy sets this before killing the process, so a stop that was asked for is
                // not reported as an error.
                if (!destroyed) {
                    callback.changeProcess("error: " + name + " exited with " + code);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, name).start();
    }

    public boolean isAlive() {
        return SystemUtils.isAlive(process);
    }

    public void destroy() {
        destroyed = true;
        if (process != null) {
            process.destroy();
        }
    }
}
