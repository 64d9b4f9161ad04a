// Stand-in for the ping library: only the members this app calls.
// Sending pings needs the network, which this machine does not give the app: a ping started here
// reports an error to its listener, on a background thread.
package com.nettools.ping;

import com.nettools.ping.model.PingResult;
import com.nettools.ping.model.PingStats;

import java.io.IOException;

public class Ping {

    public interface Listener {
        void onResult(PingResult pingResult);

        void onFinished(PingStats pingStats);

        void onError(Exception e);
    }

    private final String host;
    private int timeoutMs = 1000;
    private int count = 1;

    private Ping(String host) {
        this.host = host;
    }

    public static Ping to(String host) {
        return new Ping(host);
    }

    public Ping timeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public Ping count(int count) {
        this.count = count;
        return this;
    }

    public void start(final Listener listener) {
        final String message = "ping " + host + " (" + count + " x, " + timeoutMs + " ms): no network here";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onError(new IOException(message));
            }
        }, "Ping");
        thread.setDaemon(true);
        thread.start();
    }
}
