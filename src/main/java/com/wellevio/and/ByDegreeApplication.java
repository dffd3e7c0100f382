/*
 * Application subclass that sets up process-wide services at start and records how long each
 * tracked screen stays in the foreground. onCreate stores the instance in a static field, which
 * the lazy getters for session, database and job dispatcher rely on. It then initialises emoji
 * fonts, Firebase, Volley, crash reporting, analytics, the Facebook SDK and the image loader. As
 * the lifecycle callback for every activity, it notes a start time on create and resume, and on
 * pause it posts start and stop times with a per-screen code to the session-time endpoint. A
 * replaced uncaught exception handler schedules the splash screen and kills the process.
 */
package com.wellevio.and;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.wellevio.and.ByDegree.R;
import com.wellevio.and.ByDegree.SplashScreenActivity;
import com.wellevio.and.Database.DatabaseHandler;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.MySession;
import com.wellevio.and.Session.SessionKeys;
import com.wellevio.and.Webservices.HttpRqst;
import com.wellevio.and.Webservices.WebKeys;
import com.wellevio.and.Webservices.WebUrls;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class ByDegreeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; every static getter that builds an object from it needs onCreate to have
     * run first.
     */
    private static ByDegreeApplication application;
    private static MySession session;
    private static DatabaseHandler db;
    /**
     * Local class name of the activity created last; the destroy of any activity clears it, even
     * while another activity is still shown.
     */
    public static String currentActivity = "";
    /**
     * Decimal millisecond strings sent as start_time and end_time by makeSessionRequest.
     */
    private String Page_View_Start_Milliseconds, Page_View_Stop_Milliseconds;

    private static FirebaseDatabase dbFire;
    private static DatabaseReference dbRef;

    private static DisplayImageOptions imgOptions;
    private static ImageLoader imageLoader;
    private RequestQueue mRequestQueue;
    private FirebaseAnalytics firebaseAnalytics;

    //// firebase chat variables
    public static String Chat_Online_Users_Msg = "3", Chat_One_On_One_Msg = "2", Chat_Jams_Msg = "1";
    private static String chatroomName = "Color Accounting", chatroomId = "1";
    /**
     * Handler that was installed before onCreate replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Schedules SplashScreenActivity through a one-shot alarm 15 s later on the time-since-boot
     * clock, and then kills the process.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    System.out.println("uncaughtException");
                    MyLog.ShowELog("UncaughtExceptionHandler", "uncaughtException");

                    PendingIntent myActivity = PendingIntent.getActivity(application, 192837,
                            new Intent(getApplicationContext(), SplashScreenActivity.class), PendingIntent.FLAG_ONE_SHOT);

                    // The alarm is held by the system alarm service, so it outlives the process
                    // kill that follows and can still open the splash screen.
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, myActivity);

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    defaultUEH.uncaughtException(thread, ex);
                }
            };

    private static FirebaseJobDispatcher jobDispatcher;

    /**
     * Created on the first call and reused after that, so every caller shares one dispatcher.
     */
    public static FirebaseJobDispatcher getJobDispatcher() {
        // initialize JobDispatcher if necessary
        if (jobDispatcher == null) {
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(application));
        }
        return jobDispatcher;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        MyLog.ShowELog("Bydegreeapplication", "onTerminate");

    }

    public static MySession getSession() {
        if (session == null) {
            session = new MySession(application);
        }
        return session;
    }



    /**
     * Returns the library singleton, whose configuration is set once in onCreate.
     */
    public static ImageLoader getImageLoader() {
        imageLoader = ImageLoader.getInstance();

        return imageLoader;
    }

    public static DisplayImageOptions getImgOptions() {
        if (imgOptions == null) {
            imgOptions = newImgOptions();
        }

        return imgOptions;
    }

    /**
     * Caches in memory and on disk, clears the target view before each load and fades the image in
     * over 300 ms.
     */
    private static DisplayImageOptions newImgOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
    }

    public static DatabaseHandler getDb() {
        if (db == null) {
            db = new DatabaseHandler(application);
        }
        return db;
    }

    public static synchronized ByDegreeApplication getInstance() {
        return application;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the lazy static getters and the exception handler's
        // alarm can use the instance.
        application = this;

        // Emoji support loads a downloadable font from the Google Play services font provider; any
        // exception during this setup is swallowed, so startup goes on without it.
        try {
            FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts",
                    "com.google.android.gms"
                    , "Noto Color Emoji Compat"
                    , R.array.com_google_android_gms_fonts_certs);

            EmojiCompat.Config config = new FontRequestEmojiCompatConfig(this, fontRequest)
                    .setReplaceAll(true)
                    .setEmojiSpanIndicatorEnabled(true)
                    .setEmojiSpanIndicatorColor(Color.WHITE)
                    .registerInitCallback(new EmojiCompat.InitCallback() {
                        @Override
                        public void onInitialized() {
                            super.onInitialized();
                            MyLog.ShowELog("EmojiCompat", "onInitialized");
                        }

                        @Override
                        public void onFailed(@Nullable Throwable throwable) {
                            super.onFailed(throwable);
                            MyLog.ShowELog("EmojiCompat", "onFailed");
                        }
                    });

            EmojiCompat.init(config);
        } catch (Exception e) {
        }


        FirebaseApp.initializeApp(getApplicationContext());
        mRequestQueue = Volley.newRequestQueue(this);

        /********* Default UNHANDLED EXCEPTION EVENT START**********/

        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is saved on the line above, so it stays referenced after the swap.
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
        Fabric.with(this, new Crashlytics());
        /********* Default UNHANDLED EXCEPTION EVENT END **********/

        //firebase analytics tracking
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        //facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // From here on, the lifecycle methods below run for every activity in the process.
        registerActivityLifecycleCallbacks(this);

        //init the universalimageloder globally
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(100 * 1024 * 1024).build();
        // The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes; the memory cache holds
        // weak references that garbage collection may clear.
        ImageLoader.getInstance().init(config);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from secondary dex files can load
        // before any setup code needs them.
        MultiDex.install(this);
    }


    /**
     * Logs the Base64 SHA digest of each signing certificate of the named package; a missing
     * package or digest algorithm only prints a stack trace.
     */
    public void printHashKey() {
        // print out the key hash
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.wellevio.and.ByDegree",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Results of the session-time posts are received and dropped.
     */
    ResponseListener responseListener = new ResponseListener() {
        @Override
        public void getResponse(String response, String tag) {

        }

        @Override
        public void getResponseError(String error, String tag) {

        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getLocalClassName strips the application package prefix, and classes outside that
        // package keep their full name, which is why some cases in getResponseCodeForScreen are
        // fully qualified.
        currentActivity = activity.getLocalClassName();
        // Start time is stored as decimal milliseconds and is taken again on each resume. A pause
        // reports against the start time of the activity resumed last.
        Page_View_Start_Milliseconds = System.currentTimeMillis() + "";
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Page_View_Start_Milliseconds = System.currentTimeMillis() + "";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Page_View_Stop_Milliseconds = System.currentTimeMillis() + "";

        // Each pause sends one report, including a pause caused by a new screen opening; screens
        // without a code are dropped inside makeSessionRequest.
        makeSessionRequest(getResponseCodeForScreen(activity.getLocalClassName()));
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = "";

    }

    private void makeSessionRequest(int response_code) {

        // 0 marks an untracked screen, so e.g. a pause of SplashScreenActivity sends nothing.
        if (response_code != 0) {

            ArrayList<RequestModel> tmpSet = new ArrayList<>();
            // Session values are read at send time, so they reflect the state at pause, not at
            // resume.
            tmpSet.add(new RequestModel(WebKeys.user_id, getSession().getUserId()));
            tmpSet.add(new RequestModel(WebKeys.college_id, getSession().get(SessionKeys.college_id)));
            tmpSet.add(new RequestModel(WebKeys.course_id, getSession().get(SessionKeys.CourseId)));
            tmpSet.add(new RequestModel(WebKeys.start_time, Page_View_Start_Milliseconds));
            tmpSet.add(new RequestModel(WebKeys.end_time, Page_View_Stop_Milliseconds));
            tmpSet.add(new RequestModel(WebKeys.user_roll, getSession().get(SessionKeys.user_roll)));
            tmpSet.add(new RequestModel(WebKeys.login_type_server, "1"));
            tmpSet.add(new RequestModel(WebKeys.data, ""));
            tmpSet.add(new RequestModel(WebKeys.response_code, response_code + ""));

            HttpRqst httpRqst = new HttpRqst();
            // Posted with an empty tag; responseListener ignores both outcomes, so a failed report
            // is not retried.
            httpRqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.Session_time,
                    tmpSet, responseListener);
        }
    }


    /**
     * Maps a screen to its report code; e.g. "LibraryActivity" gives 841, and any name not listed
     * gives 0.
     */
    private int getResponseCodeForScreen(String localClassName) {
        // local class name is relative to the application package

        int response_code = 0;

        switch (localClassName) {
            case "CourseActivity":
                response_code = 801;
                break;
            case "CourseDetailsStructureActivity":
                response_code = 811;
                break;
            case "SearchCoursesActivity":
                response_code = 821;
                break;
            case "NotificationActivity":
                response_code = 831;
                break;
            case "LibraryActivity":
                response_code = 841;
                break;
            case "BurstsActivity":
                response_code = 851;
                break;
            case "com.wellevio.and.Chats.ChatroomActivity":
                response_code = 861;
                break;
            case "JamsActivity":
                response_code = 862;
                break;
            case "JamsDetailActivity":
                response_code = 863;
                break;
            case "com.wellevio.and.Shots.TakeAShotActivity":
                response_code = 871;
                break;
            case "com.wellevio.and.Shots.ShotActivity":
                response_code = 872;
                break;
            case "com.wellevio.and.Chats.IMActivity":
                response_code = 881;
                break;
            case "SettingsActivity":
                response_code = 891;
                break;
        }
        return response_code;
    }

    /**
     * Deletes the contents of the application's data directory, found as the parent of the cache
     * directory, except the entry named lib.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Recurses into directories and deletes the files in them, leaving the directories themselves
     * in place. Returns false if any file deletion failed; a null file gives true.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes first in the && so every child is still visited
                    // after an earlier failure.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    public static void ImfirebaseListener() {
        if (dbRef != null) {
        }
    }

    private void trustEveryone() {

    }
}
