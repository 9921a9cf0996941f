/*
 * Starts one external content server process per JVM and publishes its base URL through system
 * properties, so every test class shares it. After the first successful launch, start records the
 * URL in a marker property. Later calls, even from other test classes, then only point the
 * "ottweb.server" setting back at it. launch picks a free port and forks a java process that runs
 * the single-file server source on that port. It then polls a page until the page answers 200 or a
 * minute passes.
 */
package com.example.ottweb;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Starts the content server stand-in (stubs/server/ContentServer.java) once per JVM on a free port
 * and points the app at it through the "ottweb.server" setting.
 */
public final class TestServer {

    /**
     * Holds the URL once the server is up. Its presence is what makes later start calls skip
     * launching.
     */
    private static final String STARTED = "ottweb.testserver";

    private TestServer() {
    }

    /** Returns the base URL, e.g. http://127.0.0.1:40123/gd-hd/ */
    public static synchronized String start() {
        String url = System.getProperty(STARTED);
        if (url == null) {
            try {
                url = launch();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("content server stand-in did not start", e);
            }
            System.setProperty(STARTED, url);
        }
        // This is set on every call, not only the first. A test that pointed the app elsewhere
        // therefore gets the shared server back whenever start runs again.
        System.setProperty("ottweb.server", url);
        return url;
    }

    private static String launch() throws IOException, InterruptedException {
        int port;
        // Port 0 lets the OS choose a free port. The socket is closed before the child starts so
        // that the child can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = File.createTempFile("content-server", ".log");
        File opLog = File.createTempFile("operation", ".log");
        log.deleteOnExit();
        opLog.deleteOnExit();
        // Runs the child on the same Java installation as the tests. Passing a .java file starts
        // it in source-file mode, so no compile step is needed.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The forked test JVM may end without running shutdown hooks: the server also watches it.
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        Process process = new ProcessBuilder(java, "-Dottweb.oplog=" + opLog.getPath(), "-Dottweb.parent=" + pid,
                "stubs/server/ContentServer.java", String.valueOf(port))
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        // Kills the child when this JVM shuts down normally.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String url = "http://127.0.0.1:" + port + "/gd-hd/";
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // A child that has already exited ends the wait at once instead of using up the whole
            // minute.
            if (!process.isAlive()) {
                throw new IOException("content server stand-in exited, see " + log);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url + "song.jsp").openConnection();
                connection.setConnectTimeout(500);
                // A refused connection throws and is retried after 200 ms. A non-200 answer loops
                // straight back without sleeping.
                if (connection.getResponseCode() == 200) {
                    return url;
                }
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        process.destroy();
        throw new IOException("content server stand-in did not answer, see " + log);
    }
}
