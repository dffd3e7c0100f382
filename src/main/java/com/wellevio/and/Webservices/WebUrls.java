/*
 * Keeps the request method name, the reply code strings, the validation keys and one endpoint per
 * server call, all derived from a single base address. Every field is initialised once, in source
 * order, when the class loads. The server property must therefore be set before WebUrls is first
 * used. Assigning BaseTestUrl later leaves Chat_Test_Url, Time_Server and every endpoint on the
 * old base.
 */
package com.wellevio.and.Webservices;

/**
 * Server addresses and reply codes. Every address is built from BaseTestUrl, which is read from
 * the "bydegree.server" setting (default: this machine). The fields are not final, so the values
 * are read at run time and not copied into the callers.
 */
public class WebUrls {

    /**
     * UploadFile passes this to HttpURLConnection.setRequestMethod, which takes the upper-case
     * method name.
     */
    public static String Request_Method_Post = "POST";

    // Values of the reply's "code".
    public static String Code_Success = "100";
    /**
     * The codes are strings, so they are compared with equals, not as numbers.
     */
    public static String Code_Error = "101";

    // Base address, without a trailing slash. Image paths are appended to it.
    public static String BaseTestUrl = System.getProperty("bydegree.server", "http://127.0.0.1:8080");
    public static String Chat_Test_Url = BaseTestUrl;
    // The network time server (SNTP), "host:port": the host and port of the server setting, where
    // the backend replacement answers.
    public static String Time_Server = BaseTestUrl.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");

    // Sent as "validation_key" (login, register) and "key" (one to one history).
    public static String Validation_Key = "ByDegreeKey";
    public static String Validation_Reg_Key = "ByDegreeRegKey";

    public static String Burst = BaseTestUrl + "/api/Burst";
    public static String Burst_Video_Log = BaseTestUrl + "/api/Burst_Video_Log";
    public static String ChangePassword = BaseTestUrl + "/api/ChangePassword";
    public static String CountryNames = BaseTestUrl + "/api/CountryNames";
    public static String Courses = BaseTestUrl + "/api/Courses";
    public static String CoursesDetails = BaseTestUrl + "/api/CoursesDetails";
    public static String CoursesSearch = BaseTestUrl + "/api/CoursesSearch";
    public static String Enrol_Fields_Data_Submit = BaseTestUrl + "/api/Enrol_Fields_Data_Submit";
    public static String Forgot_Password = BaseTestUrl + "/api/Forgot_Password";
    /**
     * Upload posts form images here along with the user_id param.
     */
    public static String FormImageUpload = BaseTestUrl + "/api/FormImageUpload";
    public static String formJsonData = BaseTestUrl + "/api/formJsonData";
    public static String Friend_List = BaseTestUrl + "/api/Friend_List";
    public static String GetSocialData = BaseTestUrl + "/api/GetSocialData";
    public static String Get_Notification_List = BaseTestUrl + "/api/Get_Notification_List";
    public static String Get_OnetoOne_History = BaseTestUrl + "/api/Get_OnetoOne_History";
    public static String GET_PINCODE = BaseTestUrl + "/api/GET_PINCODE";
    public static String Jams_chat_list = BaseTestUrl + "/api/Jams_chat_list";
    public static String Jams_Msg_Like = BaseTestUrl + "/api/Jams_Msg_Like";
    public static String Jams_To_Library = BaseTestUrl + "/api/Jams_To_Library";
    public static String Jams_users_list = BaseTestUrl + "/api/Jams_users_list";
    public static String Jams_users_list_New = BaseTestUrl + "/api/Jams_users_list_New";
    public static String LibraryData = BaseTestUrl + "/api/LibraryData";
    public static String LibraryFileUpload = BaseTestUrl + "/api/LibraryFileUpload";
    public static String Library_Actions = BaseTestUrl + "/api/Library_Actions";
    public static String Notifications_Clear_All = BaseTestUrl + "/api/Notifications_Clear_All";
    public static String Notifications_Read_All = BaseTestUrl + "/api/Notifications_Read_All";
    public static String Notification_Read = BaseTestUrl + "/api/Notification_Read";
    public static String OTP = BaseTestUrl + "/api/OTP";
    public static String Post_Groups_List_Ads = BaseTestUrl + "/api/Post_Groups_List_Ads";
    public static String PromoCode = BaseTestUrl + "/api/PromoCode";
    public static String ReportAbuse = BaseTestUrl + "/api/ReportAbuse";
    public static String SaveLog = BaseTestUrl + "/api/SaveLog";
    public static String SaveSocialData = BaseTestUrl + "/api/SaveSocialData";
    public static String Send_IM_Message = BaseTestUrl + "/api/Send_IM_Message";
    public static String Send_Jams_Message = BaseTestUrl + "/api/Send_Jams_Message";
    public static String Send_OneOnOne_File_firebase = BaseTestUrl + "/api/Send_OneOnOne_File_firebase";
    public static String Send_Receive_Notification = BaseTestUrl + "/api/Send_Receive_Notification";
    public static String Session_time = BaseTestUrl + "/api/Session_time";
    public static String Shot = BaseTestUrl + "/api/Shot";
    public static String Shotquestion = BaseTestUrl + "/api/Shotquestion";
    public static String Shots_List = BaseTestUrl + "/api/Shots_List";
    public static String Shot_OnetoOne_Question_Save = BaseTestUrl + "/api/Shot_OnetoOne_Question_Save";
    /**
     * Upload posts a shot's media here, with the answers JSON as the "ans" param.
     */
    public static String Shot_Question_Save = BaseTestUrl + "/api/Shot_Question_Save";
    public static String Sponsor_detail = BaseTestUrl + "/api/Sponsor_detail";
    public static String Step2verify = BaseTestUrl + "/api/Step2verify";
    public static String UpdateProfilePic = BaseTestUrl + "/api/UpdateProfilePic";
    public static String UserLogin = BaseTestUrl + "/api/UserLogin";
    public static String UserRegistration = BaseTestUrl + "/api/UserRegistration";
    public static String ViewAllCourses = BaseTestUrl + "/api/ViewAllCourses";
    public static String VoucherCode = BaseTestUrl + "/api/VoucherCode";
    public static String Wisenet_Login = BaseTestUrl + "/api/Wisenet_Login";
}
