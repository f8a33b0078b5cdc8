// Stand-in for the list service and the push service, which are ad services outside this
// project: a small HTTP server on 127.0.0.1 for the example run and the tests.
package com.rensara.smartsystem.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers a POST to a path with the XML handed to answer(), serves the picture files of a folder
 * to GETs by file name, and keeps the form fields of the last POST to each path.
 */
public final class ServiceStub {
    private final HttpServer server;
    private final File pictures;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Form fields of the last POST to each path. */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();

    public ServiceStub(File pictures) throws IOException {
        this.pictures = pictures;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** POSTs to path get this XML, with "${base}" standing for this server's address. */
    public void answer(String path, String xml) {
        answers.put(path, xml.replace("${base}", url("")));
    }

    public static String read(String file) throws IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new HashMap<>();
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            received.put(path, form);
            String xml = answers.get(path);
            if (xml != null) body = xml.getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(pictures, new File(path).getName());
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
