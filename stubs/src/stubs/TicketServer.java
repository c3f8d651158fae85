/*
 * Stand-in for the ticketing web service that the app talks to, which can't be had here. It is a
 * small working replacement, not the real service: it keeps the stewards, events, gates, tickets
 * and member cards of a seed file (stubs/seed.json) in memory, reads the form-encoded POSTs that
 * the app's Volley requests send, and computes each answer from that state.
 *
 * Start: java stubs.TicketServer PORT [SEED] (see the README); the tests start it in-process.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the app's form-encoded POSTs under /api/ on the loopback address, working from a JSON
 * seed held in memory, whose objects it changes in place. Each request goes through the
 * synchronized handle, which decodes the form and picks a service from the path. Only login works
 * without a token: it issues a random UUID token mapped to the steward, and every other service
 * rejects any api_token it has not issued. Each reply it sends has HTTP status 200, with the
 * outcome in the JSON fields error_code and error. Check-in sets has_arrived and arrival_time,
 * check-out clears has_arrived, and syncback overwrites both and counts uploads; record() lets a
 * caller read these changes. start must run before stop.
 */
public class TicketServer {

    private final JsonObject seed;
    private final int pageSize;
    /** api_token issued by login -> the steward it was issued to */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private HttpServer server;

    public TicketServer(Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        pageSize = seed.get("page_size").getAsInt();
    }

