package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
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
        http = bind();
        backend = new BackendStandIn(this);
        ssp = new SspStandIn(this);
        http.start();
    }

    /** One server on the port at a time on this machine: a second test run waits for the first to end. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (BindException e) {
                if (i == 1200) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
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
