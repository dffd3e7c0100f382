/*
 * onCreate binds the shell views, wires the toolbar, menu and drawer clicks, and registers a local
 * receiver; onResume refreshes the drawer's user and the notification badge each time the screen
 * returns. Every menu and drawer destination goes through openScreen, which closes the drawer,
 * skips the screen already shown and sends guests to login where a page is given. Session and
 * database come from ByDegreeApplication, so all screens share one state. Subclasses must call
 * super.onCreate before using any getter, because the views are only bound there.
 */
package com.wellevio.and.ByDegree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Chats.ChatroomActivity;
import com.wellevio.and.Chats.IMActivity;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Dialogs.MyDialog;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.MarshmallowPermissions.PermissionActivity;
import com.wellevio.and.Services.RealtimeService;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Shots.ShotsListActivity;

/**
 * Shell of the app's screens: a toolbar, a frame that subclasses inflate their screen into right
 * after super.onCreate, the bottom menu (LinBaseMenu) and the drawer. Screens that need a user open
 * LoginActivity instead while nobody is logged in, with the "Page" extra LoginActivity returns to.
 * The toolbar extras (drop-down arrow, done, delete, paste, search) start hidden; screens show the
 * ones they use.
 */
public class BaseActivity extends PermissionActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Action of the broadcast RealtimeService and MessagingService send after raising
     * SessionKeys.notification_count.
     */
    private static final String ACTION_NOTIFICATION_COUNT = "1001";

    /**
     * Assigned in onCreate. onBackPressed checks it for null, while toggleDrawer and closeDrawer
     * expect onCreate to have run.
     */
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private FrameLayout frameContainer;
    /**
     * Reached by subclasses only through the getters below, so each screen shows and wires just
     * the extras it uses.
     */
    private ImageView toolNavIcon, toolDropDownArrow, toolbarDelete, toolPasteIcon, toolImgSearch, toolImginEdtSearch;
    private LinearLayout toolBackContainer;
    private TextView toolbarTitle, toolTextDone;
    private CardView cardToolSearch;
    private EditText toolSearch;
    private TextView txtNotCounter, txtDrawerUserName, txtDrawerLogin;
    /**
     * One progress dialog per activity. showDialog shows it, and cancelDialog dismisses it,
     * including from onDestroy.
     */
    private MyDialog myDialog;

    /**
     * Protected so that subclasses reach the bottom-menu views directly, without getters.
     */
    protected LinearLayout LinBaseMenu;
    protected ImageView img_change_course, jamsImg, burtsImg, imgMenuNotIcons;
    protected TextView txt_change_course, jamsTxt, burtsTxt, txt_not_text;
    protected ImageView userProfileImage;

    /**
     * Re-reads the count from the session on each broadcast rather than from the intent. It lives
     * from registration in onCreate to unregistration in onDestroy.
     */
    private BroadcastReceiver notificationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationCounter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses inflate into frameContainer only after this whole method returns, so every
        // lookup here finds views of activity_base.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        myDialog = new MyDialog(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The toolbar's own title view is used instead of the action bar title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        frameContainer = findViewById(R.id.frameContainer);
        toolNavIcon = findViewById(R.id.toolNavIcon);
        toolBackContainer = findViewById(R.id.toolBackContainer);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolDropDownArrow = findViewById(R.id.toolDropDownArrow);
        toolTextDone = findViewById(R.id.toolTextDone);
        toolbarDelete = findViewById(R.id.toolbarDelete);
        toolPasteIcon = findViewById(R.id.toolPasteIcon);
        toolImgSearch = findViewById(R.id.toolImgSearch);
        cardToolSearch = findViewById(R.id.cardToolSearch);
        toolSearch = findViewById(R.id.toolSearch);
        toolImginEdtSearch = findViewById(R.id.toolImginEdtSearch);

        LinBaseMenu = findViewById(R.id.LinBaseMenu);
        img_change_course = findViewById(R.id.img_change_course);
        txt_change_course = findViewById(R.id.txt_change_course);
        jamsImg = findViewById(R.id.jamsImg);
        jamsTxt = findViewById(R.id.jamsTxt);
        burtsImg = findViewById(R.id.burtsImg);
        burtsTxt = findViewById(R.id.burtsTxt);
        imgMenuNotIcons = findViewById(R.id.imgMenuNotIcons);
        txt_not_text = findViewById(R.id.txt_not_text);
        txtNotCounter = findViewById(R.id.txtNotCounter);

        userProfileImage = findViewById(R.id.userProfileImage);
        txtDrawerUserName = findViewById(R.id.txtDrawerUserName);
        txtDrawerLogin = findViewById(R.id.txtDrawerLogin);

        toolNavIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
        // Back goes through onBackPressed, so screens that override it keep their own exit.
        toolBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both methods use views bound above; setDrawerListeners dereferences txtDrawerLogin.
        setMenuListeners();
        setDrawerListeners();

        // Registered before the first counter read, so an increment broadcast from then on updates
        // the badge.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationCountReceiver,
                new IntentFilter(ACTION_NOTIFICATION_COUNT));

        // onResume runs right after and repeats both calls, which also covers returns from other
        // screens.
        setDrawerUser();
        setNotificationCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login, logout and profile changes happen on other screens.
        setDrawerUser();
        setNotificationCounter();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver to pair its registration in onCreate, before the activity goes
        // away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountReceiver);
        cancelDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back for itself: it closes and the screen stays.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    private void setMenuListeners() {
        findViewById(R.id.linMenuCourses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home screen is open to guests.
                Intent intent = new Intent(BaseActivity.this, CourseActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a CourseActivity already in the back stack and
                // drops the screens above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                openScreen(intent, null);
            }
        });
        findViewById(R.id.linMenuJams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Jams" is the Page extra that LoginActivity gets for this screen when a guest
                // taps it.
                openScreen(new Intent(BaseActivity.this, ChatroomActivity.class), "Jams");
            }
        });
        findViewById(R.id.linMenuBursts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new Intent(BaseActivity.this, BurstsActivity.class), "Bursts");
            }
        });
        findViewById(R.id.linMenuNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginActivity has no Page of its own for this screen: after login it returns home.
                openScreen(new Intent(BaseActivity.this, NotificationActivity.class), "Courses");
            }
        });
        findViewById(R.id.linMenuMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawer();
            }
        });
    }

    private void setDrawerListeners() {
        findViewById(R.id.txtDrawerProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new Intent(BaseActivity.this, ProfileActivity.class), "Courses");
            }
        });
        findViewById(R.id.txtDrawerChats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseActivity.this, IMActivity.class);
                // This Page extra tells IMActivity what to open. It is separate from the "Im"
                // login page handed to openScreen.
                intent.putExtra("Page", "Im_FriendList");
                openScreen(intent, "Im");
            }
        });
        findViewById(R.id.txtDrawerShots).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new Intent(BaseActivity.this, ShotsListActivity.class), "Courses");
            }
        });
        findViewById(R.id.txtDrawerLibrary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new Intent(BaseActivity.this, LibraryActivity.class), "Courses");
            }
        });
        findViewById(R.id.txtDrawerSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new Intent(BaseActivity.this, SettingsActivity.class), "Settings");
            }
        });
        txtDrawerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer closes in both branches, before logging out or opening login.
                closeDrawer();
                // The same control is Login for guests and Logout for users; setDrawerUser sets
                // its text to match.
                if (isLoggedIn()) {
                    logout();
                } else {
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    intent.putExtra("Page", "Courses");
                    startActivity(intent);
                }
            }
        });
    }

    private boolean isLoggedIn() {
        // An empty user id in the session means a guest.
        return !getSession().getUserId().equals("");
    }

    /**
     * Opens the screen, or LoginActivity with the given "Page" extra when the screen needs a user
     * (loginPage not null) and nobody is logged in. The screen already shown is not opened again.
     */
    private void openScreen(Intent screen, String loginPage) {
        // Runs before every check, so the drawer shuts even when the tap opens nothing.
        closeDrawer();
        // Compares the target with this activity's runtime class. Tapping Bursts while on
        // BurstsActivity therefore returns here and starts nothing.
        if (screen.getComponent() != null && screen.getComponent().getClassName().equals(getClass().getName())) {
            return;
        }
        // A null loginPage marks a screen open to guests; any other value is a screen that needs a
        // user.
        if (loginPage != null && !isLoggedIn()) {
            Intent login = new Intent(BaseActivity.this, LoginActivity.class);
            login.putExtra("Page", loginPage);
            startActivity(login);
            return;
        }
        startActivity(screen);
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void setDrawerUser() {
        if (isLoggedIn()) {
            String name = getSession().get(SessionKeys.name);
            // Falls back to the session email when the stored name is empty.
            txtDrawerUserName.setText(name.equals("") ? getSession().get(SessionKeys.email) : name);
            txtDrawerLogin.setText(R.string.base_drawer_logout);
        } else {
            txtDrawerUserName.setText(R.string.base_drawer_guest);
            txtDrawerLogin.setText(R.string.base_drawer_login);
        }
        // The picture is refreshed together with the name, since both change on login and logout.
        updateProfileImage();
    }

    /**
     * Ends the session: local preferences and tables, Firebase sign-in and the realtime alarm, then
     * starts the home screen as a new task.
     */
    private void logout() {
        // All steps share one try: a failure skips the remaining steps, but it is logged and the
        // restart below still runs.
        try {
            getSession().clearPref();
            // The count is written empty after the preferences are cleared, so the next
            // setNotificationCounter parses nothing and hides the badge.
            getSession().SaveStringPref(SessionKeys.notification_count, "");
            getDb().clearTables();
            FirebaseAuth.getInstance().signOut();
            RealtimeService.cancelFirebaseAlarm(getApplicationContext());
        } catch (Exception ex) {
            MyLog.ShowELog(TAG, "logout: " + ex.getMessage());
        }
        Intent intent = new Intent(BaseActivity.this, CourseActivity.class);
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so Back cannot reach a screen
        // opened as a user; finish ends this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows SessionKeys.notification_count on the notifications menu item; hidden when it is not a
     * positive number.
     */
    public void setNotificationCounter() {
        int count = 0;
        try {
            // A missing, blank or non-numeric value fails to parse and leaves count at 0. trim
            // lets " 5 " parse as 5.
            count = Integer.parseInt(getSession().get(SessionKeys.notification_count).trim());
        } catch (Exception ignored) {
        }
        if (count > 0) {
            // Caps the badge at three characters: 7 shows "7", and 150 shows "99+".
            txtNotCounter.setText(count > 99 ? "99+" : String.valueOf(count));
            txtNotCounter.setVisibility(View.VISIBLE);
        } else {
            txtNotCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the session's UserProfileUrl into the drawer's round picture, or shows the placeholder.
     */
    public void updateProfileImage() {
        String url = getSession().get(SessionKeys.UserProfileUrl);
        // Glide refuses loads for a destroyed activity, so a finishing or destroyed screen, like
        // an empty URL, just gets the placeholder.
        if (url.equals("") || isFinishing() || isDestroyed()) {
            userProfileImage.setImageResource(R.drawable.user_icon);
            return;
        }
        // The same icon serves while loading and on failure, and the loaded picture is cropped to
        // a circle.
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.user_icon)
                        .error(R.drawable.user_icon))
                .into(userProfileImage);
    }

    public void showDialog(String message) {
        // Skipped while finishing, since showing a dialog on a window that is going away can
        // throw.
        if (!isFinishing()) {
            myDialog.ShowProgressDialogWithText(message);
        }
    }

    /**
     * Safe from any thread: the dismiss runs on the main thread.
     */
    public void cancelDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the dismiss is logged and dropped, so cancelDialog never
                    // throws into onDestroy.
                    myDialog.CancelProgressDialog();
                } catch (Exception ex) {
                    MyLog.ShowELog(TAG, "cancelDialog: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Both come from the application object, so every screen reads and writes the same session and
     * database.
     */
    public MySession getSession() {
        return ByDegreeApplication.getSession();
    }

    public DatabaseHandler getDb() {
        return ByDegreeApplication.getDb();
    }

    /**
     * This and the getters below return null until onCreate has run.
     */
    public DrawerLayout getdrawerLayout() {
        return drawerLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public FrameLayout getFrameContainer() {
        return frameContainer;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public ImageView getToolNavIcon() {
        return toolNavIcon;
    }

    public LinearLayout getToolBackContainer() {
        return toolBackContainer;
    }

    public ImageView getToolDropDownArrow() {
        return toolDropDownArrow;
    }

    public TextView getToolTextDone() {
        return toolTextDone;
    }

    public ImageView getToolbarDelete() {
        return toolbarDelete;
    }

    public ImageView getToolPasteIcon() {
        return toolPasteIcon;
    }

    public ImageView getToolImgSearch() {
        return toolImgSearch;
    }

    public CardView getCardToolSearch() {
        return cardToolSearch;
    }

    public EditText getToolSearch() {
        return toolSearch;
    }

    public ImageView getToolImginEdtSearch() {
        return toolImginEdtSearch;
    }
}
