/*
 * Serves canned JSON and generated files on loopback ports for tests. Paths under /files/ go to
 * file, which builds bytes fresh on each request and sends them whole or as one byte range; every
 * other path goes to Api.answer, whose reply map is written out as JSON. Both calls hold the Api
 * lock, so the cached-pool threads never touch Api state at the same time. start must run before
 * clients connect, and later calls in the same JVM do nothing.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 应用各个 HTTP 服务器的替身：有声书/电台接口（8080 端口的三个主机名）、文本书搜索、段子、
 * 微博 users/show（443，TLS），以及封面、章节音频和 APK 文件（files.example）。
 * 数据来自 stubs/server/data/catalog.json，状态只在内存里。
 */
public class StubServer implements HttpHandler {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Api mApi;

    private StubServer(Api api) {
        mApi = api;
    }

    /**
     * 每个 JVM 只启动一次：127.0.0.1 的 8080 和 80 端口，设置了 stub.keystore（JKS，口令 changeit）时再加 443。
     * Robolectric 的每个沙箱各自加载本类，所以“已启动”记在系统属性 stubserver.started 里，锁用全 JVM 共用的字符串常量。
     */
    public static void start() {
        synchronized ("stubserver.started") {
            if (System.getProperty("stubserver.started") == null) {
                listenAll();
                System.setProperty("stubserver.started", "true");
            }
        }
    }

    private static void listenAll() {
        try {
            File data = new File(System.getProperty("user.dir"), "stubs/server/data/catalog.json");
            InputStreamReader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
            StubServer handler = new StubServer(new Api(GSON.fromJson(reader, Api.Data.class)));
            reader.close();
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            listen(HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0), handler, pool);
            listen(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), handler, pool);
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null) {
                char[] password = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("JKS");
                FileInputStream in = new FileInputStream(keystore);
                store.load(in, password);
                in.close();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                listen(https, handler, pool);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server", e);
        }
    }

    private static void listen(HttpServer server, HttpHandler handler, ExecutorService pool) {
        server.createContext("/", handler);
        server.setExecutor(pool);
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (mApi) {
                    file = file(path.substring(7), !ex.getRequestHeaders().containsKey("Range"));
                }
                sendFile(ex, file, path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav"
                        : "application/vnd.android.package-archive");
                return;
            }
            Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
            JsonObject body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
            Map<String, Object> answer;
            synchronized (mApi) {
                try {
                    answer = mApi.answer(path, query, body);
                } catch (Exception e) {
                    answer = Api.fail("HD.APP.002", String.valueOf(e));
                }
            }
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            // 微博出错时和真接口一样回 400，其余接口的错误都在 200 的信封里
            ex.sendResponseHeaders(answer.containsKey("error_code") ? 400 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** 文件按路径生成：cover/<书id>.png、banner/<书id或首页条目类型>.png、icon/<包名>.png、avatar/<名字>.png（社区账号的头像）、audio/<书id>/<集号>.wav、apk/<nickName>.apk */
    private byte[] file(String name, boolean wholeFile) throws Exception {
        String[] parts = name.split("/");
        if (parts.length == 2 && parts[1].endsWith(".png")) {
            String key = parts[1].substring(0, parts[1].length() - 4);
            if (parts[0].equals("cover") && mApi.book(Api.toLong(key)) != null) {
                return png(key, 120, 120);
            } else if (parts[0].equals("banner") && (mApi.book(Api.toLong(key)) != null || Api.toLong(key) < 0)) {
                return png(key, 320, 120);
            } else if (parts[0].equals("icon") && mApi.appByPackage(key) != null || parts[0].equals("avatar")) {
                return png(key, 72, 72);
            }
        } else if (parts.length == 3 && parts[0].equals("audio") && parts[2].endsWith(".wav")) {
            Api.Book book = mApi.book(Api.toLong(parts[1]));
            int number = (int) Api.toLong(parts[2].substring(0, parts[2].length() - 4));
            if (book != null && number >= 1 && number <= book.chapterCount()) {
                return wav(220 + 40 * (number % 10));
            }
        } else if (parts.length == 2 && parts[0].equals("apk") && parts[1].endsWith(".apk")) {
            Api.App app = mApi.appByNickName(parts[1].substring(0, parts[1].length() - 4));
            if (app != null) {
                if (wholeFile) {
                    app.downloadCount++;
                }
                return apk(app.packageName);
            }
        }
        return null;
    }

    /** 纯色 PNG，颜色由名字决定 */
    private static byte[] png(String key, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 3 秒的正弦音，8 kHz 单声道 8 位 PCM WAV */
    private static byte[] wav(int hz) {
        int rate = 8000;
        int samples = rate * 3;
        byte[] wav = new byte[44 + samples];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int i = 0; i < tags.length; i++) {
            System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, wav, at[i], 4);
        }
        int[][] fields = {{4, 36 + samples, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4},
                {32, 1, 2}, {34, 8, 2}, {40, samples, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                wav[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        for (int i = 0; i < samples; i++) {
            wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return wav;
    }

    /** 只装一个清单条目的小 zip，当作 APK 下载 */
    private static byte[] apk(String packageName) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<manifest package=\"" + packageName + "\"/>").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** 整个文件回 200；带 Range（bytes=a- 或 bytes=a-b）回 206 和 Content-Range */
    private static void sendFile(HttpExchange ex, byte[] file, String type) throws Exception {
        if (file == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = file.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            start = Integer.parseInt(r[0].trim());
            if (r[1].trim().length() > 0) {
                end = Math.min(end, Integer.parseInt(r[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        ex.sendResponseHeaders(status, end - start + 1);
        OutputStream out = ex.getResponseBody();
        out.write(file, start, end - start + 1);
    }

    /** 表单解码（+ 是空格），同名参数（bookId、labelId）保留全部值 */
    private static Map<String, List<String>> query(String raw) throws UnsupportedEncodingException {
        Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!query.containsKey(name)) {
                query.put(name, new ArrayList<String>());
            }
            query.get(name).add(value);
        }
        return query;
    }
}
