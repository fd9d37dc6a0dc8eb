// Stand-in for the retouch backend (the app's server, which can't be had here): a small local HTTP server.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RetouchBackend {

    public static class User {
        public String pushId, locale;
        public int credit;
    }

    public static class Order {
        public String id, token, userOrder, modifications, msg;
        public File photo;
        public Integer rate;
        public boolean downloaded;
    }

    static final Map<String, Integer> PACKS = Map.of("photo.enhance.one", 1, "photo.enhance.seven", 7, "photo.enhance.ten", 10);

    final Map<String, User> users = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Order> byUserOrder = new HashMap<>();
    final Set<String> purchaseTokens = new HashSet<>();
    final File dataDir;
    HttpServer server;
    int nextOrder = 1;

    RetouchBackend(File dataDir) {
        this.dataDir = dataDir;
    }

    public static RetouchBackend start(int port, File dataDir) throws IOException {
        dataDir.mkdirs();
        RetouchBackend b = new RetouchBackend(dataDir);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // The retoucher's part: the push payload for a finished order.
    public synchronized Map<String, String> finish(String userOrder) {
        Order o = byUserOrder.get(userOrder);
        return o == null ? null : Map.of("command", "download", "data", o.id, "order", userOrder);
    }

    public synchronized Map<String, String> reject(String userOrder) {
        return Map.of("command", "reject", "order", userOrder);
    }

    public synchronized int credits(String token) {
        User u = users.get(token);
        return u == null ? -1 : u.credit;
    }

    public synchronized Order order(String serverOrderId) {
        return orders.get(serverOrderId);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("ch-client-token");
            User user = token == null ? null : users.get(token);
            if (path.equals("/register") && token != null) {
                if (user == null) {
                    user = new User();
                    user.credit = 1; // bonus credit for a new user
                    users.put(token, user);
                }
                user.pushId = q.get("id");
                user.locale = q.get("locale");
                config(ex, user);
                return;
            }
            if (user == null) {
                text(ex, 401, "unauthorized");
                return;
            }
            if (path.equals("/upload")) {
                upload(ex, token, user);
            } else if (path.equals("/payok")) {
                JsonObject p = JsonParser.parseString(q.get("signData")).getAsJsonObject();
                Integer credits = PACKS.get(p.get("productId").getAsString());
                if (credits == null) {
                    text(ex, 400, "unknown product");
                    return;
                }
                if (purchaseTokens.add(p.get("purchaseToken").getAsString())) {
                    user.credit += credits;
                }
                config(ex, user);
            } else if (path.equals("/download/") || path.equals("/download") || path.equals("/downloadok")
                    || path.startsWith("/rate/")) {
                Order o = orders.get(q.get("order"));
                if (o == null || !o.token.equals(token)) {
                    text(ex, 404, "no such order");
                    return;
                }
                if (path.equals("/downloadok")) {
                    o.downloaded = true;
                } else if (path.startsWith("/rate/")) {
                    o.rate = Integer.valueOf(URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8));
                    o.msg = q.get("msg");
                } else {
                    send(ex, 200, "image/jpeg", Files.readAllBytes(o.photo.toPath()));
                    return;
                }
                send(ex, 200, "application/json", "true".getBytes(StandardCharsets.UTF_8));
            } else {
                text(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            text(ex, 400, String.valueOf(e));
        }
    }

    void upload(HttpExchange ex, String token, User user) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), boundary);
        byte[] photo = parts.get("file");
        String mods = new String(parts.get("modifications"), StandardCharsets.UTF_8);
        String userOrder = JsonParser.parseString(mods).getAsJsonObject().get("userOrder").getAsString();
        if (user.credit <= 0) {
            text(ex, 402, "no credit");
            return;
        }
        Order o = new Order();
        o.id = "srv" + nextOrder++;
        o.token = token;
        o.userOrder = userOrder;
        o.modifications = mods;
        o.photo = new File(dataDir, o.id + ".jpg");
        Files.write(o.photo.toPath(), photo);
        user.credit--;
        orders.put(o.id, o);
        byUserOrder.put(userOrder, o);
        config(ex, user);
    }

    // Splits a multipart/form-data body into its parts by the name in Content-Disposition.
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headStart = start + delim.length + 2; // skip CRLF (or "--" of the last delimiter)
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            start = next + 2;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    void config(HttpExchange ex, User user) throws IOException {
        send(ex, 200, "application/json", ("{\"credit\":" + user.credit + "}").getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange ex, int code, String msg) throws IOException {
        send(ex, code, "text/plain", msg.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        File data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--data")) data = new File(args[i + 1]);
        }
        if (data == null) data = Files.createTempDirectory("retouch-backend").toFile();
        RetouchBackend b = start(port, data);
        System.out.println("Retouch backend stand-in at " + b.url() + " (data: " + data + ")");
        Thread.currentThread().join();
    }
}
