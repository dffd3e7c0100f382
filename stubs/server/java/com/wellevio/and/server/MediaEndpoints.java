// Part of the backend replacement (see BackendServer): a course's bursts with the caller's watch log, and
// the course library: a folder tree per course that the list shows, the long-press actions change
// (rename, copy, cut/paste, delete, add folder, each allowed by the permission codes 1101-1107 the
// listing hands out) and uploads add to.
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class MediaEndpoints {

    /** Library action codes, as the app sends them in action_type and reads them in permission. */
    static final String COPY = "1101", CUT = "1102", PASTE = "1103", RENAME = "1104", DELETE = "1105",
            ADD_FILE = "1106", ADD_FOLDER = "1107";
    private static final String[] CODES = {COPY, CUT, PASTE, RENAME, DELETE, ADD_FILE, ADD_FOLDER};
    /** Watch-log segment status: the video was watched to the end, or left part way. */
    private static final String FINISHED = "701", IN_PROGRESS = "702";

    private final BackendServer server;

    MediaEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.register("Burst", this::bursts);
        server.register("Burst_Video_Log", this::videoLog);
        server.register("LibraryData", this::libraryData);
        server.register("Library_Actions", this::libraryAction);
        server.register("LibraryFileUpload", this::libraryUpload);
    }

    // ---------------------------------------------------------------- bursts

    /**
     * course_id, user_id, data (the watch log from the video screen, a JSON array string): stores the
     * log, then the course's bursts, newest first, each with its items and the caller's view status.
     */
    private JsonObject bursts(BackendServer.Request r) {
        String courseId = r.get("course_id");
        String userId = r.get("user_id");
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        String log = storeLog(userId, r.get("data"));
        if (log != null) {
            return BackendServer.error(log);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.array("bursts")) {
            JsonObject burst = e.getAsJsonObject();
            if (burst.get("course_id").getAsString().equals(courseId)) {
                found.add(burst);
            }
        }
        if (found.isEmpty()) {
            return BackendServer.error("No bursts in this course yet");
        }
        found.sort(Comparator.comparing((JsonObject b) -> b.get("date_time").getAsString()).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject burst : found) {
            JsonObject row = new JsonObject();
            row.addProperty("name", burst.get("name").getAsString());
            row.addProperty("sno", burst.get("sno").getAsString());
            row.addProperty("date_time", burst.get("date_time").getAsString());
            row.addProperty("id", burst.get("id").getAsString());
            JsonArray items = new JsonArray();
            for (JsonElement i : burst.getAsJsonArray("items")) {
                items.add(burstItem(courseId, userId, burst, i.getAsJsonObject()));
            }
            row.add("data", items);
            result.add(row);
        }
        return BackendServer.success("Bursts", result);
    }

    private JsonObject burstItem(String courseId, String userId, JsonObject burst, JsonObject item) {
        String type = item.get("type").getAsString();
        String id = item.get("id").getAsString();
        String dateTime = str(item, "date_time", burst.get("date_time").getAsString());
        String status = viewStatus(courseId, userId, burst.get("id").getAsString(), id);
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("link", item.has("file") ? fileUrl(item.get("file").getAsString()) : "");
        row.addProperty("data_name", str(item, "data_name", str(item, "file", "")));
        row.addProperty("priviewimage", fileUrl(str(item, "preview", "course.png")));
        row.addProperty("name", item.get("name").getAsString());
        row.addProperty("profile_image", fileUrl("user.png"));
        row.addProperty("milisec_burst", String.valueOf(millis(dateTime)));
        row.addProperty("id", id);
        row.addProperty("status", "1");
        row.addProperty("text", str(item, "text", ""));
        row.addProperty("status_text_name", status);
        String colour = status.equals("completed") ? "#1976D2" : status.equals("In Progress") ? "#FB8C00" : "#43A047";
        row.addProperty("item_border_color", colour);
        row.addProperty("status_bg_color", colour);
        row.addProperty("status_text_color", "#FFFFFF");
        return row;
    }

    /** "completed" once a segment of the item was watched to the end, "In Progress" after any other, else "new". */
    private String viewStatus(String courseId, String userId, String burstId, String itemId) {
        String status = "new";
        for (JsonElement e : server.array("burst_logs")) {
            JsonObject seg = e.getAsJsonObject();
            if (!seg.get("user_id").getAsString().equals(userId)
                    || !seg.get("burst_child_id").getAsString().equals(itemId)
                    || !seg.get("burst_id").getAsString().equals(burstId)
                    || !seg.get("course_id").getAsString().equals(courseId)) {
                continue;
            }
            if (seg.get("status").getAsString().equals(FINISHED)) {
                return "completed";
            }
            status = "In Progress";
        }
        return status;
    }

    /** user_id, data: the watch-log segments of the video screen, stored for the next bursts listing. */
    private JsonObject videoLog(BackendServer.Request r) {
        if (server.find("users", r.get("user_id")) == null) {
            return BackendServer.error("Unknown user");
        }
        String log = storeLog(r.get("user_id"), r.get("data"));
        if (log != null) {
            return BackendServer.error(log);
        }
        return BackendServer.success("Saved", null);
    }

    /** Stores each segment {burst_id, burst_child_id, course_id, status, time_start, time_stop, video_length}; null or what is wrong. */
    private String storeLog(String userId, String data) {
        if (data.trim().isEmpty()) {
            return null;
        }
        JsonArray segments;
        try {
            segments = new JsonParser().parse(data).getAsJsonArray();
        } catch (RuntimeException e) {
            return "The watch log is not a JSON array";
        }
        List<JsonObject> stored = new ArrayList<>();
        for (JsonElement e : segments) {
            if (!e.isJsonObject()) {
                return "A watch-log entry is not an object";
            }
            JsonObject seg = e.getAsJsonObject();
            if (str(seg, "burst_id", "").isEmpty() && str(seg, "burst_child_id", "").isEmpty()) {
                // the video screen playing a course's only video sends no ids: nothing to keep
                continue;
            }
            String status = str(seg, "status", "");
            if (!status.equals(FINISHED) && !status.equals(IN_PROGRESS)) {
                return "A watch-log entry has no status 701 or 702";
            }
            if (burstItem(str(seg, "burst_id", ""), str(seg, "burst_child_id", "")) == null) {
                return "A watch-log entry names no burst item";
            }
            JsonObject copy = new JsonObject();
            copy.addProperty("user_id", userId);
            for (String key : new String[]{"burst_id", "burst_child_id", "course_id", "status", "time_start", "time_stop", "video_length"}) {
                copy.addProperty(key, str(seg, key, ""));
            }
            stored.add(copy);
        }
        for (JsonObject seg : stored) {
            server.array("burst_logs").add(seg);
        }
        return null;
    }

    private JsonObject burstItem(String burstId, String itemId) {
        JsonObject burst = server.find("bursts", burstId);
        if (burst == null) {
            return null;
        }
        for (JsonElement i : burst.getAsJsonArray("items")) {
            if (i.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                return i.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- library

    /** The library of a course (an empty one, with the default permissions, for a course that has none yet). */
    private JsonObject library(String courseId) {
        for (JsonElement e : server.array("library")) {
            if (e.getAsJsonObject().get("course_id").getAsString().equals(courseId)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject library = new JsonObject();
        library.addProperty("course_id", courseId);
        library.add("permission", new JsonObject());
        library.add("nodes", new JsonArray());
        server.array("library").add(library);
        return library;
    }

    /** The permission codes of the user's role in this library ("default" for other roles), each "0" or "1". */
    private JsonObject permission(JsonObject library, String userId) {
        JsonObject user = server.find("users", userId);
        String role = user != null && user.has("user_roll") ? user.get("user_roll").getAsString() : "";
        JsonObject byRole = library.getAsJsonObject("permission");
        JsonObject granted = byRole.has(role) ? byRole.getAsJsonObject(role)
                : byRole.has("default") ? byRole.getAsJsonObject("default") : new JsonObject();
        JsonObject permission = new JsonObject();
        for (String code : CODES) {
            permission.addProperty(code, user != null && granted.has(code) ? granted.get(code).getAsString() : "0");
        }
        return permission;
    }

    private List<JsonObject> nodes(JsonObject library) {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonElement e : library.getAsJsonArray("nodes")) {
            nodes.add(e.getAsJsonObject());
        }
        return nodes;
    }

    private JsonObject node(JsonObject library, int id) {
        for (JsonObject n : nodes(library)) {
            if (n.get("id").getAsInt() == id) {
                return n;
            }
        }
        return null;
    }

    private static boolean isFolder(JsonObject node) {
        return node.get("type").getAsString().equals("folder");
    }

    /** True when folderId is id itself or lies inside it. */
    private boolean within(JsonObject library, int folderId, int id) {
        for (int f = folderId; f != 0; ) {
            if (f == id) {
                return true;
            }
            JsonObject n = node(library, f);
            f = n == null ? 0 : n.get("parent_id").getAsInt();
        }
        return false;
    }

    /** A folder id of this library (0 is the root), or -1. */
    private int folder(JsonObject library, String id) {
        int folderId;
        try {
            folderId = id.trim().isEmpty() ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
        if (folderId == 0) {
            return 0;
        }
        JsonObject n = node(library, folderId);
        return n != null && isFolder(n) ? folderId : -1;
    }

    /**
     * user_id, course_id, folder_id: one entry for the folder with the caller's permission codes, whose
     * data are its rows: the way up (parent_folder) below the root, its folders by name, then its files.
     */
    private JsonObject libraryData(BackendServer.Request r) {
        String courseId = r.get("course_id");
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        if (server.find("users", r.get("user_id")) == null) {
            return BackendServer.error("Unknown user");
        }
        JsonObject library = library(courseId);
        int folderId = folder(library, r.get("folder_id"));
        if (folderId < 0) {
            return BackendServer.error("No such folder");
        }
        JsonObject folder = folderId == 0 ? null : node(library, folderId);
        JsonArray rows = new JsonArray();
        if (folder != null) {
            int parentId = folder.get("parent_id").getAsInt();
            JsonObject parent = parentId == 0 ? null : node(library, parentId);
            JsonObject up = new JsonObject();
            up.addProperty("id", parentId);
            up.addProperty("parent_id", parentId);
            up.addProperty("type", "folder");
            up.addProperty("name", parent == null ? "Library" : parent.get("name").getAsString());
            up.addProperty("date_time", folder.get("date_time").getAsString());
            JsonObject row = libraryRow(up);
            row.addProperty("type", "parent_folder");
            row.addProperty("status_text", "Up");
            rows.add(row);
        }
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject n : nodes(library)) {
            if (n.get("parent_id").getAsInt() == folderId) {
                (isFolder(n) ? folders : files).add(n);
            }
        }
        folders.sort(Comparator.comparing(n -> n.get("name").getAsString().toLowerCase(Locale.ROOT)));
        for (JsonObject n : folders) {
            rows.add(libraryRow(n));
        }
        for (JsonObject n : files) {
            rows.add(libraryRow(n));
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", folder == null ? "Library" : folder.get("name").getAsString());
        entry.addProperty("sno", 1);
        entry.addProperty("date_time", folder == null ? "" : folder.get("date_time").getAsString());
        entry.addProperty("id", folderId);
        entry.add("permission", permission(library, r.get("user_id")));
        entry.add("data", rows);
        JsonArray result = new JsonArray();
        result.add(entry);
        return BackendServer.success("Library", result);
    }

    /** A node as the app's LibraryAdapter reads it. */
    private JsonObject libraryRow(JsonObject n) {
        String type = n.get("type").getAsString();
        JsonObject user = server.find("users", str(n, "user_id", ""));
        JsonObject row = new JsonObject();
        row.addProperty("type", isFolder(n) ? "child_folder" : type);
        row.addProperty("link", fileUrl(isFolder(n) ? "folder.png" : str(n, "file", "")));
        row.addProperty("data_name", n.get("name").getAsString());
        row.addProperty("priviewimage", fileUrl(str(n, "preview", "course.png")));
        row.addProperty("name", user != null ? user.get("name").getAsString() : "ByDegree");
        row.addProperty("profile_image", fileUrl("user.png"));
        row.addProperty("date_time", n.get("date_time").getAsString());
        row.addProperty("id", n.get("id").getAsInt());
        row.addProperty("status", 1);
        row.addProperty("text", str(n, "text", ""));
        row.addProperty("status_text", label(isFolder(n) ? "folder" : type));
        row.addProperty("parent_id", n.get("parent_id").getAsInt());
        return row;
    }

    private static String label(String type) {
        switch (type) {
            case "folder": return "Folder";
            case "document_pdf": return "PDF";
            case "doc": return "Document";
            case "epub": return "eBook";
            case "audio": return "Audio";
            case "video": return "Video";
            case "image": return "Image";
            default: return "Note";
        }
    }

    /**
     * college_id, user_id, course_id, action_type, item_id (the long-pressed item), item_type,
     * destination_folder_id (the folder open now), name (rename and add folder).
     */
    private JsonObject libraryAction(BackendServer.Request r) {
        String courseId = r.get("course_id");
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        JsonObject library = library(courseId);
        String action = r.get("action_type");
        if (!str(permission(library, r.get("user_id")), action, "0").equals("1")) {
            return BackendServer.error("You are not allowed to do this");
        }
        int destination = folder(library, r.get("destination_folder_id"));
        String name = r.get("name").trim();
        if (action.equals(ADD_FOLDER)) {
            if (destination < 0) {
                return BackendServer.error("No such folder");
            }
            if (name.isEmpty()) {
                return BackendServer.error("Type a name for the folder");
            }
            JsonObject folder = newNode(library, destination, "folder", name, r.get("user_id"));
            return BackendServer.success("Folder added", libraryRow(folder));
        }
        if (action.equals(PASTE)) {
            return BackendServer.error("Copy (1101) or cut (1102) pastes into destination_folder_id");
        }
        if (!action.equals(RENAME) && !action.equals(COPY) && !action.equals(CUT) && !action.equals(DELETE)) {
            return BackendServer.error("Unknown action");
        }
        JsonObject item;
        try {
            item = node(library, Integer.parseInt(r.get("item_id").trim()));
        } catch (NumberFormatException e) {
            item = null;
        }
        if (item == null) {
            return BackendServer.error("No such item");
        }
        int itemId = item.get("id").getAsInt();
        switch (action) {
            case RENAME:
                if (name.isEmpty()) {
                    return BackendServer.error("Type the new name");
                }
                item.addProperty("name", name);
                return BackendServer.success("Renamed", libraryRow(item));
            case DELETE:
                library.getAsJsonArray("nodes").remove(item);
                removeOrphans(library);
                return BackendServer.success("Deleted", null);
            default:
                // copy and cut paste into the folder open now (PASTE must be granted too)
                if (!permission(library, r.get("user_id")).get(PASTE).getAsString().equals("1")) {
                    return BackendServer.error("You are not allowed to paste here");
                }
                if (destination < 0) {
                    return BackendServer.error("No such folder");
                }
                if (isFolder(item) && within(library, destination, itemId)) {
                    return BackendServer.error("A folder can't go into itself");
                }
                if (action.equals(CUT)) {
                    item.addProperty("parent_id", destination);
                    return BackendServer.success("Moved", libraryRow(item));
                }
                return BackendServer.success("Copied", libraryRow(copyTree(library, item, destination)));
        }
    }

    /** Drops nodes whose parent folder no longer exists, until none is left. */
    private void removeOrphans(JsonObject library) {
        boolean removed = true;
        while (removed) {
            removed = false;
            for (JsonObject n : nodes(library)) {
                int parentId = n.get("parent_id").getAsInt();
                if (parentId != 0 && node(library, parentId) == null) {
                    library.getAsJsonArray("nodes").remove(n);
                    removed = true;
                }
            }
        }
    }

    private JsonObject copyTree(JsonObject library, JsonObject item, int destination) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject n : nodes(library)) {
            if (n.get("parent_id").getAsInt() == item.get("id").getAsInt()) {
                children.add(n);
            }
        }
        JsonObject copy = item.deepCopy();
        copy.addProperty("id", nextId());
        copy.addProperty("parent_id", destination);
        library.getAsJsonArray("nodes").add(copy);
        for (JsonObject child : children) {
            copyTree(library, child, copy.get("id").getAsInt());
        }
        return copy;
    }

    /** A new item id, never one that a deleted item had (the last one given is kept in the data). */
    private int nextId() {
        int max = server.data.has("library_last_id") ? server.data.get("library_last_id").getAsInt() : 0;
        for (JsonElement e : server.array("library")) {
            for (JsonObject n : nodes(e.getAsJsonObject())) {
                max = Math.max(max, n.get("id").getAsInt());
            }
        }
        server.data.addProperty("library_last_id", max + 1);
        return max + 1;
    }

    private JsonObject newNode(JsonObject library, int folderId, String type, String name, String userId) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId());
        n.addProperty("parent_id", folderId);
        n.addProperty("type", type);
        n.addProperty("name", name);
        n.addProperty("user_id", userId);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        n.addProperty("date_time", format.format(new Date()));
        library.getAsJsonArray("nodes").add(n);
        return n;
    }

    /**
     * Adds a stored file (already in server.files under fileName) to a course's library folder; the
     * entry's type follows the file's extension. Returns the new row, or null if the folder is unknown.
     */
    JsonObject addLibraryFile(String courseId, String folderId, String userId, String name, String fileName, String text) {
        JsonObject library = library(courseId);
        int folder = folder(library, folderId);
        if (folder < 0) {
            return null;
        }
        JsonObject n = newNode(library, folder, typeOf(fileName), name, userId);
        n.addProperty("file", fileName);
        n.addProperty("text", text);
        return libraryRow(n);
    }

    /**
     * Multipart: college_id, user_id, course_id, folder_id (0 or missing: the root), name, description
     * and the part "file". Stores the file under library/&lt;course&gt;/ and adds it to the folder.
     */
    private JsonObject libraryUpload(BackendServer.Request r) {
        String courseId = r.get("course_id");
        if (courseId.isEmpty()) {
            return BackendServer.error("Which course? course_id is missing");
        }
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        JsonObject library = library(courseId);
        if (!permission(library, r.get("user_id")).get(ADD_FILE).getAsString().equals("1")) {
            return BackendServer.error("You are not allowed to add files here");
        }
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) {
            return BackendServer.error("No file was sent");
        }
        if (folder(library, r.get("folder_id")) < 0) {
            return BackendServer.error("No such folder");
        }
        String original = r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = "library/" + courseId + "/" + System.currentTimeMillis() + "-" + original;
        server.files.put(stored, bytes);
        String name = r.get("name").trim().isEmpty() ? r.fileNames.get("file") : r.get("name").trim();
        JsonObject row = addLibraryFile(courseId, r.get("folder_id"), r.get("user_id"), name, stored, r.get("description"));
        return BackendServer.success("File uploaded", row);
    }

    /** The library type of a file, by its extension: only types that the app's LibraryAdapter shows. */
    static String typeOf(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "pdf": return "document_pdf";
            case "epub": return "epub";
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "amr": return "audio";
            case "mp4": case "3gp": case "mkv": case "webm": case "mov": return "video";
            case "jpg": case "jpeg": case "png": case "gif": case "webp": case "bmp": return "image";
            default: return "doc";
        }
    }

    // ---------------------------------------------------------------- helpers

    private String fileUrl(String name) {
        return name.isEmpty() ? "" : server.baseUrl() + "/files/" + name;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static long millis(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
