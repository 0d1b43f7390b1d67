package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own server (the one the string resource app_server_address names), and
 * for the Google geocoding call the parking page makes. It answers, on localhost, the calls the
 * app's data managers make, keeps all state in memory per access token, and starts from data.json
 * beside it, whose changes it picks up while running. Images come from images/ beside it.
 * Run alone: java -cp <classes>:<org.json jar> server.StubServer [port]
 */
public class StubServer {
    private static final String[] PROFILE_KEYS = {"name", "email", "phone", "push_reminders", "push_news", "email_news"};
    private static final String[] DEPARTMENT_KEYS = {"id", "name", "address", "city", "brand_id", "lat", "lng"};
    private static final String[] CONFIG_KEYS = {"id", "name", "address", "city", "brand_id", "lat", "lng", "logo", "dashboard_image", "contact_image", "reminder_service_on", "reminder_rust_control_on", "menus", "styles"};
    private static final String[] ARGUMENT_PATHS = {"/config/", "/department/config/", "/message/", "/garage/search/", "/garage/", "/reminders/"};

    private final HttpServer http;
    private final File home;
    private JSONObject data;
    private long dataModified = -1;
    private final Map<Integer, String> departmentContent = new HashMap<>();
    private final Map<Integer, Long> departmentTimestamp = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    /** Every request, as "METHOD /path", for checking what the app sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** What one access token has done: its department, profile, cars, cards, reminders and parking. */
    private static class Session {
        Integer departmentId;
        String deviceToken;
        JSONObject profile = new JSONObject();
        JSONArray garage = new JSONArray();
        int nextCarId = 1;
        JSONArray cards;
        Set<Integer> dismissedReminders = new HashSet<>();
        JSONObject parking;
    }

    /** An answer with an error code in the envelope. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StubServer(int port) throws IOException {
        home = findHome();
        loadData();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The data it answers from; a test may change it in place (and put it back). */
    public synchronized JSONObject data() {
        return loadData();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8377;
        start(port);
        System.out.println("Stub server on http://localhost:" + port + " (Ctrl-C stops it)");
    }

    //========================================
    // Data file
    //========================================

    /** The folder of data.json: beside the compiled class when it was copied there, else stubs/server. */
    private static File findHome() {
        try {
            URL url = StubServer.class.getResource("data.json");
            if (url != null && "file".equals(url.getProtocol())) {
                return new File(url.toURI()).getParentFile();
            }
        } catch (Exception ignore) {}
        return new File("stubs/server");
    }

    /** Reads data.json again when it has changed; a department whose content changed gets the file's time as its timestamp. */
    private JSONObject loadData() {
        File file = new File(home, "data.json");
        if (file.lastModified() == dataModified) {
            return data;
        }
        try {
            JSONObject fresh = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            long modified = file.lastModified();
            JSONArray departments = fresh.getJSONArray("departments");
            for (int i = 0; i < departments.length(); i++) {
                JSONObject department = departments.getJSONObject(i);
                String content = department.toString();
                if (!content.equals(departmentContent.put(department.getInt("id"), content))) {
                    departmentTimestamp.put(department.getInt("id"), modified / 1000);
                }
            }
            data = fresh;
            dataModified = modified;
        } catch (IOException | JSONException error) {
            if (data == null) {
                throw new IllegalStateException("Cannot read " + file, error);
            }
            System.err.println("Stub server keeps its data: " + error);
        }
        return data;
    }

