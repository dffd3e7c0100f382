/*
 * Shows a server-side library of folders and files as a list, opens folders on tap, and sends
 * rename, copy, cut, paste, delete and add-folder actions chosen from dialogs. Folder listings are
 * posted under the tag "List" and action requests under "LibraryAction", and one shared response
 * listener routes each reply by that tag. A listing reply is parsed by ListResult, which rebuilds
 * the row list in place and fills a permission map that decides which buttons and dialog options
 * appear. An action reply always triggers a fresh listing of the folder held in folderId. Long
 * press records the target item in fields that later action requests read. Copy and cut only store
 * the item for a later paste from the toolbar.
 */
package com.wellevio.and.ByDegree;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellevio.and.Adapters.LibraryAdapter;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.CustomViews.SpacesItemDecoration;
import com.wellevio.and.Events.Events;
import com.wellevio.and.Fragments.BottomSheetFragment;
import com.wellevio.and.Internet.CheckInternet;
import com.wellevio.and.Listeners.RecyclerItemClickListener;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.LibraryModel;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Singletons.GlobalBus;
import com.wellevio.and.Utils.Utils;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.util.AppUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's epub callback target and as FolioReader's close listener, on top of the
 * toolbar, drawer and frame container that BaseActivity provides.
 */
public class LibraryActivity extends BaseActivity implements LibraryAdapter.LibraryListener, FolioReader.OnClosedListener {

    /**
     * Rows are added to and cleared from this same list object, followed by notifyDataSetChanged,
     * instead of handing the adapter a new list. Each entry is one child item that also carries
     * the fields of the group it came from.
     */
    private List<LibraryModel> list = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe_refresh;
    private LibraryAdapter mAdapter;
    private FloatingActionButton fab_addLibrary;
    BottomSheetFragment bottomSheetFragment;
    private MySession session;
    /**
     * The folder currently open. It is sent as folder_id when listing and as destination_folder_id
     * with every action, so pasting lands in whatever folder is open at that moment.
     */
    private int folderId = 0;//Parent Folder id is 0 always
    /**
     * These codes are sent as action_type and, turned into strings such as "1104" for rename, also
     * serve as the keys of permissionMap.
     */
    private int Action_Copy=1101,Action_Cut=1102,Action_Paste=1103,Action_Rename=1104,Action_Delete=1105,Action_Add_File=1106,Action_Add_Folder=1107;
    /**
     * The response listener reads this after an action reply to decide whether the paste icon
     * should be hidden again.
     */
    private int Action_Library=0;//It is used for selection of Action those are rename,copy,cut,delete,paste in above values
    /**
     * Target of the next action request. A long press sets it together with item_type, and paste
     * overwrites both from the saved paste fields.
     */
    private int item_id=0;
    private String item_type="";
    /**
     * Saved by copy or cut so that a later long press on another row, which overwrites item_id and
     * item_type, does not change what gets pasted.
     */
    private int paste_action=0,paste_item_id=0;
    private String paste_item_type="";
    /**
     * Maps action codes as strings to "1" or "0". It is filled from every group's permission
     * object, so later groups overwrite earlier ones, and it is never cleared, so values from a
     * previously opened folder stay until a new reply replaces them.
     */
    private Map<String, String> permissionMap = new HashMap<>();
    /**
     * Set when an epub is opened through epubViewClicked.
     */
    private FolioReader folioReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the screen, registers on the event bus, wires the list, refresh, item touch, add
        // button and paste icon, then loads the root folder.
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // Inflating into the base activity's frame container keeps the shared toolbar around this
        // screen's content.
        inflater.inflate(R.layout.activity_library, getFrameContainer());

