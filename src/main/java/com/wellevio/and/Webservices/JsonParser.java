package com.wellevio.and.Webservices;

import com.wellevio.and.Models.CoursesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parsers shared by several screens.
 */
public class JsonParser {

    /**
     * Appends one CoursesModel per entry of the active courses array (the my_courses reply, or
     * the login's course_info as stored in the session).
     */
    public static void parseActiveCoursesList(JSONArray myCourses, ArrayList<CoursesModel> courseList) throws JSONException {
        for (int i = 0; i < myCourses.length(); i++) {
            JSONObject object = myCourses.getJSONObject(i);
            CoursesModel coursesModel = new CoursesModel();
            coursesModel.setCourseName(object.optString(WebKeys.name));
            coursesModel.setCourseImg(object.optString(WebKeys.image));
            coursesModel.setChatroomId(object.optString(WebKeys.chatroom_id));
            coursesModel.setChatroomName(object.optString(WebKeys.chatroom_name));
            coursesModel.setCourseId(object.optString(WebKeys.id));
            courseList.add(coursesModel);
        }
    }
}
