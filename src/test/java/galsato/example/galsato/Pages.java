package galsato.example.galsato;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The web that the tests' tapes watch: pages served on 127.0.0.1, changeable while it runs. */
final class Pages implements AutoCloseable {
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    Pages() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Serves the page's body at path and returns its address. */
    String put(String path, String body) {
        bodies.put(path, "<html><head><title>" + path + "</title></head><body>" + body + "</body></html>");
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Waits for every running fetch, then lets the main thread handle what they posted. */
    static void awaitFetches() throws Exception {
        for (AsyncTask<String, Integer, String> task : new ArrayList<>(DBHelper.asyncTasks)) {
            task.get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored tapes, read through a helper of their own (a finished fetch may close another's). */
    static ArrayList<itemSQL> tapes() {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        return new ArrayList<>(dbHelper.Read_tapes_from_SQL(dbHelper.getWritableDatabase()));
    }
}
