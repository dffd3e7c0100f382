/*
 * Lists the user's active courses in a horizontal row and lets the user switch the current course.
 * On every resume it rebuilds the list from the active-courses JSON kept in the session and
 * installs a fresh adapter. Tapping a course whose chat room differs from the stored one writes
 * that course's id, name, chat room and faculty ids into the session. It then notifies the host
 * activity through OnFragmentListener. A host that does not implement the interface still gets the
 * selection saved but receives no callback.
 */
package com.wellevio.and.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevio.and.Adapters.MyCoursesAdapter;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCourseFragment extends Fragment implements MyCoursesAdapter.MyCourseViewListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public MyCoursesAdapter myCrseadapter;
    private ImageView img_mycourse;
    private RecyclerView recycler_myCourse;
    private JSONArray myCoursesArray = null;
    private ArrayList<CoursesModel> myCrselist = new ArrayList<>();
    /**
     * Set in onAttach when the host implements OnFragmentListener and cleared in onDetach, so it
     * is null whenever the fragment is detached.
     */
    private OnFragmentListener mCallback;
    private ImageView img_ribbon_mycourse;
    private MySession session;
    private View view;

    public MyCourseFragment() {
        // Required empty public constructor
    }
    /**
     * Arguments go in a Bundle so they survive the system recreating the fragment through the
     * empty constructor.
     */
    public static MyCourseFragment newInstance(String param1, String param2) {
        MyCourseFragment fragment = new MyCourseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_my_course, container, false);
        recycler_myCourse = view.findViewById(R.id.recycler_myCourse);
        img_mycourse=view.findViewById(R.id.img_mycourse);
        img_ribbon_mycourse=view.findViewById(R.id.img_ribbon_mycourse);
        // myCourseClick reads session later, so it is captured once the view exists.
        session = ByDegreeApplication.getSession();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.ShowELog("MyCourseFragment","onResume");
        try {
            // to add the course to the recycler view, need to parse the active courses using the active course Json array.
            myCrselist.clear();
            // Rebuilding on each resume picks up course changes made while another screen was
            // shown, and clearing first keeps rows from doubling. Malformed JSON throws
            // JSONException, which is caught below and leaves the cleared list.
            myCoursesArray=new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            JsonParser.parseActiveCoursesList(myCoursesArray, myCrselist);

            // A new adapter is built on every resume and receives img_mycourse along with the
            // session and the database.
            myCrseadapter = new MyCoursesAdapter(myCrselist, getActivity(),ByDegreeApplication.getSession(),
                    ByDegreeApplication.getDb(),img_mycourse);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            recycler_myCourse.setHasFixedSize(true);
            recycler_myCourse.setLayoutManager(linearLayoutManager);
            recycler_myCourse.setAdapter(myCrseadapter);
            recycler_myCourse.setItemAnimator(new DefaultItemAnimator());
            myCrseadapter.setClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Context context){
        super.onAttach(context);
        try {
            // A cast failure is only logged, which leaves mCallback null for hosts that do not
            // implement OnFragmentListener.
            mCallback=(OnFragmentListener) context;
        } catch (ClassCastException exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback=null;
    }
    @Override
    public void myCourseClick(int position) {
        String chat_id=session.get(SessionKeys.chatroom_id);
        try {
            CoursesModel course_model = myCrselist.get(position);
            String chatroom_id=course_model.getChatroomId();
            // Tapping the course whose room is already current does nothing. For example, with
            // session room 12 and a tapped course in room 12, no preference is written and no
            // callback fires.
            if (!chatroom_id.equals(chat_id)){
                String course_id = course_model.getCourseId();
                String course_name = course_model.getCourseName();
                String chatroom_name=course_model.getChatroomName();
                session.SaveStringPref(SessionKeys.CourseId, course_id);
                session.SaveStringPref(SessionKeys.CourseName, course_name);
                session.SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
                session.SaveStringPref(SessionKeys.chatroom_name, chatroom_name);
                // Faculty ids are looked up in the local database by the new chat room, so they
                // follow the chosen room.
                String faculty_ids=ByDegreeApplication.getDb().getFacultyIdByRoomId(chatroom_id);
                session.SaveStringPref(SessionKeys.facultyIds, faculty_ids);
                // Redraws all rows once the new selection is saved.
                myCrseadapter.notifyDataSetChanged();
                if(mCallback!=null){
                    mCallback.courseSelected();
                }
            }
        } catch (Exception e) {
            // Any failure, such as an out-of-range position, is only logged, so the session writes
            // above may be left incomplete.
            e.printStackTrace();
        }
    }

    public interface OnFragmentListener{
        void courseSelected();
    }
}
