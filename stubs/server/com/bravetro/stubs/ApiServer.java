// Stand-in for the service's servers that the app reaches over HTTP: the REST API of
// com.velrolio.sdk.smb.BraveTroApi, the Parse server's config endpoint, the public-IP echo, the
// analytics endpoint and the flag images. Real rules on its own data (stubs/server/*.json):
// accounts, installations, session tokens, favorites per account, account status; the app store
// is unpaid, so every receipt is refused.
package com.bravetro.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The API, Parse-config, IP-echo, analytics and flag server, on a free loopback port.
 */
public class ApiServer {

    /** Sent with every answer to a signed-in request: "active", "trial" or "expired". */
    public static final String ACCOUNT_STATUS = "X-SVPNAPI-Account-Status";
    /** Sent with every answer to a signed-in request: when private locations last changed. */
    public static final String LAST_DEPLOY_AT = "X-SVPNAPI-Last-Deploy-At";

    private static final Pattern LOCATIONS = Pattern.compile("/api/app/vpnlocations/([^/]+)");
    private static final Pattern FAVORITE = Pattern.compile("/api/app/vpnlocations/([^/]+)/favorite");
    private static final Pattern INSTALLATION = Pattern.compile("/api/app/installations/([^/]+)");
    private static final Pattern FLAG = Pattern.compile("/flags/([^/]+)\\.png");

    private static class Account {
        String id;
        String email;
        String password;
        boolean trial;
        long expiresAt;
        String accessKey;
        String secretKey;
        final Set<String> favorites = new LinkedHashSet<>();

        String status() {
            if (System.currentTimeMillis() >= expiresAt) {
                return "expired";
            }
            return trial ? "trial" : "active";
        }
    }

    /** An answer to a sign-in or registration; account is set when it succeeded. */
    private static class Answer {
        final int code;
        final JsonObject body;
        final Account account;

        Answer(int code, JsonObject body, Account account) {
            this.code = code;
            this.body = body;
            this.account = account;
        }
    }

    private final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, JsonObject> installations = new HashMap<>();
    /** Session token → account. */
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();
    private final List<Map<String, String>> analyticsEvents = new ArrayList<>();
    private int maxInstallations;
    private String lastPrivateDeployAt;
    private JsonArray ipRanges;
    private String configText;
    private HttpServer server;
    private String baseUrl;
    private int vpnPort;

