/*
 * Holds the key strings under which MySession stores each value, gathered in one place so that
 * writers, readers and clearPref use the same names. Several field names differ from their stored
 * strings, for example UserId maps to "userId" and ChatLoginCheck to "jamsLoginCheck", so the
 * string value, not the field name, decides which stored entry is read.
 */
package com.wellevio.and.Session;

/**
 * Most fields are public, static and not final, so any code can reassign a key at runtime;
 * Chatrooms and Phone_Auto_Start are the only final ones.
 */
public class SessionKeys {

	public static String id = "id";
	public static String name = "name";
	public static String email = "email";
	public static String mobile = "mobile";
	public static String password = "password";
	public static String country = "country";
	
	public static String college_id = "college_id";
	public static String notification_count = "notification_count";
	public static String notification_color_code = "notification_color_code";
	
	/**
	 * Editing any of these string values orphans data saved under the old string, since reads then
	 * look up a key that was never written.
	 */
	public static String UserId = "userId";
	public static String UserName = "userName";
	public static String UserProfileUrl = "userProfileUrl";
	public static String UserChatStatus = "userChatStatus";
	public static String UserChatMessage = "userChatMessage";
	public static String UserPushChannel = "userPushChannel";
	
	public static String CourseId = "CourseId";
	public static String CourseName = "CourseName";
	public static String chatroom_id = "chatroom_id";
	public static String chatroom_pass = "chatroom_pass";
	public static String chatroom_name = "chatroom_name";
	public static String facultyIds = "facultyIds";
	
	public static String clickedCourseId = "clickedCourseId";
	public static String user_roll = "user_roll";
	public static String userType = "userType";
	/**
	 * The stored key is "jamsLoginCheck", so existing stored data must be looked up under that
	 * string.
	 */
	public static String ChatLoginCheck = "jamsLoginCheck";
	public static String FormData = "FormData";
	
	public static String _roomsubGroups = "roomsubGroups";
	public static String _roomposts = "roomposts";
	public static String _messageRegistrationId = "messageRegistrationId";
	public static String _not_id = "_not_id";
	
	public static final String Chatrooms = "chatrooms";
	public static final String Phone_Auto_Start = "phone_auto_start";
	
	/**
	 * These six keys are stored with a "Set_" prefix, not the "Setting_" prefix of the field
	 * names.
	 */
	public static String Setting_Jams_Everyone = "Set_Jams_Everyone";
	public static String Setting_Jams_Facilitator = "Set_Jams_Facilitator";
	public static String Setting_Bursts = "Set_Bursts";
	public static String Setting_Personal_Messages = "Set_Personal_Messages";
	public static String Setting_Personal_Messages_Facilitator = "Set_Personal_Messages_Facilitator";
	public static String Setting_New_Courses = "Set_New_courses";
	
	public static String isFriendsListApi = "isFriendsListApi"; 
	public static String _activeCourses = "activeCourses";
}
