package testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Brings up stubs/Backend.java, the stand-in for the app's servers, in its own JVM (one started inside
 * Robolectric's sandbox resets TLS connections) and leaves it to end with the test JVM.
 */
public final class StandInBackend {
    private StandInBackend() {}

    public static synchronized void ensureRunning() {
        if (answers()) return;
        File log = new File("target/backend.log");
        log.getParentFile().mkdirs();
        Process process;
        try {
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Backend.java")
                    .redirectErrorStream(true)
                    .redirectOutput(log)
                    .start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("stand-in backend did not start, see " + log);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the check with every HTTPS request sent to a closed local port, as when the network is down. */
    public static void unreachable(Runnable check) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            check.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
