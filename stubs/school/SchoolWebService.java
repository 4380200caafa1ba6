/*
 * Stand-in for the school's ASMX web service (Classes.asmx), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, on a free port of 127.0.0.1: the app's URLs stay
 * as written and reach it through the JVM proxy setting http.proxyHost=127.0.0.1, http.proxyPort=port().
 * It answers each call by the last segment of its path, without regard to case, computing the answer from the
 * school's records in school.json (beside this file) and the request's parameters, wrapped in XML as the real
 * service wraps its JSON. It also serves the photos the records name, as the stand-in image photo.png (a plain
 * teal disc).
 * A test can make a call fail with HTTP 500 (fail), as the real service does when it is in trouble.
 */
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolWebService implements HttpHandler {
    private static final String PHOTOS = "http://school-portal.example/EventImages/";

    private final JSONObject data;
    private final JSONArray leaveRequests = new JSONArray();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public SchoolWebService() throws IOException, JSONException {
        data = new JSONObject(new String(read("school.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP at this server, as the device's network would reach the school. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public JSONArray leaveRequests() {
        return leaveRequests;
    }

    /** Makes the given call fail from now on with HTTP 500, as a server in trouble does. */
    public void fail(String call) {
        failing.add(call.toLowerCase(Locale.ROOT));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (failing.contains(call.toLowerCase(Locale.ROOT))) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        try {
            if (call.contains(".")) {
                body = data.toString().contains("\"" + call + "\"") ? read("photo.png") : null;
            } else {
                JSONArray answer = answer(call.toLowerCase(Locale.ROOT), params(exchange.getRequestURI().getRawQuery()));
                if (answer != null) {
                    body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
                            + answer + "</string>").getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private synchronized JSONArray answer(String call, Map<String, String> params) throws JSONException {
        JSONObject enrolment = enrolment(params.containsKey("id") ? params.get("id") : params.get("studentid"));
        String session = params.get("session");
        if ((session == null || session.isEmpty()) && enrolment != null) {
            session = enrolment.getString("session");
        }
        JSONArray rows = new JSONArray();
        JSONArray enrolments = data.getJSONArray("enrolments");
        switch (call) {
            case "login":
                String login = params.get("username");
                String password = data.getJSONObject("logins").optString(login, null);
                for (int i = 0; password != null && password.equals(params.get("password")) && i < enrolments.length(); i++) {
                    if (enrolments.getJSONObject(i).getString("_login").equals(login)) {
                        rows.put(student(enrolments.getJSONObject(i)).put("role", enrolments.getJSONObject(i).getString("_role")));
                        break;
                    }
                }
                return rows;
            case "getstudentdetails":
                if (enrolment != null) {
                    JSONObject profile = visible(enrolment);
                    profile.remove("id");
                    rows.put(profile);
                }
                return rows;
            case "getallsessions":
            case "allchilddetails":
                // the same student in every session, or the children of one login in this session
                for (int i = 0; enrolment != null && i < enrolments.length(); i++) {
                    JSONObject other = enrolments.getJSONObject(i);
                    if (call.equals("getallsessions") ? other.getString("_student").equals(enrolment.getString("_student"))
                            : other.getString("_login").equals(enrolment.getString("_login")) && other.getString("session").equals(session)) {
                        rows.put(student(other));
                    }
                }
                return rows;
            case "updatepassword":
                if (enrolment != null) {
                    data.getJSONObject("logins").put(enrolment.getString("_login"), params.get("password"));
                }
                return rows;
            case "saveleaverequest":
                leaveRequests.put(new JSONObject(params));
                return rows;
            case "geteventimages":
                JSONArray events = data.getJSONArray("getallevents");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    if (event.getString("id").equals(params.get("id"))) {
                        JSONObject images = new JSONObject().put("EventName", event.getString("event_heading")).put("Eventdate", event.getString("uploadedDate"));
                        JSONArray photos = data.getJSONObject("eventphotos").getJSONArray(event.getString("id"));
                        for (int n = 0; n < photos.length(); n++) {
                            images.put("Image" + (n + 1), photos.getString(n).isEmpty() ? "" : PHOTOS + photos.getString(n));
                        }
                        rows.put(images);
                    }
                }
                return rows;
            case "getstudentattendance":
                if (enrolment != null && enrolment.getString("session").equals(session)) {
                    int total = enrolment.getInt("_workingdays");
                    int absent = answer("getstudentattendancedates", params).length();
                    rows.put(new JSONObject().put("ActiveStudent", String.valueOf(total))
                            .put("PresentStudent", String.valueOf(total - absent)).put("AbsentStudent", String.valueOf(absent)));
                }
                return rows;
            default:
                if (!data.has(call)) {
                    return null;
                }
                if (enrolment != null && !enrolment.getString("session").equals(session)) {
                    return rows;
                }
                JSONArray table = data.getJSONArray(call);
                for (int i = 0; i < table.length(); i++) {
                    if (matches(table.getJSONObject(i), params, session)) {
                        JSONObject row = visible(table.getJSONObject(i));
                        if (call.equals("getstudentattendancedates")) {
                            String day = LocalDate.parse(row.getString("date"), DateTimeFormatter.ofPattern("dd/MM/yyyy")).getDayOfWeek().name();
                            row.put("absentDate", day.charAt(0) + day.substring(1).toLowerCase(Locale.ROOT));
                        }
                        rows.put(row);
                    }
                }
                return rows;
        }
    }

    /** A row belongs to the answer when each of its hidden "_key" fields equals the request's parameter "key". */
    private static boolean matches(JSONObject row, Map<String, String> params, String session) throws JSONException {
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("_") && !row.getString(key).equals(key.equals("_session") ? session : params.get(key.substring(1)))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject visible(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.startsWith("_")) {
                copy.put(key, row.get(key));
            }
        }
        return copy;
    }

    private static JSONObject student(JSONObject enrolment) throws JSONException {
        return new JSONObject().put("session", enrolment.getString("session")).put("id", enrolment.getString("id"))
                .put("Name", enrolment.getString("Name"))
                .put("class", enrolment.getString("course_name") + "-" + enrolment.getString("section"));
    }

    private JSONObject enrolment(String id) throws JSONException {
        JSONArray enrolments = data.getJSONArray("enrolments");
        for (int i = 0; id != null && i < enrolments.length(); i++) {
            if (enrolments.getJSONObject(i).getString("id").equals(id)) {
                return enrolments.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = SchoolWebService.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
