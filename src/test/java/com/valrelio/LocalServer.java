/*
 * Serves fixed bodies over HTTP on a loopback port that the system picks. Each request, whatever
 * its method, is read fully and recorded in requests with its path, a copy of its headers and its
 * body. It is then answered with the body registered for that exact path through answer, or with
 * an empty 404. Register answers before the code under test asks for them; url builds addresses
 * from the bound port, and close stops the server.
 */
package com.valrelio;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A local HTTP server on this machine that answers fixed bodies and records each request. */
public class LocalServer implements AutoCloseable {
    /**
     * A snapshot of one request, kept after its exchange is closed.
     */
    public static class Request {
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String path, Map<String, List<String>> headers, byte[] body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Synchronized because the handler adds entries on server threads while tests read size and
     * isEmpty on their own thread.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, byte[]> answers = new HashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 selects the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so unregistered paths reach this handler too and get
        // the 404.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                // The loop reads until end of stream, so the recorded body is complete before the
                // answer is sent.
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            // getPath drops any query string, so /update.json?v=1 is looked up as /update.json.
            String path = exchange.getRequestURI().getPath();
            // The headers are copied into a new map so the record does not depend on the exchange
            // after it closes.
            requests.add(new Request(path, new HashMap<>(exchange.getRequestHeaders()), body.toByteArray()));
            byte[] answer = answers.get(path);
            // A length of -1 tells HttpServer there is no body; otherwise it sets Content-Length,
            // for example 20000 for the apk served in MainActivityTest.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
            // Closing here also ends 404 exchanges, which never open the response stream.
            exchange.close();
        });
        server.start();
    }

    public LocalServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
