/*
 * Part of the device stand-in (stubs/device): starts the replacement back end (stubs/server) in its own JVM on this
 * machine, once per run, and tells where it listens. The build compiles the server and writes its class path to
 * stubs/server/target/classpath.txt; it keeps its state and the hosts file and trust store for the fixed host names
 * under target/stub-data.
 */
package com.synomex.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The replacement server process: its REST/file host and its socket host. */
public final class ReplacementServer {
    private static ReplacementServer instance;

    public final String restHost;
    public final String socketHost;

    private ReplacementServer(String restHost, String socketHost) {
        this.restHost = restHost;
        this.socketHost = socketHost;
    }

    /** Starts the server the first time; HTTPS for the fixed host names listens on port 443. */
    public static synchronized ReplacementServer get() {
        if (instance != null) {
            return instance;
        }
        try {
            File root = new File(System.getProperty("user.dir"));
            File server = new File(root, "stubs/server");
            String cp = new File(server, "target/classes").getAbsolutePath() + File.pathSeparator
                    + new String(Files.readAllBytes(new File(server, "target/classpath.txt").toPath()),
                    StandardCharsets.UTF_8).trim();
            File data = new File(root, "target/stub-data");
            ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", cp, "com.synomex.stubserver.StubServer", "0", data.getPath(), "443");
            builder.redirectErrorStream(true);
            final Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                process.destroy();
                try {
                    // the next run's server takes the same HTTPS port
                    process.waitFor(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            Pattern host = Pattern.compile("(REST/file|socket) host:\\s+(\\S+)");
            String rest = null, socket = null, line;
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            while ((rest == null || socket == null) && System.nanoTime() < deadline && (line = out.readLine()) != null) {
                Matcher m = host.matcher(line);
                if (m.find()) {
                    if (m.group(1).equals("socket")) {
                        socket = m.group(2);
                    } else {
                        rest = m.group(2);
                    }
                }
            }
            if (rest == null || socket == null) {
                process.destroy();
                throw new IllegalStateException("the replacement server did not start");
            }
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's log is not needed; reading keeps its pipe from filling
                    }
                } catch (Exception ignored) {
                    // the process ended
                }
            }, "replacement-server-log");
            drain.setDaemon(true);
            drain.start();
            instance = new ReplacementServer(rest, socket);
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the replacement server", e);
        }
    }
}
