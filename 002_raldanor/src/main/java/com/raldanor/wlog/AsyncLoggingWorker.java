package com.raldanor.wlog;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued log lines to the logging server on a background thread, one request a line.
 * The server is read from the system properties wlog.host, wlog.port and wlog.secure.
 */
public class AsyncLoggingWorker {

    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final WLogClient client;
    private final Thread thread;

    public AsyncLoggingWorker(String deviceID) throws IOException {
        client = new WLogClient(deviceID,
                System.getProperty("wlog.host", "log.relay.example"),
                Integer.getInteger("wlog.port", 443),
                Boolean.parseBoolean(System.getProperty("wlog.secure", "true")));
        client.connect();
        thread = new Thread(this::run, "AsyncLoggingWorker");
        thread.setDaemon(true);
        thread.start();
    }

    public void addLineToQueue(String line) {
        queue.offer(line);
    }

    /**
     * Stops the thread; lines still queued are dropped.
     */
    public void close() {
        thread.interrupt();
    }

    private void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                String line = queue.take();
                try {
                    client.write(line);
                } catch (IOException e) {
                    // A line the server does not take is lost; logging must not fail the caller.
                }
            }
        } catch (InterruptedException e) {
            // closed
        }
    }
}
