/*
 * Wraps one private SharedPreferences file, named by prefName, so screens can save and read typed
 * values under keys from SessionKeys. Every save or clear opens a new editor and commits it at
 * once, so each call is written before it returns and the next read sees it. Getters fall back to
 * an empty string or zero when a key is absent. clearAll wipes the whole file, while clearPref
 * removes only the listed session keys and leaves the rest in place.
 */
package com.wellevio.and.Session;

import android.content.Context;
import android.content.SharedPreferences;

public class MySession {

	SharedPreferences pref;
	/**
	 * Reassigned by each write method, so it holds only the editor of the latest call and carries
	 * no pending edits between calls.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Changing this name points every instance at a different preferences file, so values saved
	 * under the old name are no longer read.
	 */
	public static String prefName = "ByDegreePref";	

	public MySession(Context con) 
	{
		pref = con.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
	
	public void SaveStringPref(String key, String value)
	{
		editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and the same pattern repeats in each
		// save method below.
		editor.commit();
	}
	
	public void SaveIntPref(String key, int value)
	{
		editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void SaveFloatPref(String key, float value)
	{
		editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void SaveBooleanPref(String key, boolean value)
	{
		editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void clearAll()
	{
		editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Keys missing from this list, such as mobile, notification_count or Phone_Auto_Start, keep
	 * their values; all removals are applied together by the single commit at the end.
	 */
	public void clearPref()
	{
		editor = pref.edit();
		
		editor.remove(SessionKeys.id);
		editor.remove(SessionKeys.name);
		editor.remove(SessionKeys.email);
		editor.remove(SessionKeys.password);
		editor.remove(SessionKeys.country);
		
		editor.remove(SessionKeys.college_id);
		editor.remove(SessionKeys.UserId);
		editor.remove(SessionKeys.UserName);
		editor.remove(SessionKeys.UserProfileUrl);
		editor.remove(SessionKeys.UserChatStatus);
		editor.remove(SessionKeys.UserChatMessage);
		editor.remove(SessionKeys.UserPushChannel);
		
		editor.remove(SessionKeys.CourseId);
		editor.remove(SessionKeys.CourseName);
		editor.remove(SessionKeys.chatroom_id);
		editor.remove(SessionKeys.chatroom_name);
		editor.remove(SessionKeys.facultyIds);
		
		editor.remove(SessionKeys.clickedCourseId);
		editor.remove(SessionKeys.ChatLoginCheck);
		
		editor.remove(SessionKeys.Setting_Jams_Everyone);
		editor.remove(SessionKeys.Setting_Jams_Facilitator);
		editor.remove(SessionKeys.Setting_Bursts);
		editor.remove(SessionKeys.Setting_Personal_Messages);
		editor.remove(SessionKeys.Setting_Personal_Messages_Facilitator);
		editor.remove(SessionKeys.Setting_New_Courses);
		
		editor.remove(SessionKeys.isFriendsListApi);
		
		editor.remove(SessionKeys._activeCourses);
		
		editor.commit();
	}
	
	public String get(String key)
	{
		// An absent key yields an empty string rather than null, so callers can compare the result
		// without a null check.
		return pref.getString(key, "");
	}
	
	public Integer getInt(String key)
	{
		// An absent key yields 0, so a stored 0 cannot be told apart from a missing one without
		// contains.
		return pref.getInt(key, 0);
	}
	
	public Boolean contains(String key)
	{
		return pref.contains(key);
	}
	
	public String getUserId()
	{
		return pref.getString(SessionKeys.UserId, "");
	}
	
	public String getCourseId()
	{
		return pref.getString(SessionKeys.CourseId, "");
	}
	
	public String getOollegeId()
	{
		return pref.getString(SessionKeys.college_id, "");
	}
}