    private JSONObject findById(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject object, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            if (object.has(key)) {
                result.put(key, object.get(key));
            }
        }
        return result;
    }

    //========================================
    // HTTP
    //========================================

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            loadData();
            if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                File file = new File(home, "images/" + name);
                if (name.matches("[A-Za-z0-9_-]+\\.png") && file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/terms")) {
                send(exchange, 200, "text/html; charset=utf-8", termsPage().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/s/")) {
                String url = shortLinks.get(path.substring(3));
                if (url == null) {
                    send(exchange, 404, "text/plain", "Unknown link".getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.getResponseHeaders().set("Location", url);
                    send(exchange, 302, "text/plain", new byte[0]);
                }
            } else if (path.equals("/maps/api/geocode/json")) {
                sendJSON(exchange, geocode(query.get("latlng")));
            } else {
                JSONObject envelope = new JSONObject();
                try {
                    Object result = route(exchange.getRequestMethod(), path, query, readBody(exchange),
                            exchange.getRequestHeaders().getFirst("Authorization"), base);
                    envelope.put("code", 200).put("message", "OK").put("data", links(result, base));
                } catch (Failure failure) {
                    envelope.put("code", failure.code).put("message", failure.getMessage()).put("data", JSONObject.NULL);
                } catch (JSONException | IllegalArgumentException error) {
                    envelope.put("code", 400).put("message", "Bad request: " + error.getMessage()).put("data", JSONObject.NULL);
                }
                sendJSON(exchange, envelope);
            }
        } catch (Exception error) {
            error.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(error).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream input = exchange.getRequestBody()) {
            String text = new String(input.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static void sendJSON(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** A copy of the answer with the server's own links ("/images/...", "/terms") made full URLs. */
    private static Object links(Object value, String base) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject result = new JSONObject();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, links(object.get(key), base));
            }
            return result;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                result.put(links(array.get(i), base));
            }
            return result;
        } else if (value instanceof String && (((String) value).startsWith("/images/") || value.equals("/terms"))) {
            return base + value;
        }
        return value == null ? JSONObject.NULL : value;
    }

    //========================================
    // API
    //========================================

    private Object route(String method, String path, Map<String, String> query, JSONObject body, String authorization, String base) throws JSONException {
        if (method.equals("POST") && path.equals("/register")) {
            return register(body);
        }
        Session session = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
        if (session == null) {
            throw new Failure(401, "Unknown access token");
        }
        String argument = path.substring(path.lastIndexOf('/') + 1);
        String route = method + " " + path;
        for (String prefix : ARGUMENT_PATHS) {
            if (path.startsWith(prefix) && !path.equals("/reminders/count")) {
                route = method + " " + prefix + "#";
                break;
            }
        }
        switch (route) {
            case "GET /config/#":
                return data.getJSONObject("config");
            case "POST /register/devicetoken":
                session.deviceToken = required(body, "device_token");
                return JSONObject.NULL;
            case "GET /departments":
                return departments(query);
            case "GET /department/options":
                return new JSONObject().put("brands", data.getJSONArray("brands"));
            case "POST /user/department":
                if (!body.has("department_id")) {
                    throw new Failure(400, "department_id is missing");
                }
                int departmentId = body.getInt("department_id");
                if (findById(data.getJSONArray("departments"), departmentId) == null) {
                    return false;
                }
                session.departmentId = departmentId;
                return true;
            case "GET /department/config/#":
                JSONObject department = chosenDepartment(session);
                return copy(department, CONFIG_KEYS).put("timestamp", departmentTimestamp.get(department.getInt("id")));
            case "GET /user":
                return session.profile;
            case "POST /user":
                session.profile = copy(body, PROFILE_KEYS);
                return JSONObject.NULL;
            case "GET /contact/menu":
            case "GET /contact/phones":
            case "GET /contact/emails":
            case "GET /contact/addresses":
                return chosenDepartment(session).getJSONObject("contact").getJSONArray(argument);
            case "GET /reminders":
                return reminders(session);
            case "GET /reminders/count":
                return reminders(session).length();
            case "DELETE /reminders/#":
                if (findById(reminders(session), Integer.parseInt(argument)) == null) {
                    throw new Failure(404, "Unknown reminder");
                }
                session.dismissedReminders.add(Integer.parseInt(argument));
                return JSONObject.NULL;
            case "GET /message/#":
                return message(chosenDepartment(session), Long.parseLong(argument));
            case "GET /loyalty/cards":
                return cards(session);
            case "POST /loyalty/stamp":
                return stamp(session, required(body, "code"));
            case "POST /share/link":
                return shortLink(required(body, "url"), base);
            case "GET /garage":
                return session.garage;
            case "GET /garage/search/#":
                JSONObject registered = registeredCar(argument);
                return registered == null ? JSONObject.NULL : registered;
            case "POST /garage":
                return storeCar(session, body);
            case "DELETE /garage/#":
                for (int i = 0; i < session.garage.length(); i++) {
                    if (session.garage.getJSONObject(i).getInt("id") == Integer.parseInt(argument)) {
                        session.garage.remove(i);
                        return JSONObject.NULL;
                    }
                }
                throw new Failure(404, "Unknown car");
            case "GET /storyline":
                return storyline();
            case "GET /parking":
                return session.parking == null ? JSONObject.NULL : session.parking;
            case "POST /parking":
                if (!body.has("lat") || !body.has("lng")) {
                    throw new Failure(400, "lat and lng are required");
                }
                session.parking = copy(body, "lat", "lng", "address", "time");
                return true;
            case "DELETE /parking":
                session.parking = null;
                return true;
            default:
                throw new Failure(404, "Unknown call " + route);
        }
    }

    private static String required(JSONObject body, String key) {
        String value = body.isNull(key) ? "" : body.optString(key).trim();
        if (value.isEmpty()) {
            throw new Failure(400, key + " is missing");
        }
        return value;
    }

    private String register(JSONObject body) throws JSONException {
        if (!data.getString("api_key").equals(body.optString("api_key"))) {
            throw new Failure(401, "Unknown api key");
        }
        Session session = new Session();
        session.cards = new JSONArray(data.getJSONArray("loyalty_cards").toString());
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        return token;
    }

    private JSONArray departments(Map<String, String> query) throws JSONException {
        JSONArray all = data.getJSONArray("departments");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject department = all.getJSONObject(i);
            if (!query.containsKey("brand_id") || department.getInt("brand_id") == Integer.parseInt(query.get("brand_id"))) {
                list.add(copy(department, DEPARTMENT_KEYS));
            }
        }
        if (query.containsKey("lat") && query.containsKey("lng")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            list.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        return new JSONArray(list);
    }

    /** Kilometres between a place with lat/lng and the given position. */
    private static double distance(JSONObject place, double lat, double lng) {
        double lat1 = Math.toRadians(place.optDouble("lat")), lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(lng - place.optDouble("lng"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private JSONObject chosenDepartment(Session session) throws JSONException {
        JSONObject department = session.departmentId == null ? null : findById(data.getJSONArray("departments"), session.departmentId);
        if (department == null) {
            throw new Failure(404, "No department chosen");
        }
        return department;
    }

    private JSONArray reminders(Session session) throws JSONException {
        JSONArray all = chosenDepartment(session).getJSONArray("reminders");
        JSONArray left = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!session.dismissedReminders.contains(all.getJSONObject(i).getInt("id"))) {
                left.put(all.get(i));
            }
        }
        return left;
    }

    /** The text of the message whose window holds the time; of several, the one that began last. */
    private static Object message(JSONObject department, long time) throws JSONException {
        JSONArray messages = department.getJSONArray("messages");
        JSONObject found = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getLong("from") <= time && time < message.getLong("until")
                    && (found == null || message.getLong("from") > found.getLong("from"))) {
                found = message;
            }
        }
        return found == null ? JSONObject.NULL : found.getString("text");
    }

    /** The token's cards as the app sees them: no codes, and an active card past its expiry date is expired. */
    private static JSONArray cards(Session session) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < session.cards.length(); i++) {
            result.put(cardView(session.cards.getJSONObject(i)));
        }
        return result;
    }

    private static JSONObject cardView(JSONObject card) throws JSONException {
        JSONObject view = new JSONObject(card.toString());
        view.remove("code");
        if (view.getString("status").equals("active") && !view.isNull("expiry_date")
                && view.getLong("expiry_date") < Instant.now().getEpochSecond()) {
            view.put("status", "expired");
        }
        return view;
    }

    private static JSONObject stamp(Session session, String code) throws JSONException {
        for (int i = 0; i < session.cards.length(); i++) {
            JSONObject card = session.cards.getJSONObject(i);
            if (!card.getString("code").equalsIgnoreCase(code)) {
                continue;
            }
            String status = cardView(card).getString("status");
            if (!status.equals("active")) {
                throw new Failure(400, "The card is " + status);
            }
            JSONArray stamps = card.getJSONArray("stamps");
            int free = 0;
            while (free < stamps.length() && stamps.getJSONObject(free).getBoolean("stamped")) {
                free++;
            }
            if (free < stamps.length()) {
                stamps.getJSONObject(free).put("stamped", true);
            }
            if (free >= stamps.length() - 1) {
                card.put("status", "finished");
            }
            return cardView(card);
        }
        throw new Failure(400, "Unknown code");
    }

    private String shortLink(String url, String base) {
        String code = null;
        for (Map.Entry<String, String> link : shortLinks.entrySet()) {
            if (link.getValue().equals(url)) {
                code = link.getKey();
            }
        }
        if (code == null) {
            code = Integer.toString(1296 + shortLinks.size() * 37, 36);
            shortLinks.put(code, url);
        }
        return base + "/s/" + code;
    }

    private static String plate(String text) {
        return text.replaceAll("[\\s-]", "").toUpperCase();
    }

    private JSONObject registeredCar(String plateNumber) throws JSONException {
        JSONArray register = data.getJSONArray("vehicle_register");
        for (int i = 0; i < register.length(); i++) {
            if (plate(register.getJSONObject(i).getString("plate_number")).equals(plate(plateNumber))) {
                return new JSONObject(register.getJSONObject(i).toString());
            }
        }
        return null;
    }

    /** Adds (carId 0 or unknown) or updates a car from CarInfo.toJSON, filled from the vehicle register. */
    private JSONObject storeCar(Session session, JSONObject body) throws JSONException {
        String plateNumber = required(body, "reg_number");
        JSONObject car = null;
        int carId = body.optInt("carId", 0);
        for (int i = 0; i < session.garage.length() && carId != 0; i++) {
            if (session.garage.getJSONObject(i).getInt("id") == carId) {
                car = session.garage.getJSONObject(i);
            }
        }
        if (car == null || !plate(car.getString("plate_number")).equals(plate(plateNumber))) {
            JSONObject registered = registeredCar(plateNumber);
            JSONObject fresh = registered != null ? registered : new JSONObject().put("plate_number", plateNumber).put("status", 2);
            if (car == null) {
                fresh.put("id", session.nextCarId++);
                session.garage.put(fresh);
            } else {
                fresh.put("id", carId).put("service_info", car.opt("service_info"));
                for (int i = 0; i < session.garage.length(); i++) {
                    if (session.garage.getJSONObject(i).getInt("id") == carId) {
                        session.garage.put(i, fresh);
                    }
                }
            }
            car = fresh;
        }
        boolean remindService = body.optBoolean("remind_service");
        boolean remindRust = body.optBoolean("remind_rust");
        car.put("options", new JSONObject().put("service_reminder", remindService).put("rust_reminder", remindRust));
        JSONObject serviceInfo = car.optJSONObject("service_info") != null ? car.getJSONObject("service_info") : new JSONObject();
        String[][] serviceKeys = {{"current_km", "odometer"}, {"expected_km_year", "expected_driving_needs"},
                {"km_since_last_service", "km_since_last_service"}, {"last_service_date", "last_service_date"}};
        for (String[] key : serviceKeys) {
            if (body.has(key[0])) {
                serviceInfo.put(key[1], body.get(key[0]));
            }
        }
        car.put("service_info", serviceInfo);
        car.remove("next_service_date");
        car.remove("next_rust_date");
        if (remindService && serviceInfo.has("last_service_date") && car.has("service_interval_mth")) {
            car.put("next_service_date", addMonths(serviceInfo.getLong("last_service_date"), car.getInt("service_interval_mth"), false));
        }
        if (remindRust && car.has("registration") && car.optInt("rust_control_interval") > 0) {
            car.put("next_rust_date", addMonths(car.getLong("registration"), car.getInt("rust_control_interval"), true));
        }
        return car;
    }

    /** The date a number of months on; with untilFuture, as many steps as it takes to pass now. */
    private static long addMonths(long seconds, int months, boolean untilFuture) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime date = Instant.ofEpochSecond(seconds).atZone(ZoneOffset.UTC).plusMonths(months);
        while (untilFuture && !date.isAfter(now)) {
            date = date.plusMonths(months);
        }
        return date.toEpochSecond();
    }

    private JSONArray storyline() throws JSONException {
        JSONArray all = data.getJSONArray("storyline");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        list.sort((a, b) -> Long.compare(a.optLong("date"), b.optLong("date")));
        return new JSONArray(list);
    }

    /** Google's geocoding shape: the known place nearest to "lat,lng". */
    private JSONObject geocode(String latlng) throws JSONException {
        // Google's reverse geocoding can give several results, each with address components, a
        // place id and more geometry, and it refuses a call that has no valid key. This stub
        // ignores any key and gives at most one result: the place in data.json nearest to latlng,
        // with only its formatted_address and its lat and lng as the location.
        JSONObject answer = new JSONObject().put("results", new JSONArray());
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException error) {
            return answer.put("status", "INVALID_REQUEST");
        }
        JSONArray places = data.getJSONArray("places");
        JSONObject nearest = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (nearest == null || distance(place, lat, lng) < distance(nearest, lat, lng)) {
                nearest = place;
            }
        }
        if (nearest == null) {
            return answer.put("status", "ZERO_RESULTS");
        }
        JSONObject location = copy(nearest, "lat", "lng");
        answer.getJSONArray("results").put(new JSONObject().put("formatted_address", nearest.getString("formatted_address"))
                .put("geometry", new JSONObject().put("location", location)));
        return answer.put("status", "OK");
    }

    private String termsPage() throws JSONException {
        JSONObject terms = data.getJSONObject("terms");
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(terms.getString("title"))).append("</title></head><body><h1>")
                .append(escape(terms.getString("title"))).append("</h1>");
        JSONArray paragraphs = terms.getJSONArray("text");
        for (int i = 0; i < paragraphs.length(); i++) {
            page.append("<p>").append(escape(paragraphs.getString(i))).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
