/*
 * Stand-in for the shop's web server that the app calls (UrlConfig: https://app.shop.example/,
 * https://payment.shop.example/, http://m.shop.example/). Serves the API calls of
 * api_andriod_2.0 (common.php plain, user.php and cart.php with m_param DES-encrypted under the
 * key and IV of SHOP_DES_KEY / SHOP_DES_IV), generated product images, the static article pages and
 * the payment pages, over HTTPS with a certificate for those host names made at run time (and over
 * plain HTTP). Reached from the app through a hosts file (-Djdk.net.hosts.file) and a trust store
 * (-Djavax.net.ssl.trustStore), both written here.
 *
 * Run: java shopserver.ShopServer [--https 443] [--http 80] [--bind 127.0.0.1] [--data data.json]
 *                                 [--hosts FILE] [--truststore FILE]
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's requests from a Shop built out of the parsed data file. start() stops any
 * earlier instance, makes a daemon thread pool, loads a key store that tls() makes once with
 * keytool, and binds HTTPS (plus HTTP when its port is 0 or more) to one handler; the Shop is
 * built before either server starts, so no request reaches it unset. serve() strips the query and
 * repeated slashes from the path and dispatches on its prefix. For API calls, api() splits off
 * m_param, DES-decrypts it for user.php and cart.php, parses it as JSON and calls the Shop method
 * for the script while holding the Shop's monitor. Product images are drawn as small PNGs and
 * cached per path; unmatched paths get 404 and runtime errors 500.
 */
public final class ShopServer {
    /** The host names of UrlConfig that the certificate and the hosts file cover. */
    public static final String[] HOSTS = {"app.shop.example", "payment.shop.example", "m.shop.example", "www.shop.example", "mobile.shop.example"};
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService executor;
    private static Shop shop;
    private static String address = "127.0.0.1";
    private static boolean log;
    private static final Map<String, byte[]> images = new HashMap<>();

    private ShopServer() {
    }

    /** Starts HTTPS on 127.0.0.1 (port 0 picks a free one) with the shipped data; returns the base URL. */
    public static synchronized String start(int httpsPort) throws IOException {
        return start("127.0.0.1", httpsPort, -1, null);
    }

