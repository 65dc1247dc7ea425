/*
 * Stand-in for the Google Drive v2 server, as the app's Drive client (google-api-services-drive
 * v2-rev69-1.14.1-beta) calls it: files list with a q of "field = 'v'", "title contains 'v'" and
 * "'id' in parents" terms joined by "and"; insert of metadata; insert and update with content
 * through the client's resumable upload (the initiation posts the metadata and gets a Location,
 * then the content is PUT there in chunks marked by Content-Range); get; and the download of a
 * file's downloadUrl. Bodies may be gzip-encoded, as the client sends them. It serves HTTP on
 * 127.0.0.1 at an ephemeral port and keeps each file in its folder as <id>.json (the metadata)
 * and <id> (the content). Ids are its own; a request without a bearer token gets 401.
 */
package filestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class FileStoreServer implements HttpHandler {
    /** A quoted string ('..' or ".." with backslash escapes), "=", or a bare word. */
    private static final Pattern TOKEN = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|\"((?:[^\"\\\\]|\\\\.)*)\"|(=)|([^\\s='\"]+)");

    private final File dir;
    private final HttpServer server;
    /** Open resumable uploads by session id: the metadata to store and the content so far. */
    private final Map<String, JsonObject> uploadMeta = new HashMap<String, JsonObject>();
    private final Map<String, ByteArrayOutputStream> uploadData = new HashMap<String, ByteArrayOutputStream>();

    private FileStoreServer(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves the files kept in dir until stop(). */
    public static FileStoreServer start(File dir) throws IOException {
        return new FileStoreServer(dir);
    }

    /** The root URL that the client's requests are made under. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, null);
                return;
            }
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readBody(ex);
            if (path.startsWith("/download/")) {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(ex, 200, Files.readAllBytes(new File(dir, name(path)).toPath()));
            } else if (path.startsWith("/upload/session/")) {
                putChunk(ex, name(path), body);
            } else if (path.startsWith("/upload/drive/v2/files")) {
                // Resumable initiation: POST inserts a new file, PUT .../files/<id> updates one.
                JsonObject meta = parse(body);
                if (method.equals("PUT")) {
                    JsonObject old = readMeta(name(path));
                    for (Map.Entry<String, JsonElement> e : meta.entrySet())
                        old.add(e.getKey(), e.getValue());
                    meta = old;
                } else {
                    meta.remove("id");
                }
                String session = UUID.randomUUID().toString();
                uploadMeta.put(session, meta);
                uploadData.put(session, new ByteArrayOutputStream());
                ex.getResponseHeaders().set("Location", rootUrl() + "upload/session/" + session);
                send(ex, 200, null);
            } else if (path.equals("/drive/v2/files") && method.equals("POST")) {
                JsonObject meta = parse(body);
                meta.remove("id");
                sendJson(ex, store(meta, null));
            } else if (path.equals("/drive/v2/files") && method.equals("GET")) {
                String q = query(ex).get("q");
                JsonArray items = new JsonArray();
                for (File f : dir.listFiles()) {
                    if (f.getName().endsWith(".json")) {
                        JsonObject meta = parse(Files.readAllBytes(f.toPath()));
                        if (q == null || matches(meta, q))
                            items.add(meta);
                    }
                }
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                list.add("items", items);
                sendJson(ex, list);
            } else if (path.startsWith("/drive/v2/files/") && method.equals("GET")) {
                sendJson(ex, readMeta(name(path)));
            } else {
                send(ex, 404, null);
            }
        } catch (FileNotFoundException | NoSuchFileException e) {
            send(ex, 404, null);
        } catch (Exception e) {
            send(ex, 400, null);
        }
    }

    /** Adds one chunk; the last one (its Content-Range ends at the total) stores the file. */
    private void putChunk(HttpExchange ex, String session, byte[] body) throws IOException {
        ByteArrayOutputStream data = uploadData.get(session);
        if (data == null)
            throw new FileNotFoundException(session);
        data.write(body);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        String total = range.substring(range.indexOf('/') + 1);
        if (total.equals("*") || data.size() < Long.parseLong(total)) {
            if (data.size() > 0)
                ex.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
            send(ex, 308, null);
            return;
        }
        uploadData.remove(session);
        sendJson(ex, store(uploadMeta.remove(session), data.toByteArray()));
    }

    /** Writes the metadata (and content, if any) under the file's id, a new one if it has none. */
    private JsonObject store(JsonObject meta, byte[] content) throws IOException {
        if (!meta.has("id"))
            meta.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        String id = meta.get("id").getAsString();
        meta.addProperty("kind", "drive#file");
        if (!meta.has("parents") || meta.getAsJsonArray("parents").size() == 0) {
            JsonArray parents = new JsonArray();
            JsonObject root = new JsonObject();
            root.addProperty("id", "root");
            root.addProperty("isRoot", true);
            parents.add(root);
            meta.add("parents", parents);
        }
        JsonObject labels = new JsonObject();
        labels.addProperty("trashed", false);
        meta.add("labels", labels);
        if (content != null) {
            Files.write(new File(dir, id).toPath(), content);
            meta.addProperty("fileSize", String.valueOf(content.length));
            meta.addProperty("downloadUrl", rootUrl() + "download/" + id);
        }
        Files.write(new File(dir, id + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        return meta;
    }

    private JsonObject readMeta(String id) throws IOException {
        return parse(Files.readAllBytes(new File(dir, id + ".json").toPath()));
    }

    /** True when every term of q holds for the file. */
    static boolean matches(JsonObject meta, String q) {
        List<String> terms = new ArrayList<String>();
        Matcher m = TOKEN.matcher(q);
        while (m.find()) {
            String quoted = m.group(1) != null ? m.group(1) : m.group(2);
            terms.add(quoted != null ? quoted.replaceAll("\\\\(.)", "$1") : m.group(0));
        }
        // Terms are "a op b", separated by "and".
        for (int i = 0; i + 2 < terms.size(); i += 4) {
            String a = terms.get(i), op = terms.get(i + 1), b = terms.get(i + 2);
            boolean ok;
            if (op.equals("in")) {
                ok = false;
                for (JsonElement p : meta.getAsJsonArray("parents"))
                    ok |= p.getAsJsonObject().get("id").getAsString().equals(a);
            } else {
                JsonObject owner = a.equals("trashed") ? meta.getAsJsonObject("labels") : meta;
                String value = owner.has(a) ? owner.get(a).getAsString() : "";
                ok = op.equals("contains") ? value.contains(b) : value.equals(b);
            }
            if (!ok)
                return false;
        }
        return true;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0)
                    params.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        return body;
    }

    private static JsonObject parse(byte[] json) {
        return json.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null)
            ex.getResponseBody().write(body);
        ex.close();
    }
}
