/*
 * Shows the shots the server returns for the current level, where mockId "0" is the top list and
 * any other id is the contents of one mock. loadList empties the shared list and, one second
 * later, makeShotsListrequest posts the session values plus mockId; responseListener passes the
 * reply to ListResult, which refills the list, sets the header from the parent fields and, inside
 * a mock, starts the countdown. Tapping a mock row enters it through mockClickedProcess, sometimes
 * after an instruction dialog, which changes mockId and reloads. Back navigation climbs to
 * mock_parent_id and finishes the activity at the top level. Other rows open TakeAShotActivity
 * with the current mockId and mockTime.
 */
package com.wellevio.and.Shots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.Adapters.ShotsListAdapter;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.CustomTextView;
import com.wellevio.and.CustomViews.SpacesItemDecoration;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Models.ShotsListModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShotsListActivity extends AppCompatActivity implements ShotsListAdapter.ShotListListener {

    private RecyclerView recyclerView;
    private ShotsListAdapter mAdapter;
    /**
     * Handed to ShotsListAdapter in onCreate; every load clears and refills this same object and
     * then calls notifyDataSetChanged.
     */
    private List<ShotsListModel> list = new ArrayList<>();

    private SwipeRefreshLayout swipe_refresh;
    private MyDialog md;
    private DatabaseHandler db;
    private MySession session;
    private TextView txt_title_nav, txt_sub_title_nav;
    private ImageView tool_img_Information;
    /**
     * "0" selects the top list; mockClickedProcess sets it to a mock's id and backPressNavigation
     * sets it back to the last mock_parent_id.
     */
    private String mockId = "0";
    /**
     * HH:mm:ss time of the current mock, forwarded to TakeAShotActivity; reset to "00:00:00" on
     * returning to the top level.
     */
    private String mockTime = "00:00:00";
    /**
     * Filled from each list response, so it always names the level above the one last loaded.
     */
    private String mock_parent_id = "0";
    private String mock_parent_name;
    BottomSheetFragment bottomSheetFragment;
    public static final String Action_Mock_Overall_Time_Shots = "Action_Mock_Overall_Time_Shots";
    /**
     * The one running countdown; it is cancelled before a new one starts, on back navigation and
     * in onDestroy.
     */
    private CountDownTimer cdtMkTimer;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Action_Mock_Overall_Time_Shots)) {
                int type = intent.getIntExtra("Type", 0);
                if (type == 1) {
                    long millisUntilFinished = intent.getLongExtra("millisUntilFinished", 0);
                    txt_sub_title_nav.setText(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) + ":" + String.format("%02d:%02d", millisUntilFinished / 60000 % 60, millisUntilFinished / 1000 % 60));
                } else if (type == 2) {
                    txt_sub_title_nav.setText("00:00:00");
                }
            }
        }
    };


    /**
     * System back follows the same level-by-level path as the on-screen back container.
     */
    @Override
    public void onBackPressed() {

        backPressNavigation();


    }

    /**
     * At the top level this closes the activity; inside a mock it moves up one level and reloads
     * instead of closing.
     */
    private void backPressNavigation()
    {

        if (mockId.equals("0")) {
            finish();
        }
        else
        {

            // mock_parent_id comes from the latest response, so repeated backs walk up one level
            // per reload until "0" is reached.
            mockId = mock_parent_id;


            // The countdown subtitle and info icon belong only to a mock, so they are hidden at
            // the top level.
            if (mockId.equals("0"))
            {
                mockTime = "00:00:00";
                txt_sub_title_nav.setVisibility(View.GONE);
                tool_img_Information.setVisibility(View.INVISIBLE);

            }
            else
            {
                txt_sub_title_nav.setVisibility(View.VISIBLE);
                tool_img_Information.setVisibility(View.VISIBLE);
            }

            // Without the cancel, the left mock's timer would keep writing its time into the
            // header after the level changes.
            if (cdtMkTimer != null) {
                cdtMkTimer.cancel();
            }

            loadList();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shots_list);

        txt_title_nav = findViewById(R.id.txt_title_nav);
        txt_sub_title_nav = findViewById(R.id.txt_sub_title_nav);
        tool_img_Information = findViewById(R.id.tool_img_Information);

        LinearLayout lin_back_container = findViewById(R.id.lin_back_container);

        // Rounded white background for the back control, radius 30 px and a 1 px white stroke.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(30);
        drawable.setStroke(1, getResources().getColor(R.color.white));
        drawable.setColor(getResources().getColor(R.color.white));
        lin_back_container.setBackground(drawable);

        lin_back_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                backPressNavigation();


            }
        });

        md = new MyDialog(ShotsListActivity.this);

        // Needed for getMessage to receive retry events; the matching unregister is in onDestroy.
        GlobalBus.getBus().register(this);
        db = ByDegreeApplication.getDb();
        session = ByDegreeApplication.getSession();

        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(5));
        mAdapter = new ShotsListAdapter(this, list);
        // Routes row taps to itemClicked.
        mAdapter.setListener(this);
        recyclerView.setAdapter(mAdapter);


        swipe_refresh = findViewById(R.id.swipe_refresh_notifications);
        swipe_refresh.setColorSchemeResources(R.color.blue, com.folioreader.R.color.red, R.color.brown);
        swipe_refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // After a 1000 ms delay the list is emptied and refetched; the response or
                        // error callback turns the spinner off.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                list.clear();
                                mAdapter.notifyDataSetChanged();

                                makeShotsListrequest();
                            }
                        }, 1000);


                    }
                }
        );


    }

    @Override
    protected void onResume() {
        super.onResume();
        loadList();


    }

    private void loadList() {
        // Runs on every onResume, so returning from TakeAShotActivity reloads the current level.
        // The spinner is stopped by the response or error callback, or with no network.
        swipe_refresh.setRefreshing(true);
        list.clear();
        mAdapter.notifyDataSetChanged();

        // The request goes out 1000 ms after the list is emptied, so the list stays empty under
        // the spinner until ListResult fills it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                makeShotsListrequest();


            }
        }, 1000);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    private void makeShotsListrequest() {

        // With no network the spinner is stopped and a retry sheet is shown; the retry comes back
        // through getMessage.
        if (!CheckInternet.isNetwork(ShotsListActivity.this)) {
            swipe_refresh.setRefreshing(false);
            makeApiRetryBottomSheet();
        } else {

            ArrayList<RequestModel> params = new ArrayList<>();
            // All identity values come from the session; only mockId changes between levels.
            params.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
            params.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
            params.add(new RequestModel(WebKeys.login_type_server, "1"));
            params.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
            params.add(new RequestModel(WebKeys.user_roll, session.get(SessionKeys.user_roll)));
            params.add(new RequestModel(WebKeys.mock_id, mockId));

            // The reply arrives in responseListener.
            new HttpRqst().MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Shots_List, params, responseListener);

        }
    }


    private void makeApiRetryBottomSheet() {

        // A new sheet each time, kept in the field so getMessage can check and dismiss it.
        bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());

    }

    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String url) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The spinner is updated on the UI thread before the body is parsed.
                    swipe_refresh.setRefreshing(false);
                }
            });


            ListResult(response);


        }

        @Override
        public void getResponseError(String error, String url) {

            // On error only the spinner stops, so the list stays empty from the earlier clear.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    swipe_refresh.setRefreshing(false);
                }
            });

        }
    };

    @Subscribe
    public void getMessage(Events.InternetRetryMessage message) {

        // Acts only when the sheet from makeApiRetryBottomSheet is currently attached; it then
        // closes the sheet and repeats the request.
        if (message.getStatus() == 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeShotsListrequest();
        }

    }

    private void startMockTimer(String mock_time) {

        // Any exception ends the method with no new timer, and the previous one is already
        // cancelled at that point.
        try {

            if (cdtMkTimer != null) {
                cdtMkTimer.cancel();
            }

            long eachMinutes = 60;
            long eachSeconds = 60;

            // format HH:mm:ss
            int hourConv = Integer.parseInt(mock_time.substring(0, 2));
            // Minutes are read from characters 3–4 and seconds from index 6 onward, so the hours
            // must be exactly two digits.
            int minConv = Integer.parseInt(mock_time.substring(3, 5));
            int secconv = Integer.parseInt(mock_time.substring(6));

            // Example: "01:30:15" gives 3600 + 1800 + 15 = 5415 s, so the timer runs 5415000 ms.
            long hourToSec = hourConv * eachMinutes * eachSeconds;
            long minToSec = minConv * eachSeconds;
            long remainsec = secconv;

            long sumSec = hourToSec + minToSec + remainsec;

            long totalMockTime = sumSec * 1000;


            // Ticks every 1000 ms and writes the remaining time into the subtitle.
            cdtMkTimer = new CountDownTimer(totalMockTime, 1000) {

                public void onTick(long millisUntilFinished) {

                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    // Whole hours are removed first, so minutes and seconds are the leftover;
                    // 5415000 ms shows as "1:30:15", with hours unpadded.
                    millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                    txt_sub_title_nav.setText(hours +":" + String.format("%02d:%02d", millisUntilFinished / 60000 % 60, millisUntilFinished / 1000 % 60));
                }

                public void onFinish() {
                    txt_sub_title_nav.setText("00:00:00");
                }
            }.start();


        } catch (Exception e) {

        }


    }

    /**
     * Parses one list response: it stores the parent id and name for the header and back
     * navigation, handles the mock time, then builds one ShotsListModel per result element.
     */
    private void ListResult(String response) {
        try {

            list.clear();
            mAdapter.notifyDataSetChanged();


            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString(WebKeys.code);
            String msg = jsonObject.optString(WebKeys.message);

            String mock_time = jsonObject.optString("mock_time");
            // Read before the mock-time check, so even an early return leaves backPressNavigation
            // with the right parent.
            mock_parent_id = jsonObject.optString("mock_parent_id");
            mock_parent_name = jsonObject.optString("mock_parent_name");

            txt_title_nav.setText(mock_parent_name);

            // Inside a mock, any time other than "00:00:00" starts the countdown and becomes the
            // mockTime passed on. "00:00:00" counts as time used up and sends the user back to the
            // parent level, which reloads again; the used-up mock's rows are not shown.
            if (!mockId.equals("0")) {
                if (!mock_time.equals("00:00:00")) {
                    mockTime = mock_time;
                    startMockTimer(mock_time);
                }
                else
                {
                    backPressNavigation();
                    return;

                }
            }



            // Any code other than Code_Success shows the server message as a toast and leaves the
            // list empty.
            if (code.equals(WebUrls.Code_Success)) {
                String result = jsonObject.optString(WebKeys.result);
                // The result field holds a JSON array given as a string; each element becomes one
                // row in server order.
                JSONArray jsonArray = new JSONArray(result);

                if (jsonArray.length() > 0){

                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject rootObject = jsonArray.getJSONObject(i);
                        String shotList_id = rootObject.optString("shot_list_id");
                        String shot_id = rootObject.optString("shot_id");
                        String shot_name = rootObject.optString("shot_name");
                        String shot_description = rootObject.optString("shot_description");
                        String shot_expire_date = rootObject.optString("shot_expire_date");
                        String shot_type = rootObject.optString("shot_type");
                        String shot_type_code = rootObject.optString("shot_type_code");
                        String shot_time = rootObject.optString("shot_time");
                        String shot_type_color = rootObject.optString("shot_type_color");
                        String item_type = rootObject.optString("item_type");
                        String mock_id = rootObject.optString("mock_id");
                        String mock_time_item = rootObject.optString("mock_time");
                        String mock_info = rootObject.optString("mock_info");
                        String mock_popup_show = rootObject.optString("mock_popup_show");


                        // Missing keys read as empty strings through optString, so later equals
                        // checks in itemClicked get "" rather than null.
                        ShotsListModel model = new ShotsListModel();
                        try {

                            String mock_popup_data = rootObject.optString("mock_popup_data");
                            String left_circular_text = rootObject.optString("left_circular_text");
                            String left_bottom_text = rootObject.optString("left_bottom_text");

                            model.setShot_list_id(shotList_id);
                            model.setShot_id(shot_id);
                            model.setShot_name(shot_name);
                            model.setShot_description(shot_description);
                            model.setShot_expire_date(shot_expire_date);
                            model.setShot_type(shot_type);
                            model.setShot_type_code(shot_type_code);
                            model.setShot_time(shot_time);
                            model.setShot_type_color(shot_type_color);
                            model.setItem_type(item_type);
                            model.setMock_id(mock_id);
                            model.setMock_time(mock_time_item);
                            model.setMock_info(mock_info);
                            model.setMock_popup_show(mock_popup_show);
                            model.setMock_popup_data(mock_popup_data);
                            model.setLeft_circular_text(left_circular_text);
                            model.setLeft_bottom_text(left_bottom_text);

                        } catch (RuntimeException e) {
                            return;

                        } catch (Exception e) {
                            return;
                        }




                        list.add(model);
                    }


                }

                // One notify after all rows are added redraws the whole list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.notifyDataSetChanged();
                    }
                });

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        Toast.makeText(ShotsListActivity.this,msg,Toast.LENGTH_SHORT).show();

                    }
                });


            }


        } catch (Exception e) {
            return;

        }


    }

    /**
     * Chooses the action from the tapped row's item_type and shot_type_code, using the model at
     * that position in the shared list.
     */
    @Override
    public void itemClicked(View view, int position) {


        ShotsListModel model = list.get(position);

        String shot_type = model.getShot_type();
        String item_type = model.getItem_type();
        String shot_type_code = model.getShot_type_code();

        // item_type "2" marks a mock row; only shot_type_code 901 or 905 lets it be entered, and
        // other codes show a toast.
        if (item_type.equals("2"))
        {


            if (shot_type_code.equals("901") || shot_type_code.equals("905"))
            {

                // mockId and mockTime are switched in mockClickedProcess, once the mock is entered.

                if (model.getMock_popup_show().equals("1"))
                {
                    // mock_popup_show "1" shows the instruction dialog first, and its Ok button
                    // then enters the mock; any other value enters at once.
                    mockClickDialog(model);

                }
                else
                {
                    mockClickedProcess(model);

                }

            }
            else {
                Toast.makeText(this,"This shot is already " + shot_type,Toast.LENGTH_SHORT).show();

            }

        }
        else
        {
            // For ordinary rows, codes 902 and 903 only show a toast with shot_type; every other
            // code opens the shot.
            if (shot_type_code.equals("902") || shot_type_code.equals("903"))
            {
                Toast.makeText(this,"This shot is already " + shot_type,Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The current level's mockId and mockTime go with the shot, so a shot opened
                // inside a mock carries that mock's time.
                Intent intent = new Intent(ShotsListActivity.this, TakeAShotActivity.class);
                intent.putExtra("shotsId",model.getShot_id());
                intent.putExtra("mockId",mockId);
                intent.putExtra("mockTime",mockTime);
                intent.putExtra("mockPopupData",model.getMock_popup_data());
                intent.putExtra("item_type",model.getItem_type());

                startActivity(intent);

            }
        }


    }

    /**
     * Builds a read-only preview from the row's mock_popup_data JSON: name, expiry, image, a list
     * of feature names and a collapsible about text.
     */
    private void mockClickDialog(ShotsListModel model) {

        String mock_popup_data =  model.getMock_popup_data();

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(ShotsListActivity.this, R.style.MockTestDialogTheme);
            LayoutInflater layoutInflater = getLayoutInflater();
            // Reuses the take-a-shot layout; its start button is hidden so the dialog's Ok button
            // is the only way in.
            View view2 = layoutInflater.inflate(R.layout.activity_take_ashot, null);
            builder.setView(view2);

            ImageView imgShot = view2.findViewById(R.id.imgShot);
            TextView txtShotName = view2.findViewById(R.id.txtShotName);
            TextView txtShotExpireOn = view2.findViewById(R.id.txtShotExpireOn);
            TextView txtShotHdr = view2.findViewById(R.id.txtShotHdr);
            TextView txtshotabout = view2.findViewById(R.id.txtshotabout);
            LinearLayout linshotFeatures = view2.findViewById(R.id.linshotFeatures);
            ImageView imgaboutMore = view2.findViewById(R.id.imgaboutMore);


            Button btnStartShot = view2.findViewById(R.id.btnStartShot);



            TextView txtFeatureHdr = view2.findViewById(R.id.txtFeatureHdr);

            txtFeatureHdr.setText("Instructions");

            btnStartShot.setVisibility(View.GONE);

            LinearLayout aboutMoreLayout = view2.findViewById(R.id.aboutMoreLayout);
            aboutMoreLayout.setVisibility(View.GONE);
            // The tag holds the expanded state: false means the about text is cut short.
            aboutMoreLayout.setTag(false);

            TextView aboutMoreTxt = view2.findViewById(R.id.aboutMoreTxt);

            LinearLayout linShot = view2.findViewById(R.id.lin_shot);

            JSONObject data_object = new JSONObject(mock_popup_data);
            String shotname = data_object.optString(WebKeys.shotname);
            String about = data_object.optString(WebKeys.about);
            String feature = data_object.optString(WebKeys.feature);
            String expire_on = data_object.optString(WebKeys.expire_on);
            String image = data_object.optString(WebKeys.image);

            // feature is itself a JSON array string; each element's name field becomes one
            // inflated feature row.
            JSONArray jsonArray = new JSONArray(feature);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject rootObject = jsonArray.getJSONObject(i);
                    String fname = rootObject.optString(WebKeys.name);


                    View singleView = LayoutInflater.from(this).inflate(R.layout.item_shot_features, null);
                    CustomTextView txtfeature = singleView.findViewById(R.id.txtfeature);


                    txtfeature.setText(fname);


                    linshotFeatures.addView(singleView);

                }

            }

            txtShotName.setText(shotname);
            txtShotExpireOn.setText("This shot will expire on " + expire_on);


            // Text longer than 120 characters shows its first 119 and the More toggle; a
            // 200-character text shows characters 0–118.
            if (about.length() > 120)
            {

                txtshotabout.setText(about.substring(0, 119));
                aboutMoreLayout.setVisibility(View.VISIBLE);

            }
            else
            {
                txtshotabout.setText(about);
            }


            ImageLoader loader = ByDegreeApplication.getImageLoader();
            DisplayImageOptions options = ByDegreeApplication.getImgOptions();

            loader.displayImage(image, imgShot, options, null,null);


            linShot.setVisibility(View.VISIBLE);
            aboutMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Toggles on the tag: collapsed to full text with "Less" and the arrow turned
                    // 180°, or back to the cut text with "More" and 360°.
                    if (!(boolean)v.getTag())
                    {



                        aboutMoreLayout.setTag(true);
                        aboutMoreTxt.setText("Less");


                        imgaboutMore.setRotation(180);

                        txtshotabout.setText(about);



                    }
                    else
                    {



                        aboutMoreLayout.setTag(false);

                        aboutMoreTxt.setText("More");
                        imgaboutMore.setRotation(360);

                        if (about.length() > 120)
                        {

                            txtshotabout.setText(about.substring(0, 119));
                            aboutMoreLayout.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            txtshotabout.setText(about);
                        }
                    }

                }
            });

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {


                    // Entering the mock happens only after Ok, so dismissing the dialog in another
                    // way leaves the current level unchanged.
                    mockClickedProcess(model);



                }
            });

            builder.create().show();


        } catch (JSONException e) {
            // Malformed popup JSON stops the build, and no dialog is shown.
            e.printStackTrace();
        }

    }

    /**
     * Sets the header for the mock just chosen and reloads with this mock's mockId. The
     * info icon shows this mock's mock_info.
     */
    private void mockClickedProcess(ShotsListModel model)
    {

        mockId = model.getMock_id();
        // Taken from the row, so the time sent to TakeAShotActivity is the mock's until a response
        // with a non-zero time replaces it.
        mockTime = model.getMock_time();


        String shot_name = model.getShot_name();

        txt_title_nav.setText(shot_name);
        txt_sub_title_nav.setVisibility(View.VISIBLE);

        tool_img_Information.setVisibility(View.VISIBLE);

        // The listener keeps this model, so the info icon shows this mock's info until another
        // mock is entered.
        tool_img_Information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyDialog.ShowPositiveDialog(ShotsListActivity.this,"Info",model.getMock_info(),"ok");
            }
        });

        // Reloads with the new mockId; ListResult then sets the title to the response's parent
        // name.
        loadList();


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops the countdown and leaves the bus, which balance the timer starts and the register call
     * in onCreate.
     */
    @Override
    protected void onDestroy() {


        if (cdtMkTimer != null) {
            cdtMkTimer.cancel();
        }

        GlobalBus.getBus().unregister(this);

        super.onDestroy();

    }
}
