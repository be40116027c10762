// Stand-in for the app's server (test scope): HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 for
// every host name the app calls, all served by one Shop.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    static final char[] PASSWORD = "changeit".toCharArray();
    private static volatile Shop shop;
    private static HttpServer http, https;

    // Starts both servers once per JVM (later calls return the running shop); a restart keeps the shop.
    public static synchronized Shop start() {
        if (http != null) return shop;
        try {
            if (shop == null) shop = Shop.load();
            // Both servers bind fixed loopback ports 80 and 443. The key store is read from a
            // fixed relative path with a fixed password, so the server only starts from a working
            // directory where that file exists.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            // Robolectric puts Conscrypt first; JSSE's one-time set-up must get the JDK's EC parameters.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            java.security.Security.removeProvider("Conscrypt");
            try {
                ctx.createSSLEngine();
            } finally {
                if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
            }
            tls.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https = tls;
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            });
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", ShopServer::handle);
                s.setExecutor(pool);
            }
            // started from a daemon thread, so the servers' dispatcher threads are daemons too
            pool.submit(() -> {
                http.start();
                https.start();
            }).get();
            return shop;
        } catch (Exception e) {
            http = null;
            throw new IllegalStateException("shop server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
    }

    public static Shop shop() {
        return shop;
    }

    // Back to the seed data (a new Shop; read it again through shop()).
    public static void reset() {
        shop = Shop.load();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Shop server on 127.0.0.1:80 and 127.0.0.1:443");
        Thread.sleep(Long.MAX_VALUE);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = "application/json;charset=utf-8";
            Shop s = shop;
            byte[] out;
            int status = 200;
            if (path.endsWith(".png") || path.endsWith(".jpg")) {
                // Image paths ignore the method, query and body. A stored upload for that exact
                // path wins; otherwise any .png or .jpg path gets a generated single-colour PNG
                // with status 200. Both cases are sent as image/png, even for .jpg.
                out = s.uploads.containsKey(path) ? s.uploads.get(path) : png(path);
                type = "image/png";
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                form(ex.getRequestURI().getRawQuery(), p);
                if (ct != null && ct.startsWith("multipart/"))
                    multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
                else
                    form(new String(body, StandardCharsets.UTF_8), p);
                String[] seg = Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
                // Only the last two path segments pick the route, so /x/y/oauth2/access_token and
                // /oauth2/access_token both map to oauth2/access_token. A path with fewer than two
                // segments gets 404.
                String route = seg.length < 2 ? null : seg[seg.length - 2] + "/" + seg[seg.length - 1];
                // Routes reached without TLS are added to s.plain; HTTPS calls are not recorded.
                if (route != null && !(ex instanceof HttpsExchange)) s.plain.add(route);
                // WeChat's token exchange answers GET only
                boolean refused = "oauth2/access_token".equals(route) && !"GET".equals(ex.getRequestMethod());
                String json = route == null || refused ? null : s.call(route, p, files);
                if (json == null) {
                    status = 404;
                    json = Shop.err("接口不存在");
                }
                out = json.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                p.putIfAbsent(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data: text fields into p, file fields (those with a filename) into files
    static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1), d = "--" + boundary;
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (int i = all.indexOf(d), next; i >= 0 && !all.startsWith("--", i + d.length()); i = next) {
            next = all.indexOf(d, i + d.length());
            if (next < 0) return;
            String part = all.substring(i + d.length() + 2, next - 2);
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(part.substring(0, Math.max(h, 0)));
            if (h < 0 || !m.find()) continue;
            byte[] value = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), value);
            else p.putIfAbsent(m.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    // A 64x64 PNG of one colour taken from the path.
    static byte[] png(String path) throws IOException {
        int w = 64, c = path.hashCode() | 0x404040;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (w * 3 + 1) + 1 + x * 3;
                raw[o] = (byte) (c >> 16);
                raw[o + 1] = (byte) (c >> 8);
                raw[o + 2] = (byte) c;
            }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = z.deflate(buf);
        z.end();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(b, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(b, "IDAT", Arrays.copyOf(buf, n));
        chunk(b, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(ByteArrayOutputStream b, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(b);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