    /** Starts (or restarts, with fresh state) the server; httpPort below 0 leaves plain HTTP off. */
    public static synchronized String start(String bindAddress, int httpsPort, int httpPort, String dataFile) throws IOException {
        stop();
        address = bindAddress;
        InetAddress ip = InetAddress.getByName(bindAddress);
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shopserver");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        try {
            https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(executor);
            if (httpPort >= 0) {
                http = HttpServer.create(new InetSocketAddress(ip, httpPort), 50);
                http.createContext("/", handler);
                http.setExecutor(executor);
            }
        } catch (Exception e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException("TLS setup failed", e);
        }
        int port = https.getAddress().getPort();
        String base = "https://" + HOSTS[0] + (port == 443 ? "" : ":" + port) + "/";
        shop = new Shop(Shop.cast(Json.parse(readData(dataFile))), base);
        https.start();
        if (http != null) http.start();
        return base;
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        http = null;
        executor = null;
    }

    /** The running shop, whose settings and version tests may change. */
    public static synchronized Shop shop() {
        return shop;
    }

    /** The HTTPS port in use, or -1. */
    public static synchronized int port() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** Path of a JKS trust store (password "changeit") holding the server's certificate. */
    public static String trustStore() throws IOException {
        return tls()[1].getPath();
    }

    /** Writes a hosts file mapping HOSTS (and localhost, this machine's name) to the bound address. */
    public static String writeHostsFile(String path) throws IOException {
        StringBuilder b = new StringBuilder("127.0.0.1 localhost\n");
        try {
            b.append("127.0.0.1 ").append(InetAddress.getLocalHost().getHostName()).append('\n');
        } catch (IOException ignored) {
            // no name of its own: localhost is enough
        }
        b.append(address);
        for (String h : HOSTS) b.append(' ').append(h);
        Files.write(new File(path).toPath(), (b + "\n").getBytes(StandardCharsets.UTF_8));
        return path;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        log = true;
        String base = start(opt.containsKey("bind") ? opt.get("bind") : "127.0.0.1",
                Integer.parseInt(opt.containsKey("https") ? opt.get("https") : "443"),
                Integer.parseInt(opt.containsKey("http") ? opt.get("http") : "80"), opt.get("data"));
        if (opt.containsKey("hosts")) writeHostsFile(opt.get("hosts"));
        String trust = trustStore();
        if (opt.containsKey("truststore")) {
            Files.copy(new File(trust).toPath(), new File(opt.get("truststore")).toPath(), StandardCopyOption.REPLACE_EXISTING);
            trust = opt.get("truststore");
        }
        System.out.println("shop server at " + base + " on " + address + "; trust store " + trust);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- requests

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            byte[] in = read(ex.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            if (log) System.err.println(ex.getRequestMethod() + " " + host + ex.getRequestURI() + " " + body.replaceAll("&m_param=.*", ""));
            if (path.startsWith("/api_andriod_2.0/")) {
                api(ex, path.substring(17), body.isEmpty() && ex.getRequestURI().getRawQuery() != null ? ex.getRequestURI().getRawQuery() : body);
            } else if (path.startsWith("/images/upload/")) {
                Shop s = shop();
                byte[] file;
                synchronized (s) {
                    file = s.upload(path);
                }
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/temp/default/articles/")) {
                String name = path.substring(23).replace(".html", "");
                page(ex, 200, name.substring(0, 1).toUpperCase() + name.substring(1), "The " + name + " page of the shop.");
            } else if (path.equals("/verify_email")) {
                String q = String.valueOf(ex.getRequestURI().getQuery());
                Shop s = shop();
                boolean ok;
                synchronized (s) {
                    ok = s.verify(q.replaceFirst("^token=", ""));
                }
                page(ex, ok ? 200 : 404, "Email verification", ok ? "Your email address is verified." : "This link is not valid.");
            } else if (path.equals("/api_andriod_1.0/user.php") || host.startsWith("payment.") && path.equals("/")) {
                // PayPal and card payments are accepted at once and sent back to the page the app watches.
                String order = form(body, "order_id", form(body, "orderid", form(String.valueOf(ex.getRequestURI().getRawQuery()), "o", "")));
                ex.getResponseHeaders().add("Location", "http://m.shop.example/m-flow-a-payok1.htm?oid=" + order);
                send(ex, 302, "text/html", new byte[0]);
            } else if (path.startsWith("/m-flow-a-") || path.startsWith("/cheapest/")) {
                page(ex, 200, "Shop", path.startsWith("/cheapest/") ? "Shared item " + path.substring(10) : "Thank you, your payment was received.");
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One API call: app=1&version=1.7&...&m_action=X&m_param=<JSON>, values not URL-encoded, m_param last. */
    private static void api(HttpExchange ex, String script, String body) throws IOException {
        Map<String, String> top = new LinkedHashMap<>();
        int cut = body.indexOf("&m_param=");
        String head = cut < 0 ? body : body.substring(0, cut);
        String param = cut < 0 ? null : body.substring(cut + 9);
        for (String pair : head.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) top.put(pair.substring(0, eq), decode(pair.substring(eq + 1), "GET".equals(ex.getRequestMethod())));
        }
        boolean encrypted = script.equals("user.php") || script.equals("cart.php");
        if (param != null && encrypted) {
            try {
                param = new String(des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(param.trim())), StandardCharsets.UTF_8);
            } catch (IllegalStateException e) {
                send(ex, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
                return;
            } catch (Exception e) {
                if (!param.trim().startsWith("{") && !param.trim().startsWith("[")) {
                    send(ex, 400, "text/plain", "m_param does not decrypt".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        if (param == null) {
            p.putAll(top);
        } else {
            try {
                Object v = Json.parse(param);
                if (v instanceof Map) p = Shop.cast(v);
                if (v instanceof List) p.put("_array", v);
            } catch (RuntimeException e) {
                // a cut or broken m_param reads as no parameters
            }
        }
        String action = top.containsKey("m_action") ? top.get("m_action") : String.valueOf(top.get("action"));
        Shop s = shop();
        Object answer;
        synchronized (s) {
            answer = script.equals("common.php") ? s.common(action, p) : script.equals("user.php") ? s.user(action, p)
                    : script.equals("cart.php") ? s.cart(action, p) : null;
        }
        if (answer == null) {
            send(ex, 400, "text/plain", ("unknown m_action " + action).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", (answer instanceof String ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String decode(String v, boolean urlEncoded) {
        try {
            return urlEncoded ? URLDecoder.decode(v, "UTF-8") : v;
        } catch (Exception e) {
            return v;
        }
    }

    private static String form(String body, String key, String fallback) {
        for (String pair : body.split("&")) if (pair.startsWith(key + "=")) return decode(pair.substring(key.length() + 1), true);
        return fallback;
    }

    private static void page(HttpExchange ex, int status, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String readData(String dataFile) throws IOException {
        InputStream in = dataFile != null ? new FileInputStream(dataFile) : ShopServer.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream("stubs/server/shopserver/data.json");
        try {
            return new String(read(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- DES (DesParamInterceptor's cipher)

    private static byte[] des(int mode, byte[] data) throws Exception {
        String key = setting("SHOP_DES_KEY", "shop.des.key"), iv = setting("SHOP_DES_IV", "shop.des.iv");
        if (key == null || iv == null) throw new IllegalStateException("SHOP_DES_KEY and SHOP_DES_IV are not set");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    /** Base64(DES(text)) as the app encrypts, or null when no key is set. */
    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String setting(String env, String property) {
        String v = System.getenv(env);
        return v != null && !v.isEmpty() ? v : System.getProperty(property);
    }

    // ---------------------------------------------------------------- TLS

    private static SSLContext sslContext() throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(tls()[0]);
        try {
            ks.load(in, TRUST_STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, TRUST_STORE_PASSWORD.toCharArray());
        SSLContext ctx;
        try {
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The server key store and the trust store, made once with keytool and kept in the temp dir. */
    private static synchronized File[] tls() throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "shopserver-tls-1");
        File[] files = {new File(dir, "server.p12"), new File(dir, "truststore.jks")};
        if (files[0].exists() && files[1].exists()) return files;
        File tmp = Files.createTempDirectory("shopserver-tls").toFile();
        StringBuilder san = new StringBuilder("ip:127.0.0.1");
        for (String h : HOSTS) san.append(",dns:").append(h);
        String ks = new File(tmp, "server.p12").getPath(), cer = new File(tmp, "shop.cer").getPath();
        keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                "-ext", "SAN=" + san, "-keystore", ks, "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD, "-keypass", TRUST_STORE_PASSWORD);
        keytool("-exportcert", "-alias", "shop", "-keystore", ks, "-storetype", "PKCS12", "-storepass", TRUST_STORE_PASSWORD, "-file", cer);
        keytool("-importcert", "-noprompt", "-alias", "shop", "-file", cer, "-keystore", new File(tmp, "truststore.jks").getPath(),
                "-storetype", "JKS", "-storepass", TRUST_STORE_PASSWORD);
        try {
            Files.move(tmp.toPath(), dir.toPath(), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // another process made them first: use those
        }
        if (!files[0].exists()) throw new IOException("no key store in " + dir);
        return files;
    }

    private static void keytool(String... args) throws IOException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(read(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- images

    /** A PNG for /images/p/WxH/RRGGBB/name.png (other .png paths get a grey square). */
    private static byte[] image(String path) throws IOException {
        synchronized (images) {
            byte[] png = images.get(path);
            if (png != null) return png;
            String[] part = path.split("/");
            int w = 120, h = 120, rgb = 0xbdbdbd;
            if (part.length == 6 && part[2].equals("p") && part[3].matches("\\d{1,4}x\\d{1,4}") && part[4].matches("[0-9a-fA-F]{6}")) {
                w = Math.min(1200, Integer.parseInt(part[3].split("x")[0]));
                h = Math.min(1200, Integer.parseInt(part[3].split("x")[1]));
                rgb = Integer.parseInt(part[4], 16);
            }
            png = png(Math.max(1, w), Math.max(1, h), rgb);
            images.put(path, png);
            return png;
        }
    }

    /** A plain RGB PNG: the colour with a lighter block in the middle, like an item on a backdrop. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        int light = 0;
        for (int shift = 0; shift < 24; shift += 8) light |= ((((rgb >> shift) & 0xff) + 255 * 2) / 3) << shift;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] line = new byte[1 + 3 * w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = x > w / 4 && x < w * 3 / 4 && y > h / 5 && y < h * 4 / 5 ? light : rgb;
                line[1 + 3 * x] = (byte) (c >> 16);
                line[2 + 3 * x] = (byte) (c >> 8);
                line[3 + 3 * x] = (byte) c;
            }
            z.write(line);
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
