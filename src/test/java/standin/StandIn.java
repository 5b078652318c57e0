package standin;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts and stops the stand-in server (stubs/server) in its own process, on 127.0.0.1:443. */
public final class StandIn {

    private static final File LOG = new File("target/standin/requests.log");
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) {
            return;
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
                .redirectErrorStream(true).redirectOutput(new File("target/standin/server.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        // The server has up to 60 seconds to open the port, polled every 200 ms.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                // The last connection error is rethrown once the deadline passes or the process
                // has exited, so a crashed server fails fast.
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /** What the server has received so far, one request a line. */
    public static String requests() throws IOException {
        // Gives an empty string, not an error, before the server has logged anything.
        return LOG.exists() ? new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8) : "";
    }
}
