package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The replacement server's state, read from its JSON data file (stubs/server/data.json) and then
 * kept in memory: whatever the app uploads, renames or deletes changes this copy, never the file.
 * JSON keys are the snake_case forms of the field names.
 */
public class ServerData {

    /** While true every call is answered 503 (maintenance mode). */
    public boolean maintenance;
    /** Invitations each user may send, unless the user has an invitations_total of its own. */
    public int invitationQuota;
    public List<User> users = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Exercise> exercises = new ArrayList<>();
    public List<Proposed> proposedExercises = new ArrayList<>();
    public List<Control> errorControls = new ArrayList<>();
    public List<Report> errorReports = new ArrayList<>();
    public List<Invitation> invitations = new ArrayList<>();
    /** Sent as is by figured-bass/palette. */
    public JsonObject palette;
    private transient int lastId;

    public static class User {
        public int id;
        public String username;
        public String password;
        public String role;
        public String profile;
        /** 10 active, 20 pending, 30 disabled. */
        public int status;
        /** Ids of the error controls this user has switched on. */
        public List<Integer> errorControls = new ArrayList<>();
        public int invitationsUsed;
        public Integer invitationsTotal;
    }

    public static class Group {
        public int id;
        public String name;
        public String teacher;
        public List<String> students = new ArrayList<>();
    }

    /** An exercise a user sent for correction. */
    public static class Exercise {
        public int id;
        public String owner;
        public String name;
        /** 0 error, 1 image error, 10 corrected, 20 pending review, 21 image pending review. */
        public int status;
        public int reviewViewed;
        public int sharpmonyEditor;
        public String statement;
        public Integer fbEditable;
        public Integer blockedVoice;
        public Integer proposedId;
        /** The file's text in the data file; uploads keep their bytes in {@link #bytes}. */
        public String content;
        public transient byte[] bytes;
    }

    /** An exercise a teacher proposed to one of the teacher's groups. */
    public static class Proposed {
        public int id;
        public String teacher;
        public int groupId;
        public String name;
        public String statement;
        public int fbEditable;
        public int blockedVoice;
        public String content;
        public transient byte[] bytes;
    }

    public static class Control {
        public int id;
        public String description;
        public boolean availablebyplan;
    }

    public static class Report {
        public int id;
        public String owner;
        public int exerciseId;
        /** Kept from when the report was made; the exercise's current name when absent. */
        public String exerciseName;
        public String description;
        public long createdAt;
        public List<Annotation> annotations = new ArrayList<>();
    }

    public static class Annotation {
        public int id;
        public String username;
        public String annotation;
        public long createdAt;
    }

    public static class Invitation {
        public String sender;
        public String email;
        public String message;
    }

    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public static ServerData load(Path file) throws IOException {
        ServerData data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ServerData.class);
        for (Exercise e : data.exercises)
            e.bytes = e.content == null ? new byte[0] : e.content.getBytes(StandardCharsets.UTF_8);
        for (Proposed p : data.proposedExercises)
            p.bytes = p.content == null ? new byte[0] : p.content.getBytes(StandardCharsets.UTF_8);
        for (Exercise e : data.exercises) data.lastId = Math.max(data.lastId, e.id);
        for (Proposed p : data.proposedExercises) data.lastId = Math.max(data.lastId, p.id);
        for (Report r : data.errorReports) {
            data.lastId = Math.max(data.lastId, r.id);
            for (Annotation a : r.annotations) data.lastId = Math.max(data.lastId, a.id);
        }
        return data;
    }

    /** A new id, above every id in the data file (one sequence for every kind of item). */
    synchronized int newId() {
        return ++lastId;
    }

    User user(String username) {
        for (User u : users)
            if (u.username.equals(username)) return u;
        return null;
    }

    Group group(int id) {
        for (Group g : groups)
            if (g.id == id) return g;
        return null;
    }

    /** The user's own exercise with this id, or null. */
    Exercise exercise(User user, int id) {
        for (Exercise e : exercises)
            if (e.id == id && e.owner.equals(user.username)) return e;
        return null;
    }

    Exercise exerciseNamed(User user, String name) {
        for (Exercise e : exercises)
            if (e.owner.equals(user.username) && e.name.equals(name)) return e;
        return null;
    }

    /** A proposed exercise the user may see: the teacher's own, or one for a group the user is in. */
    boolean visible(Proposed p, User user) {
        if (p.teacher.equals(user.username)) return true;
        Group g = group(p.groupId);
        return g != null && g.students.contains(user.username);
    }

    Proposed proposed(User user, int id) {
        for (Proposed p : proposedExercises)
            if (p.id == id && visible(p, user)) return p;
        return null;
    }

    Control control(int id) {
        for (Control c : errorControls)
            if (c.id == id) return c;
        return null;
    }

    int invitationsTotal(User user) {
        return user.invitationsTotal != null ? user.invitationsTotal : invitationQuota;
    }
}
