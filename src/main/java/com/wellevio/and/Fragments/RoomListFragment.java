/*
 * Shows two lists for the signed-in user: active courses in a horizontal row, parsed from a JSON
 * string held in the session, and room posts in a vertical list, read from the database for the
 * session's current course id. Selecting a course, post or sub-group writes the chosen course and
 * chatroom values into session preferences under SessionKeys and then signals the host through
 * OnFragmentInteractionListener. The session is the shared state: each click handler compares the
 * clicked chatroom id with the stored one and does nothing when they match. onAttach requires a
 * listener host, and onCreateView must run before onActivityCreated because it finds the views and
 * fetches the session.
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
import com.wellevio.and.Adapters.RoomPostsAdapter;
import com.wellevio.and.Adapters.SubGroupsAdapter;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.CoursesModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RoomListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RoomListFragment extends Fragment implements MyCoursesAdapter.MyCourseViewListener, RoomPostsAdapter.postsClickListener, SubGroupsAdapter.SubGroupsListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two values survive when
     * the system recreates the fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView recycler_myCourse, recycler_posts,recycler_subgroups;
    public SubGroupsAdapter subGrpsadapter;
    public MyCoursesAdapter myCrseadapter;
    private RoomPostsAdapter roomPostsAdapter;
    private JSONArray myCoursesArray = null;
    private JSONArray subGroupsArray = null;
    private JSONArray postsArray = null;
    /**
     * Backing list for the course row; the position passed to myCourseClick indexes into it.
     */
    private ArrayList<CoursesModel> myCrselist = new ArrayList<>();
    private ArrayList<Chatroom> subGrouplist = new ArrayList<>();
    /**
     * Posts for the current course id; handlers clear and refill this list in place rather than
     * replacing it, then notify the adapter.
     */
    private ArrayList<Chatroom> postslist = new ArrayList<>();
    private ImageView img_mycourse, img_ribbon_mycourse;
    private MySession session;
    private View view;

    /**
     * Host activity set in onAttach and cleared in onDetach, so handlers check for null before
     * calling it.
     */
    private OnFragmentInteractionListener mCallback;

    public RoomListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RoomListFragment.
     */
    public static RoomListFragment newInstance(String param1, String param2) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_room_list, container, false);

        recycler_myCourse = (RecyclerView) view.findViewById(R.id.recycler_myCourse);
        recycler_posts = (RecyclerView) view.findViewById(R.id.recycler_posts);
        img_mycourse = (ImageView) view.findViewById(R.id.img_mycourse);
        img_ribbon_mycourse = (ImageView) view.findViewById(R.id.img_ribbon_mycourse);

        // Stored here because onActivityCreated and all three click handlers read and write the
        // active course and chatroom through this field.
        session = ByDegreeApplication.getSession();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Throws JSONException when the stored active-courses string is not a JSON array,
            // which skips the whole course-row setup in this block.
            myCoursesArray = new JSONArray(ByDegreeApplication.getSession().get(SessionKeys._activeCourses));
            myCrselist.clear();
            // The list is cleared first so that a repeated call, for example after the view is
            // recreated, does not append duplicate courses.
            JsonParser.parseActiveCoursesList(myCoursesArray, myCrselist);
            // The adapter also gets the session, the database and the course image view.
            myCrseadapter = new MyCoursesAdapter(myCrselist, getActivity(), ByDegreeApplication.getSession(), ByDegreeApplication.getDb(), img_mycourse);

            LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
            llm1.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Tells the RecyclerView that item changes never alter its own size, so it can skip
            // re-measuring itself on adapter updates.
            recycler_myCourse.setHasFixedSize(true);
            recycler_myCourse.setLayoutManager(llm1);
            recycler_myCourse.setAdapter(myCrseadapter);
            recycler_myCourse.setItemAnimator(new DefaultItemAnimator());

            myCrseadapter.setClickListener(this);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Kept separate from the block above so that a course parse failure still lets posts load;
        // any exception here leaves the posts list unbound.
        try {
            postslist.clear();
            // Uses the course id already in the session. If no course has been chosen yet, the
            // result depends on how the database treats that id.
            postslist.addAll(ByDegreeApplication.getDb().getRoomPostsByCourseId(session.get(SessionKeys.CourseId)));
            roomPostsAdapter = new RoomPostsAdapter(postslist, getActivity());
            LinearLayoutManager llm1 = new LinearLayoutManager(getActivity());
            llm1.setOrientation(LinearLayoutManager.VERTICAL);
            recycler_posts.setHasFixedSize(true);
            recycler_posts.setLayoutManager(llm1);
            recycler_posts.setAdapter(roomPostsAdapter);
            recycler_posts.setItemAnimator(new DefaultItemAnimator());

            roomPostsAdapter.setClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails right away at attach time, not later
        // on the first click.
        if (context instanceof OnFragmentInteractionListener) {
            mCallback = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void myCourseClick(int position) {
        // A null stored id never equals the clicked id, so the first selection always counts as a
        // switch.
        String activechatroom_id = session.get(SessionKeys.chatroom_id);
        CoursesModel cm = myCrselist.get(position);
        String chatroom_id = cm.getChatroomId();

        // Example: stored chatroom "9", clicked course with chatroom "9" gives no change and no
        // callback; a clicked chatroom "12" updates the session and reloads posts.
        if (!chatroom_id.equals(activechatroom_id)) {
            String course_id = cm.getCourseId();
            String course_name = cm.getCourseName();
            String chatroom_name = cm.getChatroomName();

            session.SaveStringPref(SessionKeys.CourseId, course_id);
            session.SaveStringPref(SessionKeys.CourseName, course_name);
            session.SaveStringPref(SessionKeys.chatroom_id, chatroom_id);
            session.SaveStringPref(SessionKeys.chatroom_name, chatroom_name);
            // Faculty ids and room password come from database lookups by chatroom id, not from
            // the course model, unlike the post and sub-group handlers.
            String faculty_ids = ByDegreeApplication.getDb().getFacultyIdByRoomId(chatroom_id);
            String roompass = ByDegreeApplication.getDb().getRoomPassByRoomId(chatroom_id);

            session.SaveStringPref(SessionKeys.chatroom_pass, roompass);
            session.SaveStringPref(SessionKeys.facultyIds, faculty_ids);

            // The adapter is notified after clearing and again after refilling, so it never draws
            // from a list that changed without notice.
            postslist.clear();
            roomPostsAdapter.notifyDataSetChanged();

            // Reads the CourseId just saved above, so the posts shown now belong to the newly
            // chosen course.
            postslist.addAll(ByDegreeApplication.getDb().getRoomPostsByCourseId(session.get(SessionKeys.CourseId)));
            roomPostsAdapter.notifyDataSetChanged();

            // Redraws the course row after the session switch; this adapter was given the session
            // when it was built.
            myCrseadapter.notifyDataSetChanged();
            // callback to the host activity
            if(mCallback != null)
                mCallback.onFragmentInteraction();
        }

    }

    /**
     * Switches only the chatroom keys; CourseId and CourseName stay as they were, so the posts
     * list is redrawn but not reloaded.
     */
    @Override
    public void postClick(int position) {
        String activechatroom_id = session.get(SessionKeys.chatroom_id);
        Chatroom cm = postslist.get(position);
        String chatroom_id = cm.getChatroomId();

        if (!chatroom_id.equals(activechatroom_id)) {
            String course_id = cm.getCourseId();
            String course_name = cm.getCourseName();
            String chatroom_name = cm.getChatroomName();
            String faculty_ids = cm.getFacultyIds();
            // Faculty ids and password are taken straight from the clicked Chatroom model, with no
            // database lookup.
            String roompass = cm.getRoomPass();

            session.SaveStringPref(SessionKeys.chatroom_id,chatroom_id);
            session.SaveStringPref(SessionKeys.chatroom_name, chatroom_name);
            session.SaveStringPref(SessionKeys.chatroom_pass, roompass);
            session.SaveStringPref(SessionKeys.facultyIds, faculty_ids);

            roomPostsAdapter.notifyDataSetChanged();
                // callback to the host activity
            if(mCallback != null)
                mCallback.onFragmentInteraction();

        }
    }

    /**
     * Writes both course and chatroom keys from the clicked Chatroom, as myCourseClick does, but
     * reloads no list and only notifies the sub-group adapter.
     */
    @Override
    public void subGroupsClick(int position) {
        String activechatroom_id = session.get(SessionKeys.chatroom_id);
        Chatroom cm = subGrouplist.get(position);
        String chatroom_id = cm.getChatroomId();

        if(!chatroom_id.equals(activechatroom_id))
        {

            String course_id = cm.getCourseId();
            String course_name = cm.getCourseName();
            String chatroom_name = cm.getChatroomName();
            String faculty_ids = cm.getFacultyIds();
            String roompass = cm.getRoomPass();

            session.SaveStringPref(SessionKeys.CourseId, course_id);
            session.SaveStringPref(SessionKeys.CourseName, course_name);
            session.SaveStringPref(SessionKeys.chatroom_id,chatroom_id);
            session.SaveStringPref(SessionKeys.chatroom_name, chatroom_name);
            session.SaveStringPref(SessionKeys.chatroom_pass, roompass);
            session.SaveStringPref(SessionKeys.facultyIds, faculty_ids);

            subGrpsadapter.notifyDataSetChanged();
                // callback to the host activity
            if(mCallback != null)
                mCallback.onFragmentInteraction();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Takes no arguments; the host can find the new chatroom only through the session keys
         * written just before this call.
         */
        void onFragmentInteraction();
    }
}
