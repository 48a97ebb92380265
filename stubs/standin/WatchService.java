/*
 * Stand-in for the watch service behind NetCode.api(): the real service commands the watches and
 * can't be had here. A small HTTP server on 127.0.0.1 that speaks the app's protocol (one POST
 * route /s/api, AES "_data" bodies and replies, the err/res/ext envelope, plain multipart uploads)
 * and keeps its state in memory, answering from what the app itself sent. It also plays the
 * watches: a run makes a watch known and activated with addWatch.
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
import java.security.SecureRandom;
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

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A command's handler: the request's fields in, the reply's res out (null for none). */
    interface Command {
        Object run(Map<String, String> params, JsonObject ext) throws Refusal;
    }

    /** A refused command: err and the message the app shows the user. */
    static class Refusal extends Exception {
        final String err;

        Refusal(String err, String userMsg) {
            super(userMsg);
            this.err = err;
        }
    }

    static class Account {
        int userId;
        String phone;
        String passWord;
        String SPSSID;
    }

    public static class Watch {
        public final String imei;
        public String phone = "";

        Watch(String imei) {
            this.imei = imei;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Command> mCommands = new HashMap<String, Command>();
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private final Map<String, Watch> mWatches = new LinkedHashMap<String, Watch>();
    private int mNextUserId = 10001;

    private WatchService() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/s/api", this::handleApi);
        mServer.setExecutor(Executors.newCachedThreadPool());
        accountCommands();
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

    /** The last SMS code sent to a phone, as the phone's owner would read it. */
    public synchronized String lastSmsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** Makes a watch with this IMEI known and activated. */
    public synchronized Watch addWatch(String imei) {
        Watch watch = new Watch(imei);
        mWatches.put(imei, watch);
        return watch;
    }

    private static void log(String line) {
        System.out.println("[watch-service] " + line);
    }

    // ---- accounts ----

    private void accountCommands() {
        mCommands.put("Secret.getSMSVerifyCode", (p, ext) -> {
            String phone = required(p, "phone");
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mSmsCodes.put(phone, code);
            log("SMS to " + phone + " (" + p.get("type") + "): " + code);
            return null;
        });
        mCommands.put("Secret.register", (p, ext) -> {
            String phone = required(p, "thirdId");
            checkSmsCode(phone, p.get("smsCode"));
            if (mAccounts.containsKey(phone)) {
                throw new Refusal("err.account.exists", "该手机号已注册");
            }
            Account account = new Account();
            account.userId = mNextUserId++;
            account.phone = phone;
            account.passWord = required(p, "passWord");
            mAccounts.put(phone, account);
            return logIn(account);
        });
        mCommands.put("Secret.login", (p, ext) -> {
            Account account = mAccounts.get(p.get("thirdId"));
            if (null == account) {
                throw new Refusal("err.account.notExist", "该手机号未注册");
            }
            if (!account.passWord.equals(p.get("passWord"))) {
                throw new Refusal("err.account.password", "密码错误");
            }
            return logIn(account);
        });
        mCommands.put("Secret.retrieve", (p, ext) -> {
            String phone = required(p, "thirdId");
            Account account = mAccounts.get(phone);
            if (null == account) {
                throw new Refusal("err.account.notExist", "该手机号未注册");
            }
            checkSmsCode(phone, p.get("smsCode"));
            account.passWord = required(p, "passWord");
            return logIn(account);
        });
    }

    private void checkSmsCode(String phone, String code) throws Refusal {
        if (null == code || !code.equals(mSmsCodes.get(phone))) {
            throw new Refusal("err.sms.code", "验证码错误");
        }
        mSmsCodes.remove(phone);
    }

    private JsonObject logIn(Account account) {
        account.SPSSID = UUID.randomUUID().toString().replace("-", "");
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("SPSSID", account.SPSSID);
        user.addProperty("nickName", account.phone);
        user.addProperty("thirdType", "PHONE");
        user.addProperty("loginTime", System.currentTimeMillis() / 1000);
        return user;
    }

    private static String required(Map<String, String> params, String key) throws Refusal {
        String value = params.get(key);
        if (null == value || value.isEmpty()) {
            throw new Refusal("err.param." + key, "缺少参数 " + key);
        }
        return value;
    }

    // ---- transport ----

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            Map<String, String> params = parseForm(aes(Cipher.DECRYPT_MODE, form.get("_data")));
            String reply = GSON.toJson(dispatch(params));
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("_data", aes(Cipher.ENCRYPT_MODE, reply));
            send(exchange, GSON.toJson(wrapped));
        } catch (Exception e) {
            log("bad request: " + e);
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private synchronized JsonObject dispatch(Map<String, String> params) {
        String cmd = params.get("cmd");
        JsonObject envelope = new JsonObject();
        JsonObject ext = new JsonObject();
        Command command = mCommands.get(cmd);
        try {
            if (null == command) {
                throw new Refusal("err.cmd.unknown", "未知命令 " + cmd);
            }
            JsonElement res = GSON.toJsonTree(command.run(params, ext));
            envelope.addProperty("err", "ok");
            envelope.add("res", res);
        } catch (Refusal refusal) {
            envelope.addProperty("err", refusal.err);
            envelope.addProperty("errUserMsg", refusal.getMessage());
        }
        envelope.add("ext", ext);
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
