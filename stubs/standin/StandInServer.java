package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in server (not part of the SDK): on 127.0.0.1:{@value #PORT} it plays the SDK's backend
 * ({@link BackendStandIn}) and the SSP ad server ({@link SspStandIn}). Tests and examples start it; the
 * project's manifest points the SDK backend at it, and the SSP SDK's caller points SspConfig at it.
 */
public final class StandInServer {
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static StandInServer running;

    public final HttpServer http;
    /** The data files beside this class. */
    public final File dir = new File(System.getProperty("standin.dir", "stubs/standin"));
    public final BackendStandIn backend;
    public final SspStandIn ssp;

    private StandInServer() throws IOException {
        // one server on the port at a time on this machine: a second test run waits for the first to end
        new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "standin-" + PORT + ".lock"), "rw")
                .getChannel().lock();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        backend = new BackendStandIn(this);
        ssp = new SspStandIn(this);
        http.start();
    }

    /** Starts the server once per process and hands back the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on " + BASE_URL);
    }
}
