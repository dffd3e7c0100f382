// Part of the backend replacement (see BackendServer): accounts (login, social login, registration, countries,
// forgot password, Wisenet, change password, profile picture), social verifications, the notification list,
// and the friend list and chat rooms that login fetches. Users, notifications, room posts, countries and the
// verification kinds come from the data file; what these requests store (a new user, a password, a picture,
// a verification, a read or cleared notification) is what later replies show.
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each handler takes a BackendServer.Request and answers with a reply built by
 * BackendServer.success or BackendServer.error. Stored changes are made by changing the arrays and
 * objects that server.array, server.find and server.tree hand back; apart from new picture files,
 * nothing is passed back to the server.
 */
class AccountEndpoints {

    /** The app's WebUrls.Validation_Key and Validation_Reg_Key. */
    static final String VALIDATION_KEY = "ByDegreeKey";
    /**
     * Both keys are compared with equals, so case and spaces matter. Login, forgot password and
     * Wisenet take VALIDATION_KEY, while registration takes only VALIDATION_REG_KEY.
     */
    static final String VALIDATION_REG_KEY = "ByDegreeRegKey";

    /**
     * Unread notification rows get the user's notification_color_code, or this colour when it is
     * empty. Read rows get READ_COLOR.
     */
    private static final String UNREAD_COLOR = "#E3F2FD";
    private static final String READ_COLOR = "#FFFFFF";
    /**
     * The landing page given to new users, and sent in replies for users whose login_page_code is
     * empty.
     */
    private static final String HOME_PAGE_CODE = "1004";

    private final BackendServer server;
    /**
     * Numbers the uploaded pictures so that two uploads by the same user get different file names.
     * It starts at 0 in each AccountEndpoints and lives only in this field.
     */
    private int uploads;

    AccountEndpoints(BackendServer server) {
        this.server = server;
    }

    /**
     * Maps each request name the app sends to one handler here. CountryNames replies with a deep
     * copy of the countries array, so nothing done to the reply can reach the stored list.
     */
    void register() {
        server.register("UserLogin", this::login);
        server.register("UserRegistration", this::registration);
        server.register("CountryNames", r -> BackendServer.success("Countries", server.array("countries").deepCopy()));
        server.register("Forgot_Password", this::forgotPassword);
        server.register("Wisenet_Login", this::wisenetLogin);
        server.register("ChangePassword", this::changePassword);
        server.register("UpdateProfilePic", this::updateProfilePic);
        server.register("GetSocialData", this::getSocialData);
        server.register("SaveSocialData", this::saveSocialData);
        server.register("Get_Notification_List", this::notificationList);
        server.register("Notifications_Clear_All", this::clearAll);
        server.register("Notifications_Read_All", this::readAll);
        server.register("Notification_Read", this::readOne);
        server.register("Friend_List", this::friendList);
        server.register("Post_Groups_List_Ads", this::rooms);
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        // A missing key and a JSON null both read as "". Callers therefore compare with equals and
        // test isEmpty rather than checking for null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /**
     * Scans users in order. Only the argument is trimmed, and emails match ignoring case; if two
     * users share an email, the first one wins.
     */
    private JsonObject byEmail(String email) {
        for (JsonElement e : server.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "email").equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user named by the request's user_id, or null (guest or unknown). */
    private JsonObject user(BackendServer.Request r) {
        // An empty user_id counts as a guest and skips the lookup, so every handler that needs a
        // user replies with loginFirst.
        String id = r.get("user_id");
        return id.isEmpty() ? null : server.find("users", id);
    }

    private static JsonObject loginFirst() {
        return BackendServer.error("Please login to continue");
    }

    /**
     * Gives the course ids as strings. A user without a courses array has none, which leaves their
     * faculty, friends and rooms empty.
     */
    private static List<String> courseIds(JsonObject user) {
        List<String> ids = new ArrayList<>();
        if (user.has("courses")) {
            for (JsonElement e : user.getAsJsonArray("courses")) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    /** A stored picture: a file name served under /files/, or an outside URL (a social account's photo). */
    private String imageUrl(String image) {
        // A value starting with "http" is an outside photo and is passed through, and "" stays "".
        // For example, "profile_3_1.jpg" becomes the base URL + "/files/profile_3_1.jpg".
        if (image.isEmpty() || image.startsWith("http")) {
            return image;
        }
        return server.baseUrl() + "/files/" + image;
    }

    /**
     * Unlike imageUrl, this gives a path relative to the server base with no leading slash. It
     * falls back to files/user.png for users with no stored file or with an outside photo. Callers
     * put base + "/" in front where they need a full URL.
     */
    private String avatarPath(JsonObject user) {
        String image = str(user, "image");
        return image.isEmpty() || image.startsWith("http") ? "files/user.png" : "files/" + image;
    }

    /** Ids of the teachers of any of these courses. */
    private JsonArray faculty(List<String> courses) {
        // The break adds a teacher only once, even when they teach several of the courses. The ids
        // follow the order of the users array.
        JsonArray ids = new JsonArray();
        for (JsonElement e : server.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!str(u, "user_roll").equals("teacher")) {
                continue;
            }
            for (String c : courseIds(u)) {
                if (courses.contains(c)) {
                    ids.add(str(u, "id"));
                    break;
                }
            }
        }
        return ids;
    }

    /**
     * Collects the posts whose chatroom_id is the given room id. Each post's sub_id names a sub
     * room.
     */
    private List<JsonObject> posts(String parentRoomId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.array("room_posts")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "chatroom_id").equals(parentRoomId)) {
                found.add(p);
            }
        }
        return found;
    }

