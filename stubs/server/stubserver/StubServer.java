/*
 * Stand-in for the driver app's HTTP backend (hosts api.driver.example and api.driver-service.example, port 8099),
 * which can't be had here. It answers every call of server/Api.java and the two @Url calls (league, server-dialog
 * command accept) from state held in memory and seeded from stubs/server/seed.json.
 * JDK com.sun.net.httpserver and Gson only. Start alone:
 *   javac -cp gson-2.10.1.jar -d target/stubserver stubs/server/stubserver/StubServer.java
 *   java -cp target/stubserver:gson-2.10.1.jar stubserver.StubServer      (run from the project root)
 * In-process (tests, start command): StubServer.start() / server.reset() / server.state / server.stop().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int PORT = 8099;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> ORDER = Arrays.asList("assigned", "heading_to_origin", "arrived_at_origin", "loading_started",
            "loading_finished", "heading_to_destination", "arrived_at_destination", "unloading_started", "finished");
    /** Steps that a status update may skip. */
    static final List<String> OPTIONAL = Arrays.asList("loading_started", "loading_finished", "unloading_started");
    /** Key of the running instance in the system properties, so a start from another class loader can stop it. */
    private static final String KEY = "stubserver.instance";
    private static StubServer running;

    /** Everything the server knows; reset() replaces it, so read server.state afresh. */
    public volatile State state;
    private HttpServer http;

    /** Starts the server on 127.0.0.1:8099, or returns the one already running. */
    public static synchronized StubServer start() throws IOException {
        if (running != null) return running;
        Object other = System.getProperties().get(KEY);
        if (other != null) try { other.getClass().getMethod("stop").invoke(other); } catch (Exception ignored) { }
        StubServer s = new StubServer();
        s.reset();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.getProperties().put(KEY, s);
        return running = s;
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (http != null) http.stop(0);
            http = null;
            if (running == this) running = null;
            System.getProperties().remove(KEY, this);
        }
    }

    /** Reloads the seed (stubs/server/seed.json, or the file named by -Dstubserver.seed): tokens, logs and uploads go too. */
    public synchronized void reset() throws IOException {
        String file = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        state = new State(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server listening on http://127.0.0.1:" + PORT + "/");
    }

    public static class State {
        public String baseUrl;
        public int perPage, stopCostPerMinute;
        /** The driver as GET user sends it, plus password, fcm_token, uuid, unavailable_reason. */
        public JsonObject driver;
        /** The server dialog config (ServerDialog.Builder); GET user sends it while dialogPending. */
        public JsonObject dialog;
        public boolean dialogPending;
        public final List<String> acceptedCommands = new ArrayList<>();
        public JsonArray closingItems;
        /** ApproveResult shape plus driver_id, paid, destination_index, finished_at, amount_declared, signature_url, cargo_receipt_url. */
        public final List<JsonObject> services = new ArrayList<>();
        /** {id, message, created_at, read_at}. */
        public final List<JsonObject> notifications = new ArrayList<>();
        public JsonObject insurance, league, update;
        public final Set<String> tokens = new LinkedHashSet<>();
        public final List<JsonObject> coordinates = new ArrayList<>(), events = new ArrayList<>(), stops = new ArrayList<>(), invoices = new ArrayList<>();
        /** Paths served by GET (update file, uploads, invoices) and their bytes. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** URLs returned by upload, in order. */
        public final List<String> uploads = new ArrayList<>();
        /** "METHOD /path" to the last body received there; requests lists "METHOD /path?query" in order. */
        public final Map<String, String> lastBodies = new HashMap<>();
        public final List<String> requests = new ArrayList<>();

        State(JsonObject seed) {
            JsonObject j = dates(seed, LocalDateTime.now().withNano(0)).getAsJsonObject();
            baseUrl = j.get("base_url").getAsString();
            perPage = j.get("per_page").getAsInt();
            stopCostPerMinute = j.get("stop_cost_per_minute").getAsInt();
            driver = j.getAsJsonObject("driver");
            dialog = j.getAsJsonObject("dialog");
            dialogPending = j.get("dialog_pending").getAsBoolean();
            closingItems = j.getAsJsonArray("closing_items");
            for (JsonElement e : j.getAsJsonArray("services")) {
                JsonObject v = j.getAsJsonObject("service_defaults").deepCopy();
                e.getAsJsonObject().entrySet().forEach(x -> v.add(x.getKey(), x.getValue()));
                for (JsonElement d : v.getAsJsonArray("destinations")) {
                    d.getAsJsonObject().add("created_at", v.get("sent_at"));
                    d.getAsJsonObject().add("updated_at", v.get("sent_at"));
                }
                services.add(v);
            }
            services.forEach(v -> price(this, v));
            j.getAsJsonArray("notifications").forEach(e -> notifications.add(e.getAsJsonObject()));
            insurance = j.get("insurance").isJsonNull() ? null : j.getAsJsonObject("insurance");
            league = j.getAsJsonObject("league");
            update = j.getAsJsonObject("update");
            files.put("/files/" + str(update, "file"), str(update, "content").getBytes(StandardCharsets.UTF_8));
        }

        public JsonObject service(int id) {
            return services.stream().filter(v -> v.get("id").getAsInt() == id).findFirst().orElse(null);
        }

        /** The driver's service between assigned and finished, or null. */
        public JsonObject activeService() {
            return services.stream().filter(v -> mine(v) && ORDER.indexOf(str(v, "status")) >= 0
                    && !"finished".equals(str(v, "status"))).findFirst().orElse(null);
        }

        boolean mine(JsonObject v) {
            return !v.get("driver_id").isJsonNull() && v.get("driver_id").getAsInt() == driver.get("id").getAsInt();
        }

        /** A token the server accepts, as login issues it (the app sends it as "Bearer " + token). */
        public String issueToken() {
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.add(t);
            return t;
        }

        public int unreadCount() {
            return (int) notifications.stream().filter(n -> n.get("read_at").isJsonNull()).count();
        }
    }

    /** An error reply: HTTP code and body status are the same. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
            State s = state;
            s.requests.add(method + " " + path + (raw == null ? "" : "?" + raw));
            s.lastBodies.put(method + " " + path, new String(body, StandardCharsets.UTF_8));
            if (method.equals("GET") && s.files.containsKey(path)) {
                out = s.files.get(path);
                String guess = URLConnection.guessContentTypeFromName(path);
                type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : guess != null ? guess : "application/octet-stream";
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                out = GSON.toJson(route(s, method, path, form(raw), body, auth, ex.getRequestHeaders().getFirst("Content-Type")))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = GSON.toJson(reply(f.code, f.getMessage(), JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = GSON.toJson(reply(500, "Server error: " + e, JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static JsonObject route(State s, String method, String path, Map<String, String> q, byte[] raw, String auth, String contentType) {
        String r = method + " " + path;
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonObject b = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        JsonObject d = s.driver;
        if (r.equals("POST /api/driver/auth/login")) return login(s, b);
        if (r.equals("POST /api/driver/auth/forgot")) {
            if (!str(b, "mobile").equals(str(d, "mobile"))) throw new Fail(422, "No driver has this mobile number.");
            d.addProperty("password", String.format("%06d", new Random().nextInt(1000000)));
            return ok("A new password was sent by SMS to " + str(d, "mobile") + ".", JsonNull.INSTANCE);
        }
        if (auth == null || !auth.startsWith("Bearer ") || !s.tokens.contains(auth.substring(7)))
            throw new Fail(401, "Unauthenticated.");
        Matcher m;
        switch (r) {
            case "GET /api/driver/user":
                return ok("Driver data.", user(s));
            case "POST /api/driver/user/update_fcm":
                d.addProperty("fcm_token", form(text).getOrDefault("fcm_token", ""));
                return ok("FCM token updated.", JsonNull.INSTANCE);
            case "GET /api/driver/version": {
                String file = "/files/" + str(s.update, "file");
                JsonObject v = obj("version", s.update.get("version"));
                v.addProperty("url", s.baseUrl + file.substring(1));
                v.addProperty("hash", md5(s.files.get(file)));
                return ok("Version " + str(s.update, "version") + ".", v);
            }
            case "GET /api/driver/availabilities":
                return ok("Closing reasons.", s.closingItems);
            case "POST /api/driver/availabilities": {
                if (!b.has("available")) throw new Fail(422, "The available field is required.");
                boolean av = b.get("available").getAsBoolean();
                d.addProperty("available", av);
                d.addProperty("status", !av ? "inactive" : d.get("balance").getAsInt() < 0 ? "dept" : "queue");
                d.addProperty("unavailable_reason", av ? "" : str(b, "text"));
                return ok(av ? "You entered the queue." : "You left the queue.", JsonNull.INSTANCE);
            }
            case "POST /api/driver/coordinates": {
                for (JsonElement e : list(b, "coordinates")) s.coordinates.add(e.getAsJsonObject());
                JsonObject last = s.coordinates.isEmpty() ? null : s.coordinates.get(s.coordinates.size() - 1);
                if (last != null) d.add("last_location", arr(last.get("latitude"), last.get("longitude")));
                JsonObject offer = s.activeService() != null || !d.get("available").getAsBoolean() ? null
                        : s.services.stream().filter(v -> str(v, "status").equals("pending") && v.get("reserve_info").isJsonNull())
                        .findFirst().orElse(null);
                JsonElement res = JsonNull.INSTANCE;
                if (offer != null) {
                    res = obj("id", offer.get("id"));
                    ((JsonObject) res).add("pending_at", offer.get("sent_at"));
                    ((JsonObject) res).addProperty("pending_time", 60);
                }
                return ok(list(b, "coordinates").size() + " coordinates stored.", res);
            }
            case "POST /api/driver/events":
                for (JsonElement e : list(b, "events")) s.events.add(e.getAsJsonObject());
                return ok(list(b, "events").size() + " events stored.", JsonNull.INSTANCE);
            case "POST /api/driver/stops": {
                JsonObject a = s.activeService();
                for (JsonElement e : list(b, "stops")) {
                    JsonObject st = e.getAsJsonObject().deepCopy();
                    st.add("service_id", a == null ? JsonNull.INSTANCE : a.get("id"));
                    s.stops.add(st);
                }
                return ok(list(b, "stops").size() + " stops stored.", JsonNull.INSTANCE);
            }
            case "GET /api/driver/user/notifications": {
                List<JsonElement> items = new ArrayList<>();
                s.notifications.stream().sorted(Comparator.comparing((JsonObject n) -> str(n, "created_at")).reversed()).forEach(n -> {
                    JsonObject o = obj("id", n.get("id"));
                    o.addProperty("type", "App\\Notifications\\MessageCreated");
                    o.addProperty("notifiable_type", "App\\Models\\Driver");
                    o.add("notifiable_id", d.get("id"));
                    o.add("data", obj("message", n.get("message")));
                    o.add("read_at", n.get("read_at"));
                    o.add("created_at", n.get("created_at"));
                    o.add("updated_at", n.get("read_at").isJsonNull() ? n.get("created_at") : n.get("read_at"));
                    items.add(o);
                });
                return ok("Notifications.", page(s, items, num(q.get("page"), 1), 15, "api/driver/user/notifications", ""));
            }
            case "PUT /api/driver/user/notifications": {
                int n = 0;
                for (JsonElement id : list(b, "ids"))
                    for (JsonObject x : s.notifications)
                        if (str(x, "id").equals(id.getAsString()) && x.get("read_at").isJsonNull()) {
                            x.addProperty("read_at", now());
                            n++;
                        }
                return ok(n + " notifications marked read.", JsonNull.INSTANCE);
            }
            case "POST /api/driver/user/upload": {
                Object[] part = filePart(contentType, raw);
                if (part == null) throw new Fail(422, "The file field is required.");
                String name = ((String) part[0]).replaceAll("[^A-Za-z0-9._-]", "_");
                String p = "/uploads/" + (s.uploads.size() + 1) + "/" + (name.isEmpty() ? "file" : name);
                s.files.put(p, (byte[]) part[1]);
                s.uploads.add(s.baseUrl + p.substring(1));
                return ok("File uploaded.", obj("url", new JsonPrimitive(s.baseUrl + p.substring(1))));
            }
            case "GET /api/driver/driver_insurances/current":
                return ok(s.insurance == null ? "No insurance." : "Current insurance.", s.insurance == null ? JsonNull.INSTANCE : insurance(s));
            case "GET /api/driver/drivers_club/leagues/current": {
                JsonObject res = obj("driver", leagueDriver(s));
                JsonObject league = s.league.getAsJsonObject("league").deepCopy();
                long count = 0, amount = 0;
                for (JsonObject v : s.services)
                    if (s.mine(v) && str(v, "status").equals("finished")) {
                        count++;
                        amount += v.get("amount").getAsLong();
                    }
                league.addProperty("services_count", count);
                league.addProperty("services_amount", amount);
                res.add("league", league);
                JsonArray ranks = s.league.getAsJsonArray("ranks").deepCopy();
                for (JsonElement e : ranks) {
                    JsonElement data = e.getAsJsonObject().get("data");
                    if (data.isJsonObject()) data.getAsJsonObject().addProperty("highlighted",
                            data.getAsJsonObject().get("driver_id").getAsInt() == d.get("id").getAsInt());
                }
                res.add("ranks", ranks);
                return ok("League.", res);
            }
            case "GET /api/driver/services/reserves": {
                JsonArray res = new JsonArray();
                s.services.stream().filter(v -> s.mine(v) && str(v, "status").equals("reserved"))
                        .sorted(Comparator.comparing((JsonObject v) -> str(v.getAsJsonObject("reserve_info"), "reserved_for")))
                        .forEach(v -> res.add(out(v)));
                return ok(res.size() + " reserved services.", res);
            }
            case "GET /api/driver/services": {
                String type = q.getOrDefault("type", "");
                if (!type.equals("paid") && !type.equals("unpaid")) throw new Fail(422, "The type must be paid or unpaid.");
                List<JsonElement> items = new ArrayList<>();
                s.services.stream().filter(v -> s.mine(v) && str(v, "status").equals("finished")
                                && v.get("paid").getAsBoolean() == type.equals("paid"))
                        .sorted(Comparator.comparing((JsonObject v) -> str(v, "finished_at")).reversed()).forEach(v -> items.add(out(v)));
                return ok("Services.", page(s, items, num(q.get("page"), 1), s.perPage, "api/driver/services", "type=" + type));
            }
            case "GET /api/driver/reports/performance":
                return ok("Performance report.", performance(s, q.getOrDefault("type", "")));
            case "POST /api/driver/invoices": {
                int amount = b.has("amount") ? b.get("amount").getAsInt() : 0;
                if (amount <= 0) throw new Fail(422, "The amount must be more than zero.");
                int id = s.invoices.size() + 1;
                JsonObject inv = obj("id", new JsonPrimitive(id));
                inv.addProperty("amount", amount);
                inv.addProperty("created_at", now());
                s.invoices.add(inv);
                s.files.put("/invoices/" + id, ("Invoice " + id + "\nDriver " + str(d, "code") + "\nAmount " + amount + " rials\n")
                        .getBytes(StandardCharsets.UTF_8));
                return ok("Invoice created.", obj("url", new JsonPrimitive(s.baseUrl + "invoices/" + id)));
            }
            case "GET /api/map/route": {
                double[] o = point(q.get("origin")), t = point(q.get("destination"));
                double rad = Math.PI / 180, h = Math.pow(Math.sin((t[0] - o[0]) * rad / 2), 2)
                        + Math.cos(o[0] * rad) * Math.cos(t[0] * rad) * Math.pow(Math.sin((t[1] - o[1]) * rad / 2), 2);
                double dist = 2 * 6371000 * Math.asin(Math.sqrt(h));
                JsonObject geometry = obj("type", new JsonPrimitive("LineString"));
                geometry.add("coordinates", arr(arr(new JsonPrimitive(o[0]), new JsonPrimitive(o[1])), arr(new JsonPrimitive(t[0]), new JsonPrimitive(t[1]))));
                JsonObject route = obj("geometry", geometry);
                route.addProperty("duration", dist / (30 / 3.6));
                route.addProperty("distance", dist);
                return ok("Route found.", obj("routes", arr(route)));
            }
        }
        if ((m = match(r, "GET /api/driver/commands/([^/]+)/accept")) != null) {
            String id = m.group(1);
            if (s.dialog == null || !(str(s.dialog, "commandId").equals(id) || s.acceptedCommands.contains(id)))
                throw new Fail(404, "Unknown command.");
            if (!s.acceptedCommands.contains(id)) s.acceptedCommands.add(id);
            s.dialogPending = false;
            return ok("Command accepted.", JsonNull.INSTANCE);
        }
        if ((m = match(r, "POST /api/driver/driver_insurances/(\\d+)/(pay|deposit)")) != null) {
            JsonObject ins = s.insurance;
            if (ins == null || ins.get("id").getAsInt() != Integer.parseInt(m.group(1))) throw new Fail(404, "No such insurance.");
            long amount;
            if (m.group(2).equals("pay")) {
                if (!str(ins, "status").equals("await_payment")) throw new Fail(422, "This insurance is not awaiting payment.");
                amount = Math.abs(ins.get("remaining_cost").getAsLong());
                ins.addProperty("remaining_cost", 0);
                ins.addProperty("status", "paid");
            } else {
                if (!str(ins, "status").equals("in_progress")) throw new Fail(422, "Deposits are taken only while the insurance is in progress.");
                amount = b.has("amount") ? b.get("amount").getAsLong() : 0;
                if (amount <= 0) throw new Fail(422, "The amount must be more than zero.");
                ins.addProperty("remaining_cost", ins.get("remaining_cost").getAsLong() + amount);
            }
            ins.addProperty("total_paid", ins.get("total_paid").getAsLong() + amount);
            ins.addProperty("last_payment_at", now());
            d.addProperty("balance", d.get("balance").getAsLong() - amount);
            return ok(amount + " rials paid for the insurance.", JsonNull.INSTANCE);
        }
        if ((m = match(r, "POST /api/driver/services/reserves/(\\d+)/(approve|active)")) != null) {
            JsonObject v = found(s, m.group(1));
            if (m.group(2).equals("approve")) {
                if (!str(v, "status").equals("pending") || v.get("reserve_info").isJsonNull() || !v.get("driver_id").isJsonNull())
                    throw new Fail(422, "This reserve is no longer available.");
                v.add("driver_id", d.get("id"));
                v.addProperty("status", "reserved");
                return ok("Reserve accepted.", JsonNull.INSTANCE);
            }
            if (!str(v, "status").equals("reserved") || !s.mine(v)) throw new Fail(422, "This is not one of your reserves.");
            return assign(s, v, "Reserve activated.");
        }
        if ((m = match(r, "POST /api/driver/services/(\\d+)/approve")) != null) {
            JsonObject v = found(s, m.group(1));
            if (!str(v, "status").equals("pending") || !v.get("reserve_info").isJsonNull() || !v.get("driver_id").isJsonNull())
                throw new Fail(422, "This service is no longer available.");
            return assign(s, v, "Service assigned to you.");
        }
        if ((m = match(r, "POST /api/driver/services/(\\d+)/(review|status|destinations/(\\d+))")) != null) {
            JsonObject v = found(s, m.group(1));
            if (v != s.activeService()) throw new Fail(422, "This is not your active service.");
            if (m.group(2).equals("review")) {
                price(s, v);
                return ok("Price reviewed: " + v.get("amount").getAsInt() + " rials.", out(v));
            }
            if (m.group(3) != null) return destination(v, Integer.parseInt(m.group(3)), b);
            return status(s, v, b);
        }
        if ((m = match(r, "PUT /api/driver/services/(\\d+)")) != null) {
            JsonObject v = found(s, m.group(1));
            if (!s.mine(v) || !str(v, "status").equals("finished") || v.get("paid").getAsBoolean())
                throw new Fail(422, "This service has no open account.");
            amounts(v, b);
            v.addProperty("paid", true);
            price(s, v);
            return ok("Service settled.", JsonNull.INSTANCE);
        }
        throw new Fail(404, "Not found: " + r);
    }

    static JsonObject login(State s, JsonObject b) {
        String mobile = str(b, "mobile"), password = str(b, "password");
        if (!mobile.matches("09\\d{9}")) throw new Fail(422, "The mobile must be 11 digits starting with 09.");
        if (password.length() < 6) throw new Fail(422, "The password must be at least 6 characters.");
        if (!mobile.equals(str(s.driver, "mobile")) || !password.equals(str(s.driver, "password")))
            throw new Fail(422, "The mobile or password is wrong.");
        s.driver.addProperty("fcm_token", str(b, "fcm_token"));
        s.driver.addProperty("uuid", str(b, "uuid"));
        return ok("Signed in.", obj("token", new JsonPrimitive(s.issueToken())));
    }

    static JsonObject user(State s) {
        JsonObject o = s.driver.deepCopy();
        o.remove("password");
        o.addProperty("notifications", s.unreadCount());
        o.add("show_dialog", s.dialogPending && s.dialog != null ? obj("config", s.dialog) : JsonNull.INSTANCE);
        JsonObject a = s.activeService();
        o.add("active_service", a == null ? JsonNull.INSTANCE : out(a));
        return o;
    }

    static JsonObject assign(State s, JsonObject v, String message) {
        if (s.activeService() != null) throw new Fail(422, "You already have an active service.");
        v.add("driver_id", s.driver.get("id"));
        v.addProperty("status", "assigned");
        v.addProperty("destination_index", 0);
        price(s, v);
        return ok(message, out(v));
    }

    /** Moves the active service one step on (loading and unloading steps may be skipped), to the next destination after
     *  arriving at one, and to finished only at the last one; a repeated status changes nothing. */
    static JsonObject status(State s, JsonObject v, JsonObject b) {
        String from = str(v, "status"), to = str(b, "status");
        int i = ORDER.indexOf(from), j = ORDER.indexOf(to);
        boolean hasNext = v.get("destination_index").getAsInt() + 1 < v.getAsJsonArray("destinations").size();
        if (j < 0) throw new Fail(422, "Unknown status: " + to);
        if (to.equals("heading_to_destination") && i >= ORDER.indexOf("arrived_at_destination")) {
            if (!hasNext) throw new Fail(422, "There is no next destination.");
            v.addProperty("destination_index", v.get("destination_index").getAsInt() + 1);
        } else if (j < i || ORDER.subList(i + 1, Math.max(i + 1, j)).stream().anyMatch(x -> !OPTIONAL.contains(x))
                || (to.equals("finished") && hasNext))
            throw new Fail(422, "The service can't go from " + from + " to " + to + ".");
        if (to.equals("loading_finished") || to.equals("finished")) amounts(v, b);
        price(s, v);
        if (to.equals("finished")) {
            v.add("signature_url", b.get("signature_url") == null ? JsonNull.INSTANCE : b.get("signature_url"));
            v.add("cargo_receipt_url", b.get("cargo_receipt_url") == null ? JsonNull.INSTANCE : b.get("cargo_receipt_url"));
            v.addProperty("finished_at", now());
            v.addProperty("paid", false);
        }
        v.addProperty("status", to);
        return ok("Service status: " + to + ".", out(v));
    }

    /** Stores the amount and labour cost a request declares ("-1" or empty means none). */
    static void amounts(JsonObject v, JsonObject b) {
        String amount = digits(str(b, "amount")), labor = str(b, "labor_cost").equals("-1") ? "" : digits(str(b, "labor_cost"));
        if (!amount.isEmpty()) {
            v.addProperty("amount", Integer.parseInt(amount));
            v.addProperty("amount_declared", true);
        }
        if (!labor.isEmpty()) v.addProperty("labor_cost", Integer.parseInt(labor));
    }

    static JsonObject destination(JsonObject v, int id, JsonObject b) {
        JsonElement lat = b.has("latitude") ? b.get("latitude") : b.get("lat"), lng = b.has("longitude") ? b.get("longitude") : b.get("lng");
        if (lat == null && b.has("location")) {
            lat = b.getAsJsonArray("location").get(0);
            lng = b.getAsJsonArray("location").get(1);
        }
        if (lat == null || lng == null) throw new Fail(422, "The latitude and longitude are required.");
        for (JsonElement e : v.getAsJsonArray("destinations")) {
            JsonObject dest = e.getAsJsonObject();
            if (dest.get("id").getAsInt() == id) {
                dest.add("location", arr(new JsonPrimitive(lat.getAsDouble()), new JsonPrimitive(lng.getAsDouble())));
                dest.addProperty("updated_at", now());
                return ok("Destination changed.", JsonNull.INSTANCE);
            }
        }
        throw new Fail(404, "This service has no destination " + id + ".");
    }

    /** Prices a service: cost + labour + stops (one a minute, counted while it is not finished), less the discount. */
    static void price(State s, JsonObject v) {
        boolean finished = str(v, "status").equals("finished");
        if (!finished && !v.get("driver_id").isJsonNull()) {
            long n = s.stops.stream().filter(st -> v.get("id").equals(st.get("service_id")) && str(st, "type").startsWith("in_service")).count();
            v.addProperty("stop_time", n * 60);
        }
        int total = v.get("cost").getAsInt() + v.get("labor_cost").getAsInt() + v.get("stop_time").getAsInt() / 60 * s.stopCostPerMinute;
        int discounted = total - v.get("discount_amount").getAsInt();
        v.addProperty("total_services_amount", total);
        v.addProperty("gross_income", total);
        v.addProperty("discounted_cost", discounted);
        v.addProperty("discounted_amount", discounted);
        v.addProperty("driver_commission_amount",
                total * s.driver.getAsJsonObject("active_vehicle").get("percentage_of_commission").getAsInt() / 100);
        if (!finished && !v.has("amount_declared")) v.addProperty("amount", discounted);
    }

    /** A service as the app reads it (ApproveResult / ReservedDataItem): current and next destination filled in. */
    static JsonObject out(JsonObject v) {
        JsonObject o = v.deepCopy();
        JsonArray ds = v.getAsJsonArray("destinations");
        int i = v.get("destination_index").getAsInt();
        o.add("current_destination", i < ds.size() ? ds.get(i) : JsonNull.INSTANCE);
        o.add("next_destination", i + 1 < ds.size() ? ds.get(i + 1) : JsonNull.INSTANCE);
        return o;
    }

    static JsonObject insurance(State s) {
        JsonObject o = s.insurance.deepCopy();
        o.add("driver", leagueDriver(s));
        o.add("balance", s.driver.get("balance"));
        return o;
    }

    static JsonObject leagueDriver(State s) {
        JsonObject d = s.driver, o = new JsonObject();
        for (String k : new String[]{"first_name", "last_name", "avatar_url", "national_id_no", "date_of_employment"}) o.add(k, d.get(k));
        o.add("vehicle_type", d.getAsJsonObject("active_vehicle").get("vehicle_type"));
        o.addProperty("days_since_employment", ChronoUnit.DAYS.between(LocalDate.parse(str(d, "date_of_employment")), LocalDate.now()));
        return o;
    }

    /** Earnings of the driver's finished services: today in 3-hour columns, the last 7 days, the last 6 Persian months. */
    static JsonObject performance(State s, String type) {
        LocalDateTime now = LocalDateTime.now();
        List<String> labels = new ArrayList<>();
        if (type.equals("today")) for (int h = 0; h < 24; h += 3) labels.add(String.format("%02d:00", h));
        else if (type.equals("lastWeek")) for (int k = 6; k >= 0; k--) labels.add(jalali(now.toLocalDate().minusDays(k)));
        else if (type.equals("lastSixMonths")) {
            int[] p = persian(now.toLocalDate());
            for (int k = 5; k >= 0; k--) labels.add(String.valueOf((p[1] - k + 11) % 12 + 1));
        } else throw new Fail(422, "The type must be today, lastWeek or lastSixMonths.");
        int[] earning = new int[labels.size()];
        int trips = 0, commission = 0, total = 0;
        for (JsonObject v : s.services) {
            if (!s.mine(v) || !str(v, "status").equals("finished")) continue;
            LocalDateTime t = LocalDateTime.parse(str(v, "finished_at"), FMT);
            int idx = -1;
            if (type.equals("today")) idx = t.toLocalDate().equals(now.toLocalDate()) ? t.getHour() / 3 : -1;
            else if (type.equals("lastWeek")) idx = labels.indexOf(jalali(t.toLocalDate()));
            else {
                int[] p = persian(t.toLocalDate()), c = persian(now.toLocalDate());
                int back = (c[0] - p[0]) * 12 + c[1] - p[1];
                idx = back >= 0 && back < 6 ? 5 - back : -1;
            }
            if (idx < 0) continue;
            earning[idx] += v.get("amount").getAsInt();
            trips++;
            commission += v.get("driver_commission_amount").getAsInt();
            total += v.get("amount").getAsInt();
        }
        JsonArray data = new JsonArray();
        for (int k = 0; k < labels.size(); k++) {
            JsonObject item = obj("Earning", new JsonPrimitive(earning[k]));
            item.addProperty("x", labels.get(k));
            data.add(item);
        }
        JsonObject o = obj("type", new JsonPrimitive(type));
        o.addProperty("trips", trips);
        o.addProperty("commission", commission);
        o.addProperty("earning", total);
        o.add("data", data);
        return o;
    }

    /** Gregorian date to the Persian (Jalali) year, month, day, by the 33-year-cycle day count. */
    static int[] persian(LocalDate g) {
        int[] sum = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = g.getYear(), gm = g.getMonthValue(), gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + g.getDayOfMonth() + sum[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return days < 186 ? new int[]{jy, 1 + days / 31, 1 + days % 31} : new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    static String jalali(LocalDate g) {
        int[] p = persian(g);
        return String.format("%04d/%02d/%02d", p[0], p[1], p[2]);
    }

    /** A Laravel paginator of items. */
    static JsonObject page(State s, List<JsonElement> items, int page, int per, String path, String query) {
        int total = items.size(), last = Math.max(1, (total + per - 1) / per), from = Math.min((page - 1) * per, total), to = Math.min(from + per, total);
        String base = s.baseUrl + path + "?" + (query.isEmpty() ? "" : query + "&") + "page=";
        JsonArray data = new JsonArray(), links = new JsonArray();
        items.subList(from, Math.max(from, to)).forEach(data::add);
        links.add(link(page > 1 ? base + (page - 1) : null, "&laquo; Previous", false));
        // Every page from 1 to last gets its own link entry in this stub, so 20 pages give 20
        // entries between Previous and Next; Laravel's paginator, once there are enough pages,
        // shortens the run to a window around the current page and puts entries labelled "..."
        // with a null url in the gaps, which this stub never does.
        for (int p = 1; p <= last; p++) links.add(link(base + p, String.valueOf(p), p == page));
        links.add(link(page < last ? base + (page + 1) : null, "Next &raquo;", false));
        JsonObject o = obj("current_page", new JsonPrimitive(page));
        o.add("data", data);
        o.addProperty("first_page_url", base + 1);
        o.add("from", data.size() > 0 ? new JsonPrimitive(from + 1) : JsonNull.INSTANCE);
        o.addProperty("last_page", last);
        o.addProperty("last_page_url", base + last);
        o.add("links", links);
        o.add("next_page_url", page < last ? new JsonPrimitive(base + (page + 1)) : JsonNull.INSTANCE);
        o.addProperty("path", s.baseUrl + path);
        o.addProperty("per_page", per);
        o.add("prev_page_url", page > 1 ? new JsonPrimitive(base + (page - 1)) : JsonNull.INSTANCE);
        o.add("to", data.size() > 0 ? new JsonPrimitive(to) : JsonNull.INSTANCE);
        o.addProperty("total", total);
        return o;
    }

    static JsonObject link(String url, String label, boolean active) {
        JsonObject o = obj("url", url == null ? JsonNull.INSTANCE : new JsonPrimitive(url));
        o.addProperty("label", label);
        o.addProperty("active", active);
        return o;
    }

    /** The file name and bytes of the multipart part named "file", or null. */
    static Object[] filePart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length;
            next = indexOf(body, delim, start);
            if (next < 0) break;
            String part = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !Pattern.compile("(?i)[; ]name=\"file\"").matcher(part.substring(0, h)).find()) continue;
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String name = f.find() ? new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
            return new Object[]{name, Arrays.copyOfRange(body, start + h + 4, next - 2)};
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int k = 0; k < b.length; k++) if (a[i + k] != b[k]) continue outer;
            return i;
        }
        return -1;
    }

    /** Replaces seed strings now, now-3d, now+26h, now-90m with dates relative to now. */
    static JsonElement dates(JsonElement e, LocalDateTime now) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), dates(x.getValue(), now)));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(dates(x, now)));
            return a;
        }
        Matcher m = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                ? Pattern.compile("now(?:([+-]\\d+)([dhm]))?").matcher(e.getAsString()) : null;
        if (m == null || !m.matches()) return e;
        long n = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        String u = m.group(2) == null ? "m" : m.group(2);
        return new JsonPrimitive((u.equals("d") ? now.plusDays(n) : u.equals("h") ? now.plusHours(n) : now.plusMinutes(n)).format(FMT));
    }

    static JsonObject found(State s, String id) {
        JsonObject v = s.service(Integer.parseInt(id));
        if (v == null) throw new Fail(404, "Service " + id + " not found.");
        return v;
    }

    static Matcher match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    static JsonObject reply(int status, String message, JsonElement result) {
        JsonObject o = obj("status", new JsonPrimitive(status));
        o.addProperty("message", message);
        o.add("result", result);
        return o;
    }

    static JsonObject ok(String message, JsonElement result) {
        return reply(200, message, result);
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray list(JsonObject b, String key) {
        if (!b.has(key) || !b.get(key).isJsonArray()) throw new Fail(422, "The " + key + " field must be a list.");
        return b.getAsJsonArray(key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The digits of a money string (any script), separators and units dropped. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) if (Character.isDigit(c)) b.append(Character.digit(c, 10));
        return b.toString();
    }

    static int num(String s, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (Exception e) {
            return fallback;
        }
    }

    static double[] point(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            throw new Fail(422, "The origin and destination must be \"lat,lng\".");
        }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static String now() {
        return LocalDateTime.now().format(FMT);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
