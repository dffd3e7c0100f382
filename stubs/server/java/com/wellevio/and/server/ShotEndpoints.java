// Part of the backend replacement (see BackendServer): shots (quizzes). The list of a course's shots
// and mock folders (a mock's clock starts when the user first opens it and runs for its duration), a
// shot's details, its questions, each answer as the quiz goes (with the recorded or photographed file
// for media answers) and the final submission (the answers not saved yet and a zip of the answer
// files). What is saved shows in later replies: answered shots are "Started", submitted ones
// "Completed" and can't be taken again, and the submission is scored against the questions' "correct"
// answers. Data: the "shots" section of data.json, {"mocks": [...], "list": [shots with questions]};
// a shot with a price is to be paid (item_type "3") until the user's id is in its "paid_users".
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Works entirely on the server's shared data object, whose shots section and its list, mocks,
 * answers, submissions and mock_starts parts are created empty when first read. register() must
 * run before any request reaches the five handlers. A mock's start is stored under "user/mock" on
 * the user's first Shots_List visit, and every later row subtracts the elapsed seconds from its
 * duration. Storing an answer removes the user's earlier ones for that question and carries over
 * their file URL when none arrives; at submission, each zip entry fills the file of saved answers
 * whose file_name matches and whose file is still empty.
 */
class ShotEndpoints {

    /** Row kinds of the list, as ShotsListActivity reads item_type. */
    private static final String ITEM_SHOT = "1", ITEM_MOCK = "2", ITEM_PAY = "3";
    /** Row states, as shot_type_code: a mock that can be opened (not yet / already started), a shot
     *  that is done or expired (can't be opened), and one that can be opened. */
    private static final String MOCK_OPEN = "901", DONE = "902", EXPIRED = "903", OPEN = "904", MOCK_STARTED = "905";
    /** Every key a question carries in the Shotquestion reply ("" when the data has none). */
    private static final String[] QUESTION_KEYS = {"id", "qno", "question_code", "question_type", "question_type_code",
            "question_time_code", "question_time", "question_visible_time", "answer_visible_time",
            "instruction_visible_time", "instruction_text", "question_text", "question_link", "question_data",
            "question_loop_count", "answer_type", "answer_code", "answer_text", "answer_method", "answer_method_code",
            "answer_data", "range", "width", "height"};

    private final BackendServer server;

    ShotEndpoints(BackendServer server) {
        this.server = server;
    }

    void register() {
        server.register("Shots_List", this::shotsList);
        server.register("Shot", this::shot);
        server.register("Shotquestion", this::questions);
        server.register("Shot_OnetoOne_Question_Save", this::saveOne);
        server.register("Shot_Question_Save", this::submit);
    }

    // ---------------------------------------------------------------- data

    private JsonObject section() {
        if (!server.data.has("shots")) {
            server.data.add("shots", new JsonObject());
        }
        return server.data.getAsJsonObject("shots");
    }

    private JsonArray sectionArray(String name) {
        JsonObject section = section();
        if (!section.has(name)) {
            section.add(name, new JsonArray());
        }
        return section.getAsJsonArray(name);
    }

