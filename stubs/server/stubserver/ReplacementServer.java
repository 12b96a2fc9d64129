package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ServerData.Control;
import stubserver.ServerData.Exercise;
import stubserver.ServerData.Group;
import stubserver.ServerData.Invitation;
import stubserver.ServerData.Proposed;
import stubserver.ServerData.Report;
import stubserver.ServerData.User;

/**
 * Replacement for the app's server, which can't be had here: a small HTTP server on 127.0.0.1
 * that does the work of the API the app's ExerciseApi calls, with the paths, fields and status
 * values the app reads. Users, their exercises (with the status that correcting gives them) and error
 * reports, groups, proposed exercises, the figured-bass palette, the error controls, the invitation
 * quota and the maintenance switch come from a JSON data file (by default stubs/server/data.json);
 * everything the app sends is kept in memory while the server runs.
 *
 * <p>Start it with {@code mvn -q test-compile exec:java -Dexec.mainClass=stubserver.ReplacementServer
 * -Dexec.classpathScope=test -Dexec.args=8080} and set the app's API address setting to the base
 * URL it prints; tests start it in-process with {@link #start(int, Path)}.
 */
public class ReplacementServer {

    /** The path the app's default base URL has. */
    public static final String PREFIX = "/api/v1/";

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final ServerData data;
    /** access token -> username */
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ReplacementServer(HttpServer http, ServerData data) {
        this.http = http;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port, a null dataFile the bundled data. */
    public static ReplacementServer start(int port, Path dataFile) throws IOException {
        ServerData data = ServerData.load(dataFile != null ? dataFile : defaultDataFile());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ReplacementServer server = new ReplacementServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    /** Switches maintenance mode, in which every call is answered 503. */
    public void setMaintenance(boolean on) {
        synchronized (data) {
            data.maintenance = on;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Replacement server listening; API base URL: " + server.baseUrl());
        Thread.currentThread().join();
    }

    private static Path defaultDataFile() {
        Path path = Paths.get("stubs", "server", "data.json");
        if (Files.exists(path)) return path;
        try {
            // From target/test-classes back to the project's folder.
            Path classes = Paths.get(ReplacementServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path near = classes.resolve("../../stubs/server/data.json").normalize();
            if (Files.exists(near)) return near;
        } catch (Exception ignored) {
            // fall through to the relative path
        }
        return path;
    }

    /** An answer: HTTP code, content type and bytes. */
    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, JsonElement element) {
        return new Reply(code, "application/json; charset=UTF-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int code, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return json(code, o);
    }

    private static Reply ok() {
        return status(200, "OK");
    }

    private static Reply methodNotAllowed() {
        return status(405, "Method Not Allowed");
    }

    private static Reply notFound() {
        return status(404, "Not Found");
    }

    private static Reply file(byte[] bytes) {
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        return new Reply(200, jpeg ? "image/jpeg" : "application/xml", bytes);
    }

    /** One request as the handlers see it. */
    private static final class Request {
        String method;
        String[] path;
        Map<String, String> query;
        String contentType;
        byte[] body;

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Integer intQuery(String key) {
            return parseInt(query.get(key));
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            req.method = exchange.getRequestMethod();
            req.query = Forms.urlEncoded(exchange.getRequestURI().getRawQuery());
            req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            req.body = exchange.getRequestBody().readAllBytes();
            String rawPath = exchange.getRequestURI().getRawPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (data) {
                if (!rawPath.startsWith(PREFIX)) {
                    reply = notFound();
                } else {
                    req.path = rawPath.substring(PREFIX.length()).split("/");
                    reply = route(req, auth);
                }
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = status(400, "Bad Request");
        } catch (RuntimeException e) {
            reply = status(500, "Server Error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request req, String auth) {
        if (data.maintenance) return status(503, "Maintenance");
        if (req.path.length > 2) return notFound();
        String first = req.path[0];
        String second = req.path.length > 1 ? req.path[1] : null;
        boolean get = req.method.equals("GET"), post = req.method.equals("POST"), delete = req.method.equals("DELETE");
        if (first.equals("users") && "login".equals(second) && post) return login(req);

        User user = null;
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String name = sessions.get(auth.substring(7).trim());
            if (name != null) user = data.user(name);
        }
        if (user == null) return status(401, "Unauthorized");

        switch (first) {
            case "exercises":
                if (second == null) return get ? listExercises(user) : post ? createExercise(req, user) : methodNotAllowed();
                if (second.equals("find") && get) return findExercise(req, user);
                if (second.equals("image") && post) return uploadImage(req, user);
                if (second.equals("updatefile") && post) return updateExercise(req, user);
                if (second.equals("rename") && post) return renameExercise(req, user);
                if (second.equals("downloadpdf") && get) return downloadPdf(req, user);
                Integer id = parseInt(second);
                if (id == null) return notFound();
                if (get) return getExercise(id, user);
                if (delete) return deleteExercise(id, user);
                break;
            case "proposed-exercises":
                if (second == null) return get ? listProposed(user) : post ? createProposed(req, user) : methodNotAllowed();
                if (second.equals("student") && post) return studentProposed(req, user);
                if (second.equals("count") && post) return countProposed(req, user);
                if (second.equals("find") && get) return findProposed(req, user);
                if (second.equals("checkexists") && get) return checkProposed(req, user);
                Integer pid = parseInt(second);
                if (pid == null) return notFound();
                if (get) return getProposed(pid, user);
                if (delete) return deleteProposed(pid, user);
                break;
            case "groups":
                if (second == null && get) return groups(user);
                break;
            case "figured-bass":
                if ("palette".equals(second) && get) return json(200, data.palette);
                break;
            case "velralia":
                if (second == null && get) return errorControls(user);
                if ("save".equals(second) && post) return saveErrorControls(req, user);
                break;
            case "error-report":
                if (second == null) return get ? errorReports(user) : post ? newErrorReport(req, user) : methodNotAllowed();
                Integer rid = parseInt(second);
                if (rid != null && get) return errorReport(rid, user);
                break;
            case "invitation":
                if ("status".equals(second) && get) return invitationStatus(user);
                if ("send".equals(second) && post) return sendInvitation(req, user);
                break;
            default:
                break;
        }
        return notFound();
    }

    // Users

    private Reply login(Request req) {
        Map<String, String> form = Forms.urlEncoded(req.bodyText());
        User user = data.user(form.getOrDefault("username", ""));
        JsonObject o = new JsonObject();
        if (user == null || !user.password.equals(form.get("passwordhash"))) {
            // No token and no status: the app reads this as an invalid login.
            o.addProperty("message", "Invalid username or password");
            return json(200, o);
        }
        o.addProperty("status", user.status);
        o.addProperty("username", user.username);
        if (user.status == 10) {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) token.append(String.format("%02x", b));
            sessions.put(token.toString(), user.username);
            o.addProperty("access-token", token.toString());
            o.addProperty("user-id", user.id);
            o.addProperty("role", user.role);
            o.addProperty("profile", user.profile);
        }
        return json(200, o);
    }

    // Exercises

    private static JsonObject toJson(Exercise e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("status", e.status);
        o.addProperty("review_viewed", e.reviewViewed);
        o.addProperty("sharpmony_editor", e.sharpmonyEditor);
        o.addProperty("statement", e.statement);
        o.addProperty("fb_editable", e.fbEditable);
        o.addProperty("blocked_voice", e.blockedVoice);
        o.addProperty("proposed_id", e.proposedId);
        return o;
    }

    private Reply listExercises(User user) {
        JsonArray list = new JsonArray();
        for (Exercise e : data.exercises)
            if (e.owner.equals(user.username)) list.add(toJson(e));
        return json(200, list);
    }

    private Reply findExercise(Request req, User user) {
        Exercise e = data.exerciseNamed(user, req.query.getOrDefault("name", ""));
        return e == null ? notFound() : json(200, toJson(e));
    }

    /** Fills a solution's fields from the proposed exercise it answers; false if there is none. */
    private boolean attachProposal(Exercise e, Forms.Part part, User user) {
        if (part == null) return true;
        Integer proposedId = parseInt(part.text());
        Proposed p = proposedId == null ? null : data.proposed(user, proposedId);
        if (p == null) return false;
        e.proposedId = p.id;
        e.statement = p.statement;
        e.fbEditable = p.fbEditable;
        e.blockedVoice = p.blockedVoice;
        return true;
    }

    private Reply createExercise(Request req, User user) {
        Map<String, Forms.Part> parts = Forms.multipart(req.contentType, req.body);
        Forms.Part file = parts.get("file");
        Forms.Part name = parts.get("name");
        if (file == null || name == null || name.text().trim().isEmpty()) return status(400, "Bad Request");
        if (data.exerciseNamed(user, name.text()) != null) return status(200, "Name Exists");
        Exercise e = new Exercise();
        e.owner = user.username;
        e.name = name.text();
        e.status = 20;
        e.sharpmonyEditor = 1;
        e.bytes = file.data;
        if (!attachProposal(e, parts.get("proposed_id"), user)) return notFound();
        e.id = data.newId();
        data.exercises.add(e);
        return ok();
    }

    private Reply updateExercise(Request req, User user) {
        Integer id = req.intQuery("id");
        Exercise e = id == null ? null : data.exercise(user, id);
        if (e == null) return notFound();
        Map<String, Forms.Part> parts = Forms.multipart(req.contentType, req.body);
        Forms.Part file = parts.get("file");
        if (file == null) return status(400, "Bad Request");
        if (!attachProposal(e, parts.get("proposed_id"), user)) return notFound();
        e.bytes = file.data;
        e.status = 20;
        e.reviewViewed = 0;
        return ok();
    }

    /** A photo of an exercise becomes an exercise whose image waits for review. */
    private Reply uploadImage(Request req, User user) {
        Map<String, Forms.Part> parts = Forms.multipart(req.contentType, req.body);
        Forms.Part file = parts.get("file");
        Forms.Part name = parts.get("name");
        if (file == null || file.data.length == 0 || name == null || name.text().trim().isEmpty())
            return status(400, "Bad Request");
        if (data.exerciseNamed(user, name.text()) != null) return status(200, "Name Exists");
        Exercise e = new Exercise();
        e.owner = user.username;
        e.name = name.text();
        e.status = 21;
        e.sharpmonyEditor = 0;
        e.bytes = file.data;
        e.id = data.newId();
        data.exercises.add(e);
        return ok();
    }

    private Reply renameExercise(Request req, User user) {
        Integer id = req.intQuery("id");
        String newName = req.query.get("newname");
        Exercise e = id == null ? null : data.exercise(user, id);
        if (e == null) return notFound();
        if (newName == null || newName.trim().isEmpty()) return status(400, "Bad Request");
        Exercise other = data.exerciseNamed(user, newName);
        if (other != null && other != e) return status(200, "Name Exists");
        e.name = newName;
        return ok();
    }

    private Reply getExercise(int id, User user) {
        Exercise e = data.exercise(user, id);
        return e == null ? notFound() : file(e.bytes);
    }

    private Reply deleteExercise(int id, User user) {
        Exercise e = data.exercise(user, id);
        if (e == null) return notFound();
        data.exercises.remove(e);
        return ok();
    }

    /** Only a corrected exercise (status 10) has a correction PDF. */
    private Reply downloadPdf(Request req, User user) {
        Integer id = req.intQuery("id");
        Exercise e = id == null ? null : data.exercise(user, id);
        if (e == null || e.status != 10) return notFound();
        e.reviewViewed = 1;
        return new Reply(200, "application/pdf", StandInPdf.forExercise(e.id, e.name));
    }

    // Proposed exercises

    private static JsonObject toJson(Proposed p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("groud_id", p.groupId); // the app's key, spelled so
        o.addProperty("name", p.name);
        o.addProperty("statement", p.statement);
        o.addProperty("fb_editable", p.fbEditable);
        o.addProperty("blocked_voice", p.blockedVoice);
        return o;
    }

    private static Reply forbiddenUnlessTeacher(User user) {
        return "teacher".equals(user.role) ? null : status(403, "Forbidden");
    }

    private Reply listProposed(User user) {
        Reply refused = forbiddenUnlessTeacher(user);
        if (refused != null) return refused;
        JsonArray list = new JsonArray();
        for (Proposed p : data.proposedExercises)
            if (p.teacher.equals(user.username)) list.add(toJson(p));
        return json(200, list);
    }

    private Proposed proposedNamed(User teacher, String name) {
        for (Proposed p : data.proposedExercises)
            if (p.teacher.equals(teacher.username) && p.name.equals(name)) return p;
        return null;
    }

    private Reply findProposed(Request req, User user) {
        Reply refused = forbiddenUnlessTeacher(user);
        if (refused != null) return refused;
        Proposed p = proposedNamed(user, req.query.getOrDefault("name", ""));
        return p == null ? notFound() : json(200, toJson(p));
    }

    private Reply createProposed(Request req, User user) {
        Reply refused = forbiddenUnlessTeacher(user);
        if (refused != null) return refused;
        Map<String, Forms.Part> parts = Forms.multipart(req.contentType, req.body);
        String[] keys = {"file", "name", "statement", "group_id", "blocked_voice", "fb_editable"};
        for (String key : keys)
            if (!parts.containsKey(key)) return status(400, "Bad Request");
        Integer groupId = parseInt(parts.get("group_id").text());
        Integer blockedVoice = parseInt(parts.get("blocked_voice").text());
        Integer fbEditable = parseInt(parts.get("fb_editable").text());
        String name = parts.get("name").text();
        if (groupId == null || blockedVoice == null || fbEditable == null || name.trim().isEmpty())
            return status(400, "Bad Request");
        Group group = data.group(groupId);
        if (group == null || !group.teacher.equals(user.username)) return notFound();
        if (proposedNamed(user, name) != null) return status(200, "Name Exists");
        Proposed p = new Proposed();
        p.id = data.newId();
        p.teacher = user.username;
        p.groupId = groupId;
        p.name = name;
        p.statement = parts.get("statement").text();
        p.blockedVoice = blockedVoice;
        p.fbEditable = fbEditable;
        p.bytes = parts.get("file").data;
        data.proposedExercises.add(p);
        return ok();
    }

    /** Proposed exercises of the student's groups that are not among the ids the app already has. */
    private List<Proposed> pendingFor(Request req, User user) {
        JsonArray sent = GSON.fromJson(req.bodyText(), JsonArray.class);
        List<Integer> have = new ArrayList<>();
        if (sent != null)
            for (JsonElement id : sent) if (!id.isJsonNull()) have.add(id.getAsInt());
        List<Proposed> pending = new ArrayList<>();
        for (Proposed p : data.proposedExercises) {
            Group g = data.group(p.groupId);
            if (g != null && g.students.contains(user.username) && !have.contains(p.id)) pending.add(p);
        }
        return pending;
    }

    private Reply studentProposed(Request req, User user) {
        JsonArray list = new JsonArray();
        for (Proposed p : pendingFor(req, user)) list.add(toJson(p));
        return json(200, list);
    }

    private Reply countProposed(Request req, User user) {
        JsonObject o = new JsonObject();
        o.addProperty("count", pendingFor(req, user).size());
        return json(200, o);
    }

    private Reply checkProposed(Request req, User user) {
        Integer id = req.intQuery("id");
        return id != null && data.proposed(user, id) != null ? status(200, "exists") : notFound();
    }

    private Reply getProposed(int id, User user) {
        Proposed p = data.proposed(user, id);
        return p == null ? notFound() : file(p.bytes);
    }

    private Reply deleteProposed(int id, User user) {
        Proposed p = data.proposed(user, id);
        if (p == null || !p.teacher.equals(user.username)) return notFound();
        data.proposedExercises.remove(p);
        return ok();
    }

    private Reply groups(User user) {
        Reply refused = forbiddenUnlessTeacher(user);
        if (refused != null) return refused;
        JsonArray list = new JsonArray();
        for (Group g : data.groups) {
            if (!g.teacher.equals(user.username)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("name", g.name);
            list.add(o);
        }
        return json(200, list);
    }

    // Error controls

    private Reply errorControls(User user) {
        JsonArray list = new JsonArray();
        for (Control c : data.errorControls) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("description", c.description);
            o.addProperty("availablebyplan", c.availablebyplan);
            o.addProperty("checked", c.availablebyplan && user.errorControls.contains(c.id));
            list.add(o);
        }
        return json(200, list);
    }

    /** Keeps the ids of existing controls that the user's plan offers. */
    private Reply saveErrorControls(Request req, User user) {
        JsonArray ids = GSON.fromJson(req.bodyText(), JsonArray.class);
        List<Integer> checked = new ArrayList<>();
        if (ids != null)
            for (JsonElement id : ids) {
                Control c = id.isJsonNull() ? null : data.control(id.getAsInt());
                if (c != null && c.availablebyplan && !checked.contains(c.id)) checked.add(c.id);
            }
        user.errorControls = checked;
        return ok();
    }

    // Error reports

    private JsonObject toJson(Report r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("exercise_id", r.exerciseId);
        Exercise e = null;
        for (Exercise x : data.exercises) if (x.id == r.exerciseId) e = x;
        o.addProperty("exercise_name", r.exerciseName != null ? r.exerciseName : e != null ? e.name : null);
        o.addProperty("description", r.description);
        o.addProperty("created_at", r.createdAt);
        return o;
    }

    private Reply errorReports(User user) {
        JsonArray list = new JsonArray();
        for (Report r : data.errorReports)
            if (r.owner.equals(user.username)) list.add(toJson(r));
        return json(200, list);
    }

    private Reply errorReport(int id, User user) {
        for (Report r : data.errorReports) {
            if (r.id != id || !r.owner.equals(user.username)) continue;
            JsonObject o = toJson(r);
            JsonArray notes = new JsonArray();
            for (ServerData.Annotation a : r.annotations) {
                JsonObject n = new JsonObject();
                n.addProperty("id", a.id);
                n.addProperty("username", a.username);
                n.addProperty("annotation", a.annotation);
                n.addProperty("created_at", a.createdAt);
                notes.add(n);
            }
            o.add("annotations", notes);
            return json(200, o);
        }
        return notFound();
    }

    private Reply newErrorReport(Request req, User user) {
        JsonObject body = GSON.fromJson(req.bodyText(), JsonObject.class);
        if (body == null || !body.has("exercise_id") || !body.has("description")) return status(400, "Bad Request");
        int exerciseId = body.get("exercise_id").getAsInt();
        Exercise e = data.exercise(user, exerciseId);
        // -1 is the form's "none": a report on no exercise
        if (e == null && exerciseId != -1) return notFound();
        String description = body.get("description").getAsString();
        if (description.trim().isEmpty() || description.length() > 4096) return status(400, "Bad Request");
        Report r = new Report();
        r.id = data.newId();
        r.owner = user.username;
        r.exerciseId = exerciseId;
        r.exerciseName = e != null ? e.name : null;
        r.description = description;
        r.createdAt = System.currentTimeMillis() / 1000;
        data.errorReports.add(r);
        return ok();
    }

    // Invitations

    private Reply invitationStatus(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("invitations_used", user.invitationsUsed);
        o.addProperty("invitations_total", data.invitationsTotal(user));
        return json(200, o);
    }

    private Reply sendInvitation(Request req, User user) {
        Map<String, Forms.Part> parts = Forms.multipart(req.contentType, req.body);
        Forms.Part email = parts.get("email");
        if (email == null || !email.text().contains("@")) return status(400, "Invalid Email");
        if (user.invitationsUsed >= data.invitationsTotal(user)) return status(200, "limit-exceeded");
        Invitation invitation = new Invitation();
        invitation.sender = user.username;
        invitation.email = email.text().trim();
        invitation.message = parts.containsKey("message") ? parts.get("message").text() : "";
        data.invitations.add(invitation);
        user.invitationsUsed++;
        return ok();
    }
}