    private JsonObject newUser(String name, String email, String password, String mobile, String country, String image) {
        // The new id is one more than the largest numeric id. With ids "1", "2" and "x" the next
        // id is "3"; with no numeric ids at all it is "1".
        int max = 0;
        for (JsonElement e : server.array("users")) {
            try {
                max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids take no part in numbering
            }
        }
        // Each new account starts as a student of college 1 with no courses, with the home page as
        // landing page and the unread colour.
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(max + 1));
        user.addProperty("name", name);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("mobile_no", mobile);
        user.addProperty("country", country);
        user.addProperty("college_id", "1");
        user.addProperty("user_roll", "student");
        user.add("courses", new JsonArray());
        user.addProperty("login_page_code", HOME_PAGE_CODE);
        user.addProperty("image", image);
        user.addProperty("notification_color_code", UNREAD_COLOR);
        user.addProperty("status", "available");
        user.addProperty("status_message", "");
        user.add("social", new JsonObject());
        // Appending the user here is what makes the account visible to byEmail and server.find in
        // later requests.
        server.array("users").add(user);
        return user;
    }

    /** The login / registration reply: the user's fields at the top level, as LoginActivity reads them. */
    private JsonObject account(JsonObject user, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", BackendServer.CODE_SUCCESS);
        reply.addProperty("message", message);
        String id = str(user, "id");
        reply.addProperty("id", id);
        reply.addProperty("user_id", id);
        // These fields are copied as strings, with missing ones sent as "". The stored password
        // also goes back to the app in this reply.
        for (String key : new String[]{"name", "email", "mobile_no", "password", "country", "college_id", "user_roll"}) {
            reply.addProperty(key, str(user, key));
        }
        reply.addProperty("image_url", imageUrl(str(user, "image")));

        // Courses missing from the courses data are skipped. chatrooms maps each course room id,
        // and each of its posts' sub_id, to a display name, so a repeated id keeps the name
        // written last.
        List<String> courses = courseIds(user);
        JsonArray courseInfo = new JsonArray();
        JsonObject chatrooms = new JsonObject();
        for (String courseId : courses) {
            JsonObject c = server.find("courses", courseId);
            if (c == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", courseId);
            row.addProperty("name", str(c, "name"));
            row.addProperty("image", server.baseUrl() + "/files/course.png");
            row.addProperty("chatroom_id", str(c, "chatroom_id"));
            row.addProperty("chatroom_name", str(c, "chatroom_name"));
            courseInfo.add(row);
            chatrooms.addProperty(str(c, "chatroom_id"), str(c, "chatroom_name"));
            for (JsonObject p : posts(str(c, "chatroom_id"))) {
                chatrooms.addProperty(str(p, "sub_id"), str(p, "sub_chatroom_name"));
            }
        }
        // The first known course becomes the current one. A user with no courses gets empty course
        // and chatroom fields rather than missing ones.
        JsonObject current = courseInfo.size() > 0 ? courseInfo.get(0).getAsJsonObject() : new JsonObject();
        reply.addProperty("course_id", str(current, "id"));
        reply.addProperty("course_name", str(current, "name"));
        reply.addProperty("chatroom_id", str(current, "chatroom_id"));
        reply.addProperty("chatroom_name", str(current, "chatroom_name"));
        reply.add("course_info", courseInfo);
        reply.add("faculty_id", faculty(courses));
        reply.add("chatrooms", chatrooms);

        // Sent as a string: the number of this user's notifications whose is_read is 0.
        reply.addProperty("notification_count", String.valueOf(unread(id)));
        String color = str(user, "notification_color_code");
        reply.addProperty("notification_color_code", color.isEmpty() ? UNREAD_COLOR : color);
        String page = str(user, "login_page_code");
        reply.addProperty("login_page_code", page.isEmpty() ? HOME_PAGE_CODE : page);
        return reply;
    }

    // ---------------------------------------------------------------- login and registration

    /** validation_key, email, password, login_type (normal, gplus, facebook, linkedin), name, social_id, image_url. */
    private JsonObject login(BackendServer.Request r) {
        // A wrong key is refused before anything else is checked.
        if (!r.get("validation_key").equals(VALIDATION_KEY)) {
            return BackendServer.error("Invalid request");
        }
        String email = r.get("email").trim();
        // An empty login_type means a password login.
        String type = r.get("login_type").isEmpty() ? "normal" : r.get("login_type");
        if (email.isEmpty()) {
            return BackendServer.error("Please enter your email");
        }
        JsonObject user = byEmail(email);

        // A password login compares the stored password with the one sent, exactly as typed, using
        // equals.
        if (type.equals("normal")) {
            if (user == null) {
                return BackendServer.error("No account found for " + email);
            }
            if (!str(user, "password").equals(r.get("password"))) {
                return BackendServer.error("Wrong password");
            }
            return account(user, "Login successful");
        }

        if (!isSocialType(type)) {
            return BackendServer.error("Unknown login type: " + type);
        }
        String socialId = r.get("social_id");
        String message = "Login successful";
        if (user == null) {
            // First social login: the account is made from the provider's name, email and photo.
            String name = r.get("name").isEmpty() ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')) : r.get("name");
            // Without a name, the part of the email before the @ becomes the name (the whole email
            // if it has no @). Without a password, a random UUID is stored, so a password login
            // only matches after ChangePassword sets a known one.
            String password = r.get("password").isEmpty() ? UUID.randomUUID().toString() : r.get("password");
            user = newUser(name, email, password, "", "", r.get("image_url"));
            message = "Account created";
        }
        // A provider already linked to this email under a different social_id is refused. An empty
        // social_id skips both this check and the linking below, so such a login still succeeds.
        JsonObject social = socialOf(user);
        if (social.has(type) && !socialId.isEmpty()
                && !str(social.getAsJsonObject(type), "social_id").equals(socialId)) {
            return BackendServer.error("This email is linked to another " + type + " account");
        }
        // The first login through a provider records its id, so a later login from another account
        // of the same provider is refused by the check above.
        if (!socialId.isEmpty() && !social.has(type)) {
            JsonObject link = new JsonObject();
            link.addProperty("social_id", socialId);
            link.addProperty("email", email);
            social.add(type, link);
        }
        // The provider's photo is kept only when the user has no picture yet, so an uploaded
        // picture is never replaced by it.
        if (str(user, "image").isEmpty() && !r.get("image_url").isEmpty()) {
            user.addProperty("image", r.get("image_url"));
        }
        return account(user, message);
    }

    /** validation_key (the registration key), name, email, mobile, password, country, login_type, social_id, image_url. */
    private JsonObject registration(BackendServer.Request r) {
        if (!r.get("validation_key").equals(VALIDATION_REG_KEY)) {
            return BackendServer.error("Invalid request");
        }
        String name = r.get("name").trim();
        String email = r.get("email").trim();
        String password = r.get("password");
        // The checks run in this order, and the first one that fails is the reply: name and
        // mobile, then an @ in the email, then a password of at least 6 characters, then an email
        // that is not already taken (ignoring case).
        if (name.isEmpty() || r.get("mobile").trim().isEmpty()) {
            return BackendServer.error("Please enter your name and mobile number");
        }
        if (!email.contains("@")) {
            return BackendServer.error("Please enter a valid email");
        }
        if (password.length() < 6) {
            return BackendServer.error("Password must be at least 6 characters");
        }
        if (byEmail(email) != null) {
            return BackendServer.error("An account with this email already exists");
        }
        JsonObject user = newUser(name, email, password, r.get("mobile").trim(), r.get("country"), r.get("image_url"));
        String type = r.get("login_type");
        // A social link is made only for a known provider with a non-empty id. Unlike login, an
        // unknown login_type is not refused here; the account is simply made without a link.
        if (isSocialType(type) && !r.get("social_id").isEmpty()) {
            JsonObject link = new JsonObject();
            link.addProperty("social_id", r.get("social_id"));
            link.addProperty("email", email);
            socialOf(user).add(type, link);
        }
        return account(user, "Registration successful");
    }

    /** validation_key, email. */
    private JsonObject forgotPassword(BackendServer.Request r) {
        if (!r.get("validation_key").equals(VALIDATION_KEY)) {
            return BackendServer.error("Invalid request");
        }
        String email = r.get("email").trim();
        if (email.isEmpty()) {
            return BackendServer.error("Please enter your email");
        }
        // This only checks that the email is registered; the handler itself sends no message, and
        // the reply carries no result.
        if (byEmail(email) == null) {
            return BackendServer.error("No account found for " + email);
        }
        return BackendServer.success("Password reset instructions have been sent to " + email, null);
    }

    /** validation_key, email: a Wisenet sign-in link for a registered email. */
    private JsonObject wisenetLogin(BackendServer.Request r) {
        if (!r.get("validation_key").equals(VALIDATION_KEY)) {
            return BackendServer.error("Invalid request");
        }
        String email = r.get("email").trim();
        if (email.isEmpty()) {
            return BackendServer.error("Please enter your Wisenet email");
        }
        if (byEmail(email) == null) {
            // As with forgot password, only the registration of the email is checked before the
            // success reply.
            return BackendServer.error(email + " is not registered with Wisenet");
        }
        return BackendServer.success("A Wisenet login link has been sent to " + email, null);
    }

    /** user_id, password: the new password is the one that logs in from now on. */
    private JsonObject changePassword(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        // The same 6-character minimum as registration. The new password replaces the old one, so
        // login compares against it from now on.
        if (r.get("password").length() < 6) {
            return BackendServer.error("Password must be at least 6 characters");
        }
        user.addProperty("password", r.get("password"));
        return BackendServer.success("Password changed successfully", null);
    }

    /** Multipart: user_id and the picture (part "file"); result.image_url is where it is served. */
    private JsonObject updateProfilePic(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        if (r.files.isEmpty()) {
            return BackendServer.error("No picture received");
        }
        // Only the first entry the files map's iterator gives is used; any other parts are
        // ignored.
        Map.Entry<String, byte[]> part = r.files.entrySet().iterator().next();
        String original = r.fileNames.get(part.getKey());
        // The extension is taken from the last dot of the part's original file name, or ".jpg"
        // when there is none. For example, "Me.PNG" sent by user 3 as the first upload gives
        // "profile_3_1.png".
        String ext = original != null && original.lastIndexOf('.') >= 0 ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = "profile_" + str(user, "id") + "_" + (++uploads) + ext.toLowerCase(Locale.ROOT);
        synchronized (server) {
            server.files.put(name, part.getValue());
        }
        // The user's image now names the stored file, so login replies, avatars and the friend
        // list use it instead of any social photo.
        user.addProperty("image", name);
        JsonObject result = new JsonObject();
        result.addProperty("image_url", imageUrl(name));
        return BackendServer.success("Profile picture updated", result);
    }

    // ---------------------------------------------------------------- social verifications

    private static boolean isSocialType(String type) {
        // Only these three providers are accepted. They are also the keys under a user's social
        // object, and verifications looks them up by verificationName.
        return type.equals("gplus") || type.equals("facebook") || type.equals("linkedin");
    }

    private static JsonObject socialOf(JsonObject user) {
        // Replaces a missing or non-object social field with an empty object, so callers can add
        // links without null checks. This writes to the user even when the caller only reads.
        if (!user.has("social") || !user.get("social").isJsonObject()) {
            user.add("social", new JsonObject());
        }
        return user.getAsJsonObject("social");
    }

    /** The verification kinds, each "active" when the user has linked that account. */
    private JsonArray verifications(JsonObject user) {
        JsonObject social = socialOf(user);
        JsonArray list = new JsonArray();
        for (JsonElement e : server.array("social_verifications")) {
            JsonObject kind = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("verificationID", str(kind, "verificationID"));
            row.addProperty("verificationName", str(kind, "verificationName"));
            // A kind is active when the user's social object has a key equal to its
            // verificationName. For example, "facebook" is active after a facebook link.
            row.addProperty("status", social.has(str(kind, "verificationName")) ? "active" : "inactive");
            row.addProperty("image", imageUrl(str(kind, "image")));
            list.add(row);
        }
        return list;
    }

    /** user_id. */
    private JsonObject getSocialData(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        return BackendServer.success("Verifications", verifications(user));
    }

    /** user_id, social_type, social_id, user_email, social_data (the provider's profile JSON); the list again. */
    private JsonObject saveSocialData(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        String type = r.get("social_type");
        String socialId = r.get("social_id");
        if (!isSocialType(type)) {
            return BackendServer.error("Unknown account type: " + type);
        }
        if (socialId.isEmpty()) {
            return BackendServer.error("The " + type + " sign-in gave no account id");
        }
        // A provider account can be linked to only one user. Linking the same user again with a
        // new id replaces their old link.
        for (JsonElement e : server.array("users")) {
            JsonObject other = e.getAsJsonObject();
            JsonObject social = socialOf(other);
            if (other != user && social.has(type) && str(social.getAsJsonObject(type), "social_id").equals(socialId)) {
                return BackendServer.error("This " + type + " account is linked to another user");
            }
        }
        JsonObject link = new JsonObject();
        link.addProperty("social_id", socialId);
        link.addProperty("email", r.get("user_email"));
        // social_data is stored as the raw string the app sent; it is not parsed.
        link.addProperty("data", r.get("social_data"));
        socialOf(user).add(type, link);
        return BackendServer.success("Account verified", verifications(user));
    }

    // ---------------------------------------------------------------- notifications

    private List<JsonObject> notificationsOf(String userId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "user_id").equals(userId)) {
                found.add(n);
            }
        }
        return found;
    }

    private int unread(String userId) {
        int count = 0;
        for (JsonObject n : notificationsOf(userId)) {
            // Every notification needs a numeric is_read here: 0 means unread, and any other value
            // counts as read.
            if (n.get("is_read").getAsInt() == 0) {
                count++;
            }
        }
        return count;
    }

    /** college_id, user_id: newest first; unread rows on the user's notification colour, read ones on white. */
    private JsonObject notificationList(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        List<JsonObject> mine = notificationsOf(str(user, "id"));
        // A user with no notifications gets an error reply, not an empty success.
        if (mine.isEmpty()) {
            return BackendServer.error("You have no notifications");
        }
        // Sorts newest first by the numeric timestamp that each notification must carry.
        mine.sort((a, b) -> Long.compare(b.get("timestamp").getAsLong(), a.get("timestamp").getAsLong()));
        String color = str(user, "notification_color_code").isEmpty() ? UNREAD_COLOR : str(user, "notification_color_code");
        JsonArray rows = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject from = server.find("users", str(n, "from"));
            JsonElement data = n.get("notification_data");
            JsonObject row = new JsonObject();
            row.addProperty("id", str(n, "id"));
            // The avatar is the sender's picture, or files/user.png when the from user is unknown,
            // turned into a full URL with base + "/".
            row.addProperty("avatar", server.baseUrl() + "/" + (from == null ? "files/user.png" : avatarPath(from)));
            row.addProperty("right_html", str(n, "right_html"));
            int isRead = n.get("is_read").getAsInt();
            row.addProperty("background_color", isRead == 0 ? color : READ_COLOR);
            row.addProperty("is_read", isRead);
            row.addProperty("notification_code", str(n, "notification_code"));
            // notification_data always goes out as a string: a primitive as its text, an object or
            // array as its JSON, and a missing value as "{}".
            row.addProperty("notification_data", data == null ? "{}" : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            row.addProperty("timestamp", n.get("timestamp").getAsLong());
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("notification_count", String.valueOf(unread(str(user, "id"))));
        result.add("notification_data", rows);
        return BackendServer.success("Notifications", result);
    }

    /** user_id: removes every notification of the user. */
    private JsonObject clearAll(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        // Removes through the iterator so the array can be changed while it is being walked.
        Iterator<JsonElement> it = server.array("notifications").iterator();
        while (it.hasNext()) {
            if (str(it.next().getAsJsonObject(), "user_id").equals(str(user, "id"))) {
                it.remove();
            }
        }
        return BackendServer.success("All notifications cleared", null);
    }

    /** user_id: marks every notification of the user read. */
    private JsonObject readAll(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        // Sets is_read to 1 whether or not it was 0. With no notifications at all this still
        // succeeds.
        for (JsonObject n : notificationsOf(str(user, "id"))) {
            n.addProperty("is_read", 1);
        }
        return BackendServer.success("All notifications marked as read", null);
    }

    /** user_id, notification_id: marks that one read. */
    private JsonObject readOne(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        // Only the user's own notifications are searched, so the id of someone else's notification
        // gets "No such notification".
        for (JsonObject n : notificationsOf(str(user, "id"))) {
            if (str(n, "id").equals(r.get("notification_id"))) {
                n.addProperty("is_read", 1);
                return BackendServer.success("Notification read", null);
            }
        }
        return BackendServer.error("No such notification");
    }

    // ---------------------------------------------------------------- friends and rooms

    /** The newest child of the Firebase tree node at path that passes the test, or null. */
    private JsonObject newest(String path, String key, String value) {
        JsonElement node = server.tree.get(path);
        JsonObject best = null;
        // Only object children are candidates, and a node that is not an object gives null. With
        // key null, every child passes the test.
        if (node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : node.getAsJsonObject().entrySet()) {
                if (!child.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject m = child.getValue().getAsJsonObject();
                if (key != null && !str(m, key).equals(value)) {
                    continue;
                }
                // Because of >=, a later child with an equal sent time wins, following the
                // object's entry order.
                if (best == null || sent(m) >= sent(best)) {
                    best = m;
                }
            }
        }
        return best;
    }

    /**
     * The stored sent value is a string of digits. Anything that won't parse, "" included, counts
     * as 0, the oldest.
     */
    private static long sent(JsonObject message) {
        try {
            return Long.parseLong(str(message, "sent"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** user_id: everyone who shares a course with the user, keyed by id, with the last one-to-one message. */
    private JsonObject friendList(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        String me = str(user, "id");
        List<String> myCourses = courseIds(user);
        JsonObject friends = new JsonObject();
        for (JsonElement e : server.array("users")) {
            JsonObject other = e.getAsJsonObject();
            String id = str(other, "id");
            boolean shared = false;
            // Sharing any one course is enough. The user themself is skipped below even though
            // they share all their courses.
            for (String c : courseIds(other)) {
                shared |= myCourses.contains(c);
            }
            if (id.equals(me) || !shared) {
                continue;
            }
            JsonObject friend = new JsonObject();
            try {
                // Users whose id is not a whole number are left out of the list.
                friend.addProperty("id", Integer.parseInt(id));
            } catch (NumberFormatException ex) {
                continue; // the app stores friends under a numeric id
            }
            friend.addProperty("n", str(other, "name"));
            // a is a path relative to the server base, not a full URL.
            friend.addProperty("a", avatarPath(other));
            friend.addProperty("d", "mobile");
            friend.addProperty("s", str(other, "status").isEmpty() ? "available" : str(other, "status"));
            friend.addProperty("m", str(other, "status_message"));
            friend.addProperty("ch", id);
            friend.addProperty("flag", str(other, "user_roll"));
            // The last message either way, from the stored one-to-one messages (their types are the
            // app's 10-17; the live tree carries media as 31-34).
            JsonObject last = null;
            // Every stored message is scanned once per friend. The newest by sent between the two,
            // in either direction, wins; with none, is_chat is "0" and chat_data holds empty
            // strings.
            for (JsonElement m : server.array("im_messages")) {
                JsonObject message = m.getAsJsonObject();
                boolean between = (str(message, "from").equals(me) && str(message, "to").equals(id))
                        || (str(message, "from").equals(id) && str(message, "to").equals(me));
                if (between && (last == null || sent(message) >= sent(last))) {
                    last = message;
                }
            }
            JsonObject chatData = new JsonObject();
            chatData.addProperty("message_type", last == null ? "" : str(last, "message_type"));
            chatData.addProperty("message", last == null ? "" : str(last, "message"));
            friend.addProperty("is_chat", last == null ? "0" : "1");
            friend.add("chat_data", chatData);
            // Friends are keyed by their id string, so the result is a JSON object, not an array.
            friends.add(id, friend);
        }
        return BackendServer.success("Friends", friends);
    }

    /** user_id (and course_id to keep to one course): each course's room with its posts (sub rooms). */
    private JsonObject rooms(BackendServer.Request r) {
        JsonObject user = user(r);
        if (user == null) {
            return loginFirst();
        }
        Set<String> courses = new LinkedHashSet<>(courseIds(user));
        if (!r.get("course_id").isEmpty()) {
            // Keeps the requested course only if the user takes it. An unknown course_id therefore
            // leaves no rooms and gets the error reply below.
            courses.retainAll(Collections.singleton(r.get("course_id")));
        }
        JsonArray rooms = new JsonArray();
        for (String courseId : courses) {
            JsonObject c = server.find("courses", courseId);
            if (c == null) {
                continue;
            }
            JsonObject room = new JsonObject();
            room.addProperty("chatroom_id", str(c, "chatroom_id"));
            room.addProperty("chatroom_name", str(c, "chatroom_name"));
            // Rooms are sent with no password.
            room.addProperty("parent_password", "");
            room.addProperty("parent_detail", str(c, "description"));
            room.addProperty("parent_course_id", courseId);
            room.addProperty("course_name", str(c, "name"));
            room.addProperty("parent_pic", server.baseUrl() + "/files/course.png");
            List<String> one = new ArrayList<>();
            one.add(courseId);
            // faculty_id here lists only this course's teachers, not those of all the user's
            // courses.
            room.add("faculty_id", faculty(one));
            JsonArray posts = new JsonArray();
            for (JsonObject p : posts(str(c, "chatroom_id"))) {
                JsonObject post = new JsonObject();
                for (String key : new String[]{"sub_id", "subject", "sub_chatroom_name", "password", "detail", "color_code", "chatroom_type"}) {
                    post.addProperty(key, str(p, key));
                }
                post.addProperty("child_pic", server.baseUrl() + "/files/course.png");
                // The last message: the newest in the live chat tree (Jams/<room>/<key>), else the stored one.
                JsonObject last = newest("Jams/" + str(p, "sub_id"), null, null);
                // When the live tree has a message, the sender is found by its fromid and the name
                // is taken from its from field. Otherwise the post's stored last_user_id and
                // last_user_message are used. An unknown sender gets files/user.png.
                JsonObject sender = server.find("users", last == null ? str(p, "last_user_id") : str(last, "fromid"));
                post.addProperty("last_user_name", last != null ? str(last, "from") : sender == null ? "" : str(sender, "name"));
                post.addProperty("last_user_message", last != null ? str(last, "message") : str(p, "last_user_message"));
                post.addProperty("last_user_avatar", server.baseUrl() + "/" + (sender == null ? "files/user.png" : avatarPath(sender)));
                // The time is the live message's sent as a number, else the stored last_user_time,
                // else 0.
                post.addProperty("last_user_time", last != null ? sent(last) : p.has("last_user_time") ? p.get("last_user_time").getAsLong() : 0);
                posts.add(post);
            }
            room.add("posts", posts);
            rooms.add(room);
        }
        // A user with no known courses, or one filtered out by course_id, gets an error reply
        // rather than an empty list.
        if (rooms.size() == 0) {
            return BackendServer.error("You have no chat rooms yet");
        }
        return BackendServer.success("Rooms", rooms);
    }
}
