/*
 * Sends form-encoded requests and multipart uploads through the application's Volley queue and
 * reports replies to a ResponseListener by tag. When a plain request fails or its reply is not a
 * JSON object, makeApiResponseLog gathers device, network, battery and session details into a JSON
 * log and posts it to WebUrls.SaveLog through MakeStrRequest with a null listener. Because both
 * callbacks only log when a listener is present, the log request itself never triggers another
 * log. The remaining public helpers supply the device fields for that log and can also be called
 * on their own.
 */
package com.wellevio.and.Webservices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.Listeners.ResponseListener;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.RequestModel;
import com.wellevio.and.Session.SessionKeys;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to call a http request for json using volley request.
 */
public class HttpRqst {

    /**
     * list must not be null, since getParams and the JSON failure path both read its size.
     */
    public void MakeStrRequest(String method, final String tag, final String url, final ArrayList<RequestModel> list, final ResponseListener responceLisnter) {

        MyLog.ShowELog("Url", url);
        // The request is always sent as a Volley POST with the form built in getParams.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies from WebUrls.Session_time are dropped: no log line and no callback.
                if (!url.equals(WebUrls.Session_time)) {
                    MyLog.ShowELog("Api Response", response);
                    if (responceLisnter != null) {
                        responceLisnter.getResponse(response, tag);
                        try {
                            // The parse only tests whether the reply is a JSON object; the
                            // listener has already received the raw string, so a failure here only
                            // triggers the remote log with the request parameters.
                            JSONObject obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Map<String, String> paramsLog = new HashMap<>();
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    MyLog.ShowELog(list.get(i).getKey(), list.get(i).getValue());
                                    paramsLog.put(list.get(i).getKey(), list.get(i).getValue());
                                }
                            }
                            makeApiResponseLog(url, response, paramsLog);

                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responceLisnter != null) {
                    responceLisnter.getResponseError(error.toString(), tag);
                    try {
                        // Passes empty params. Any exception raised while building or sending the
                        // log is caught below so it stays out of the Volley callback.
                        makeApiResponseLog(url, error.toString(), new HashMap<String, String>());
                    } catch (Exception e) {
                        MyLog.ShowELog("exception", e.toString());
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body; with duplicate keys the later value
                // wins in the map.
                Map<String, String> params = new HashMap<String, String>();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        MyLog.ShowELog(list.get(i).getKey(), list.get(i).getValue());
                        params.put(list.get(i).getKey(), list.get(i).getValue());
                    }
                }
                return params;
            }
        };

        // 15-second timeout per attempt, one retry, default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ByDegreeApplication.getInstance().

                getRequestQueue().

                add(request);


    }

    public void makeMultipartRqst(final String tag, File file, String file_key, String media_name, final String url, final String method, final Map<String, String> params, final ResponseListener responceLisnter) {
        MyLog.ShowELog("Url", url);
        // Errors are only written to the log; the listener hears of successes alone.
        MultipartRequest rqst = new MultipartRequest(url, params, file, file_key, method, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.ShowELog("Multipart Request Url: ", url);
                MyLog.ShowELog("Multipart ERROR", "error => " + error.toString());

            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.ShowELog("MediaSent Response", response);
                if (responceLisnter != null) {
                    responceLisnter.getResponse(response, tag);
                }
            }
        });
        // Uploads get 60 seconds per attempt and one retry.
        rqst.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ByDegreeApplication.getInstance().getRequestQueue().add(rqst);
    }

    /**
     * Same upload as the tagged overload, but the listener receives an empty tag.
     */
    public void makeMultipartRqst(File file, String file_key, String media_name, final String url, final String method, final Map<String, String> params, final ResponseListener responceLisnter) {
        MyLog.ShowELog("Url", url);
        MultipartRequest rqst = new MultipartRequest(url, params, file, file_key, method, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyLog.ShowELog("Multipart Request Url: ", url);
                MyLog.ShowELog("Multipart ERROR", "error => " + error.toString());

            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.ShowELog("MediaSent Response", response);
                if (responceLisnter != null) {
                    responceLisnter.getResponse(response, "");
                }
            }
        });
        rqst.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ByDegreeApplication.getInstance().getRequestQueue().add(rqst);
    }


    private void makeApiResponseLog(String url, String response, Map<String, String> params) {
        // Appends the name of the VERSION_CODES field whose value equals SDK_INT.
        String device_model_info = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + versionCodeName();
        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
            object.put("requestParams", params.toString());
            object.put("server_response", response);
            object.put("class_name", "");
            // Milliseconds since the epoch, as a string.
            object.put("dateTime", "" + System.currentTimeMillis());
            object.put("AndroidVersion", getAndroidVersion());
            object.put("device_model_info", device_model_info);
            object.put("ip_address", getLocalIpAddress());
            // login_state is "1" whenever the session holds a non-empty user id, else "0".
            if (ByDegreeApplication.getSession().get(SessionKeys.UserId).equals("")) {
                object.put("login_state", "0");
            } else {
                object.put("login_state", "1");
            }
            object.put("battery_percentage", getBatteryPercentage(ByDegreeApplication.getInstance()));
            object.put("charging_state", isPlugged(ByDegreeApplication.getInstance()));
            object.put("internet_connection_type", internetConnectionType(ByDegreeApplication.getInstance()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON goes out as the single "log" form field next to the session's user, course and
        // user type, a fixed login type "1" and a fixed version string.
        final ArrayList<RequestModel> list = new ArrayList<>();
        list.add(new RequestModel(WebKeys.user_id, ByDegreeApplication.getSession().get(SessionKeys.UserId)));
        list.add(new RequestModel(WebKeys.course_id, ByDegreeApplication.getSession().get(SessionKeys.CourseId)));
        list.add(new RequestModel(WebKeys.login_type_server, "1"));
        list.add(new RequestModel(WebKeys.user_type, ByDegreeApplication.getSession().get(SessionKeys.userType)));
        list.add(new RequestModel("version", "30000143 ( 1.143.04092019.1304 )"));
        list.add(new RequestModel("log", object + ""));

        HttpRqst rqst = new HttpRqst();
        // A null listener keeps this request's own reply or failure from starting another log.
        rqst.MakeStrRequest(WebUrls.Request_Method_Post, "", WebUrls.SaveLog, list, null);
    }

    private static String versionCodeName() {
        // getFields lists the public fields; any that are not ints throw on getInt and are
        // skipped. The first name whose value matches is returned, or "" when none match.
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example SDK 28 with release "9" gives "28 (9)".
        return sdkVersion + " (" + release + ")";
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address found across all interfaces; null when
            // there is none or the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return null;
    }

    public String internetConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null with no active network, which yields "", as does any
        // type other than Wi-Fi or mobile.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        //now this is the variable which tells if there is network or not
        String connectionType = "";
        if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = "WIFI"; //wifi is enabled
        } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionType = "mobile";//for mobile data
        }
        return connectionType;
    }

    public static int getBatteryPercentage(Context context) {

        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED broadcast without
        // registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // For level 45 and scale 100 this gives 0.45, returned as 45; with no intent both are -1,
        // giving 100.
        float batteryPct = level / (float) scale;

        return (int) (batteryPct * 100);
    }


    public static boolean isPlugged(Context context) {
        boolean isPlugged = false;
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
        isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        // BATTERY_PLUGGED_WIRELESS exists from API 17, the first level above JELLY_BEAN, so
        // wireless charging counts only there; unplugged (0) or no intent (-1) gives false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return isPlugged;
    }
}