    /** Reads accounts, locations and the geo-IP table from dataDir. */
    public ApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        JsonObject accountData = read("accounts.json");
        maxInstallations = accountData.get("maxInstallationsPerAccount").getAsInt();
        for (JsonElement e : accountData.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            addAccount(a.get("email").getAsString(), a.get("password").getAsString(), a.get("trial").getAsBoolean(),
                    Instant.parse(a.get("expiresAt").getAsString()).toEpochMilli());
        }
        JsonObject locationData = read("locations.json");
        lastPrivateDeployAt = locationData.get("lastPrivateDeployAt").getAsString();
        for (JsonElement e : locationData.getAsJsonArray("locations")) {
            locations.put(e.getAsJsonObject().get("objectId").getAsString(), e.getAsJsonObject());
        }
        ipRanges = read("geoip.json").getAsJsonArray("ranges");
    }

    /**
     * Starts serving on the loopback port that the setting stubs.port names (a free one without it); config.json's {$BASE} becomes this server's URL and
     * {$VPN_PORT} the given VPN server port.
     */
    public synchronized void start(int vpnPort) throws IOException {
        this.vpnPort = vpnPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("stubs.port", 0)), 0);
        baseUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        configText = new String(Files.readAllBytes(dataDir.resolve("config.json")), StandardCharsets.UTF_8)
                .replace("{$BASE}", baseUrl)
                .replace("{$VPN_PORT}", String.valueOf(vpnPort));
        server.createContext("/", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The VPN server port that config's templates name. */
    public int vpnPort() {
        return vpnPort;
    }

    /** The VPN server's key check: keys handed out to an account that has not expired. */
    public synchronized boolean keysValid(String accessKey, String secretKey) {
        for (Account account : accountsByEmail.values()) {
            if (account.accessKey.equals(accessKey)) {
                return account.secretKey.equals(secretKey) && !account.status().equals("expired");
            }
        }
        return false;
    }

    /** A copy of a registered installation as stored, or null. */
    public synchronized JsonObject installation(String id) {
        JsonObject installation = installations.get(id);
        return installation == null ? null : installation.deepCopy();
    }

    /** The analytics form posts received so far, oldest first. */
    public synchronized List<Map<String, String>> analyticsEvents() {
        return new ArrayList<>(analyticsEvents);
    }

    private JsonObject read(String file) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(dataDir.resolve(file)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private Account addAccount(String email, String password, boolean trial, long expiresAt) {
        Account account = new Account();
        account.id = token(8);
        account.email = email;
        account.password = password;
        account.trial = trial;
        account.expiresAt = expiresAt;
        account.accessKey = token(10);
        account.secretKey = token(16);
        accountsByEmail.put(email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/ip")) {
                sendJson(exchange, 200, ipEcho(exchange));
            } else if (path.equals("/parse/config")) {
                JsonObject params = new JsonObject();
                params.add("params", config());
                sendJson(exchange, 200, params);
            } else if (path.equals("/analytics") && method.equals("POST")) {
                analyticsEvents.add(form(exchange));
                exchange.sendResponseHeaders(200, -1);
            } else if ((m = FLAG.matcher(path)).matches()) {
                if (!locations.containsKey(m.group(1))) {
                    sendJson(exchange, 404, error(404, null, "No such flag"));
                    return;
                }
                byte[] png = flag(m.group(1));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
            } else if (path.equals("/api/app/config")) {
                JsonObject data = new JsonObject();
                data.add("config", config());
                sendJson(exchange, 200, ok(data));
            } else if (path.equals("/api/app/installations") && method.equals("POST")) {
                sendJson(exchange, 200, createInstallation(body(exchange)));
            } else if (path.equals("/api/app/auth") && method.equals("POST")) {
                reply(exchange, login(body(exchange)));
            } else if (path.equals("/api/accounts/register") && method.equals("POST")) {
                reply(exchange, register(body(exchange)));
            } else {
                signedIn(exchange, method, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(500, null, e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** Requests that need "Authorization: Bearer <session token>". */
    private void signedIn(HttpExchange exchange, String method, String path) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
        if (account == null) {
            sendJson(exchange, 401, error(401, 1, "No valid session token"));
            return;
        }
        String token = auth.substring(7);
        statusHeaders(exchange, account);
        Matcher m;
        if (path.equals("/api/app/auth") && method.equals("GET")) {
            sendJson(exchange, 200, ok(null));
        } else if (path.equals("/api/app/probe")) {
            sendJson(exchange, 200, ok(null));
        } else if (path.equals("/api/app/logout") && method.equals("POST")) {
            logout(exchange, account, token, body(exchange));
        } else if (path.equals("/api/app/android-validate-receipt") && method.equals("POST")) {
            sendJson(exchange, 402, error(402, null, "The store has no payment for this purchase"));
        } else if ((m = INSTALLATION.matcher(path)).matches() && method.equals("PUT")) {
            updateInstallation(exchange, account, m.group(1), body(exchange));
        } else if ((m = FAVORITE.matcher(path)).matches()) {
            favorite(exchange, account, m.group(1), method.equals("POST"));
        } else if ((m = LOCATIONS.matcher(path)).matches() && method.equals("GET")) {
            JsonObject data = new JsonObject();
            data.add("vpnLocations", locations(account, m.group(1), exchange));
            sendJson(exchange, 200, ok(data));
        } else {
            sendJson(exchange, 404, error(404, null, "No such endpoint"));
        }
    }

    private JsonObject createInstallation(JsonObject body) {
        String id = token(5);
        body.remove("accountId");
        installations.put(id, body);
        JsonObject data = new JsonObject();
        data.addProperty("installationId", id);
        return ok(data);
    }

    /** 400 code 1: no such installation; code 2: it belongs to another account. */
    private void updateInstallation(HttpExchange exchange, Account account, String id, JsonObject body) throws IOException {
        JsonObject installation = installations.get(id);
        if (installation == null) {
            sendJson(exchange, 400, error(400, 1, "Installation not found"));
        } else if (!account.id.equals(accountOf(installation))) {
            sendJson(exchange, 400, error(400, 2, "Installation does not belong to the session"));
        } else {
            for (String key : new String[] {"packageName", "appVersion", "timeZone", "pushToken"}) {
                if (body.has(key)) {
                    installation.add(key, body.get(key));
                }
            }
            sendJson(exchange, 200, ok(null));
        }
    }

    /** 403 code 1: unknown installation, code 0: wrong email or password, code 3: device limit. */
    private Answer login(JsonObject body) {
        JsonObject installation = installations.get(string(body, "deviceID"));
        if (installation == null) {
            return new Answer(403, error(403, 1, "Installation not found"), null);
        }
        Account account = accountsByEmail.get(string(body, "username").toLowerCase(Locale.ROOT));
        if (account == null || !account.password.equals(string(body, "password"))) {
            return new Answer(403, error(403, 0, "Wrong email or password"), null);
        }
        if (!account.id.equals(accountOf(installation))) {
            int bound = 0;
            for (JsonObject i : installations.values()) {
                if (account.id.equals(accountOf(i))) {
                    bound++;
                }
            }
            if (bound >= maxInstallations) {
                return new Answer(403, error(403, 3, "Device limit reached"), null);
            }
            installation.addProperty("accountId", account.id);
        }
        return new Answer(200, signIn(account), account);
    }

    /**
     * 409: the email is taken ("Already activated" when the password is the account's own, as on a
     * repeated sign-up; else the free-trial text the app's free-trial sign-up looks for);
     * 422: the password is shorter than six characters.
     */
    private Answer register(JsonObject body) {
        String email = string(body, "email");
        String password = string(body, "password1");
        Account taken = accountsByEmail.get(email.toLowerCase(Locale.ROOT));
        if (taken != null) {
            return new Answer(409, error(409, null, taken.password.equals(password) ? "Already activated"
                    : "This account has already received a free trial."
                    + " To continue enjoying BraveTro sign up for a plan by clicking the OK button"), null);
        }
        if (password.length() < 6) {
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", "The password must be at least 6 characters long");
            JsonObject data = new JsonObject();
            data.add("password", msg);
            JsonObject answer = error(422, null, null);
            answer.add("data", data);
            return new Answer(422, answer, null);
        }
        long trialHours = Long.parseLong(config().get("freetrialLengthInHoursMobile").getAsString());
        Account account = addAccount(email, password, true, System.currentTimeMillis() + trialHours * 3600_000L);
        return new Answer(200, signIn(account), account);
    }

    private JsonObject signIn(Account account) {
        String token = token(16);
        sessions.put(token, account);
        JsonObject vpn = new JsonObject();
        vpn.addProperty("accessKey", account.accessKey);
        vpn.addProperty("secretKey", account.secretKey);
        JsonObject jwt = new JsonObject();
        jwt.addProperty("token", token);
        JsonObject accountJson = new JsonObject();
        accountJson.addProperty("id", account.id);
        accountJson.addProperty("inviteLink", config().get("inviteFriendsLink").getAsString() + account.id);
        JsonObject data = new JsonObject();
        data.add("vpn", vpn);
        data.add("jwt", jwt);
        data.add("account", accountJson);
        return ok(data);
    }

    /** Ends the session; objectId, when given, is an installation of the account to release. */
    private void logout(HttpExchange exchange, Account account, String token, JsonObject body) throws IOException {
        String id = string(body, "objectId");
        JsonObject installation = installations.get(id);
        if (!id.isEmpty() && installation == null) {
            sendJson(exchange, 400, error(400, 1, "Installation not found"));
        } else if (installation != null && !account.id.equals(accountOf(installation))) {
            sendJson(exchange, 400, error(400, 2, "Installation does not belong to the session"));
        } else {
            if (installation != null) {
                installation.remove("accountId");
            }
            sessions.remove(token);
            sendJson(exchange, 200, ok(null));
        }
    }

    /** 404 code 1: no such location; 409: already a favorite; 404 code 2: not a favorite. */
    private void favorite(HttpExchange exchange, Account account, String id, boolean add) throws IOException {
        if (!locations.containsKey(id)) {
            sendJson(exchange, 404, error(404, 1, "VPN location not found"));
        } else if (add && !account.favorites.add(id)) {
            sendJson(exchange, 409, error(409, null, "This location is already a favorite"));
        } else if (!add && !account.favorites.remove(id)) {
            sendJson(exchange, 404, error(404, 2, "This location is not a favorite"));
        } else {
            sendJson(exchange, 200, ok(null));
        }
    }

    /**
     * The groups named in the comma-separated filter, and always the nearest location: the first
     * in the caller's country, else the first public one. Private locations are for accounts that
     * have not expired.
     */
    private JsonObject locations(Account account, String filter, HttpExchange exchange) {
        Set<String> groups = new LinkedHashSet<>(List.of(filter.split(",")));
        JsonArray favorite = new JsonArray();
        JsonArray privateList = new JsonArray();
        JsonArray publicList = new JsonArray();
        JsonArray recommended = new JsonArray();
        for (String id : account.favorites) {
            favorite.add(location(locations.get(id)));
        }
        String country = country(exchange);
        JsonObject nearest = null;
        for (JsonObject l : locations.values()) {
            if (flag(l, "private")) {
                if (!account.status().equals("expired")) {
                    privateList.add(location(l));
                }
                continue;
            }
            publicList.add(location(l));
            if (flag(l, "recommended")) {
                recommended.add(location(l));
            }
            if (nearest == null || (l.get("country").getAsString().equals(country)
                    && !nearest.get("country").getAsString().equals(country))) {
                nearest = l;
            }
        }
        JsonObject result = new JsonObject();
        if (groups.contains("favorite")) result.add("favorite", favorite);
        if (groups.contains("private")) result.add("private", privateList);
        if (groups.contains("public")) result.add("public", publicList);
        if (groups.contains("recommended")) result.add("recommended", recommended);
        result.add("nearest", location(nearest));
        return result;
    }

    /** A location as the app sees it: without the server's own keys, with its flag's URL. */
    private JsonObject location(JsonObject stored) {
        JsonObject l = stored.deepCopy();
        l.remove("country");
        l.remove("recommended");
        l.remove("private");
        JsonObject icon = new JsonObject();
        icon.addProperty("url", baseUrl + "/flags/" + stored.get("objectId").getAsString() + ".png");
        l.add("icon", icon);
        return l;
    }

    private JsonObject ipEcho(HttpExchange exchange) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        String country = country(exchange);
        if (country != null) {
            answer.addProperty("country_code", country);
        }
        return answer;
    }

    /** The caller's country from the geo-IP table, or null when no range holds its address. */
    private String country(HttpExchange exchange) {
        long ip = ipv4(exchange.getRemoteAddress().getAddress().getHostAddress());
        for (JsonElement e : ipRanges) {
            JsonObject range = e.getAsJsonObject();
            if (ip >= ipv4(range.get("from").getAsString()) && ip <= ipv4(range.get("to").getAsString())) {
                return range.get("country").getAsString();
            }
        }
        return null;
    }

    private static long ipv4(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    /** A small flag placeholder: one colour per location. */
    private static byte[] flag(String id) throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 24; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JsonObject config() {
        return JsonParser.parseString(configText).getAsJsonObject();
    }

    private static String accountOf(JsonObject installation) {
        return installation.has("accountId") ? installation.get("accountId").getAsString() : null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** The text at key, or "" when there is none. */
    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject error(int status, Integer code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (code != null) {
            answer.addProperty("code", code);
        }
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private void reply(HttpExchange exchange, Answer answer) throws IOException {
        if (answer.account != null) {
            statusHeaders(exchange, answer.account);
        }
        sendJson(exchange, answer.code, answer.body);
    }

    private void statusHeaders(HttpExchange exchange, Account account) {
        exchange.getResponseHeaders().set(ACCOUNT_STATUS, account.status());
        exchange.getResponseHeaders().set(LAST_DEPLOY_AT, lastPrivateDeployAt);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
