/*
 * Stand-in for the club's web API, which can't be had here. A small HTTP server on this machine
 * that answers the app's form posts from the data in club-data.json beside it: the version check,
 * the api.php actions (login, homescreen, purchases, mynotifications, check_tickets, myticket,
 * register_notification, change_password), the ticket-site login page, the link pages and the
 * logos. Game dates are computed from today. Changes (passwords, devices, tickets added by link)
 * live in memory until the server stops.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.mainClass=clubserver.ClubServer -Dexec.classpathScope=test
 */
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubServer {
    public static final String DATA = "stubs/server/club-data.json";

    private final HttpServer http;
    private final JSONObject data;
    private final String base;
    /** Barcodes each member added by a shared link, so check_tickets counts them as held. */
    private final Map<String, Set<String>> addedByLink = new HashMap<>();

    private ClubServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        base = "http://localhost:" + port + "/";
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
    }

    public static ClubServer start(int port, String dataFile) throws IOException, JSONException {
        ClubServer server = new ClubServer(port, dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The devices that register_notification stored for a member. */
    public JSONArray devices(String email) throws JSONException {
        return member(email).getJSONArray("devices");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port, args.length > 1 ? args[1] : DATA);
        System.out.println("Club stand-in server on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("mobileapp/api-version.php")) {
                send(exchange, "application/json", version(form(exchange)).toString());
            } else if (path.endsWith("mobileapp/api.php")) {
                send(exchange, "application/json", api(form(exchange)).toString());
            } else if (path.endsWith("mobilesite/login.auth.php")) {
                send(exchange, "text/html", ticketSite(query(exchange)));
            } else if (path.endsWith(".png")) {
                send(exchange, "image/png", logo(path));
            } else if (path.endsWith(".html")) {
                send(exchange, "text/html", "<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1)
                        + "</h1></body></html>");
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject version(Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("api_version_valid", compareVersions(form.getOrDefault("version", "0"), data.getString("min_version")) >= 0);
        answer.put("register_link", base + data.getString("register_page"));
        answer.put("forgot_password_link", base + data.getString("forgot_password_page"));
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JSONObject api(Map<String, String> form) throws Exception {
        JSONObject answer = new JSONObject();
        JSONObject member = member(form.get("lg_email"));
        if (member == null || !member.getString("password").equals(form.get("lg_psw"))) {
            return answer.put("login_status", false);
        }
        String email = member.getString("email");
        answer.put("login_status", true);
        switch (form.getOrDefault("action_request", "")) {
            case "login":
                answer.put("answer_lbl", "Welcome " + member.getJSONObject("profile").getString("member_name"));
                answer.put("profile", member.getJSONObject("profile"));
                if (member.has("loyalty")) answer.put("loyalty", member.getJSONObject("loyalty"));
                answer.put("events", events());
                answer.put("seasons", member.getJSONArray("seasons"));
                answer.put("tickets", ticketsOf(email));
                answer.put("points", member.getJSONArray("points"));
                answer.put("rank", member.getString("rank"));
                answer.put("show_rank", member.getBoolean("show_rank"));
                answer.put("socials", socials(member));
                answer.put("previous_seasons", member.getJSONArray("previous_seasons"));
                answer.put("notifications", data.getJSONArray("notifications"));
                answer.put("web_app_barcolor", data.getString("web_app_barcolor"));
                break;
            case "homescreen":
                answer.put("events", events());
                answer.put("notifications", data.getJSONArray("notifications"));
                break;
            case "purchases":
                answer.put("tickets", ticketsOf(email));
                answer.put("seasons", member.getJSONArray("seasons"));
                break;
            case "mynotifications":
                answer.put("notifications", data.getJSONArray("notifications"));
                break;
            case "check_tickets":
                answer.put("barcodes", noLongerHeld(member, form.getOrDefault("tickets_barcodes", "")));
                break;
            case "myticket":
                JSONObject ticket = ticketByKeys(form.get("key_1"), form.get("key_2"));
                if (ticket != null) {
                    addedByLink.computeIfAbsent(email, k -> new HashSet<>()).add(ticket.getString("ticket_barcode"));
                    answer.put("tickets", ticket);
                }
                break;
            case "register_notification":
                JSONObject device = new JSONObject();
                for (String key : new String[]{"member_device_token", "member_device_mute", "member_device_os",
                        "member_device_type_fk", "member_device_lang"}) {
                    device.put(key, form.getOrDefault(key, ""));
                }
                member.getJSONArray("devices").put(device);
                answer.put("registered", true);
                break;
            case "change_password":
                answer.put("error_code", changePassword(member, form));
                break;
            default:
                answer.put("error", "unknown action_request");
        }
        return answer;
    }

    private int changePassword(JSONObject member, Map<String, String> form) throws JSONException {
        String current = form.getOrDefault("psw_current", ""), wanted = form.getOrDefault("psw_new", ""),
                confirm = form.getOrDefault("psw_confirm", "");
        if (current.isEmpty() || wanted.isEmpty() || confirm.isEmpty()) return 1;
        if (!wanted.matches("^(?=.*[A-Za-z])(?=.*\\d)(?=.*[!@#$%^&*]).{6,}$")) return 2;
        if (!wanted.equals(confirm)) return 3;
        if (!current.equals(member.getString("password"))) return 4;
        member.put("password", wanted);
        return 0;
    }

    private JSONObject member(String email) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("email").equalsIgnoreCase(email == null ? "" : email)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray events() throws JSONException {
        JSONArray events = data.getJSONArray("events"), out = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = new JSONObject(events.getJSONObject(i).toString());
            LocalDate day = LocalDate.now().plusDays(e.getInt("days_ahead"));
            e.put("full_date", day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            e.put("full_hour", e.getString("hour"));
            out.put(e);
        }
        return out;
    }

    private JSONObject event(String id) throws JSONException {
        JSONArray events = events();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("event_id").equals(id)) return events.getJSONObject(i);
        }
        throw new JSONException("no event " + id);
    }

    /** A ticket of the data joined with its game, dated from today. */
    private JSONObject fullTicket(JSONObject t) throws JSONException {
        JSONObject ticket = new JSONObject(t.toString());
        JSONObject e = event(t.getString("event_id"));
        LocalDate day = LocalDate.now().plusDays(e.getInt("days_ahead"));
        LocalTime hour = LocalTime.parse(e.getString("hour"));
        ticket.put("event_d", e.getString("full_date"));
        ticket.put("event_h", e.getString("hour"));
        ticket.put("event_datetime_no_format", day.atTime(hour).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        ticket.put("event_name", e.getString("h_team_name") + "<br/>" + e.getString("a_team_name"));
        ticket.put("event_type", e.getString("event_type_id"));
        ticket.put("h_team_name", e.getString("h_team_name"));
        ticket.put("h_logo", e.getString("h_team_logo"));
        ticket.put("a_team_name", e.getString("a_team_name"));
        ticket.put("a_logo", e.getString("a_team_logo"));
        ticket.put("event_type_logo", e.getString("event_type_logo"));
        ticket.put("home_team_has_stars", e.getString("home_team_has_stars"));
        ticket.put("away_team_has_stars", e.getString("away_team_has_stars"));
        ticket.remove("owner");
        return ticket;
    }

    private JSONArray ticketsOf(String email) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets"), out = new JSONArray();
        for (int i = 0; i < tickets.length(); i++) {
            if (tickets.getJSONObject(i).getString("owner").equalsIgnoreCase(email)) {
                out.put(fullTicket(tickets.getJSONObject(i)));
            }
        }
        return out;
    }

    private JSONObject ticketByKeys(String key1, String key2) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            if (t.getString("ticket_sms_key_1").equals(key1) && t.getString("ticket_sms_key_2").equals(key2)) {
                return fullTicket(t);
            }
        }
        return null;
    }

    /** Of the invoice-product-row-seat-barcode keys sent, the barcodes this member no longer holds. */
    private JSONArray noLongerHeld(JSONObject member, String keys) throws JSONException {
        String email = member.getString("email");
        Set<String> held = new HashSet<>(addedByLink.getOrDefault(email, new HashSet<>()));
        JSONArray tickets = ticketsOf(email), seasons = member.getJSONArray("seasons");
        for (int i = 0; i < tickets.length(); i++) held.add(tickets.getJSONObject(i).getString("ticket_barcode"));
        for (int i = 0; i < seasons.length(); i++) held.add(seasons.getJSONObject(i).getString("ticket_barcode"));
        JSONArray gone = new JSONArray();
        for (String key : keys.split(",")) {
            String barcode = key.substring(key.lastIndexOf('-') + 1);
            if (!barcode.isEmpty() && !held.contains(barcode)) gone.put(barcode);
        }
        return gone;
    }

    private JSONObject socials(JSONObject member) throws Exception {
        JSONObject socials = new JSONObject(data.getJSONObject("socials").toString());
        for (String key : new String[]{"fb", "instagram", "twitter", "website", "youtube", "tiktok", "telegram",
                "shop", "kits", "accessories", "clothes", "viber"}) {
            socials.put(key, base + socials.getString(key));
        }
        boolean allowed = member.getBoolean("social_access");
        socials.put("auth_action", allowed ? "available" : "unavailable");
        socials.put("auth_code", allowed ? md5("social_pgs_show") : "");
        socials.put("auth_country", md5("pgs_country_" + member.getString("country")));
        socials.put("countries", data.getJSONArray("countries"));
        return socials;
    }

    private String ticketSite(Map<String, String> query) throws Exception {
        JSONObject member = member(query.get("lg_email"));
        if (member != null && md5(member.getString("password")).equals(query.get("lg_psw"))) {
            return "<html><body><h1>Tickets of " + member.getJSONObject("profile").getString("member_name")
                    + "</h1><div id=\"buy_match_tickets\">Buy match tickets</div></body></html>";
        }
        return "<html><body><h1>Login refused</h1></body></html>";
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A plain square logo, its colour taken from the path so that logos differ. */
    private static byte[] logo(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        String q = exchange.getRequestURI().getRawQuery();
        return decode(q == null ? "" : q);
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
