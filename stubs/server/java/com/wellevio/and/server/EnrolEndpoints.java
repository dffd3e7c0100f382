// Part of the backend replacement (see BackendServer): a course's details and structure, a sponsored room's
// details, and enrolment: the form of steps 1-3 (formJsonData), the pin code lookup, the form's image upload,
// social and one-time-code verification, promo and voucher codes, the stepped host's submit, the terms page
// and the payment pages. Data: "course_details", "enrol_forms", "enrol_verifications", "pincodes",
// "promo_codes", "voucher_codes", "enrolment_policies" and "sponsored"; what requests store goes to "enrolments" (a user's filled form per course),
// "transactions" and "outbox" (the one-time codes sent by SMS or mail), and shows in later replies: the form
// comes back filled, verified kinds are "active", codes change the amount. The payment pages always end on
// the failure URL: nothing reached over HTTP marks a transaction paid; only markPaid, a test's own call, does
// (and enrols the user, so the course shows under "my courses").
package com.wellevio.and.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class EnrolEndpoints {

    /** The app's pay codes: a course's fee, a shot's price. */
    private static final String PAY_COURSE = "1401", PAY_SHOT = "1402";
    /** The step-3 code for "nothing left to pay". */
    private static final String CODE_DONE = "104";
    private static final String MERCHANT_ID = "BYDEGREE-TEST", MERCHANT_KEY = "bydegree-test-key";

    private final BackendServer server;
    private final Random random = new Random();
    private int uploads;

    EnrolEndpoints(BackendServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        server.register("CoursesDetails", this::details);
        server.register("Sponsor_detail", this::sponsor);
        server.register("formJsonData", this::form);
        server.register("GET_PINCODE", this::pincode);
        server.register("FormImageUpload", this::imageUpload);
        server.register("Step2verify", this::step2verify);
        server.register("OTP", this::otp);
        server.register("PromoCode", r -> coupon(r, "promo_codes"));
        server.register("VoucherCode", r -> coupon(r, "voucher_codes"));
        server.register("Enrol_Fields_Data_Submit", this::submit);
        http.createContext("/Payment/", this::payuPage);
        http.createContext("/payment/", this::paypalPage);
        http.createContext("/enrolment-policies", this::policies);
    }

    /**
     * Test-only (not reachable over HTTP): the billing service confirms that transaction txnId was paid. The
     * user is enrolled in its course (or may take its shot) from then on.
     */
    public static void markPaid(BackendServer server, String txnId) {
        synchronized (server) {
            JsonObject txn = server.find("transactions", txnId);
            if (txn == null) {
                throw new IllegalArgumentException("No such transaction: " + txnId);
            }
            settle(server, txn, "paid");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull()
                ? (o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString()) : "";
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject by(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String file(String name) {
        return name.isEmpty() ? "" : server.baseUrl() + "/files/" + name;
    }

    private JsonObject user(String id) {
        return id.isEmpty() ? null : server.find("users", id);
    }

    private JsonObject courseDetails(String courseId) {
        return by(server.array("course_details"), "course_id", courseId);
    }

    private JsonObject formOf(String courseId) {
        JsonObject details = courseDetails(courseId);
        return details == null ? null : by(server.array("enrol_forms"), "id", str(details, "form"));
    }

    private static JsonArray shots(BackendServer server) {
        JsonObject section = server.data.has("shots") ? server.data.getAsJsonObject("shots") : new JsonObject();
        return arr(section, "list");
    }

    // ---------------------------------------------------------------- course and sponsored details

    private JsonArray teachers(JsonObject details) {
        JsonArray teachers = new JsonArray();
        for (JsonElement e : arr(details, "teachers")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject u = user(str(t, "user_id"));
            JsonObject row = new JsonObject();
            row.addProperty("name", u == null ? "" : str(u, "name"));
            row.addProperty("qualification", str(t, "qualification"));
            row.addProperty("about", str(t, "about"));
            String image = u == null ? "" : str(u, "image");
            row.addProperty("image", image.startsWith("http") ? image : file(image));
            teachers.add(row);
        }
        return teachers;
    }

    private JsonArray content(JsonObject details) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : arr(details, "content")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("type", str(c, "type"));
            row.addProperty("data_name", str(c, "data_name"));
            row.addProperty("link", file(str(c, "file")));
            if (c.has("preview")) {
                row.addProperty("priviewimage", file(str(c, "preview")));
            }
            rows.add(row);
        }
        return rows;
    }

    /** type "detail" (about, teachers, content rows) or "structure" (syllabus, the course's bursts); course_id. */
    private JsonObject details(BackendServer.Request r) {
        JsonObject course = server.find("courses", r.get("course_id"));
        if (course == null) {
            return BackendServer.error("No such course");
        }
        JsonObject details = courseDetails(r.get("course_id"));
        if (details == null) {
            return BackendServer.error("No details for this course yet");
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", str(course, "name"));
        result.addProperty("image", file("course.png"));
        result.add("steps", details.get("steps").deepCopy());
        if (r.get("type").equals("structure")) {
            result.addProperty("syllabus", str(details, "syllabus"));
            JsonArray bursts = new JsonArray();
            for (JsonElement e : server.array("bursts")) {
                JsonObject b = e.getAsJsonObject();
                if (!str(b, "course_id").equals(r.get("course_id"))) {
                    continue;
                }
                StringBuilder items = new StringBuilder();
                for (JsonElement i : arr(b, "items")) {
                    items.append(items.length() == 0 ? "" : ", ").append(str(i.getAsJsonObject(), "name"));
                }
                JsonObject row = new JsonObject();
                row.addProperty("burstname", str(b, "name"));
                row.addProperty("detail", items.toString());
                bursts.add(row);
            }
            JsonObject tree = new JsonObject();
            tree.addProperty("course_name", str(course, "name"));
            tree.add("burst", bursts);
            JsonArray courses = new JsonArray();
            courses.add(tree);
            result.add("course", courses);
            return BackendServer.success("Structure", result);
        }
        result.addProperty("about", str(details, "about"));
        result.add("teacher", teachers(details));
        result.add("data", content(details));
        return BackendServer.success("Details", result);
    }

    /** sub_id: a sponsored room's about (HTML), teachers and content rows. */
    private JsonObject sponsor(BackendServer.Request r) {
        JsonObject room = by(server.array("sponsored"), "sub_id", r.get("sub_id"));
        if (room == null) {
            return BackendServer.error("No such sponsored room");
        }
        JsonObject result = new JsonObject();
        result.addProperty("name", str(room, "name"));
        result.addProperty("image", file("course.png"));
        result.addProperty("about", str(room, "about"));
        result.add("teacher", teachers(room));
        result.add("data", content(room));
        return BackendServer.success("Sponsored", result);
    }

    // ---------------------------------------------------------------- the form and the user's filled form

    private JsonObject enrolment(String userId, String courseId) {
        for (JsonElement e : server.array("enrolments")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "user_id").equals(userId) && str(o, "course_id").equals(courseId)) {
                return o;
            }
        }
        return null;
    }

    /** The filled form's values by field id, from the app's data: [{id, heading, value: "<JSON array>"}]. */
    private static JsonObject parseData(String data) {
        JsonObject values = new JsonObject();
        for (JsonElement e : new JsonParser().parse(data).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            JsonElement value = row.get("value");
            if (value != null && value.isJsonPrimitive()) {
                value = new JsonParser().parse(value.getAsString());
            }
            values.add(str(row, "id"), value != null && value.isJsonArray() ? value : new JsonArray());
        }
        return values;
    }

    /**
     * Checks data (the app's FormData) against the course's form and keeps it as the user's filled form.
     * Returns the stored enrolment, or an error reply's message.
     */
    private Object store(String userId, String courseId, String data) {
        JsonObject form = formOf(courseId);
        if (form == null) {
            return "This course takes no enrolment form";
        }
        JsonObject values;
        try {
            values = parseData(data);
        } catch (RuntimeException e) {
            return "Fill in the enrolment form first";
        }
        for (JsonElement e : arr(form, "fields")) {
            JsonObject field = e.getAsJsonObject();
            JsonArray value = values.has(str(field, "id")) ? values.getAsJsonArray(str(field, "id")) : new JsonArray();
            String first = value.size() == 0 || value.get(0).isJsonNull() ? "" : value.get(0).getAsString().trim();
            if (contains(arr(field, "validation"), "required") && first.isEmpty()) {
                return str(field, "heading") + " is required";
            }
        }
        JsonObject enrolment = enrolment(userId, courseId);
        if (enrolment == null) {
            enrolment = new JsonObject();
            enrolment.addProperty("user_id", userId);
            enrolment.addProperty("course_id", courseId);
            enrolment.add("verified", new JsonArray());
            server.array("enrolments").add(enrolment);
        }
        enrolment.add("values", values);
        enrolment.addProperty("data", data);
        return enrolment;
    }

    /** The value a field shows: the user's stored one, else the account's (source), else the form's. */
    private JsonArray valueOf(JsonObject field, JsonObject enrolment, JsonObject user) {
        String id = str(field, "id");
        if (enrolment != null && enrolment.getAsJsonObject("values").has(id)) {
            return enrolment.getAsJsonObject("values").getAsJsonArray(id).deepCopy();
        }
        if (user != null && !str(field, "source").isEmpty() && !str(user, str(field, "source")).isEmpty()) {
            JsonArray value = new JsonArray();
            value.add(str(user, str(field, "source")));
            return value;
        }
        return arr(field, "value").deepCopy();
    }

    private JsonArray step1(JsonObject form, JsonObject enrolment, JsonObject user) {
        JsonArray fields = new JsonArray();
        for (JsonElement e : arr(form, "fields")) {
            JsonObject field = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "heading", "type", "dataType", "Editable", "minRange", "maxRange",
                    "DateTimeFormate"}) {
                row.addProperty(key, str(field, key));
            }
            row.addProperty("validation", arr(field, "validation").toString());
            JsonArray value = valueOf(field, enrolment, user);
            if (field.has("optionValue")) {
                JsonObject options = field.getAsJsonObject("optionValue");
                row.add("optionValue", options.deepCopy());
                if (str(field, "type").equals("optionValue")) {
                    // The drop-down finds its selection by the label it shows (the others by key).
                    JsonArray labels = new JsonArray();
                    for (JsonElement v : value) {
                        labels.add(options.has(v.getAsString()) ? str(options, v.getAsString()) : v.getAsString());
                    }
                    value = labels;
                }
            }
            row.add("value", value);
            fields.add(row);
        }
        return fields;
    }

    /** The verification kinds the course's form asks for, "active" once verified. */
    private JsonArray verifications(JsonObject enrolment) {
        JsonObject form = formOf(str(enrolment, "course_id"));
        JsonObject user = user(str(enrolment, "user_id"));
        JsonObject social = user != null && user.has("social") ? user.getAsJsonObject("social") : new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(form, "verifications")) {
            String name = e.getAsString();
            JsonObject kind = by(server.array("social_verifications"), "verificationName", name);
            if (kind == null) {
                kind = by(server.array("enrol_verifications"), "verificationName", name);
            }
            if (kind == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("verificationID", str(kind, "verificationID"));
            row.addProperty("verificationName", name);
            boolean done = contains(arr(enrolment, "verified"), name) || social.has(name);
            row.addProperty("status", done ? "active" : "inactive");
            row.addProperty("image", file(str(kind, "image")));
            list.add(row);
        }
        return list;
    }

    /** type step1 (the form, filled with what is known), step2 (verifications), step3 (the payment summary). */
    private JsonObject form(BackendServer.Request r) {
        String type = r.get("type");
        String userId = r.get("user_id");
        if (type.equals("step3")) {
            return step3(r, userId);
        }
        String courseId = r.get("course_id");
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        JsonObject form = formOf(courseId);
        if (form == null) {
            return BackendServer.error("This course takes no enrolment form");
        }
        if (type.equals("step1")) {
            return BackendServer.success("Form", step1(form, enrolment(userId, courseId), user(userId)));
        }
        if (type.equals("step2")) {
            Object stored = store(userId, courseId, r.get("data"));
            if (stored instanceof String) {
                return BackendServer.error((String) stored);
            }
            return BackendServer.success("Verifications", verifications((JsonObject) stored));
        }
        return BackendServer.error("Unknown step: " + type);
    }

    /** pin_code, course_id: the address fields of the course's form that the pin code fills. */
    private JsonObject pincode(BackendServer.Request r) {
        JsonObject pin = by(server.array("pincodes"), "pin_code", r.get("pin_code").trim());
        if (pin == null) {
            return BackendServer.error("No address for pin code " + r.get("pin_code"));
        }
        JsonObject form = formOf(r.get("course_id"));
        JsonObject address = pin.getAsJsonObject("address");
        JsonArray found = new JsonArray();
        for (JsonElement e : arr(form, "fields")) {
            JsonObject field = e.getAsJsonObject();
            if (address.has(str(field, "heading"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(field, "id"));
                row.addProperty("heading", str(field, "heading"));
                JsonArray value = new JsonArray();
                value.add(str(address, str(field, "heading")));
                row.add("value", value);
                found.add(row);
            }
        }
        return BackendServer.success("Address", found);
    }

    /** Multipart "file": kept under /files/, its path returned as image_url. */
    private JsonObject imageUpload(BackendServer.Request r) {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) {
            return BackendServer.error("No file was sent");
        }
        String name = "enrol-" + (++uploads) + "-" + r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        server.files.put(name, bytes);
        JsonObject result = new JsonObject();
        result.addProperty("image_url", "/files/" + name);
        return BackendServer.success("Image uploaded", result);
    }

    // ---------------------------------------------------------------- verification

    /** The enrolment whose filled form is data (the social verification names no user). */
    private JsonObject enrolmentByData(String courseId, String data) {
        JsonObject values;
        try {
            values = parseData(data);
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject found = null;
        for (JsonElement e : server.array("enrolments")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "course_id").equals(courseId) && o.getAsJsonObject("values").equals(values)) {
                found = o;
            }
        }
        return found;
    }

    /** course_id, data, social_type (gplus, facebook, linkedin), social_id, user_email: the list again. */
    private JsonObject step2verify(BackendServer.Request r) {
        String type = r.get("social_type");
        if (by(server.array("social_verifications"), "verificationName", type) == null) {
            return BackendServer.error("Unknown account type: " + type);
        }
        if (r.get("social_id").isEmpty()) {
            return BackendServer.error("The " + type + " sign-in gave no account id");
        }
        JsonObject enrolment = enrolmentByData(r.get("course_id"), r.get("data"));
        if (enrolment == null) {
            return BackendServer.error("Fill in the enrolment form first");
        }
        if (!contains(arr(enrolment, "verified"), type)) {
            enrolment.getAsJsonArray("verified").add(type);
        }
        JsonObject user = user(str(enrolment, "user_id"));
        if (user != null) {
            if (!user.has("social")) {
                user.add("social", new JsonObject());
            }
            JsonObject link = new JsonObject();
            link.addProperty("social_id", r.get("social_id"));
            link.addProperty("email", r.get("user_email"));
            link.addProperty("data", "");
            user.getAsJsonObject("social").add(type, link);
        }
        return BackendServer.success("Account verified", verifications(enrolment));
    }

    /** The form's value for the account attribute source (name, email, mobile_no). */
    private String formValue(JsonObject enrolment, String source) {
        JsonObject form = formOf(str(enrolment, "course_id"));
        for (JsonElement e : arr(form, "fields")) {
            JsonObject field = e.getAsJsonObject();
            JsonArray value = enrolment.getAsJsonObject("values").has(str(field, "id"))
                    ? enrolment.getAsJsonObject("values").getAsJsonArray(str(field, "id")) : new JsonArray();
            if (str(field, "source").equals(source) && value.size() > 0) {
                return value.get(0).getAsString();
            }
        }
        return "";
    }

    /**
     * txn_id, verificationID (mobile or email), send_otp "1": a new code goes to the form's number or address
     * (kept in "outbox"); send_otp "0" with otp: checks it and marks the kind verified.
     */
    private JsonObject otp(BackendServer.Request r) {
        JsonObject txn = server.find("transactions", r.get("txn_id"));
        JsonObject enrolment = txn == null ? null : enrolment(str(txn, "user_id"), str(txn, "course_id"));
        if (enrolment == null) {
            return BackendServer.error("No such enrolment");
        }
        JsonObject kind = by(server.array("enrol_verifications"), "verificationID", r.get("verificationID"));
        if (kind == null) {
            return BackendServer.error("This verification takes no code");
        }
        String name = str(kind, "verificationName");
        String to = formValue(enrolment, name.equals("mobile") ? "mobile_no" : "email");
        if (to.isEmpty()) {
            return BackendServer.error("No " + name + " in your form");
        }
        if (!txn.has("otp")) {
            txn.add("otp", new JsonObject());
        }
        JsonObject pending = txn.getAsJsonObject("otp");
        if (r.get("send_otp").equals("1")) {
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            pending.addProperty(name, code);
            JsonObject message = new JsonObject();
            message.addProperty("to", to);
            message.addProperty("channel", name);
            message.addProperty("text", "Your ByDegree code is " + code);
            server.array("outbox").add(message);
            return BackendServer.success("A code was sent to " + to, null);
        }
        if (!pending.has(name)) {
            return BackendServer.error("Ask for a code first");
        }
        if (!str(pending, name).equals(r.get("otp").trim())) {
            return BackendServer.error("The code is not correct");
        }
        pending.remove(name);
        if (!contains(arr(enrolment, "verified"), name)) {
            enrolment.getAsJsonArray("verified").add(name);
        }
        return BackendServer.success((name.equals("mobile") ? "Mobile number" : "Email") + " verified", null);
    }

    // ---------------------------------------------------------------- payment

    private static BigDecimal money(String value) {
        return new BigDecimal(value.isEmpty() ? "0" : value).setScale(2, RoundingMode.HALF_UP);
    }

    private static String amountText(BigDecimal value) {
        return String.valueOf(value.doubleValue());
    }

    private static boolean settled(JsonObject txn) {
        return !str(txn, "status").equals("unpaid");
    }

    /** Marks txn settled (paid, or covered by codes) and gives the user what it paid for. */
    private static void settle(BackendServer server, JsonObject txn, String status) {
        txn.addProperty("status", status);
        String userId = str(txn, "user_id");
        if (str(txn, "pay_code").equals(PAY_SHOT)) {
            JsonObject shot = by(shots(server), "id", str(txn, "shot_id"));
            if (shot != null && !contains(arr(shot, "paid_users"), userId)) {
                if (!shot.has("paid_users")) {
                    shot.add("paid_users", new JsonArray());
                }
                shot.getAsJsonArray("paid_users").add(userId);
            }
            return;
        }
        JsonObject user = userId.isEmpty() ? null : server.find("users", userId);
        if (user != null && !contains(arr(user, "courses"), str(txn, "course_id"))) {
            if (!user.has("courses")) {
                user.add("courses", new JsonArray());
            }
            user.getAsJsonArray("courses").add(str(txn, "course_id"));
        }
    }

    /** What txn still costs: the price less its codes, never below zero. */
    private BigDecimal due(JsonObject txn) {
        BigDecimal price = money(str(txn, "price"));
        BigDecimal left = price;
        for (JsonElement e : arr(txn, "codes")) {
            left = left.subtract(money(str(e.getAsJsonObject(), "off")));
        }
        return left.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject row(String left, String right) {
        JsonObject row = new JsonObject();
        row.addProperty("left", left);
        row.addProperty("right", right);
        return row;
    }

    /** The step-3 reply's result: the payer, the amount due, the summary rows and the gateways. */
    private JsonObject summary(JsonObject txn) {
        JsonObject user = user(str(txn, "user_id"));
        JsonObject enrolment = enrolment(str(txn, "user_id"), str(txn, "course_id"));
        String name = enrolment != null ? formValue(enrolment, "name") : user != null ? str(user, "name") : "";
        String email = enrolment != null ? formValue(enrolment, "email") : user != null ? str(user, "email") : "";
        String phone = enrolment != null ? formValue(enrolment, "mobile_no") : user != null ? str(user, "mobile_no") : "";
        String amount = amountText(due(txn));
        JsonObject result = new JsonObject();
        result.addProperty("txnId", str(txn, "id"));
        result.addProperty("productName", str(txn, "product"));
        result.addProperty("amount", amount);
        result.addProperty("firstName", name.trim().isEmpty() ? "" : name.trim().split("\\s+")[0]);
        result.addProperty("email", email);
        result.addProperty("phone", phone);
        result.addProperty("MerchantId", MERCHANT_ID);
        result.addProperty("key", MERCHANT_KEY);
        result.addProperty("hash_key", sha256(MERCHANT_KEY + "|" + str(txn, "id") + "|" + amount + "|"
                + str(txn, "product") + "|" + name + "|" + email));
        result.addProperty("s_url", server.baseUrl() + "/Payment/success");
        result.addProperty("f_url", server.baseUrl() + "/Payment/failure");
        result.addProperty("payu", "1");
        result.addProperty("paypal", "1");
        result.addProperty("payment_success_msg", "You are enrolled in " + str(txn, "product") + ".");
        result.addProperty("payment_fail_msg", "The payment for " + str(txn, "product")
                + " did not go through. You have not been charged.");
        JsonArray rows = new JsonArray();
        rows.add(row(str(txn, "pay_code").equals(PAY_SHOT) ? "Shot" : "Course", str(txn, "product")));
        rows.add(row("Fee", "INR " + amountText(money(str(txn, "price")))));
        for (JsonElement e : arr(txn, "codes")) {
            JsonObject c = e.getAsJsonObject();
            rows.add(row("Code " + str(c, "code"), "- INR " + amountText(money(str(c, "off")))));
        }
        rows.add(row("Amount to pay", "INR " + amount));
        result.add("data", rows);
        return result;
    }

    private static JsonObject done(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", CODE_DONE);
        reply.addProperty("message", message);
        reply.add("result", new JsonObject());
        return reply;
    }

    /**
     * The unsettled transaction for userId's payment (a course's fee or a shot's price), made when there is
     * none; a reply (with a "code") instead when nothing is left to pay or the request is wrong.
     */
    private JsonObject transaction(String userId, String payCode, String courseId, String shotId) {
        String product;
        String price;
        if (payCode.equals(PAY_SHOT)) {
            JsonObject shot = by(shots(server), "id", shotId);
            if (shot == null) {
                return BackendServer.error("No such shot");
            }
            if (str(shot, "price").isEmpty() || str(shot, "price").equals("0")
                    || contains(arr(shot, "paid_users"), userId)) {
                return done("This shot is already paid for");
            }
            product = str(shot, "name");
            price = str(shot, "price");
        } else {
            JsonObject course = server.find("courses", courseId);
            JsonObject details = courseDetails(courseId);
            if (course == null || details == null) {
                return BackendServer.error("No such course");
            }
            JsonObject user = user(userId);
            if (user != null && contains(arr(user, "courses"), courseId)) {
                return done("You are already enrolled in " + str(course, "name"));
            }
            product = str(course, "name");
            price = str(details, "price");
        }
        for (JsonElement e : server.array("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "user_id").equals(userId) && str(t, "pay_code").equals(payCode)
                    && str(t, payCode.equals(PAY_SHOT) ? "shot_id" : "course_id").equals(payCode.equals(PAY_SHOT) ? shotId : courseId)) {
                if (settled(t)) {
                    return done("Nothing left to pay for " + product);
                }
                return t;
            }
        }
        JsonObject txn = new JsonObject();
        txn.addProperty("id", "TXN" + (1001 + server.array("transactions").size()));
        txn.addProperty("user_id", userId);
        txn.addProperty("pay_code", payCode);
        txn.addProperty("course_id", courseId);
        txn.addProperty("shot_id", payCode.equals(PAY_SHOT) ? shotId : "");
        txn.addProperty("product", product);
        txn.addProperty("price", price);
        txn.addProperty("status", "unpaid");
        txn.add("codes", new JsonArray());
        txn.add("attempts", new JsonArray());
        server.array("transactions").add(txn);
        return txn;
    }

    /** pay_code 1401 (course_id, data: the filled form) or 1402 (pay_id: the shot), user_id. */
    private JsonObject step3(BackendServer.Request r, String userId) {
        String payCode = r.get("pay_code").isEmpty() ? PAY_COURSE : r.get("pay_code");
        if (payCode.equals(PAY_COURSE)) {
            JsonObject user = user(userId);
            if (user == null || !contains(arr(user, "courses"), r.get("course_id"))) {
                Object stored = store(userId, r.get("course_id"), r.get("data"));
                if (stored instanceof String) {
                    return BackendServer.error((String) stored);
                }
            }
        }
        JsonObject txn = transaction(userId, payCode, r.get("course_id"), r.get("pay_id"));
        return txn.has("code") ? txn : BackendServer.success("Payment summary", summary(txn));
    }

    /** The unsettled transaction a code request (which names no user) is for. */
    private JsonObject transactionFor(BackendServer.Request r) {
        String payCode = r.get("pay_code").isEmpty() ? PAY_COURSE : r.get("pay_code");
        JsonObject enrolment = payCode.equals(PAY_COURSE) ? enrolmentByData(r.get("course_id"), r.get("data")) : null;
        JsonObject found = null;
        for (JsonElement e : server.array("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (settled(t) || !str(t, "pay_code").equals(payCode)) {
                continue;
            }
            boolean mine = payCode.equals(PAY_SHOT) ? str(t, "shot_id").equals(r.get("pay_id"))
                    : enrolment != null && str(t, "course_id").equals(str(enrolment, "course_id"))
                    && str(t, "user_id").equals(str(enrolment, "user_id"));
            if (mine) {
                found = t;
            }
        }
        return found;
    }

    /** coupon_code against the promo or voucher codes; the summary with the new amount. */
    private JsonObject coupon(BackendServer.Request r, String table) {
        String kind = table.equals("promo_codes") ? "promo" : "voucher";
        JsonObject txn = transactionFor(r);
        if (txn == null) {
            return BackendServer.error("Open the payment summary first");
        }
        String code = r.get("coupon_code").trim();
        JsonObject entry = null;
        for (JsonElement e : server.array(table)) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null || (entry.has("courses") && !contains(arr(entry, "courses"), str(txn, "course_id")))) {
            return BackendServer.error("This " + kind + " code is not valid");
        }
        for (JsonElement e : arr(txn, "codes")) {
            if (str(e.getAsJsonObject(), "code").equals(str(entry, "code"))) {
                return BackendServer.error("This code is already applied");
            }
        }
        if (entry.has("uses_left") && entry.get("uses_left").getAsInt() <= 0) {
            return BackendServer.error("This voucher has been used up");
        }
        BigDecimal due = due(txn);
        BigDecimal off = entry.has("percent")
                ? money(str(txn, "price")).multiply(new BigDecimal(str(entry, "percent"))).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                : money(str(entry, "amount"));
        off = off.min(due);
        if (entry.has("uses_left")) {
            entry.addProperty("uses_left", entry.get("uses_left").getAsInt() - 1);
        }
        JsonObject applied = new JsonObject();
        applied.addProperty("code", str(entry, "code"));
        applied.addProperty("kind", kind);
        applied.addProperty("off", off.toPlainString());
        txn.getAsJsonArray("codes").add(applied);
        JsonObject summary = summary(txn);
        if (due(txn).signum() == 0) {
            // Nothing left to pay: the codes cover the fee, no billing involved.
            settle(server, txn, "covered");
        }
        return BackendServer.success("Code " + str(entry, "code") + " applied", summary);
    }

    /** The stepped host: course_id, data, user_id; the verification list and the step-3 reply as text. */
    private JsonObject submit(BackendServer.Request r) {
        String userId = r.get("user_id");
        String courseId = r.get("course_id");
        if (server.find("courses", courseId) == null) {
            return BackendServer.error("No such course");
        }
        Object stored = store(userId, courseId, r.get("data"));
        if (stored instanceof String) {
            return BackendServer.error((String) stored);
        }
        JsonObject verify = new JsonObject();
        verify.add("result", verifications((JsonObject) stored));
        JsonObject txn = transaction(userId, PAY_COURSE, courseId, "");
        JsonObject step3 = txn.has("code") ? txn : BackendServer.success("Payment summary", summary(txn));
        JsonObject result = new JsonObject();
        result.addProperty("step2", verify.toString());
        result.addProperty("step3", step3.toString());
        result.addProperty("txnId", str(txn, "id"));
        return BackendServer.success("Form saved", result);
    }

    // ---------------------------------------------------------------- pages

    /** The terms the form's link opens: the data file's "enrolment_policies" paragraphs. */
    private void policies(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h3>Enrolment policies</h3>");
        synchronized (server) {
            for (JsonElement e : server.array("enrolment_policies")) {
                html.append("<p>").append(e.getAsString()).append("</p>");
            }
        }
        html(exchange, html.append("</body></html>").toString());
    }

    private static void html(HttpExchange exchange, String page) throws IOException {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** /Payment/paymentAction/?txn_id= (PayU) ends on /Payment/failure: unpaid. */
    private void payuPage(HttpExchange exchange) throws IOException {
        page(exchange, "/Payment/paymentAction", "/Payment/failure", "payu");
    }

    /** /payment/payment_paypal?txn_id= ends on /payment/payment_paypal_failure: unpaid. */
    private void paypalPage(HttpExchange exchange) throws IOException {
        page(exchange, "/payment/payment_paypal", "/payment/payment_paypal_failure", "paypal");
    }

    private void page(HttpExchange exchange, String start, String failure, String gateway) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals(start)) {
            Map<String, String> query = new java.util.LinkedHashMap<>();
            if (exchange.getRequestURI().getRawQuery() != null) {
                BackendServer.parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
            }
            synchronized (server) {
                JsonObject txn = server.find("transactions", query.getOrDefault("txn_id", ""));
                if (txn != null) {
                    JsonObject attempt = new JsonObject();
                    attempt.addProperty("gateway", gateway);
                    attempt.addProperty("result", "failure");
                    txn.getAsJsonArray("attempts").add(attempt);
                }
            }
            exchange.getResponseHeaders().set("Location", server.baseUrl() + failure);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        if (!path.equals(failure)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        html(exchange, "<html><body><h3>Payment not completed</h3><p>The payment service is not reachable, so"
                + " nothing was charged.</p></body></html>");
    }
}
