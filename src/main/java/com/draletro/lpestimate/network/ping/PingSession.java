package com.draletro.lpestimate.network.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping against one host and reports each reply as it is printed, then the summary.
 * start() blocks until ping ends or stop() is called, so callers run it on a worker thread.
 */
public class PingSession {
    /**
     * Takes seq and time from a reply line; ttl must sit between them, separated by whitespace.
     */
    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+)\\s+ttl=\\d+\\s+time=([\\d.]+)");

    public interface PingSessionListener {
        void onReply(PingReply reply);

        void onFinished(PingResult result);

        void onError(Exception exception);
    }

    private final String host;
    private int count = 4;
    private volatile Process process;
    private volatile boolean stopped;

    private PingSession(String host) {
        this.host = host;
    }

    public static PingSession create(String host) {
        return new PingSession(host);
    }

    public PingSession setCount(int count) {
        this.count = count;
        return this;
    }

    public void start(PingSessionListener listener) {
        // Replies are kept in arrival order, which the jitter in PingResult depends on.
        List<PingReply> replies = new ArrayList<>();
        try {
            // -i 0.2 sends a request every 200 ms. Output and errors share one stream, so one
            // reader drains both.
            process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-i", "0.2", host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // stopped is checked before each line; stop() also kills the process, so a waiting
            // read ends.
            while (!stopped && (line = reader.readLine()) != null) {
                PingReply reply = parseReply(line);
                if (reply != null) {
                    replies.add(reply);
                    listener.onReply(reply);
                }
            }
            reader.close();
            process.waitFor();
            // After stop(), neither onFinished nor onError fires, so a stopped run reports
            // nothing.
            if (!stopped) {
                listener.onFinished(new PingResult(count, replies));
            }
        } catch (IOException | InterruptedException e) {
            if (!stopped) {
                listener.onError(e);
            }
        } finally {
            // Cleared so that a later stop() finds no finished process to destroy.
            process = null;
        }
    }

    public void stop() {
        stopped = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    /**
     * Reads lines like "64 bytes from 1.2.3.4: icmp_seq=1 ttl=55 time=10.2 ms"; any other line
     * gives null.
     */
    static PingReply parseReply(String line) {
        Matcher matcher = REPLY.matcher(line);
        if (!matcher.find()) {
            return null;
        }
        return new PingReply(Integer.parseInt(matcher.group(1)), Float.parseFloat(matcher.group(2)));
    }
}
