/*
 * Stand-in for the watch service behind NetCode.api(): the real service commands the watches and
 * can't be had here. A small HTTP server on 127.0.0.1 that speaks the app's protocol (one POST
 * route /s/api, AES "_data" bodies and replies, the err/res/ext envelope, plain multipart uploads,
 * uploaded files served back under /image/ and /audio/) and keeps its state in memory, answering
 * from what the app itself sent. The commands live in one class an area (Accounts, Devices, ...);
 * a run plays the users' phones and the watches through the areas' public methods.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WatchService {

    /** The wire's AES key; its first 16 bytes are the IV (cn.lorlemex.netapi.utils.AESCrypt). */
    private static final byte[] KEY = "AES_KEY_PLACEHOLDER_0123456789AB".getBytes(StandardCharsets.US_ASCII);

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A command's handler: the request's fields (and uploaded files) in, the reply's res out. */
    interface Command {
        Object run(Request request) throws Refusal;
    }

    /** One call: its form fields, the files of a multipart upload, and the ext block of the reply. */
    static class Request {
        final Map<String, String> params;
        final Map<String, byte[]> files;
        final JsonObject ext = new JsonObject();

        Request(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        String get(String key) {
            return params.get(key);
        }

        String required(String key) throws Refusal {
            String value = params.get(key);
            if (null == value || value.isEmpty()) {
                throw new Refusal("err.param." + key, "缺少参数 " + key);
            }
            return value;
        }
    }

    /** A refused command: err and the message the app shows the user. */
    static class Refusal extends Exception {
        final String err;

        Refusal(String err, String userMsg) {
            super(userMsg);
            this.err = err;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Command> mCommands = new HashMap<String, Command>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    public final Accounts accounts;
    public final Devices devices;
    public final Settings settings;
    public final Contacts contacts;
    public final CostFlows costFlows;
    public final Messages messages;
    public final Locations locations;
    public final Schedules schedules;
    public final History history;
    public final SafeAreas safeAreas;
    public final Tiles tiles;

    private WatchService() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/s/api", this::handleApi);
        mServer.createContext("/image/", this::handleFile);
        mServer.createContext("/audio/", this::handleFile);
        mServer.setExecutor(Executors.newCachedThreadPool());
        accounts = new Accounts(this);
        devices = new Devices(this);
        settings = new Settings(this);
        contacts = new Contacts(this);
        costFlows = new CostFlows(this);
        messages = new Messages(this);
        locations = new Locations(this);
        schedules = new Schedules(this);
        history = new History(this);
        safeAreas = new SafeAreas(this);
        tiles = new Tiles(this);
    }

    /** Starts a stand-in on a free port of 127.0.0.1. */
    public static WatchService start() throws IOException {
        WatchService service = new WatchService();
        service.mServer.start();
        log("listening on " + service.host());
        return service;
    }

    /** host:port, as the app's developer-mode host setting takes it. */
    public String host() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    void command(String cmd, Command command) {
        mCommands.put(cmd, command);
    }

    /** Keeps an uploaded file and returns the sign it is served under. */
    String store(byte[] data) {
        String sign = UUID.randomUUID().toString().replace("-", "");
        mFiles.put(sign, data);
        return sign;
    }

    static void log(String line) {
        System.out.println("[watch-service] " + line);
    }

    // ---- transport ----

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (null != contentType && contentType.startsWith("multipart/form-data")) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                Multipart.parse(body, contentType, params, files);
                send(exchange, GSON.toJson(dispatch(new Request(params, files))));
                return;
            }
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            Map<String, String> params = parseForm(aes(Cipher.DECRYPT_MODE, form.get("_data")));
            String reply = GSON.toJson(dispatch(new Request(params, new HashMap<String, byte[]>())));
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("_data", aes(Cipher.ENCRYPT_MODE, reply));
            send(exchange, GSON.toJson(wrapped));
        } catch (Exception e) {
            log("bad request: " + e);
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] data;
        synchronized (this) {
            data = mFiles.get(path.substring(path.lastIndexOf('/') + 1));
        }
        if (null == data) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private synchronized JsonObject dispatch(Request request) {
        String cmd = request.get("cmd");
        JsonObject envelope = new JsonObject();
        Command command = mCommands.get(cmd);
        try {
            if (null == command) {
                throw new Refusal("err.cmd.unknown", "未知命令 " + cmd);
            }
            JsonElement res = GSON.toJsonTree(command.run(request));
            if (res.isJsonNull()) {
                // A command with nothing to answer sends an empty object: the app's listeners
                // read res as a JsonObject by default, which a null fails to parse as.
                res = new JsonObject();
            }
            envelope.addProperty("err", "ok");
            envelope.add("res", res);
        } catch (Refusal refusal) {
            envelope.addProperty("err", refusal.err);
            envelope.addProperty("errUserMsg", refusal.getMessage());
        }
        envelope.add("ext", request.ext);
        log(cmd + " -> " + envelope.get("err").getAsString());
        return envelope;
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY, 0, 16));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** a=1&b=&c=x: blank values kept, a trailing '&' tolerated. */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
