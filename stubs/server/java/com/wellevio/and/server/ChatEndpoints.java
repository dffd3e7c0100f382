// Part of the backend replacement (see BackendServer): the course chat rooms ("Jams") and the one-to-one
// chat. Room history, sending text and files, likes, abuse reports, saving a room file to the course
// library, room members, one-to-one history and sending, and the receipt the app sends for each push
// message. Messages are kept in the data file's jams_messages and im_messages. Each message that is sent is
// also written into the Firebase tree (Jams/<room>/<key> and Im/<recipient>/<key>) in the shape that the
// app's RealtimeService reads, and that is how it reaches the other users live. The friend list and the
// room list are in AccountEndpoints.
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class ChatEndpoints {

    /** Message types as history and the chat screens use them. */
    private static final String TEXT = "10", IMAGE = "12", VIDEO = "14", AUDIO = "16", FILE = "17";
    /** Page size when the request names none. */
    private static final int DEFAULT_LIMIT = 50;
    /** Push category whose receipt is answered with the bursts it announces. */
    private static final String BURSTS_CATEGORY = "603";

    private final BackendServer server;

    ChatEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.register("Jams_chat_list", this::roomHistory);
        server.register("Send_Jams_Message", this::sendRoomMessage);
        // JamsActivity's file upload (UploadJams); the plain variant is handled alike.
        server.register("send_chatroom_file_firebase", this::sendRoomFile);
        server.register("send_chatroom_file", this::sendRoomFile);
        server.register("Jams_Msg_Like", this::like);
        server.register("ReportAbuse", this::report);
        server.register("Jams_To_Library", this::toLibrary);
        server.register("Jams_users_list", this::roomUsers);
        server.register("Jams_users_list_New", this::roomUsersNew);
        server.register("Get_OnetoOne_History", this::imHistory);
        server.register("Send_IM_Message", this::sendIm);
        server.register("Send_OneOnOne_File_firebase", this::sendImFile);
        server.register("Send_Receive_Notification", this::notificationReceived);
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long number(String text, long fallback) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject loginFirst() {
        return BackendServer.error("Please login to continue");
    }

    /** The signed-in user named by the request's user_id, or null. */
    private JsonObject user(BackendServer.Request r) {
        String id = r.get("user_id");
        return id.isEmpty() ? null : server.find("users", id);
    }

    private static List<String> courseIds(JsonObject user) {
        List<String> ids = new ArrayList<>();
        if (user.has("courses")) {
            for (JsonElement e : user.getAsJsonArray("courses")) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    private static boolean isTeacher(JsonObject user) {
        return str(user, "user_roll").equals("teacher");
    }

    /** The sub room (room post) with this id, or null. */
    private JsonObject post(String roomId) {
        for (JsonElement e : server.array("room_posts")) {
            if (str(e.getAsJsonObject(), "sub_id").equals(roomId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The course a room belongs to: its own room, or the parent of a sub room. Null for an unknown room. */
    private JsonObject courseOfRoom(String roomId) {
        JsonObject post = post(roomId);
        String parent = post == null ? roomId : str(post, "chatroom_id");
        if (parent.isEmpty()) {
            return null;
        }
        for (JsonElement e : server.array("courses")) {
            if (str(e.getAsJsonObject(), "chatroom_id").equals(parent)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String roomName(String roomId) {
        JsonObject post = post(roomId);
        if (post != null) {
            return str(post, "sub_chatroom_name");
        }
        JsonObject course = courseOfRoom(roomId);
        return course == null ? "" : str(course, "chatroom_name");
    }

    private static boolean isMember(JsonObject user, JsonObject course) {
        return courseIds(user).contains(str(course, "id"));
    }

    /** The users enrolled in the course, by name. */
    private List<JsonObject> members(JsonObject course) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.array("users")) {
            if (isMember(e.getAsJsonObject(), course)) {
                found.add(e.getAsJsonObject());
            }
        }
        found.sort(Comparator.comparing(u -> str(u, "name").toLowerCase(Locale.ROOT)));
        return found;
    }

    /** A user's picture as a path under the server ("files/..."); the placeholder when there is none here. */
    private static String picturePath(JsonObject user) {
        String image = user == null ? "" : str(user, "image");
        return image.isEmpty() || image.startsWith("http") ? "files/user.png" : "files/" + image;
    }

    private String name(String userId) {
        JsonObject u = server.find("users", userId);
        return u == null ? "" : str(u, "name");
    }

    /** What a message shows: its text, or the address of its file. */
    private String content(JsonObject message) {
        if (str(message, "message_type").equals(TEXT)) {
            return str(message, "message");
        }
        return server.baseUrl() + "/files/" + str(message, "file");
    }

    /** The type that the live tree carries: media go as 31 image, 32 audio, 33 video, 34 file. */
    private static String liveType(String type) {
        switch (type) {
            case IMAGE: return "31";
            case AUDIO: return "32";
            case VIDEO: return "33";
            case FILE: return "34";
            default: return type;
        }
    }

    /** The message type of an uploaded file, by its extension. */
    private static String typeOfFile(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp": return IMAGE;
            case "mp4": case "3gp": case "mkv": case "webm": case "mov": return VIDEO;
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "amr": return AUDIO;
            default: return FILE;
        }
    }

    /** The "message" field: a JSON object {message, timestamp, ...}; plain text counts as the message itself. */
    private static JsonObject body(String message) {
        try {
            JsonElement parsed = new JsonParser().parse(message);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // plain text, handled below
        }
        JsonObject plain = new JsonObject();
        plain.addProperty("message", message);
        return plain;
    }

    private String nextId(String arrayName) {
        long max = 0;
        for (JsonElement e : server.array(arrayName)) {
            max = Math.max(max, number(str(e.getAsJsonObject(), "id"), 0));
        }
        return String.valueOf(max + 1);
    }

    /** Newest first: those with an id below beforeId (all when it is empty), at most limit of them. */
    private static List<JsonObject> page(List<JsonObject> messages, String beforeId, String limitText) {
        long before = beforeId.trim().isEmpty() ? Long.MAX_VALUE : number(beforeId, Long.MAX_VALUE);
        long limit = number(limitText, DEFAULT_LIMIT);
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        messages.sort(Comparator.comparingLong((JsonObject m) -> number(str(m, "id"), 0)).reversed());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages) {
            if (number(str(m, "id"), 0) < before && found.size() < limit) {
                found.add(m);
            }
        }
        return found;
    }

    /** The uploaded part "file", stored under folder; its stored name, or null when nothing was sent. */
    private String storeFile(BackendServer.Request r, String folder) {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        String original = r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = folder + "/" + System.currentTimeMillis() + "-" + original;
        server.files.put(stored, bytes);
        return stored;
    }

    /** The send reply: the stored message's id and the sender's own timestamp, by which it finds its row. */
    private static JsonObject sent(JsonObject message, JsonObject body) {
        JsonObject result = new JsonObject();
        result.addProperty("id", str(message, "id"));
        String timestamp = str(body, "timestamp");
        result.addProperty("timestamp", timestamp.isEmpty() ? str(message, "sent") : timestamp);
        return result;
    }

    // ---------------------------------------------------------------- rooms

    /** The reply that refuses the room to the user (unknown room, or not enrolled in its course), else null. */
    private JsonObject roomError(JsonObject user, String roomId) {
        JsonObject course = courseOfRoom(roomId);
        if (course == null) {
            return BackendServer.error("No such chat room");
        }
        if (!isMember(user, course)) {
            return BackendServer.error("You are not a member of this room");
        }
        return null;
    }

    private JsonObject roomRow(JsonObject m, String me) {
        JsonObject sender = server.find("users", str(m, "fromid"));
        JsonArray likes = m.has("likes") ? m.getAsJsonArray("likes") : new JsonArray();
        boolean liked = false;
        for (JsonElement e : likes) {
            liked |= e.getAsString().equals(me);
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", str(m, "id"));
        row.addProperty("message_type", str(m, "message_type"));
        row.addProperty("from", str(m, "fromid").equals(me) ? "Me" : sender == null ? "" : str(sender, "name"));
        row.addProperty("chatroomid", str(m, "chatroom_id"));
        row.addProperty("fromid", str(m, "fromid"));
        row.addProperty("message", content(m));
        row.addProperty("sent", String.valueOf(m.get("sent").getAsLong()));
        row.addProperty("flag", sender == null ? "" : str(sender, "user_roll"));
        row.addProperty("avatar", "/" + picturePath(sender));
        row.addProperty("total_likes", likes.size());
        row.addProperty("like_type", liked ? 1 : 0);
        return row;
    }

    /** chatroom_id, user_id, message_id (older than this; empty: the newest), limit: the room's messages, newest first. */
    private JsonObject roomHistory(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject denied = roomError(user, r.get("chatroom_id"));
        if (denied != null) {
            return denied;
        }
        List<JsonObject> inRoom = new ArrayList<>();
        for (JsonElement e : server.array("jams_messages")) {
            if (str(e.getAsJsonObject(), "chatroom_id").equals(r.get("chatroom_id"))) {
                inRoom.add(e.getAsJsonObject());
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : page(inRoom, r.get("message_id"), r.get("limit"))) {
            rows.add(roomRow(m, str(user, "id")));
        }
        return BackendServer.success("Messages", rows);
    }

    /** Stores a room message and writes it into the live tree at Jams/<room>/<new key>. */
    private JsonObject storeRoomMessage(JsonObject user, String roomId, String type, String text, String file,
                                        JsonObject body) {
        JsonObject course = courseOfRoom(roomId);
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("jams_messages"));
        m.addProperty("chatroom_id", roomId);
        m.addProperty("fromid", str(user, "id"));
        m.addProperty("message_type", type);
        m.addProperty("message", text);
        m.addProperty("file", file);
        m.addProperty("sent", System.currentTimeMillis());
        m.add("likes", new JsonArray());
        server.array("jams_messages").add(m);

        JsonObject live = new JsonObject();
        live.addProperty("fromid", str(user, "id"));
        live.addProperty("from", str(user, "name"));
        live.addProperty("id", str(m, "id"));
        live.addProperty("message", content(m));
        live.addProperty("message_type", liveType(type));
        live.addProperty("roomid", roomId);
        live.addProperty("sent", str(m, "sent"));
        live.addProperty("flag", str(user, "user_roll"));
        live.addProperty("avatar", "/" + picturePath(user));
        live.addProperty("like_type", "0");
        live.addProperty("total_likes", "0");
        String courseId = str(body, "course_id");
        live.addProperty("course_id", courseId.isEmpty() ? str(course, "id") : courseId);
        String courseName = str(body, "course_name");
        live.addProperty("course_name", courseName.isEmpty() ? str(course, "name") : courseName);
        String roomName = str(body, "chatroom_name");
        live.addProperty("chatroom_name", roomName.isEmpty() ? roomName(roomId) : roomName);
        server.tree.push("Jams/" + roomId, live);
        return m;
    }

    /** user_id, chatroom_id, message ({message, timestamp, course_id, course_name, chatroom_name}). */
    private JsonObject sendRoomMessage(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject denied = roomError(user, r.get("chatroom_id"));
        if (denied != null) {
            return denied;
        }
        JsonObject body = body(r.get("message"));
        String text = str(body, "message").trim();
        if (text.isEmpty()) {
            return BackendServer.error("Blank message");
        }
        JsonObject m = storeRoomMessage(user, r.get("chatroom_id"), TEXT, text, "", body);
        return BackendServer.success("Message sent", sent(m, body));
    }

    /** Multipart: user_id, chatroom_id, message (as above, its text the sender's local path) and the part "file". */
    private JsonObject sendRoomFile(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject denied = roomError(user, r.get("chatroom_id"));
        if (denied != null) {
            return denied;
        }
        String stored = storeFile(r, "chat/jams/" + r.get("chatroom_id"));
        if (stored == null) {
            return BackendServer.error("No file was sent");
        }
        JsonObject body = body(r.get("message"));
        JsonObject m = storeRoomMessage(user, r.get("chatroom_id"), typeOfFile(stored), "", stored, body);
        return BackendServer.success("File sent", sent(m, body));
    }

    /** The room message with this id that the user may see, or null. */
    private JsonObject roomMessage(JsonObject user, String messageId) {
        JsonObject m = server.find("jams_messages", messageId);
        if (m == null) {
            return null;
        }
        JsonObject course = courseOfRoom(str(m, "chatroom_id"));
        return course != null && isMember(user, course) ? m : null;
    }

    /** user_id, message_id, like_type (1 like, 0 take the like back): the message's likes after it. */
    private JsonObject like(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject m = roomMessage(user, r.get("message_id"));
        if (m == null) {
            return BackendServer.error("No such message");
        }
        String me = str(user, "id");
        if (str(m, "fromid").equals(me)) {
            return BackendServer.error("You can't like your own message");
        }
        String likeType = r.get("like_type");
        if (!likeType.equals("1") && !likeType.equals("0")) {
            return BackendServer.error("like_type must be 1 or 0");
        }
        JsonArray likes = m.has("likes") ? m.getAsJsonArray("likes") : new JsonArray();
        JsonArray after = new JsonArray();
        for (JsonElement e : likes) {
            if (!e.getAsString().equals(me)) {
                after.add(e);
            }
        }
        if (likeType.equals("1")) {
            after.add(me);
        }
        m.add("likes", after);
        JsonObject result = new JsonObject();
        result.addProperty("message_id", str(m, "id"));
        result.addProperty("like_type", Integer.parseInt(likeType));
        result.addProperty("total_likes", after.size());
        return BackendServer.success(likeType.equals("1") ? "Liked" : "Like removed", result);
    }

    /**
     * user_id, report_type (jams: a room message, with chatroom_id; im: a one-to-one message sent to the
     * user), message_id, message_type, message_text (what is wrong). One report per user and message.
     */
    private JsonObject report(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        String me = str(user, "id");
        String type = r.get("report_type");
        JsonObject m;
        if (type.equals("jams")) {
            m = roomMessage(user, r.get("message_id"));
            if (m != null && !r.get("chatroom_id").isEmpty() && !str(m, "chatroom_id").equals(r.get("chatroom_id"))) {
                m = null;
            }
        } else if (type.equals("im")) {
            m = server.find("im_messages", r.get("message_id"));
            if (m != null && !str(m, "to").equals(me)) {
                m = null;
            }
        } else {
            return BackendServer.error("Unknown report type: " + type);
        }
        if (m == null) {
            return BackendServer.error("No such message");
        }
        String text = r.get("message_text").trim();
        if (text.isEmpty()) {
            return BackendServer.error("Please tell us what is wrong with this message");
        }
        for (JsonElement e : server.array("reports")) {
            JsonObject old = e.getAsJsonObject();
            if (str(old, "user_id").equals(me) && str(old, "report_type").equals(type)
                    && str(old, "message_id").equals(str(m, "id"))) {
                return BackendServer.error("You have already reported this message");
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", nextId("reports"));
        report.addProperty("user_id", me);
        report.addProperty("report_type", type);
        report.addProperty("message_id", str(m, "id"));
        report.addProperty("message_type", str(m, "message_type"));
        report.addProperty("chatroom_id", str(m, "chatroom_id"));
        report.addProperty("text", text);
        report.addProperty("time", System.currentTimeMillis());
        server.array("reports").add(report);
        JsonObject result = new JsonObject();
        result.addProperty("report_id", str(report, "id"));
        return BackendServer.success("Thank you. Your report has been sent.", result);
    }

    /**
     * user_id, message_id (or jams_message_id), course_id (else the room's course): adds the room message's
     * file to the top folder of the course library.
     */
    private JsonObject toLibrary(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        String messageId = r.get("message_id").isEmpty() ? r.get("jams_message_id") : r.get("message_id");
        JsonObject m = roomMessage(user, messageId);
        if (m == null) {
            return BackendServer.error("No such message");
        }
        if (str(m, "message_type").equals(TEXT)) {
            return BackendServer.error("Only files can be saved to the library");
        }
        JsonObject course = r.get("course_id").isEmpty() ? courseOfRoom(str(m, "chatroom_id"))
                : server.find("courses", r.get("course_id"));
        if (course == null || !isMember(user, course)) {
            return BackendServer.error("You are not enrolled in this course");
        }
        String file = str(m, "file");
        for (JsonElement e : server.array("library")) {
            JsonObject library = e.getAsJsonObject();
            if (!str(library, "course_id").equals(str(course, "id")) || !library.has("nodes")) {
                continue;
            }
            for (JsonElement n : library.getAsJsonArray("nodes")) {
                if (str(n.getAsJsonObject(), "file").equals(file)) {
                    return BackendServer.error("This file is already in the library");
                }
            }
        }
        // The name the sender's file had: the stored name less the folder and the upload-time prefix.
        String name = file.substring(file.lastIndexOf('/') + 1).replaceFirst("^[0-9]+-", "");
        JsonObject row = new MediaEndpoints(server).addLibraryFile(str(course, "id"), "0", str(user, "id"), name, file,
                "From " + name(str(m, "fromid")) + " in " + roomName(str(m, "chatroom_id")));
        if (row == null) {
            return BackendServer.error("The library has no such folder");
        }
        return BackendServer.success("Saved to the library", row);
    }

    private JsonObject member(JsonObject u, String roomId) {
        JsonObject row = new JsonObject();
        row.addProperty("id", str(u, "id"));
        row.addProperty("n", str(u, "name"));
        row.addProperty("a", picturePath(u));
        row.addProperty("b", picturePath(u));
        row.addProperty("chatroomid", roomId);
        return row;
    }

    /** chatroom_id, user_id: the room's members by name. */
    private JsonObject roomUsers(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject denied = roomError(user, r.get("chatroom_id"));
        if (denied != null) {
            return denied;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject u : members(courseOfRoom(r.get("chatroom_id")))) {
            rows.add(member(u, r.get("chatroom_id")));
        }
        return BackendServer.success("Members", rows);
    }

    /** chatroom_id, user_id: {allusers, ft (the facilitators), contributors (the others who wrote in the room)}. */
    private JsonObject roomUsersNew(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject denied = roomError(user, r.get("chatroom_id"));
        if (denied != null) {
            return denied;
        }
        String roomId = r.get("chatroom_id");
        List<String> writers = new ArrayList<>();
        for (JsonElement e : server.array("jams_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "chatroom_id").equals(roomId)) {
                writers.add(str(m, "fromid"));
            }
        }
        JsonArray all = new JsonArray();
        JsonArray facilitators = new JsonArray();
        JsonArray contributors = new JsonArray();
        for (JsonObject u : members(courseOfRoom(r.get("chatroom_id")))) {
            JsonObject row = member(u, roomId);
            row.addProperty("flag", str(u, "user_roll"));
            all.add(row);
            if (isTeacher(u)) {
                facilitators.add(row);
            } else if (writers.contains(str(u, "id"))) {
                contributors.add(row);
            }
        }
        JsonObject result = new JsonObject();
        result.add("allusers", all);
        result.add("ft", facilitators);
        result.add("contributors", contributors);
        return BackendServer.success("Members", result);
    }

    // ---------------------------------------------------------------- one to one

    /** user_id, friend_id, key, last_message_id (older than this; none: the newest), limit_im: newest first. */
    private JsonObject imHistory(BackendServer.Request r) {
        if (!r.get("key").equals(AccountEndpoints.VALIDATION_KEY)) {
            return BackendServer.error("Invalid request");
        }
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject friend = server.find("users", r.get("friend_id"));
        if (friend == null) {
            return BackendServer.error("No such user");
        }
        String me = str(user, "id");
        String other = str(friend, "id");
        List<JsonObject> between = new ArrayList<>();
        for (JsonElement e : server.array("im_messages")) {
            JsonObject m = e.getAsJsonObject();
            String from = str(m, "from");
            String to = str(m, "to");
            if ((from.equals(me) && to.equals(other)) || (from.equals(other) && to.equals(me))) {
                between.add(m);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : page(between, r.get("last_message_id"), r.get("limit_im"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(m, "id"));
            row.addProperty("from", str(m, "from"));
            row.addProperty("to", str(m, "to"));
            row.addProperty("message", content(m));
            row.addProperty("message_type", str(m, "message_type"));
            row.addProperty("sent", String.valueOf(m.get("sent").getAsLong()));
            row.addProperty("old", "1");
            row.addProperty("self", str(m, "from").equals(me) ? "1" : "0");
            row.addProperty("avatar", "/" + picturePath(server.find("users", str(m, "from"))));
            rows.add(row);
        }
        return BackendServer.success("Messages", rows);
    }

    /** Stores a one-to-one message and writes it into the live tree at Im/<recipient>/<new key>. */
    private JsonObject storeIm(JsonObject user, JsonObject friend, String type, String text, String file) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("im_messages"));
        m.addProperty("from", str(user, "id"));
        m.addProperty("to", str(friend, "id"));
        m.addProperty("message_type", type);
        m.addProperty("message", text);
        m.addProperty("file", file);
        m.addProperty("sent", System.currentTimeMillis());
        server.array("im_messages").add(m);

        JsonObject live = new JsonObject();
        live.addProperty("from", str(user, "id"));
        live.addProperty("to", str(friend, "id"));
        live.addProperty("id", str(m, "id"));
        live.addProperty("message", content(m));
        live.addProperty("message_type", liveType(type));
        live.addProperty("sent", str(m, "sent"));
        live.addProperty("avatar", "/" + picturePath(user));
        live.addProperty("from_name", str(user, "name"));
        live.addProperty("old", "0");
        live.addProperty("self", "0");
        server.tree.push("Im/" + str(friend, "id"), live);
        return m;
    }

    /** The reply that refuses the recipient (unknown, or the sender), else null. */
    private static JsonObject recipientError(JsonObject user, JsonObject friend) {
        if (friend == null) {
            return BackendServer.error("No such user");
        }
        if (str(friend, "id").equals(str(user, "id"))) {
            return BackendServer.error("You can't send a message to yourself");
        }
        return null;
    }

    /** user_id, to, message ({message, timestamp}). */
    private JsonObject sendIm(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject friend = server.find("users", r.get("to"));
        JsonObject denied = recipientError(user, friend);
        if (denied != null) {
            return denied;
        }
        JsonObject body = body(r.get("message"));
        String text = str(body, "message").trim();
        if (text.isEmpty()) {
            return BackendServer.error("Blank message");
        }
        JsonObject m = storeIm(user, friend, TEXT, text, "");
        return BackendServer.success("Message sent", sent(m, body));
    }

    /** Multipart: user_id, to, message ({message: the sender's local path, timestamp}) and the part "file". */
    private JsonObject sendImFile(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        JsonObject friend = server.find("users", r.get("to"));
        JsonObject denied = recipientError(user, friend);
        if (denied != null) {
            return denied;
        }
        String stored = storeFile(r, "chat/im");
        if (stored == null) {
            return BackendServer.error("No file was sent");
        }
        JsonObject body = body(r.get("message"));
        JsonObject m = storeIm(user, friend, typeOfFile(stored), "", stored);
        return BackendServer.success("File sent", sent(m, body));
    }

    // ---------------------------------------------------------------- push receipts

    private static long millis(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private String fileUrl(String name) {
        return name.isEmpty() ? "" : server.baseUrl() + "/files/" + name;
    }

    /** A burst as the push receipt's reply gives it: its fields and its items under "data". */
    private JsonObject burstRow(JsonObject burst) {
        JsonObject row = new JsonObject();
        row.addProperty("name", str(burst, "name"));
        row.addProperty("sno", str(burst, "sno"));
        row.addProperty("date_time", str(burst, "date_time"));
        row.addProperty("id", str(burst, "id"));
        row.addProperty("course_id", (int) number(str(burst, "course_id"), 0));
        JsonArray items = new JsonArray();
        for (JsonElement e : burst.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject i = new JsonObject();
            i.addProperty("type", str(item, "type"));
            i.addProperty("link", fileUrl(str(item, "file")));
            i.addProperty("data_name", str(item, "data_name").isEmpty() ? str(item, "file") : str(item, "data_name"));
            i.addProperty("priviewimage", fileUrl(str(item, "preview").isEmpty() ? "course.png" : str(item, "preview")));
            i.addProperty("name", str(item, "name"));
            i.addProperty("profile_image", fileUrl("user.png"));
            String dateTime = str(item, "date_time").isEmpty() ? str(burst, "date_time") : str(item, "date_time");
            i.addProperty("milisec_burst", String.valueOf(millis(dateTime)));
            i.addProperty("id", str(item, "id"));
            i.addProperty("status", "1");
            i.addProperty("text", str(item, "text"));
            items.add(i);
        }
        row.add("data", items);
        return row;
    }

    /**
     * notification_cat_code, notification_code, user_id ("" when signed out), data (the push's
     * notification_data): stores the receipt. For a bursts push (603) the reply is the bursts it names: the
     * one of data's burst_id or id, else those of data's course_id, newest first.
     */
    private JsonObject notificationReceived(BackendServer.Request r) {
        String category = r.get("notification_cat_code");
        if (category.isEmpty()) {
            return BackendServer.error("notification_cat_code is missing");
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("user_id", r.get("user_id"));
        receipt.addProperty("notification_cat_code", category);
        receipt.addProperty("notification_code", r.get("notification_code"));
        receipt.addProperty("data", r.get("data"));
        receipt.addProperty("time", System.currentTimeMillis());
        server.array("notification_receipts").add(receipt);
        if (!category.equals(BURSTS_CATEGORY)) {
            return BackendServer.success("Received", null);
        }
        JsonObject data = body(r.get("data"));
        String burstId = str(data, "burst_id").isEmpty() ? str(data, "id") : str(data, "burst_id");
        List<JsonObject> found = new ArrayList<>();
        JsonObject named = burstId.isEmpty() ? null : server.find("bursts", burstId);
        if (named != null) {
            found.add(named);
        } else {
            for (JsonElement e : server.array("bursts")) {
                if (str(e.getAsJsonObject(), "course_id").equals(str(data, "course_id"))) {
                    found.add(e.getAsJsonObject());
                }
            }
        }
        if (found.isEmpty()) {
            return BackendServer.error("No such burst");
        }
        found.sort(Comparator.comparing((JsonObject b) -> str(b, "date_time")).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject b : found) {
            rows.add(burstRow(b));
        }
        return BackendServer.success("Bursts", rows);
    }
}
