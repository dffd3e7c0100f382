// Part of the backend replacement (see BackendServer): the course catalogue, search, "view all", and the
// screen-time and log reports that the app sends.
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

class CourseEndpoints {

    private final BackendServer server;

    CourseEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.register("Courses", this::courses);
        server.register("CoursesSearch", this::search);
        server.register("ViewAllCourses", this::viewAll);
        server.register("Session_time", r -> BackendServer.success("Saved", null));
        server.register("SaveLog", r -> BackendServer.success("Saved", null));
    }

    private List<JsonObject> courses() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : server.array("courses")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** A course as the lists show it: name, image, id (and description for search). */
    private JsonObject row(JsonObject course) {
        JsonObject row = new JsonObject();
        row.addProperty("id", course.get("id").getAsString());
        row.addProperty("name", course.get("name").getAsString());
        row.addProperty("image", server.baseUrl() + "/files/course.png");
        row.addProperty("description", course.has("description") ? course.get("description").getAsString() : "");
        return row;
    }

    private JsonObject category(String id, String name, List<JsonObject> courses, boolean viewAll) {
        JsonObject category = new JsonObject();
        category.addProperty("id", id);
        category.addProperty("name", name);
        category.addProperty("view_all", viewAll ? "1" : "0");
        JsonArray rows = new JsonArray();
        for (JsonObject c : courses) {
            rows.add(row(c));
        }
        category.add("Course", rows);
        return category;
    }

    /** type: featured, new, categories or alphabet; user_id: the signed-in user's courses as my_courses. */
    private JsonObject courses(BackendServer.Request r) {
        String type = r.get("type");
        JsonArray all = new JsonArray();
        if (type.equals("alphabet")) {
            TreeMap<String, List<JsonObject>> byLetter = new TreeMap<>();
            for (JsonObject c : courses()) {
                String letter = c.get("name").getAsString().substring(0, 1).toUpperCase(Locale.ROOT);
                byLetter.computeIfAbsent(letter, k -> new ArrayList<>()).add(c);
            }
            for (String letter : byLetter.keySet()) {
                List<JsonObject> list = byLetter.get(letter);
                list.sort(Comparator.comparing(c -> c.get("name").getAsString()));
                all.add(category(letter, letter, list, false));
            }
        } else {
            for (JsonElement e : server.array("categories")) {
                JsonObject cat = e.getAsJsonObject();
                String id = cat.get("id").getAsString();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : courses()) {
                    if (!c.get("category").getAsString().equals(id)) {
                        continue;
                    }
                    if (type.equals("featured") && !(c.has("featured") && c.get("featured").getAsBoolean())) {
                        continue;
                    }
                    list.add(c);
                }
                if (type.equals("new")) {
                    list.sort(Comparator.comparing((JsonObject c) -> c.get("created").getAsString()).reversed());
                }
                if (!list.isEmpty() || type.equals("categories")) {
                    all.add(category(id, cat.get("name").getAsString(), list, true));
                }
            }
        }
        JsonArray mine = new JsonArray();
        JsonObject user = server.find("users", r.get("user_id"));
        if (user != null && user.has("courses")) {
            for (JsonElement id : user.getAsJsonArray("courses")) {
                JsonObject c = server.find("courses", id.getAsString());
                if (c != null) {
                    JsonObject row = row(c);
                    row.addProperty("chatroom_id", c.get("chatroom_id").getAsString());
                    row.addProperty("chatroom_name", c.get("chatroom_name").getAsString());
                    mine.add(row);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("my_courses", mine);
        result.add("all_courses", all);
        return BackendServer.success("Courses", result);
    }

    /** search_text: the courses whose name or description holds it, ignoring case. */
    private JsonObject search(BackendServer.Request r) {
        String text = r.get("search_text").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonObject c : courses()) {
            String hay = (c.get("name").getAsString() + " " + c.get("description").getAsString()).toLowerCase(Locale.ROOT);
            if (!text.isEmpty() && hay.contains(text)) {
                found.add(row(c));
            }
        }
        if (found.size() == 0) {
            return BackendServer.error("No courses found");
        }
        return BackendServer.success("Courses", found);
    }

    /** course_id: a category's id; its courses. */
    private JsonObject viewAll(BackendServer.Request r) {
        JsonObject cat = server.find("categories", r.get("course_id"));
        if (cat == null) {
            return BackendServer.error("No such category");
        }
        JsonArray found = new JsonArray();
        for (JsonObject c : courses()) {
            if (c.get("category").getAsString().equals(r.get("course_id"))) {
                found.add(row(c));
            }
        }
        return BackendServer.success(cat.get("name").getAsString(), found);
    }
}