    /** Listens on this machine (loopback) at port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The record (ticket or member card) with this reference, as the server holds it now. */
    public synchronized JsonObject record(String refId) {
        return find("records", "ref_id", refId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String service = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        if (service.equals("login")) {
            reply = login(form);
        } else if (!tokens.containsKey(form.get("api_token"))) {
            reply = error(2, "Invalid api token");
        } else {
            switch (service) {
                case "events": reply = events(form); break;
                case "gates": reply = gates(form); break;
                case "qrcodes": reply = records(form, "ticket"); break;
                case "membercards": reply = records(form, "membercard"); break;
                case "checkin": reply = checkIn(form); break;
                case "checkout": reply = checkOut(form); break;
                case "syncback": reply = syncBack(form); break;
                default: reply = error(404, "Unknown service " + service);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement e : seed.getAsJsonArray("stewards")) {
            JsonObject steward = e.getAsJsonObject();
            if (steward.get("email").getAsString().equalsIgnoreCase(form.getOrDefault("email", ""))
                    && steward.get("password").getAsString().equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, steward);
                JsonObject info = new JsonObject();
                info.addProperty("first_name", steward.get("first_name").getAsString());
                info.addProperty("last_name", steward.get("last_name").getAsString());
                info.addProperty("steward_id", steward.get("steward_id").getAsInt());
                JsonObject reply = error(0, "");
                reply.addProperty("api_token", token);
                reply.add("steward_info", info);
                return reply;
            }
        }
        return error(5, "Invalid email or password");
    }

    private JsonObject events(Map<String, String> form) {
        JsonObject steward = tokens.get(form.get("api_token"));
        if (!steward.get("steward_id").getAsString().equals(form.get("steward_id"))) {
            return error(2, "Invalid api token");
        }
        JsonArray events = new JsonArray();
        for (JsonElement id : steward.getAsJsonArray("events")) {
            JsonObject event = event(id.getAsString());
            JsonObject out = new JsonObject();
            out.addProperty("event_id", event.get("event_id").getAsInt());
            out.addProperty("event_name", event.get("event_name").getAsString());
            JsonObject date = new JsonObject();
            date.addProperty("date", event.get("date").getAsString());
            date.addProperty("timezone_type", 3);
            date.addProperty("timezone", event.get("timezone").getAsString());
            out.add("event_date", date);
            out.add("gates", event.get("gates").deepCopy());
            events.add(out);
        }
        if (events.size() == 0) {
            return error(10, "No events");
        }
        JsonObject reply = error(0, "");
        reply.add("events", events);
        return reply;
    }

    private JsonObject gates(Map<String, String> form) {
        JsonObject event = event(form.get("event_id"));
        if (event == null || event.getAsJsonArray("gates").size() == 0) {
            return error(10, "No gates");
        }
        JsonObject reply = error(0, "");
        reply.add("gates", event.get("gates").deepCopy());
        return reply;
    }

    /**
     * One page of the event's records of this kind with an id above reference_id, in id order.
     * When none is newer the page holds only the record whose id is reference_id, which tells the
     * app that it is up to date.
     */
    private JsonObject records(Map<String, String> form, String kind) {
        long after = Long.parseLong(form.getOrDefault("reference_id", "0"));
        JsonArray page = new JsonArray();
        JsonObject last = null;
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.get("kind").getAsString().equals(kind) || !r.get("event_id").getAsString().equals(form.get("event_id"))) {
                continue;
            }
            long id = r.get("id").getAsLong();
            if (id == after) {
                last = r;
            } else if (id > after && page.size() < pageSize) {
                page.add(forDownload(r));
            }
        }
        if (page.size() == 0 && last != null) {
            page.add(forDownload(last));
        }
        if (page.size() == 0) {
            return error(10, "No " + kind + " records for this event");
        }
        JsonObject reply = error(0, "");
        reply.add("qr_data", page);
        return reply;
    }

    private JsonObject forDownload(JsonObject r) {
        JsonObject out = new JsonObject();
        out.addProperty("id", r.get("id").getAsLong());
        out.addProperty("ref_id", r.get("ref_id").getAsString());
        JsonArray gates = new JsonArray();
        for (JsonElement g : r.getAsJsonArray("gates")) {
            JsonObject gate = new JsonObject();
            gate.addProperty("gate_id", g.getAsInt());
            gates.add(gate);
        }
        out.add("gates", gates);
        out.add("cancelled", r.get("cancelled"));
        out.addProperty("has_arrived", r.get("has_arrived").getAsInt());
        out.addProperty("arrival_time", r.get("arrival_time").getAsString());
        out.addProperty("has_access", r.get("has_access").getAsInt());
        out.add("order_info", r.get("order_info").deepCopy());
        return out;
    }

    private JsonObject checkIn(Map<String, String> form) {
        JsonObject r = eventRecord(form);
        if (r == null) {
            return error(1, "Invalid ticket");
        }
        if (!r.get("cancelled").isJsonNull()) {
            return error(12, "Ticket cancelled: " + r.get("cancelled").getAsString());
        }
        List<String> chosen = Arrays.asList(form.getOrDefault("gate_id[]", "").replaceAll("[\\[\\]\\s]", "").split(","));
        boolean gateOk = false;
        for (JsonElement g : r.getAsJsonArray("gates")) {
            gateOk |= chosen.contains(g.getAsString());
        }
        if (!gateOk) {
            return error(4, "Wrong gate for this ticket");
        }
        if (r.get("has_arrived").getAsInt() == 1) {
            JsonObject reply = error(3, "Ticket already used");
            reply.add("arrival_time", date(r));
            return reply;
        }
        r.addProperty("has_arrived", 1);
        r.addProperty("arrival_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return withDetails(error(8, "Valid ticket"), r);
    }

    private JsonObject checkOut(Map<String, String> form) {
        JsonObject r = eventRecord(form);
        if (r == null) {
            return error(4, "Ticket not found");
        }
        if (!r.get("cancelled").isJsonNull()) {
            return withDetails(error(8, "Ticket reported lost: " + r.get("cancelled").getAsString()), r);
        }
        if (r.get("has_arrived").getAsInt() == 0) {
            return error(6, "Ticket not checked in");
        }
        r.addProperty("has_arrived", 0);
        return error(9, "Ticket scanned out");
    }

    /** Applies each uploaded order to its record and counts the uploads of each record. */
    private JsonObject syncBack(Map<String, String> form) {
        JsonArray items = JsonParser.parseString(form.getOrDefault("order_items", "{}")).getAsJsonObject().getAsJsonArray("order_items");
        if (items == null) {
            return error(3, "No order_items");
        }
        int count = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject r = record(item.get("ref_id").getAsString());
            if (r == null) {
                continue;
            }
            boolean arrived = item.get("hasArrived").getAsString().equals("1");
            r.addProperty("has_arrived", arrived ? 1 : 0);
            r.addProperty("arrival_time", arrived ? item.get("arrivalTie").getAsString() : "");
            r.addProperty("uploads", r.has("uploads") ? r.get("uploads").getAsInt() + 1 : 1);
            count++;
        }
        JsonObject reply = error(0, "");
        reply.addProperty("count", count);
        return reply;
    }

    private JsonObject withDetails(JsonObject reply, JsonObject r) {
        JsonObject info = r.getAsJsonObject("order_info");
        reply.addProperty("punter", info.get("name").getAsString());
        reply.addProperty("ticket_name", info.get("ticket_name").getAsString());
        reply.addProperty("order_reference", info.get("order_reference").getAsString());
        reply.addProperty("ticket_type", info.get("ticket_type").getAsString());
        reply.add("arrival_time", date(r));
        return reply;
    }

    private JsonObject date(JsonObject r) {
        JsonObject date = new JsonObject();
        date.addProperty("date", r.get("arrival_time").getAsString());
        return date;
    }

    private JsonObject eventRecord(Map<String, String> form) {
        JsonObject r = record(form.getOrDefault("ref_id", ""));
        return r != null && r.get("event_id").getAsString().equals(form.get("event_id")) ? r : null;
    }

    private JsonObject event(String eventId) {
        return find("events", "event_id", eventId);
    }

    /** The first object of the seed's array whose key holds value, or null. */
    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error", message);
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = new TicketServer(Paths.get(args.length > 1 ? args[1] : "stubs/seed.json")).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in ticketing server on http://localhost:" + port + "/");
    }
}
