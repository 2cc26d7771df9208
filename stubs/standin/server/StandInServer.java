/*
 * Stand-in for the app's own REST server (accounts, token endpoint, items, wishes, matches,
 * devices and pushes) and for Backendless' hosted data and file service, in one small in-memory
 * HTTP/1.1 server on loopback (port 8765 unless told otherwise). It also plays the mail inbox
 * (GET outbox, with the confirm and reset links) and the push host (GET pushes).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;
    /** Password api/user/push checks; the system property "standin.pushPassword" overrides it. */
    static final String PUSH_PASSWORD = System.getProperty("standin.pushPassword", "PUSH_PASSWORD_PLACEHOLDER");
    static final String[] MATCH_FIELDS = {"vehicleMakeName", "vehicleModelName", "partType", "partCategoryName",
            "partConditionID", "partNumber"};
    static final Pattern WHERE_TERM = Pattern.compile(
            "\\s*(\\w+)\\s*=\\s*(?:'((?:[^']|'')*)'|(true|false))(\\s+AND\\s+|\\s*$)", Pattern.CASE_INSENSITIVE);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);

    private static HttpServer server;

    static class Account {
        JsonObject user = new JsonObject(); // ownerId, username, name, email, phonenum, buyerCommPref
        String password;
        boolean confirmed;
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Object[]> confirmations = new HashMap<>(); // token -> {account, new email or null}
    private final Map<String, Account> resets = new HashMap<>();
    private final JsonArray outbox = new JsonArray();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final JsonArray pushes = new JsonArray();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> wishes = new LinkedHashMap<>();
    private final Set<String> dismissed = new HashSet<>();
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new TreeMap<>();

    StandInServer(int port) {
        base = "http://localhost:" + port + "/";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/");
    }

    /** Starts the server once per JVM; a second call, or a port already bound, returns quietly. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", new StandInServer(port));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            System.out.println("Stand-in server not started on port " + port + ": " + e.getMessage());
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException
                | UnsupportedOperationException | ClassCastException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    Reply route(HttpExchange ex, byte[] raw) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] p = path.split("/");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String body = new String(raw, StandardCharsets.UTF_8);
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT"),
                delete = method.equals("DELETE");

        if (post && path.equals("connect/token")) {
            return token(form(body));
        }
        if (get && path.equals("outbox")) {
            JsonArray mails = new JsonArray();
            for (JsonElement m : outbox) {
                if (!q.containsKey("to") || str(m.getAsJsonObject(), "to").equalsIgnoreCase(q.get("to"))) {
                    mails.add(m);
                }
            }
            return json(200, mails);
        }
        if (get && path.equals("confirm")) {
            return confirm(q.get("token"));
        }
        if (get && path.equals("reset")) {
            return reset(q.get("token"), q.get("password"));
        }
        if (get && path.equals("pushes")) {
            return json(200, pushes);
        }
        // Backendless REST paths start with an application id and a REST API key. Here the data
        // and files routes take neither, and no key or user token is checked.
        if (p[0].equals("data") && p.length >= 2) {
            return data(method, p, q, body);
        }
        if (p[0].equals("files") && p.length >= 2) {
            return files(method, path.substring("files/".length()), raw);
        }
        if (!p[0].equals("api") || p.length < 2) {
            return error(404, "No route " + method + " " + path);
        }
        if (post && path.equals("api/user")) {
            return signUp(obj(body));
        }
        if (post && path.equals("api/user/resetPassword")) {
            Account a = byEmail(str(obj(body), "email"));
            if (a == null) {
                return error(404, "No account with that email");
            }
            String t = newId();
            resets.put(t, a);
            mail(str(a.user, "email"), "Reset your password", "reset?token=" + t);
            return json(200, new JsonObject());
        }

        String bearer = bearer(ex);
        Account me = tokens.get(bearer);
        if (me == null) {
            return error(401, "Missing or ended token");
        }
        if (p[1].equals("user")) {
            return user(method, p, q, body, me, bearer);
        }
        boolean isItem = p[1].equals("item");
        if (!isItem && !p[1].equals("wish")) {
            return error(404, "No route " + method + " " + path);
        }
        Map<String, JsonObject> store = isItem ? items : wishes;
        if (p.length == 2 && get) {
            List<JsonObject> rows = new ArrayList<>();
            String filter = q.getOrDefault("filters[0].field", "");
            String owner = me.user.get("ownerId").getAsString();
            if (isItem && filter.equalsIgnoreCase("UserName")) {
                Account seller = byUsername(q.getOrDefault("filters[0].value", ""));
                owner = seller == null ? null : seller.user.get("ownerId").getAsString();
            }
            for (JsonObject row : newestFirst(store)) {
                if (str(row, "ownerId").equals(owner)) {
                    rows.add(row);
                }
            }
            return page(rows, num(q.get("paging.pageSize"), 10), num(q.get("paging.currentPage"), 1), isItem);
        }
        if (p.length == 2 && post) {
            return json(200, out(save(store, obj(body), me, null), isItem));
        }
        if (isItem && p.length == 3 && get && p[2].equals("search")) {
            return search(q);
        }
        if (!isItem && p.length == 4 && get && p[3].equals("match")) {
            JsonObject wish = wishes.get(p[2]);
            if (wish == null || !owns(me, wish)) {
                return error(wish == null ? 404 : 403, wish == null ? "No such wish" : "Not your wish");
            }
            JsonArray matches = new JsonArray();
            for (JsonObject item : matchesOf(wish)) {
                JsonObject m = new JsonObject();
                m.addProperty("matchID", matchId(wish, item));
                m.add("item", out(item, true));
                matches.add(m);
            }
            return json(200, matches);
        }
        if (!isItem && p.length == 4 && delete && p[2].equals("match")) {
            String[] ids = p[3].split("_", 2);
            JsonObject wish = wishes.get(ids[0]);
            if (ids.length < 2 || wish == null || !owns(me, wish)) {
                return error(404, "No such match");
            }
            dismissed.add(p[3]);
            return json(200, new JsonObject());
        }
        if (p.length == 3 && (put || delete)) {
            JsonObject row = store.get(p[2]);
            if (row == null) {
                return error(delete ? 400 : 404, "Not found");
            }
            if (!owns(me, row)) {
                return error(403, "Only the owner may change this");
            }
            if (delete) {
                store.remove(p[2]);
                return json(200, new JsonObject());
            }
            return json(200, out(save(store, obj(body), me, p[2]), isItem));
        }
        return error(404, "No route " + method + " " + path);
    }

    // ---- accounts ------------------------------------------------------------------------

    Reply signUp(JsonObject in) {
        if (byEmail(str(in, "email")) != null) {
            JsonObject code = new JsonObject();
            code.addProperty("statusCode", "1001");
            return json(400, code);
        }
        if (byUsername(str(in, "username")) != null) {
            JsonObject code = new JsonObject();
            code.addProperty("statusCode", "1002");
            JsonArray codes = new JsonArray();
            codes.add(code);
            return json(400, codes);
        }
        Account a = new Account();
        a.user.addProperty("ownerId", newId());
        for (String f : new String[]{"username", "name", "email", "phonenum", "buyerCommPref"}) {
            a.user.addProperty(f, str(in, f));
        }
        a.password = str(in, "password");
        accounts.put(a.user.get("ownerId").getAsString(), a);
        String t = newId();
        confirmations.put(t, new Object[]{a, null});
        mail(str(a.user, "email"), "Confirm your account", "confirm?token=" + t);
        return json(200, a.user);
    }

    /**
     * The OAuth 2.0 password grant requires grant_type=password. This endpoint reads only username
     * (matched as an email) and password. It ignores grant_type, client and scope, and its reply
     * has no expires_in, so a token lasts until logout.
     */
    Reply token(Map<String, String> f) {
        Account a = byEmail(f.getOrDefault("username", ""));
        if (a == null || !a.confirmed || !a.password.equals(f.get("password"))) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_grant");
            return json(400, e);
        }
        String t = newId();
        tokens.put(t, a);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.addProperty("token_type", "Bearer");
        return json(200, o);
    }

    Reply confirm(String t) {
        Object[] c = confirmations.get(t);
        if (c == null) {
            return text(404, "Unknown or used link");
        }
        Account a = (Account) c[0];
        if (c[1] != null) {
            Account other = byEmail((String) c[1]);
            if (other != null && other != a) {
                return text(409, "That email is taken now");
            }
            a.user.addProperty("email", (String) c[1]);
        }
        a.confirmed = true;
        confirmations.remove(t);
        return text(200, c[1] == null ? "Account confirmed." : "Email changed to " + c[1] + ".");
    }

    Reply reset(String t, String password) {
        Account a = resets.get(t);
        if (a == null) {
            return text(404, "Unknown or used link");
        }
        if (password == null || password.isEmpty()) {
            return text(400, "Add &password=<new password> to the link");
        }
        a.password = password;
        resets.remove(t);
        return text(200, "Password changed.");
    }

    Reply user(String method, String[] p, Map<String, String> q, String body, Account me, String bearer) {
        String route = method + " " + (p.length > 2 ? p[2] : "");
        if (route.equals("GET ")) {
            return json(200, me.user);
        }
        if (route.equals("PUT ")) {
            for (Map.Entry<String, JsonElement> e : obj(body).entrySet()) {
                String key = e.getKey();
                String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                if (key.equals("username")) {
                    Account other = byUsername(value);
                    if (other != null && other != me) {
                        return error(409, "Username taken");
                    }
                } else if (key.equals("email")) {
                    Account other = byEmail(value);
                    if (other != null && other != me) {
                        return error(409, "Email taken");
                    }
                    String t = newId();
                    confirmations.put(t, new Object[]{me, value});
                    mail(value, "Confirm your new email", "confirm?token=" + t);
                    continue;
                } else if (!key.equals("name") && !key.equals("buyerCommPref") && !key.equals("phonenum")) {
                    return error(400, "Unknown field " + key);
                }
                me.user.addProperty(key, value);
            }
            return json(200, me.user);
        }
        if (route.equals("PUT password")) {
            JsonObject in = obj(body);
            if (!me.password.equals(str(in, "oldPassword"))) {
                return error(400, "Invalid current password");
            }
            me.password = str(in, "newPassword");
            JsonObject o = new JsonObject();
            o.addProperty("statusCode", "1009");
            return json(200, o);
        }
        if (route.equals("POST logout")) {
            tokens.remove(bearer);
            return json(200, new JsonObject());
        }
        if (route.equals("POST device")) {
            JsonObject in = obj(body);
            JsonObject d = new JsonObject();
            d.addProperty("deviceID", str(in, "deviceID"));
            d.addProperty("deviceOS", str(in, "deviceOS"));
            d.addProperty("ownerId", me.user.get("ownerId").getAsString());
            devices.put(str(in, "deviceID"), d);
            return json(200, d);
        }
        if (route.equals("POST push")) {
            JsonObject in = obj(body);
            if (!PUSH_PASSWORD.equals(str(in, "password"))) {
                return error(403, "Wrong push password");
            }
            for (JsonObject d : devices.values()) {
                JsonObject push = new JsonObject();
                push.add("deviceID", d.get("deviceID"));
                push.add("deviceOS", d.get("deviceOS"));
                push.add("username", accounts.get(d.get("ownerId").getAsString()).user.get("username"));
                push.addProperty("message", str(in, "message"));
                pushes.add(push);
            }
            JsonObject o = new JsonObject();
            o.addProperty("devices", devices.size());
            return json(200, o);
        }
        if (route.equals("GET username")) {
            String look = q.getOrDefault("lookUp", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (Account a : accounts.values()) {
                if (str(a.user, "username").toLowerCase().contains(look)) {
                    JsonObject u = new JsonObject();
                    u.add("ownerId", a.user.get("ownerId"));
                    u.add("username", a.user.get("username"));
                    u.add("name", a.user.get("name"));
                    found.add(u);
                }
            }
            return json(200, found);
        }
        return error(404, "No route " + route);
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (str(a.user, "email").equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (str(a.user, "username").equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    void mail(String to, String subject, String linkPath) {
        String link = base + linkPath;
        JsonObject m = new JsonObject();
        m.addProperty("to", to);
        m.addProperty("subject", subject);
        m.addProperty("body", subject + ": open " + link);
        m.addProperty("link", link);
        outbox.add(m);
        System.out.println("[stand-in mail] to " + to + ": " + subject + " " + link);
    }

    // ---- items, wishes and matches -------------------------------------------------------

    /** Stores the JSON as sent, with the server's own objectId, ownerId and createdAt. */
    JsonObject save(Map<String, JsonObject> store, JsonObject row, Account me, String id) {
        row.remove("isPopular");
        row.remove("itemMatchCount");
        row.remove("matchesCount");
        if (id == null) {
            id = newId();
            row.addProperty("createdAt", ISO.format(Instant.now()));
        } else {
            row.add("createdAt", store.get(id).get("createdAt"));
        }
        row.addProperty("objectId", id);
        row.add("ownerId", me.user.get("ownerId"));
        if (!row.has("formPhotoListRealm") || row.get("formPhotoListRealm").isJsonNull()) {
            row.add("formPhotoListRealm", new JsonArray());
        }
        if (!row.has("itemImgsFolder") || row.get("itemImgsFolder").isJsonNull()) {
            row.addProperty("itemImgsFolder", "");
        }
        store.put(id, row);
        return row;
    }

    /** A copy with the server-computed fields (owner's current username and match counts). */
    JsonObject out(JsonObject row, boolean isItem) {
        JsonObject o = row.deepCopy();
        if (isItem) {
            int count = 0;
            for (JsonObject wish : wishes.values()) {
                if (bool(wish, "matchingEnabled") && matches(wish, row)) {
                    count++;
                }
            }
            o.add("username", accounts.get(str(row, "ownerId")).user.get("username"));
            o.addProperty("itemMatchCount", count);
            o.addProperty("isPopular", count > 0);
        } else {
            o.addProperty("matchesCount", matchesOf(row).size());
        }
        return o;
    }

    List<JsonObject> matchesOf(JsonObject wish) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : newestFirst(items)) {
            if (matches(wish, item)) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * A for-sale item of another user matches a wish when every text criterion the wish sets
     * equals the item's (ignoring case) and the year ranges overlap (0 = not given); a match the
     * wish's owner dismissed no longer counts.
     */
    boolean matches(JsonObject wish, JsonObject item) {
        if (!bool(item, "forSale") || str(item, "ownerId").equals(str(wish, "ownerId"))
                || dismissed.contains(matchId(wish, item))) {
            return false;
        }
        for (String f : MATCH_FIELDS) {
            String want = str(wish, f).trim();
            if (!want.isEmpty() && !want.equalsIgnoreCase(str(item, f).trim())) {
                return false;
            }
        }
        return overlap(num(wish, "vehicleYear"), num(wish, "vehicleYearMax"),
                num(item, "vehicleYear"), num(item, "vehicleYearMax"));
    }

    static String matchId(JsonObject wish, JsonObject item) {
        return str(wish, "objectId") + "_" + str(item, "objectId");
    }

    /** Year ranges [min, max] overlap; one bound alone is that single year, none matches any. */
    static boolean overlap(int min1, int max1, int min2, int max2) {
        int lo1 = min1 > 0 ? min1 : max1, hi1 = max1 > 0 ? max1 : min1;
        int lo2 = min2 > 0 ? min2 : max2, hi2 = max2 > 0 ? max2 : min2;
        return lo1 == 0 || lo2 == 0 || (lo1 <= hi2 && lo2 <= hi1);
    }

    Reply search(Map<String, String> q) {
        String make = q.getOrDefault("make", "").trim(), model = q.getOrDefault("model", "").trim();
        String number = q.getOrDefault("partNumber", "").trim();
        String part = q.getOrDefault("partName", "").trim().toLowerCase();
        int year = num(q.get("year"), 0), yearMax = num(q.get("yearMax"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : newestFirst(items)) {
            if (bool(item, "forSale")
                    && (make.isEmpty() || make.equalsIgnoreCase(str(item, "vehicleMakeName").trim()))
                    && (model.isEmpty() || model.equalsIgnoreCase(str(item, "vehicleModelName").trim()))
                    && (number.isEmpty() || number.equalsIgnoreCase(str(item, "partNumber").trim()))
                    && str(item, "partType").toLowerCase().contains(part)
                    && overlap(year, yearMax, num(item, "vehicleYear"), num(item, "vehicleYearMax"))) {
                found.add(item);
            }
        }
        return page(found, num(q.get("pageSize"), 10), num(q.get("currentPage"), 1), true);
    }

    Reply page(List<JsonObject> rows, int pageSize, int currentPage, boolean isItem) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (currentPage - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) {
            list.add(out(rows.get(i), isItem));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("count", rows.size());
        paging.addProperty("pageSize", pageSize);
        paging.addProperty("currentPage", currentPage);
        JsonObject o = new JsonObject();
        o.add("paging", paging);
        o.add("items", list);
        return json(200, o);
    }

    static List<JsonObject> newestFirst(Map<String, JsonObject> store) {
        List<JsonObject> rows = new ArrayList<>(store.values());
        Collections.reverse(rows);
        return rows;
    }

    static boolean owns(Account me, JsonObject row) {
        return str(row, "ownerId").equals(me.user.get("ownerId").getAsString());
    }

    // ---- Backendless data and files ------------------------------------------------------

    Reply data(String method, String[] p, Map<String, String> q, String body) {
        // Backendless adds created, updated, ownerId and ___class to a saved object. This stub
        // adds only objectId.
        Map<String, JsonObject> table = tables.computeIfAbsent(p[1], k -> new LinkedHashMap<>());
        if (method.equals("POST") && p.length == 2) {
            JsonObject in = obj(body);
            JsonObject row = table.get(str(in, "objectId"));
            if (row == null) {
                row = new JsonObject();
                in.addProperty("objectId", newId());
            }
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                row.add(e.getKey(), e.getValue());
            }
            table.put(str(row, "objectId"), row);
            return json(200, row);
        }
        // Backendless returns one page of objects, 10 unless pageSize says otherwise. This GET
        // returns every matching row and reads no query parameter but where, so pageSize, offset,
        // sortBy and props have no effect.
        if (method.equals("GET") && p.length == 2) {
            List<String[]> terms = new ArrayList<>();
            // Backendless where clauses also take OR, LIKE, comparisons, numbers and parentheses.
            // This stub reads only field = 'text' or field = true/false terms joined by AND, and
            // any other clause ends in a 400 reply.
            String where = q.getOrDefault("where", "");
            Matcher m = WHERE_TERM.matcher(where);
            for (int at = 0; at < where.length() && !where.substring(at).trim().isEmpty(); at = m.end()) {
                m.region(at, where.length());
                if (!m.lookingAt()) {
                    throw new IllegalArgumentException("cannot read where clause: " + where);
                }
                terms.add(new String[]{m.group(1), m.group(2) != null ? m.group(2).replace("''", "'") : null, m.group(3)});
            }
            JsonArray found = new JsonArray();
            for (JsonObject row : table.values()) {
                boolean ok = true;
                for (String[] t : terms) {
                    JsonElement v = row.get(t[0]);
                    boolean prim = v != null && v.isJsonPrimitive();
                    ok &= t[1] != null ? prim && v.getAsString().equalsIgnoreCase(t[1])
                            : prim && v.getAsJsonPrimitive().isBoolean() && v.getAsBoolean() == Boolean.parseBoolean(t[2].toLowerCase());
                }
                if (ok) {
                    found.add(row);
                }
            }
            return json(200, found);
        }
        if (method.equals("DELETE") && p.length == 3) {
            if (table.remove(p[2]) == null) {
                return error(404, "No object " + p[2] + " in " + p[1]);
            }
            JsonObject o = new JsonObject();
            o.addProperty("deletionTime", System.currentTimeMillis());
            return json(200, o);
        }
        return error(404, "No data route " + method);
    }

    Reply files(String method, String path, byte[] raw) {
        if (method.equals("PUT")) {
            files.put(path, raw);
            JsonObject o = new JsonObject();
            o.addProperty("fileURL", base + "files/" + path);
            return json(200, o);
        }
        if (method.equals("GET")) {
            byte[] data = files.get(path);
            if (data == null) {
                return error(404, "No file " + path);
            }
            String lower = path.toLowerCase();
            boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
            return new Reply(200, jpeg ? "image/jpeg" : "application/octet-stream", data);
        }
        if (method.equals("DELETE")) {
            int removed = 0;
            for (Iterator<String> it = files.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                if (key.equals(path) || key.startsWith(path + "/")) {
                    it.remove();
                    removed++;
                }
            }
            if (removed == 0) {
                return error(404, "No file or directory " + path);
            }
            JsonObject o = new JsonObject();
            o.addProperty("removed", removed);
            return json(200, o);
        }
        return error(404, "No files route " + method);
    }

    // ---- helpers -------------------------------------------------------------------------

    static String newId() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    JsonObject obj(String body) {
        JsonObject o = gson.fromJson(body, JsonObject.class);
        if (o == null) {
            throw new JsonParseException("empty body");
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static int num(JsonObject o, String key) {
        return num(str(o, key), 0);
    }

    static int num(String s, int missing) {
        return s == null || s.trim().isEmpty() ? missing : (int) Double.parseDouble(s.trim());
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(code, o);
    }

    static Reply text(int code, String message) {
        return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }
}