    private JsonObject sectionObject(String name) {
        JsonObject section = section();
        if (!section.has(name)) {
            section.add(name, new JsonObject());
        }
        return section.getAsJsonObject(name);
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject shotById(String id) {
        return byId(sectionArray("list"), id);
    }

    private JsonObject mockById(String id) {
        return byId(sectionArray("mocks"), id);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull()
                ? (o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString()) : "";
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** Paths of files this server serves ("/files/...") become full URLs; others stay as they are. */
    private String link(String path) {
        return path.startsWith("/") ? server.baseUrl() + path : path;
    }

    private static boolean inCourse(JsonObject item, String courseId) {
        return courseId.isEmpty() || str(item, "course_id").isEmpty() || str(item, "course_id").equals(courseId);
    }

    private static Date day(String isoDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(isoDate);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(String isoDate, String pattern) {
        Date date = day(isoDate);
        return date == null ? isoDate : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static boolean expired(JsonObject item) {
        Date date = day(str(item, "expire_on"));
        // A shot can be taken through its whole last day.
        return date != null && date.getTime() + 24L * 60 * 60 * 1000 <= System.currentTimeMillis();
    }

    private static boolean mustPay(JsonObject shot, String userId) {
        String price = str(shot, "price");
        return !price.isEmpty() && !price.equals("0") && !strings(shot, "paid_users").contains(userId);
    }

    private JsonObject submission(String userId, String shotId) {
        for (JsonElement e : sectionArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "user_id").equals(userId) && str(s, "shot_id").equals(shotId)) {
                return s;
            }
        }
        return null;
    }

    private List<JsonObject> savedAnswers(String userId, String shotId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : sectionArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "user_id").equals(userId) && str(a, "shot_id").equals(shotId)) {
                found.add(a);
            }
        }
        return found;
    }

    private static JsonObject question(JsonObject shot, String questionId) {
        return shot.has("questions") ? byId(shot.getAsJsonArray("questions"), questionId) : null;
    }

    private static int questionCount(JsonObject shot) {
        return shot.has("questions") ? shot.getAsJsonArray("questions").size() : 0;
    }

    // ---------------------------------------------------------------- mock clock

    private static long seconds(String hhmmss) {
        long total = 0;
        for (String part : hhmmss.split(":")) {
            try {
                total = total * 60 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return total;
    }

    private static String hhmmss(long seconds) {
        long s = Math.max(0, seconds);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** When the user first opened the mock (millis), or 0. */
    private long mockStart(String userId, String mockId) {
        JsonObject starts = sectionObject("mock_starts");
        String key = userId + "/" + mockId;
        return starts.has(key) ? starts.get(key).getAsLong() : 0;
    }

    /** Seconds left of the user's time in the mock: its whole duration until it is opened. */
    private long mockLeft(JsonObject mock, String userId) {
        long duration = seconds(str(mock, "duration"));
        long start = mockStart(userId, str(mock, "id"));
        if (start == 0) {
            return duration;
        }
        return duration - (System.currentTimeMillis() - start) / 1000;
    }

    // ---------------------------------------------------------------- Shots_List

    /** Rows of one level (mock_id "0" = top): the level's mock folders, then its shots. */
    private JsonObject shotsList(BackendServer.Request r) {
        String userId = r.get("user_id");
        String courseId = r.get("course_id");
        String mockId = r.get("mock_id").isEmpty() ? "0" : r.get("mock_id");

        String mockTime = "00:00:00";
        String parentId = "0";
        String parentName = "Shots";
        if (!mockId.equals("0")) {
            JsonObject mock = mockById(mockId);
            if (mock == null) {
                JsonObject reply = BackendServer.error("No such mock");
                reply.addProperty("mock_time", "00:00:00");
                reply.addProperty("mock_parent_id", "0");
                reply.addProperty("mock_parent_name", parentName);
                return reply;
            }
            // Opening a mock starts the user's clock in it.
            if (mockStart(userId, mockId) == 0) {
                sectionObject("mock_starts").addProperty(userId + "/" + mockId, System.currentTimeMillis());
            }
            mockTime = hhmmss(mockLeft(mock, userId));
            // Back goes to the parent level; the header shows this mock's name.
            parentId = str(mock, "parent_id").isEmpty() ? "0" : str(mock, "parent_id");
            parentName = str(mock, "name");
        }

        JsonArray rows = new JsonArray();
        for (JsonElement e : sectionArray("mocks")) {
            JsonObject mock = e.getAsJsonObject();
            String parent = str(mock, "parent_id").isEmpty() ? "0" : str(mock, "parent_id");
            if (parent.equals(mockId) && inCourse(mock, courseId)) {
                rows.add(mockRow(mock, userId));
            }
        }
        for (JsonElement e : sectionArray("list")) {
            JsonObject shot = e.getAsJsonObject();
            String level = str(shot, "mock_id").isEmpty() ? "0" : str(shot, "mock_id");
            if (level.equals(mockId) && inCourse(shot, courseId)) {
                rows.add(shotRow(shot, userId, mockId));
            }
        }
        JsonObject reply = BackendServer.success(rows.size() == 0 ? "No shots yet" : "Shots", rows);
        reply.addProperty("mock_time", mockTime);
        reply.addProperty("mock_parent_id", parentId);
        reply.addProperty("mock_parent_name", parentName);
        return reply;
    }

    private JsonObject baseRow(JsonObject item, String itemType) {
        JsonObject row = new JsonObject();
        row.addProperty("shot_list_id", itemType + "-" + str(item, "id"));
        row.addProperty("shot_name", str(item, "name"));
        row.addProperty("shot_description", str(item, "description"));
        row.addProperty("shot_expire_date", format(str(item, "expire_on"), "d MMM yyyy"));
        row.addProperty("item_type", itemType);
        row.addProperty("left_circular_text", format(str(item, "expire_on"), "dd"));
        row.addProperty("left_bottom_text", format(str(item, "expire_on"), "MMM yyyy"));
        return row;
    }

    private void state(JsonObject row, String text, String code, String color) {
        row.addProperty("shot_type", text);
        row.addProperty("shot_type_code", code);
        row.addProperty("shot_type_color", color);
    }

    private JsonObject mockRow(JsonObject mock, String userId) {
        JsonObject row = baseRow(mock, ITEM_MOCK);
        long left = mockLeft(mock, userId);
        boolean started = mockStart(userId, str(mock, "id")) != 0;
        if (expired(mock)) {
            state(row, "Expired", EXPIRED, "#C62828");
        } else if (started && left <= 0) {
            state(row, "Time over", DONE, "#757575");
        } else if (started) {
            state(row, "Mock in progress", MOCK_STARTED, "#1565C0");
        } else {
            state(row, "Mock", MOCK_OPEN, "#1565C0");
        }
        row.addProperty("shot_id", "");
        row.addProperty("shot_time", str(mock, "duration"));
        row.addProperty("mock_id", str(mock, "id"));
        row.addProperty("mock_time", hhmmss(left));
        row.addProperty("mock_info", str(mock, "info"));
        row.addProperty("mock_popup_show", str(mock, "popup").equals("1") ? "1" : "0");
        JsonObject popup = new JsonObject();
        popup.addProperty("shotname", str(mock, "name"));
        popup.addProperty("about", str(mock, "about"));
        popup.add("feature", features(strings(mock, "features")));
        popup.addProperty("expire_on", format(str(mock, "expire_on"), "d MMM yyyy"));
        popup.addProperty("image", link(str(mock, "image")));
        row.add("mock_popup_data", popup);
        return row;
    }

    private JsonObject shotRow(JsonObject shot, String userId, String mockId) {
        String shotId = str(shot, "id");
        boolean pay = mustPay(shot, userId);
        JsonObject row = baseRow(shot, pay ? ITEM_PAY : ITEM_SHOT);
        JsonObject mock = mockById(mockId);
        if (submission(userId, shotId) != null) {
            state(row, "Completed", DONE, "#757575");
        } else if (expired(shot) || (mock != null && mockLeft(mock, userId) <= 0)) {
            state(row, "Expired", EXPIRED, "#C62828");
        } else if (pay) {
            state(row, "Pay " + str(shot, "price"), OPEN, "#EF6C00");
        } else if (!savedAnswers(userId, shotId).isEmpty()) {
            state(row, "Started", OPEN, "#1565C0");
        } else {
            state(row, "New", OPEN, "#2E7D32");
        }
        row.addProperty("shot_id", shotId);
        row.addProperty("shot_time", str(shot, "overalltime"));
        row.addProperty("mock_id", "");
        row.addProperty("mock_time", "");
        row.addProperty("mock_info", "");
        row.addProperty("mock_popup_show", "0");
        row.addProperty("mock_popup_data", "");
        return row;
    }

    private static JsonArray features(List<String> names) {
        JsonArray array = new JsonArray();
        for (String name : names) {
            JsonObject feature = new JsonObject();
            feature.addProperty("name", name);
            array.add(feature);
        }
        return array;
    }

    // ---------------------------------------------------------------- Shot

    /** A shot's details: what TakeAShotActivity shows, the timing it hands on, and whether to pay. */
    private JsonObject shot(BackendServer.Request r) {
        JsonObject shot = shotById(r.get("shot_id"));
        if (shot == null) {
            return BackendServer.error("No such shot");
        }
        String userId = r.get("student_id");
        List<String> names = new ArrayList<>();
        names.add(questionCount(shot) + (questionCount(shot) == 1 ? " question" : " questions"));
        String timeType = str(shot, "time_type_code");
        if (timeType.equals("502") || timeType.equals("504")) {
            names.add("Overall time " + str(shot, "overalltime"));
        } else {
            names.add("A time limit for each question");
        }
        names.addAll(strings(shot, "features"));
        boolean pay = mustPay(shot, userId);
        if (pay) {
            names.add("Price: " + str(shot, "price"));
        }

        JsonObject result = new JsonObject();
        result.addProperty("shotname", str(shot, "name"));
        result.addProperty("about", str(shot, "about"));
        result.addProperty("about_name", "About");
        result.addProperty("feature_name", "Features");
        result.add("feature", features(names));
        result.addProperty("expire_on", format(str(shot, "expire_on"), "d MMM yyyy"));
        result.addProperty("image", link(str(shot, "image")));
        result.addProperty("time_type_code", timeType);
        result.addProperty("overalltime", str(shot, "overalltime"));
        result.addProperty("item_type", pay ? ITEM_PAY : ITEM_SHOT);
        JsonObject done = submission(userId, str(shot, "id"));
        result.addProperty("status", done != null ? "completed" : pay ? "pay" : "open");
        return BackendServer.success(str(shot, "name"), result);
    }

    // ---------------------------------------------------------------- Shotquestion

    /** The shot's questions (media links as URLs, every key present), its type, time and menu. */
    private JsonObject questions(BackendServer.Request r) {
        JsonObject shot = shotById(r.get("shot_id"));
        if (shot == null) {
            return BackendServer.error("No such shot");
        }
        String userId = r.get("student_id");
        if (mustPay(shot, userId)) {
            return BackendServer.error("Pay for this shot first");
        }
        if (submission(userId, str(shot, "id")) != null) {
            return BackendServer.error("This shot is already Completed");
        }
        JsonArray result = new JsonArray();
        if (shot.has("questions")) {
            for (JsonElement e : shot.getAsJsonArray("questions")) {
                result.add(questionReply(e.getAsJsonObject()));
            }
        }
        JsonObject reply = BackendServer.success(str(shot, "name"), result);
        reply.addProperty("shot_type", str(shot, "shot_type"));
        reply.addProperty("overalltime", str(shot, "overalltime"));
        if (shot.has("menu") && shot.get("menu").isJsonObject()) {
            JsonObject menu = shot.getAsJsonObject("menu").deepCopy();
            if (menu.has("top_menu_info")) {
                for (JsonElement e : menu.getAsJsonArray("top_menu_info")) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("link", link(str(item, "link")));
                }
            }
            reply.add("menu", menu);
        } else {
            reply.addProperty("menu", "");
        }
        return reply;
    }

    private JsonObject questionReply(JsonObject question) {
        JsonObject q = new JsonObject();
        for (String key : QUESTION_KEYS) {
            if (question.has(key) && !question.get(key).isJsonPrimitive()) {
                q.add(key, question.get(key).deepCopy());
            } else {
                q.addProperty(key, str(question, key));
            }
        }
        q.addProperty("question_link", link(str(question, "question_link")));
        if (q.get("question_data").isJsonArray()) {
            for (JsonElement e : q.getAsJsonArray("question_data")) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("data_url")) {
                    item.addProperty("data_url", link(str(item, "data_url")));
                }
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- saving answers

    /** The "ans" form field: {user_id, college_id, shot_id, answer: [...]}, checked against the data. */
    private static class Answers {
        String userId, shotId, error;
        JsonObject shot;
        JsonArray answers = new JsonArray();
    }

    private Answers readAnswers(BackendServer.Request r) {
        Answers a = new Answers();
        JsonObject ans;
        try {
            ans = new JsonParser().parse(r.get("ans")).getAsJsonObject();
        } catch (RuntimeException e) {
            a.error = "No answers sent";
            return a;
        }
        a.userId = str(ans, "user_id");
        a.shotId = str(ans, "shot_id");
        if (server.find("users", a.userId) == null) {
            a.error = "Unknown user";
            return a;
        }
        a.shot = shotById(a.shotId);
        if (a.shot == null) {
            a.error = "No such shot";
            return a;
        }
        if (submission(a.userId, a.shotId) != null) {
            a.error = "This shot is already Completed";
            return a;
        }
        if (ans.has("answer") && ans.get("answer").isJsonArray()) {
            a.answers = ans.getAsJsonArray("answer");
        }
        return a;
    }

    /** Stores (or replaces) the user's answer to one question; file is the answer's file URL or "". */
    private String store(Answers a, JsonObject answer, String file) {
        String questionId = str(answer, "question-id");
        if (question(a.shot, questionId) == null) {
            return null;
        }
        JsonArray all = sectionArray("answers");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject old = all.get(i).getAsJsonObject();
            if (str(old, "user_id").equals(a.userId) && str(old, "shot_id").equals(a.shotId)
                    && str(old, "question_id").equals(questionId)) {
                if (file.isEmpty()) {
                    file = str(old, "file");
                }
                all.remove(i);
            }
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("user_id", a.userId);
        saved.addProperty("shot_id", a.shotId);
        saved.addProperty("question_id", questionId);
        saved.addProperty("answer_code", str(answer, "answer-code"));
        saved.addProperty("question_type_code", str(answer, "question-type-code"));
        saved.add("answer_data", answer.has("answer-data") && answer.get("answer-data").isJsonArray()
                ? answer.get("answer-data").deepCopy() : valueData(answer, questionId));
        // The file's name on the device; the file itself comes with this request or in the final zip.
        // ShotActivity names a media answer's (403/404/405) file in its answer-value.
        saved.addProperty("file_name", str(answer, answer.has("shotAnswer")
                || !str(answer, "answer-code").matches("40[345]") ? "shotAnswer" : "answer-value"));
        saved.addProperty("file", file);
        saved.addProperty("answer_time", str(answer, "answer_time"));
        saved.addProperty("saved", System.currentTimeMillis());
        all.add(saved);
        return questionId;
    }

    /** ShotActivity's one "answer-value" (an option key, "a,c" for several (402), a text or a file name)
     *  as answer-data: [{question_data_id: the question's id, answer_data_id: [values]}]. */
    private static JsonArray valueData(JsonObject answer, String questionId) {
        JsonArray data = new JsonArray();
        if (answer.has("answer-value")) {
            String value = str(answer, "answer-value");
            JsonArray ids = new JsonArray();
            for (String id : str(answer, "answer-code").equals("402") ? value.split(",") : new String[]{value}) {
                ids.add(id);
            }
            JsonObject item = new JsonObject();
            item.addProperty("question_data_id", questionId);
            item.add("answer_data_id", ids);
            data.add(item);
        }
        return data;
    }

    /** Keeps an uploaded answer file under /files/shot-answers/<user>/<shot>/<name>; its URL. */
    private String keepFile(Answers a, String name, byte[] bytes) {
        String safe = name.substring(name.lastIndexOf('/') + 1).replace("..", "");
        String path = "shot-answers/" + a.userId + "/" + a.shotId + "/" + safe;
        server.files.put(path, bytes);
        return server.baseUrl() + "/files/" + path;
    }

    /** One answer as the quiz goes; a media answer (403/404/405) brings its file as "file". */
    private JsonObject saveOne(BackendServer.Request r) {
        Answers a = readAnswers(r);
        if (a.error != null) {
            return BackendServer.error(a.error);
        }
        String file = "";
        if (r.files.containsKey("file")) {
            file = keepFile(a, r.fileNames.get("file"), r.files.get("file"));
        }
        JsonArray ids = new JsonArray();
        for (JsonElement e : a.answers) {
            String id = store(a, e.getAsJsonObject(), file);
            if (id != null) {
                ids.add(id);
            }
        }
        if (ids.size() == 0) {
            return BackendServer.error("No answer to a question of this shot");
        }
        JsonObject result = new JsonObject();
        result.addProperty("shot-id", a.shotId);
        result.add("question_id", ids);
        return BackendServer.success("saved", result);
    }

    /** The end of the shot: the answers not saved yet, the zip of answer files, and the score. */
    private JsonObject submit(BackendServer.Request r) throws IOException {
        Answers a = readAnswers(r);
        if (a.error != null) {
            // The result stays an object, so the app goes on to the list.
            JsonObject reply = BackendServer.error(a.error);
            reply.add("result", payResult("0", ""));
            return reply;
        }
        for (JsonElement e : a.answers) {
            store(a, e.getAsJsonObject(), "");
        }
        String zip = "";
        if (r.files.containsKey("file")) {
            zip = keepFile(a, r.fileNames.get("file"), r.files.get("file"));
            unzipAnswerFiles(a, r.files.get("file"));
        }

        int answered = 0, graded = 0, correct = 0;
        List<JsonObject> saved = savedAnswers(a.userId, a.shotId);
        for (JsonElement e : a.shot.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            JsonObject answer = null;
            for (JsonObject s : saved) {
                if (str(s, "question_id").equals(str(question, "id"))) {
                    answer = s;
                }
            }
            if (answer != null && (hasChoice(answer) || !str(answer, "file").isEmpty())) {
                answered++;
            }
            if (question.has("correct")) {
                graded++;
                if (answer != null && isCorrect(question, answer)) {
                    correct++;
                }
            }
        }
        JsonObject done = new JsonObject();
        done.addProperty("user_id", a.userId);
        done.addProperty("shot_id", a.shotId);
        done.addProperty("submitted", System.currentTimeMillis());
        done.addProperty("answered", answered);
        done.addProperty("questions", questionCount(a.shot));
        done.addProperty("score", correct);
        done.addProperty("out_of", graded);
        done.addProperty("zip", zip);
        sectionArray("submissions").add(done);

        String message = "Shot submitted: " + answered + " of " + questionCount(a.shot) + " questions answered"
                + (graded > 0 ? ", score " + correct + "/" + graded : "") + ".";
        JsonObject next = shotById(str(a.shot, "pay_next"));
        boolean pay = next != null && mustPay(next, a.userId) && !expired(next);
        if (pay) {
            message += " Next: " + str(next, "name") + ".";
        }
        JsonObject result = payResult(pay ? "1" : "0", pay ? str(next, "id") : "");
        result.addProperty("answered", answered);
        result.addProperty("questions", questionCount(a.shot));
        result.addProperty("score", correct);
        result.addProperty("out_of", graded);
        return BackendServer.success(message, result);
    }

    private static JsonObject payResult(String pay, String payId) {
        JsonObject result = new JsonObject();
        result.addProperty("pay", pay);
        result.addProperty("pay_id", payId);
        return result;
    }

    /** The zip is flat: each entry is an answer file named as its answer's file_name. */
    private void unzipAnswerFiles(Answers a, byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                String url = keepFile(a, name, BackendServer.readAll(in));
                for (JsonObject s : savedAnswers(a.userId, a.shotId)) {
                    if (str(s, "file_name").equals(name) && str(s, "file").isEmpty()) {
                        s.addProperty("file", url);
                    }
                }
            }
        }
    }

    private static boolean hasChoice(JsonObject answer) {
        for (JsonElement e : answer.getAsJsonArray("answer_data")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("answer_data_id") && item.get("answer_data_id").isJsonArray()) {
                for (JsonElement id : item.getAsJsonArray("answer_data_id")) {
                    if (id.isJsonPrimitive() && !id.getAsString().trim().isEmpty() && !id.getAsString().equals("0")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** "correct" maps each question_data_id to its answer ids; every one must match (in order when
     *  the question is "ordered", as a set otherwise). */
    private static boolean isCorrect(JsonObject question, JsonObject answer) {
        JsonObject correct = question.getAsJsonObject("correct");
        boolean ordered = question.has("ordered") && question.get("ordered").getAsBoolean();
        for (String dataId : correct.keySet()) {
            List<String> want = new ArrayList<>();
            for (JsonElement e : correct.getAsJsonArray(dataId)) {
                want.add(e.getAsString());
            }
            List<String> got = null;
            for (JsonElement e : answer.getAsJsonArray("answer_data")) {
                JsonObject item = e.getAsJsonObject();
                if (str(item, "question_data_id").equals(dataId) && item.has("answer_data_id")
                        && item.get("answer_data_id").isJsonArray()) {
                    got = new ArrayList<>();
                    for (JsonElement id : item.getAsJsonArray("answer_data_id")) {
                        got.add(id.isJsonPrimitive() ? id.getAsString().trim() : id.toString());
                    }
                }
            }
            if (got == null) {
                return false;
            }
            if (ordered ? !got.equals(want) : !new HashSet<>(got).equals(new HashSet<String>(want))) {
                return false;
            }
        }
        return true;
    }
}