        getToolbarTitle().setText("Library");
        getToolbar().setVisibility(View.VISIBLE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolNavIcon().setVisibility(View.GONE);//Instead of Hamburger at top
        // Locking the drawer closed goes with hiding the nav icon, so this screen offers only the
        // back control shown below.
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//Disabling Drawer
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //Keep the keyboard hidden

        LinBaseMenu.setVisibility(View.GONE);
        getToolBackContainer().setVisibility(View.VISIBLE);

        session=ByDegreeApplication.getSession();
        // Registration lets getMessage receive retry events. onDestroy unregisters it, and the two
        // calls must stay paired.
        GlobalBus.getBus().register(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration(7));
        // The adapter reports epub clicks back through epubViewClicked via the listener set on the
        // next line.
        mAdapter = new LibraryAdapter(LibraryActivity.this, list);
        mAdapter.setLibraryListener(this);
        recyclerView.setAdapter(mAdapter);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(R.color.blue, R.color.red, R.color.brown);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 1500 ms before reloading. folderId is read when the runnable runs, so the
                // folder open at that moment is reloaded. The spinner is stopped later by
                // ListResult, by the error callback or by the no-network branch of
                // makeListRequest.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        makeListRequest(folderId);
                    }
                }, 1500);
            }
        });

        // First load of the root folder, id 0.
        makeListRequest(folderId);

        //recyclerview click and longclick listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyLog.ShowELog("recyclerview", "onItemClick");
                // The position indexes straight into the shared list, so it must match what the
                // adapter currently shows.
                LibraryModel model=list.get(position);
                String type=model.getChldtype();
                // Both folder types navigate by changing folderId. The list is emptied before the
                // request, so old rows disappear while the new folder loads.
                if(type.equals("child_folder") || type.equals("parent_folder")){
                    folderId = model.getChldid();
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                    makeListRequest(folderId);
                }
                else if(type.equals("epub")){

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                MyLog.ShowELog("recycler_jams", "onItemLongClick");
                // Records which item the dialog's actions will apply to before showing it.
                LibraryModel model=list.get(position);
                item_id=model.getChldid();
                item_type=model.getChldtype();
                showLibraryLongPressDialog();
            }
        }));
        fab_addLibrary =(FloatingActionButton)findViewById(R.id.fab_addLibrary);
        fab_addLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows the folder/file chooser when both add permissions are "1", and goes
                    // straight to adding a file when only file adding is "1". Any other
                    // combination does nothing. If either key has not arrived yet, the lookup
                    // yields null and the resulting exception is caught, so the tap has no effect.
                    String permission_add_file=permissionMap.get(String.valueOf(Action_Add_File));
                    String permission_add_folder=permissionMap.get(String.valueOf(Action_Add_Folder));
                    if(permission_add_file.equals("1") && permission_add_folder.equals("1")) showFolderActionDialog();
                    else if(permission_add_file.equals("1") && permission_add_folder.equals("0")) {
                        Intent i=new Intent(LibraryActivity.this,AddLibraryFileActivity.class);
                        // The new file is placed in the folder open now.
                        i.putExtra(WebKeys.folder_id, folderId);
                        startActivity(i);
                    }
                } catch (Exception e) {

                }
            }
        });

        //Paste Handler
        getToolPasteIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paste sends the code stored by copy or cut, using the item remembered when copy
                // or cut was chosen and the folder open now as the destination. Copying, navigating
                // into another folder and then pasting therefore targets that folder.
                item_id=paste_item_id;
                item_type=paste_item_type;
                Action_Library=paste_action;
                // An empty name is passed because only rename and add-folder requests include a
                // name field.
                makeLongPressActionRequest(Action_Library,"");
            }
        });
    }

    /**
     * Full-screen dialog, anchored right, that lists the actions for the item chosen by long
     * press. Each option first records its code in Action_Library.
     */
    private void showLibraryLongPressDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.RIGHT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_library_long_press);
        dialog.setCancelable(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.LibraryLongPressDialogTheme;
        dialog.show();

        final LinearLayout renameLayout=(LinearLayout)dialog.findViewById(R.id.linDialogRename);
        final LinearLayout copyLayout=(LinearLayout)dialog.findViewById(R.id.linDialogCopy);
        final LinearLayout cutLayout=(LinearLayout)dialog.findViewById(R.id.linDialogCut);
        final LinearLayout deleteLayout=(LinearLayout)dialog.findViewById(R.id.linDialogDelete);

        // An option is hidden only when its permission key exists and equals "0". A missing key or
        // an empty map leaves every option visible.
        if(permissionMap.size()>0){
            //Setting Permissions
            if(permissionMap.get(String.valueOf(Action_Rename))!=null && permissionMap.get(String.valueOf(Action_Rename)).equals("0")){
                renameLayout.setVisibility(View.GONE);
            }
            if(permissionMap.get(String.valueOf(Action_Copy))!=null && permissionMap.get(String.valueOf(Action_Copy)).equals("0")){
                copyLayout.setVisibility(View.GONE);
            }
            if(permissionMap.get(String.valueOf(Action_Cut))!=null && permissionMap.get(String.valueOf(Action_Cut)).equals("0")){
                cutLayout.setVisibility(View.GONE);
            }
            if(permissionMap.get(String.valueOf(Action_Delete))!=null && permissionMap.get(String.valueOf(Action_Delete)).equals("0")){
                deleteLayout.setVisibility(View.GONE);
            }
        }

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action_Library=Action_Rename;
                dialog.dismiss();
                changeNameDialog();
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy sends nothing to the server. It stores the item and action for the paste
                // icon, which the listener hides again after the paste reply.
                Action_Library=Action_Copy;
                paste_action=Action_Copy;
                paste_item_id=item_id;
                paste_item_type=item_type;
                dialog.dismiss();
                getToolPasteIcon().setVisibility(View.VISIBLE);
            }
        });
        cutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cut is handled the same way as copy. The server learns which one was chosen only
                // from the action_type sent at paste time.
                Action_Library=Action_Cut;
                paste_action=Action_Cut;
                paste_item_id=item_id;
                paste_item_type=item_type;
                dialog.dismiss();
                getToolPasteIcon().setVisibility(View.VISIBLE);
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete goes through a confirmation dialog instead of sending at once.
                Action_Library=Action_Delete;
                dialog.dismiss();
                deleteItemDialog();
            }
        });
    }

    /**
     * Confirmation for deleting the long-pressed item. Only the OK button is wired, and the dialog
     * can also be dismissed because it is cancelable.
     */
    private void deleteItemDialog() {
        final Dialog dialog = new Dialog(this,R.style.Library_Action_Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_library_item_delete);
        dialog.setCancelable(true);
        dialog.show();

        final Button btnOk=(Button)dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action_Library=Action_Delete;
                dialog.dismiss();
                // Sends the delete using the item_id and item_type recorded by the long press,
                // with no name.
                makeLongPressActionRequest(Action_Delete,"");
            }
        });
    }

    /**
     * Asks for the new name of the long-pressed item.
     */
    private void changeNameDialog() {
        final Dialog dialog = new Dialog(this,R.style.Library_Action_Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_library_rename);
        dialog.setCancelable(true);
        dialog.show();

        final EditText edtName=(EditText)dialog.findViewById(R.id.edtName);
        final Button btnRename=(Button)dialog.findViewById(R.id.btnRename);
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Action_Library=Action_Rename;
                dialog.dismiss();
                // The text is sent exactly as typed, an empty string included.
                String path=edtName.getText().toString();
                makeLongPressActionRequest(Action_Rename,path);
            }
        });
    }

    /**
     * Chooser shown when both add permissions are granted. Adding a folder opens a name dialog,
     * and adding a file opens AddLibraryFileActivity for the current folder.
     */
    private void showFolderActionDialog() {
        final Dialog dialog = new Dialog(this,R.style.Library_Action_Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_library_folder_action);
        dialog.setCancelable(true);
        dialog.show();

        final TextView txtAddFolder=(TextView) dialog.findViewById(R.id.txtAddFolder);
        final TextView txtAddFile=(TextView)dialog.findViewById(R.id.txtAddFile);
        final Button btnCancel=(Button)dialog.findViewById(R.id.btnCancel);

        txtAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAddFolderActionDialog();
            }
        });
        txtAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i=new Intent(LibraryActivity.this,AddLibraryFileActivity.class);
                i.putExtra(WebKeys.folder_id, folderId);
                startActivity(i);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks for a folder name and sends it as an add-folder action targeting the current folder.
     */
    private void showAddFolderActionDialog() {
        final Dialog dialog = new Dialog(this,R.style.Library_Action_Dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_library_folder_add);
        dialog.setCancelable(true);
        dialog.show();

        final EditText edtName=(EditText)dialog.findViewById(R.id.edtName);
        final Button btnAddFolder=(Button)dialog.findViewById(R.id.btnAddFolder);
        btnAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                makeLongPressActionRequest(Action_Add_Folder,edtName.getText().toString());
            }
        });
    }

    /**
     * Builds the POST parameters for every library action. college, user, course and login type
     * are always included. A name is included only for rename and add-folder. item_id, item_type,
     * destination_folder_id and action_type are always included. For example, deleting item 42
     * while folder 7 is open sends action_type "1105", item_id "42" and destination_folder_id "7".
     */
    private void  makeLongPressActionRequest(int actionType,String name) {
        ArrayList<RequestModel> models = new ArrayList<>();
        models.add(new RequestModel(WebKeys.college_id, session.get(SessionKeys.college_id)));
        models.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
        models.add(new RequestModel(WebKeys.login_type_server, "1"));
        if(actionType==Action_Rename || actionType==Action_Add_Folder) {
            models.add(new RequestModel(WebKeys.name, name));
        }
        models.add(new RequestModel("item_id", ""+item_id));
        models.add(new RequestModel("destination_folder_id", ""+folderId));
        models.add(new RequestModel("item_type", item_type));
        models.add(new RequestModel("action_type", ""+actionType));
        models.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));

        HttpRqst rq = new HttpRqst();
        // The "LibraryAction" tag is what makes the shared listener reload the folder when the
        // reply arrives.
        rq.MakeStrRequest(WebUrls.Request_Method_Post, "LibraryAction", WebUrls.Library_Actions, models, responseListener);
    }

    /**
     * Single callback for both request kinds, routed by the tag given when each request was made.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String respResult, String respTag) {
            if (respTag.equals("List")) ListResult(respResult);
            else if (respTag.equals("LibraryAction")){
                // The body of an action reply is not inspected. Any reply with this tag clears the
                // rows and reloads the open folder.
                list.clear();
                mAdapter.notifyDataSetChanged();
                makeListRequest(folderId);
                // Copy or cut here means a paste was just sent, so the paste icon is hidden. The
                // paste fields themselves are left as they are.
                if(Action_Library==Action_Copy || Action_Library==Action_Cut) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getToolPasteIcon().setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        @Override
        public void getResponseError(String respError, String respTag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors from either request only stop the refresh spinner. The list keeps
                    // whatever it held.
                    swipe_refresh.setRefreshing(false);
                }
            });
        }
    };

    /**
     * The parameter shadows the field, and every caller passes the field itself. Without a network
     * the request is skipped and the retry sheet is shown instead. Its event later calls this
     * method again.
     */
    private void makeListRequest(int folderId) {
        if(CheckInternet.isNetwork(this)) {
            ArrayList<RequestModel> models = new ArrayList<>();
            models.add(new RequestModel(WebKeys.user_id, session.get(SessionKeys.UserId)));
            models.add(new RequestModel(WebKeys.course_id, session.get(SessionKeys.CourseId)));
            models.add(new RequestModel(WebKeys.folder_id, ""+folderId));
            models.add(new RequestModel(WebKeys.login_type_server, "1"));

            HttpRqst rq = new HttpRqst();
            rq.MakeStrRequest(WebUrls.Request_Method_Post, "List", WebUrls.LibraryData, models, responseListener);
        }
        else {
            swipe_refresh.setRefreshing(false);
            makeApiRetryBottomSheet();
        }
    }

    private void makeApiRetryBottomSheet() {
        bottomSheetFragment = new BottomSheetFragment();
        // The field keeps the newest sheet so that getMessage can check whether it is still
        // attached before dismissing it.
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep delivering retry events to a destroyed activity.
        GlobalBus.getBus().unregister(this);
        FolioReader.clear();
    }

    @Subscribe
    public void getMessage(Events.InternetRetryMessage retryMessage) {
        // Only a retry message with status 321 acts, and only while the sheet from
        // makeApiRetryBottomSheet is attached. It then dismisses the sheet and reloads the current
        // folder.
        if(retryMessage.getStatus()== 321 && bottomSheetFragment != null && bottomSheetFragment.isAdded()) {
            bottomSheetFragment.dismiss();
            makeListRequest(folderId);
        }
    }

    /**
     * Parses a listing reply whose result is an array of groups. Each group has name, sno,
     * date_time, id, a permission object and a data array of children. Each child becomes one row
     * carrying both group and child fields, so a group with an empty data array adds no rows.
     */
    private void ListResult(String respResult) {
        // The label marks the whole try statement. break listParsing therefore jumps straight to
        // the spinner stop at the end, leaving rows added so far in the list but skipping the
        // final notify.
        listParsing:
        try {
            JSONObject mainObj = new JSONObject(respResult);
            // optString yields "" for a missing code, so such a reply takes the failure branch and
            // shows the message, which may be empty.
            String code = mainObj.optString(WebKeys.code);
            final String msg = mainObj.optString(WebKeys.message);
            if (code.equals(WebUrls.Code_Success)) {
                String result = mainObj.optString(WebKeys.result);
                // If result is not a JSON array, this throws and the outer catch leaves the list
                // unchanged.
                JSONArray jArr = new JSONArray(result);
                // An empty result array clears the list and adds no rows.
                // Folder navigation and library actions already clear the list before requesting,
                // so they show an empty screen in that case.
                list.clear();
                mAdapter.notifyDataSetChanged();
                if (jArr.length() > 0) {
                    for (int i=0; i<jArr.length();i++) {
                        JSONObject jObj = jArr.getJSONObject(i);

                        String name = jObj.optString("name");
                        int sno = jObj.optInt("sno");
                        String date_time = jObj.optString("date_time");
                        int attachId = jObj.optInt("id");
                        String data = jObj.optString("data");
                        String permission = jObj.optString("permission");

                        //Collect the permission data into the map
                        JSONObject permissionObject = new JSONObject(permission);
                        // Each permission value is cast to String. A non-string value throws, the
                        // empty catch stops collecting for this group, and the add-button
                        // visibility update below is skipped for it. Rows are still parsed.
                        try {
                            Iterator<String> temp = permissionObject.keys();
                            while (temp.hasNext()) {
                                String key = temp.next();
                                String value = (String) permissionObject.get(key);
                                permissionMap.put(key, value);
                            }

                            // The add button is hidden only when both add codes are exactly "0".
                            // Missing keys give "" and keep it visible. Each group posts its own
                            // update, so the last group parsed decides.
                            if (permissionObject.optString(String.valueOf(Action_Add_File)).equals("0") && permissionObject.optString(String.valueOf(Action_Add_Folder)).equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fab_addLibrary.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fab_addLibrary.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }

                        //Data Array
                        JSONArray jdataArr = new JSONArray(data);
                        // The data string is parsed just above. A value that is not a JSON array
                        // throws there and ends the whole parse through the outer catch.
                        if (jdataArr.length() > 0) {
                            for (int j=0; j<jdataArr.length();j++) {
                                JSONObject jdataObj = jdataArr.getJSONObject(j);

                                String type = jdataObj.optString("type");
                                String link = jdataObj.optString("link");
                                String data_name = jdataObj.optString("data_name");
                                String priviewimage = jdataObj.optString("priviewimage");

                                String chldname = jdataObj.optString("name");
                                String profile_image = jdataObj.optString("profile_image");
                                String chlddate_time = jdataObj.optString("date_time");
                                // A new formatter is made for each child. With no time zone set it
                                // parses in the device's default zone.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    // If parsing fails, including on a missing date that gives "",
                                    // the assignment never happens and the raw server string is
                                    // kept.
                                    chlddate_time = Utils.convertTimestampToJamsFormat(simpleDateFormat.parse(chlddate_time).getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Missing numeric fields become 0 through optInt.
                                int chldid = jdataObj.optInt("id");
                                int status = jdataObj.optInt("status");
                                String text = jdataObj.optString("text");
                                // Any exception while building this row stops the whole parse
                                // through the label instead of skipping just this child.
                                try {
                                    String status_text = jdataObj.optString("status_text");
                                    int parent_id = jdataObj.optInt("parent_id");

                                    // The group's name, sno, date_time and id are copied into each
                                    // child row. For example, a group with three children yields
                                    // three rows sharing name and attachId but each with its own
                                    // chldid.
                                    LibraryModel model = new LibraryModel();
                                    model.setName(name);
                                    model.setSno(sno);
                                    model.setDatetime(date_time);
                                    model.setAttachId(attachId);
                                    model.setChldtype(type);
                                    model.setChldlink(link);
                                    model.setChlddataname(data_name);
                                    model.setChldprevimage(priviewimage);
                                    model.setChldname(chldname);
                                    model.setChldprofimage(profile_image);
                                    model.setChlddatetime(chlddate_time);
                                    model.setChldid(chldid);
                                    model.setChldstatus(status);
                                    model.setChldtxt(text);
                                    model.setStatustxt(status_text);
                                    model.setParentId(parent_id);

                                    list.add(model);
                                } catch (RuntimeException er) {
                                    break listParsing;
                                } catch (Exception e) {
                                    break listParsing;
                                }
                            }
                        }
                    }
                }

                // The final refresh of the adapter after all rows are added is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            else {
                // A non-success code leaves the list as it was and shows the server's message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LibraryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {

        }

        // Reached after success, a failure code, a caught exception or a labeled break, so the
        // refresh spinner always stops once a reply is handled.
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void epubViewClicked(String path) {
        // Uses the saved reader config when there is one, otherwise a default one. It then enables
        // vertical and horizontal reading, the app's primary color and text-to-speech before
        // opening the epub at the given path.
        folioReader = FolioReader.get();
        Config config = AppUtil.getSavedConfig(getApplicationContext());
        if (config == null)
            config = new Config();
        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL).setThemeColorRes(R.color.colorPrimary).setShowTts(true);
        folioReader.setConfig(config, true).openBook(path);
    }

    @Override
    public void onFolioReaderClosed() {

    }
}
