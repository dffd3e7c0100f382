/*
 * Holds the wire names and fixed token values shared by request building and reply parsing, as
 * public static strings. JsonParser reads a course's name, image, chatroom_id, chatroom_name and
 * id through these keys. Upload sends login_type_server and user_id with them. Changing a value
 * here therefore changes what every such caller sends or looks up.
 */
package com.wellevio.and.Webservices;

/**
 * Names of the request parameters and reply JSON fields, and the few token values the server
 * and the app share (course list types, login types, form field data types, validation tokens
 * and callback tags).
 */
public class WebKeys {

    // Request parameter and reply JSON keys; each value is the key name itself.
    public static String Course = "Course";
    /**
     * Each string equals its field name character for character, and that spelling is what goes on
     * the wire. Renaming a field is harmless, but editing a string changes the key. The fields are
     * not final, so a value assigned at run time is seen by every later reader.
     */
    public static String DateTimeFormate = "DateTimeFormate";
    public static String Editable = "Editable";
    public static String about = "about";
    public static String all_courses = "all_courses";
    public static String answer_code = "answer_code";
    public static String answer_data = "answer_data";
    public static String answer_method = "answer_method";
    public static String answer_method_code = "answer_method_code";
    public static String answer_text = "answer_text";
    public static String answer_type = "answer_type";
    public static String answer_visible_time = "answer_visible_time";
    public static String burst = "burst";
    public static String burstname = "burstname";
    public static String chatroom_id = "chatroom_id";
    public static String chatroom_name = "chatroom_name";
    /**
     * The reply carries the WebUrls.Code_Success or WebUrls.Code_Error string under this key.
     */
    public static String code = "code";
    public static String college_id = "college_id";
    public static String country = "country";
    /**
     * JSON keys are case-sensitive, so course and Course are different keys. In the same way,
     * email, password and range differ from the capitalised tokens Email, Password and Range
     * further down.
     */
    public static String course = "course";
    public static String course_id = "course_id";
    public static String course_name = "course_name";
    public static String data = "data";
    /**
     * Under this key a form field's type is one of the data type tokens below: Email, SimpleText,
     * Password, TextArea or Number.
     */
    public static String dataType = "dataType";
    public static String data_name = "data_name";
    public static String date_time = "date_time";
    public static String description = "description";
    public static String detail = "detail";
    public static String dev_type = "dev_type";
    public static String direction = "direction";
    public static String email = "email";
    public static String end_time = "end_time";
    public static String expire_on = "expire_on";
    public static String feature = "feature";
    public static String folder_id = "folder_id";
    public static String friend_id = "friend_id";
    public static String heading = "heading";
    public static String height = "height";
    public static String id = "id";
    public static String image = "image";
    public static String image_url = "image_url";
    public static String instruction_text = "instruction_text";
    public static String instruction_visible_time = "instruction_visible_time";
    public static String key = "key";
    public static String left = "left";
    public static String like_type = "like_type";
    public static String limit = "limit";
    public static String link = "link";
    /**
     * This key carries normal, gplus, facebook or linkedin, which are defined below.
     */
    public static String login_type = "login_type";
    /**
     * Upload sends this key with the value "1" for both form images and shot answers.
     */
    public static String login_type_server = "login_type_server";
    public static String maxRange = "maxRange";
    public static String message = "message";
    public static String message_id = "message_id";
    public static String message_text = "message_text";
    public static String message_type = "message_type";
    public static String milisec_burst = "milisec_burst";
    public static String minRange = "minRange";
    public static String mobile = "mobile";
    public static String mock_id = "mock_id";
    public static String my_courses = "my_courses";
    public static String name = "name";
    public static String notification_cat_code = "notification_cat_code";
    public static String notification_code = "notification_code";
    public static String notification_id = "notification_id";
    public static String optionValue = "optionValue";
    public static String otp = "otp";
    public static String overalltime = "overalltime";
    public static String password = "password";
    public static String pin_code = "pin_code";
    public static String priviewimage = "priviewimage";
    public static String profile_image = "profile_image";
    public static String qno = "qno";
    public static String question_code = "question_code";
    public static String question_data = "question_data";
    public static String question_link = "question_link";
    public static String question_loop_count = "question_loop_count";
    public static String question_text = "question_text";
    public static String question_time = "question_time";
    public static String question_time_code = "question_time_code";
    public static String question_type = "question_type";
    public static String question_type_code = "question_type_code";
    public static String question_visible_time = "question_visible_time";
    public static String range = "range";
    public static String report_type = "report_type";
    public static String response_code = "response_code";
    public static String result = "result";
    public static String right = "right";
    public static String search_text = "search_text";
    public static String send_otp = "send_otp";
    public static String shot_id = "shot_id";
    public static String shotname = "shotname";
    public static String sno = "sno";
    public static String social_data = "social_data";
    public static String social_id = "social_id";
    public static String social_type = "social_type";
    public static String start_time = "start_time";
    public static String status = "status";
    public static String student_id = "student_id";
    public static String sub_id = "sub_id";
    public static String syllabus = "syllabus";
    public static String time_type_code = "time_type_code";
    public static String to = "to";
    public static String txn_id = "txn_id";
    /**
     * For the home screen course tabs, this key carries featured, new, categories or alphabet.
     */
    public static String type = "type";
    public static String unique_id = "unique_id";
    public static String user_email = "user_email";
    /**
     * Upload fills this from the session's user id for form images only; shot answers are sent
     * without it.
     */
    public static String user_id = "user_id";
    public static String user_roll = "user_roll";
    public static String user_type = "user_type";
    /**
     * The array under this key holds the Require and Range tokens defined below.
     */
    public static String validation = "validation";
    public static String validation_key = "validation_key";
    public static String value = "value";
    public static String verificationID = "verificationID";
    public static String verificationName = "verificationName";
    public static String view_all = "view_all";
    public static String width = "width";

    // Values of "type" for the course list tabs of the home screen.
    public static String featured = "featured";
    /**
     * The field cannot be called new because new is a Java keyword, so the value "new" is held by
     * cnew.
     */
    public static String cnew = "new";
    public static String categories = "categories";
    public static String alphabet = "alphabet";

    // Values of "login_type"; gplus/facebook/linkedin are also the verification social types.
    public static String normal = "normal";
    /**
     * These three strings serve both as login_type values and as social types, so changing one
     * changes both uses.
     */
    public static String gplus = "gplus";
    public static String facebook = "facebook";
    public static String linkedin = "linkedin";

    // Values of a form field's "dataType".
    public static String Email = "Email";
    public static String SimpleText = "SimpleText";
    public static String Password = "Password";
    public static String TextArea = "TextArea";
    public static String Number = "Number";

    // Entries of a form field's "validation" array.
    public static String Require = "required";
    /**
     * Require's value is lowercase "required", but this token keeps its capital. A validation
     * entry holds these strings, not the field names.
     */
    public static String Range = "Range";

    // Callback tags of the register screen.
    public static String Tag_Register = "Tag_Register";
    public static String Tag_SocialRegister = "Tag_SocialRegister";
    public static String Tag_Country = "Tag_Country";
}
