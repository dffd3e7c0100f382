// Replacement for the app's backend server, which can't be had here: a small plain-Java HTTP server
// (com.sun.net.httpserver) on 127.0.0.1. It loads its data from stubs/server/data.json at start, keeps it
// in memory and computes every reply from that data and the request; what a request stores is what later
// replies show. Replies are shaped {code, message, result} as the app reads them. The Firebase Realtime
// Database tree that the app's stand-in talks to lives under /firebase/ (FirebaseTree); the time
// service (SNTP) answers over UDP on the same port number (SntpResponder).
package com.wellevio.and.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The code and message values the app's WebUrls.Code_Success / Code_Error compare with. */
    public static final String CODE_SUCCESS = "100";
    public static final String CODE_ERROR = "101";

    /** One endpoint: the request's form fields (and uploaded files) in, the reply out. */
    public interface Endpoint {
        JsonObject handle(Request request) throws Exception;
    }

    /** A parsed request: form fields, and for multipart requests the uploaded files. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private final HttpServer http;
    /** The time service (SNTP over UDP) on the same port number. */
    private final SntpResponder sntp;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    public final JsonObject data;
    public final FirebaseTree tree = new FirebaseTree();
    /** Files served under /files/: the placeholders beside the data file, then what is uploaded. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final File filesDir;
    private final File dataFile;
    /** Every request seen, newest last: endpoint name and its form fields. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    public BackendServer(int port, File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api/", this::serveApi);
        http.createContext("/ChatAPI/", this::serveApi);
        http.createContext("/firebase/", tree);
        http.createContext("/files/", this::serveFile);
        sntp = new SntpResponder(http.getAddress().getPort());
        filesDir = new File(dataFile.getParentFile(), "files");
        this.dataFile = dataFile;
        new CourseEndpoints(this).register();
        new AccountEndpoints(this).register();
        new MediaEndpoints(this).register();
        new ShotEndpoints(this).register();
        new ChatEndpoints(this).register();
        new EnrolEndpoints(this).register(http);
    }

    /** Starts a server on a free loopback port with the data file beside this source. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        File dataFile = new File(System.getProperty("bydegree.data", "stubs/server/data.json"));
        BackendServer server = new BackendServer(port, dataFile);
        server.http.start();
        server.sntp.start();
        return server;
    }

    /** Back to the data file's state: what earlier requests stored is dropped. */
    public synchronized void reset() throws IOException {
        JsonObject fresh = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        for (Map.Entry<String, JsonElement> e : fresh.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        files.clear();
        requests.clear();
        tree.set("", null);
    }

    public void stop() {
        http.stop(0);
        sntp.stop();
    }

    /** The base address that the app's server setting ("bydegree.server") takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public static JsonObject success(String message, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", CODE_SUCCESS);
        reply.addProperty("message", message);
        reply.add("result", result == null ? new JsonObject() : result);
        return reply;
    }

    public static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", CODE_ERROR);
        reply.addProperty("message", message);
        reply.add("result", new JsonArray());
        return reply;
    }

    /** The data file's array under name (an empty one is created when missing). */
    public JsonArray array(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The element of the data array whose "id" equals id, or null. */
    public JsonObject find(String arrayName, String id) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<Map<String, String>> requestsTo(String name) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (name.equals(r.get("endpoint"))) {
                found.add(r);
            }
        }
        return found;
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf('/', 1) + 1);
        int status = 200;
        String body;
        try {
            Request request = parse(exchange);
            synchronized (this) {
                Map<String, String> seen = new LinkedHashMap<>(request.params);
                seen.put("endpoint", name);
                requests.add(seen);
            }
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                status = 404;
                body = "{\"code\":\"" + CODE_ERROR + "\",\"message\":\"No such endpoint: " + name + "\"}";
            } else {
                synchronized (this) {
                    body = new Gson().toJson(endpoint.handle(request));
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":\"" + CODE_ERROR + "\",\"message\":" + new Gson().toJson(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        File onDisk = new File(filesDir, name);
        if (bytes == null && !name.contains("..") && onDisk.isFile()) {
            bytes = Files.readAllBytes(onDisk.toPath());
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form fields from the query, a urlencoded body or a multipart body (with its files). */
    static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            parseMultipart(body, boundary, request);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    static void parseUrlEncoded(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String part : headers.split(";|\r\n")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Runs the server on its own: java ... BackendServer [port] */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement on " + server.baseUrl());
    }
}
