/*
 * Collects static helpers used across the app: checking for running services and valid URLs,
 * emptying and zipping a folder, hiding the soft keyboard, and converting between pixels and dp.
 * It also formats timestamps and durations for display, checks text length, builds and checks
 * paths under DCIM on external storage, and resolves a content or document Uri to a file path.
 * Apart from the public static map, the helpers keep no state between calls. The date methods
 * build a new SimpleDateFormat on each call, so they use the default time zone and, unless given
 * Locale.ENGLISH, the default locale. The three display formatters pass their input through
 * correctTimestamp first.
 */
package com.wellevio.and.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Session.MySession;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    /**
     * A process-wide mutable map from a string key to an integer; as a plain HashMap it has no
     * synchronization of its own.
     */
    public static HashMap<String, Integer> msgtoTickList = new HashMap<String, Integer>();


    /**
     * Compares the fully qualified class name against each running service that ActivityManager
     * reports; Integer.MAX_VALUE asks for the whole list instead of a capped count.
     */
    public static boolean isServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * A string is valid only if it passes all three checks: java.net.URL must parse it, URLUtil
     * must accept it, and the whole string must match Patterns.WEB_URL. The URL constructor is the
     * check that throws for a string without a known protocol.
     */
    public static boolean isUrlValid(String url) {
        try {
            new URL(url);
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (MalformedURLException e) {
            return false;
        }
    }


    /**
     * Deletes only the direct children, and the results of delete are ignored, so a non-empty
     * subdirectory stays. If path is not a directory, listFiles gives null and the resulting
     * exception is caught and logged like any other.
     */
    public static void emptyFolder(String path) {
        try {
            File file = new File(path);
            File[] files = file.listFiles();
            int length = files.length;
            if (length > 0) {

                for (int i = 0; i < length; i++) {
                    files[i].delete();

                }

            }

        } catch (Exception e) {
            MyLog.ShowELog("emptyFolder",e.getMessage());
        }
    }

    /**
     * Writes each direct child of the folder into a new zip at outZipPath as a flat entry named by
     * its file name. It returns true only after the archive has been written and closed. An empty
     * folder creates no zip and returns false. A subdirectory among the children makes
     * FileInputStream throw, which stops the zip and returns false, and a path that is not a
     * directory does the same through its null listing.
     */
    public static boolean zipFolder(String inputFolderPath, String outZipPath) {

        boolean isZipped=false;
        try {
            File folder = new File(inputFolderPath);
            File[] files = folder.listFiles();
            Log.d("", "Zip directory: " + folder.getName());
            int length = files.length;
            if (length > 0) {
                FileOutputStream fos = new FileOutputStream(outZipPath);
                ZipOutputStream zos = new ZipOutputStream(fos);
                FileInputStream fis = null;
                try {
                for (int i = 0; i < files.length; i++) {
                    Log.d("", "Adding file: " + files[i].getName());

                    // Copy loop: moves up to 1024 bytes at a time into the current entry until
                    // read signals end of file.
                    byte[] buffer = new byte[1024];
                    fis = new FileInputStream(files[i]);
                    zos.putNextEntry(new ZipEntry(files[i].getName()));
                    int length1;
                    while ((length1 = fis.read(buffer)) > 0) {
                        zos.write(buffer, 0, length1);
                    }
                    zos.closeEntry();
                    fis.close();
                }
                // Closing the zip stream writes the archive's central directory and closes fos
                // beneath it. The finally block then closes all streams again quietly, which also
                // covers streams left open when an exception skipped this line.
                zos.close();
                isZipped=true;
                } finally {
                    closeQuietly(fis);
                    closeQuietly(zos);
                    closeQuietly(fos);
                }
            }
        } catch (IOException ioe) {
            MyLog.ShowELog("",ioe.getMessage());
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        return isZipped;
    }

    /**
     * Closes a stream without raising, for use in finally blocks; a null argument is ignored and
     * an IOException from close is dropped.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Uses the focused view's window token. HIDE_NOT_ALWAYS leaves the keyboard open if it was
     * shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context mContext,Activity activity) {
        // nothing to hide when no view has focus
        if (activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Computes dp = px / (densityDpi / 160), truncated toward zero. At 480 dpi the factor is 3, so
     * 100 px gives 33 dp.
     */
    public static int convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / (metrics.densityDpi / 160f));
    }

    /**
     * The inverse of convertPixelsToDp, with the same truncation. At 240 dpi the factor is 1.5, so
     * 15 dp gives 22 px.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / 160f));
    }

    /**
     * Returns the two-digit day of the month in the default time zone; the value is used as
     * milliseconds exactly as given, without correctTimestamp.
     */
    public static String convertTimestampToDay(long timestamp) {

        Timestamp stamp = new Timestamp(timestamp);
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(stamp);
    }
    public static String convertTimestampToMonthYear(long timestamp,String dateformat) {

        Timestamp stamp = new Timestamp(timestamp);
        SimpleDateFormat format = new SimpleDateFormat(dateformat);
        return format.format(stamp);
    }

    /**
     * For today the result looks like "Today, 9:05am". Other days show the short day name, the
     * day, the month and the time, followed by the lower-cased am/pm marker with no space before
     * it.
     */
    public static String convertTimestampToJamsFormat(long timestamp) {

        timestamp = correctTimestamp(timestamp);
        Timestamp stamp = new Timestamp(timestamp);
        if(DateUtils.isToday(timestamp))
        {
            SimpleDateFormat format = new SimpleDateFormat("h:mma");
            return "Today, "+format.format(stamp).toLowerCase();
        }
        else {
            SimpleDateFormat format = new SimpleDateFormat("E, dd MMM, h:mm");
            SimpleDateFormat formatAmPm = new SimpleDateFormat("a");

            return format.format(stamp) + formatAmPm.format(stamp).toLowerCase();
        }
    }

    /**
     * Like convertTimestampToJamsFormat, but today uses "Today " with h:mm a, and other days use
     * day-month-year with the time; the am/pm marker keeps its locale case.
     */
    @SuppressLint("SimpleDateFormat")
    public static String convertTimestampToDate(long timestamp) {
        timestamp = correctTimestamp(timestamp);
        Timestamp stamp = new Timestamp(timestamp);
        if(DateUtils.isToday(timestamp))
        {
            SimpleDateFormat format = new SimpleDateFormat("h:mm a");
            return "Today "+format.format(stamp);
        }
        else
        {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            return format.format(stamp);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertTimestampToDateFormat(long timestamp) {
        timestamp = correctTimestamp(timestamp);
        Timestamp stamp = new Timestamp(timestamp);
        if(DateUtils.isToday(timestamp))
        {
            String mins="" + DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS);
            String hours="" + DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    System.currentTimeMillis(),
                    DateUtils.HOUR_IN_MILLIS);

            // Both literals are already lowercase, and "minute" also matches "minutes", so the
            // second test alone decides. Minute-resolution text mentioning minutes is treated as
            // under an hour; anything else falls back to the hour-resolution text.
            if(mins.contains("minutes".toLowerCase()) || mins.contains("minute".toLowerCase()))
            {
                // A leading 0, as in "0 minutes ago", means under a minute and gives "Just now".
                // "5 minutes ago" becomes "5 min ago", while "1 minute ago" is returned unchanged
                // because only the plural is replaced.
                if(mins.substring(0,1).contains("0"))
                    return "Just now";
                return mins.replace("minutes", "min");
            }
            else
            {
                // After the first hour, "3 hours ago" becomes "3 hrs ago", while "1 hour ago"
                // keeps its wording.
                return hours.replace("hours", "hrs");
            }
        }
        else {
            // Other days show the day and the full month name, then " at " and the lower-cased
            // time with no space before am or pm.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM");
            SimpleDateFormat formatAmPm = new SimpleDateFormat("h:mma");

            String date = format.format(stamp)+" at "+formatAmPm.format(stamp).toLowerCase();;
            return date;
        }
    }

    /**
     * Treats any value with fewer than 13 decimal digits as being in a coarser unit. It scales the
     * value up to 13 digits by a power of ten and fills the new low digits from the current clock.
     * For 1234567890 (10 digits) the multiplier is 1000, so the result is 1234567890000 plus
     * System.currentTimeMillis() % 1000. Values with 13 or more digits are returned unchanged.
     */
    public static long correctTimestamp(long timestamp) {
        String strb="1";
        if(String.valueOf(timestamp).length()<13)
        {
            // pad to 13 digits (milliseconds)
            int n=(13-String.valueOf(timestamp).length());
            for(int i=0;i<n;i++)
            {
                strb=strb+"0";
            }
            // The remainder is always below the multiplier, so it only fills the appended zero
            // digits and never carries into the scaled leading digits.
            long multiplier=System.currentTimeMillis()%(Long.parseLong(strb));
            timestamp=(timestamp*((Long.parseLong(strb)))+multiplier);
        }

        return timestamp;
    }

    @SuppressLint("SimpleDateFormat")
    public static void createDirectory(String path)
    {
        // mkdirs creates any missing parent directories too; its boolean result is not passed back
        // to the caller.
        if(!new File(path).exists())
        {
            new File(path).mkdirs();
        }
    }

    @SuppressLint("NewApi")
    public static String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int)( milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);

        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public static int getProgressPercentage(long currentDuration, long totalDuration){
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }


    /**
     * Round-trips the date through its own text in the given pattern, so any field the pattern
     * leaves out is reset. With "dd/MM/yyyy" the result is midnight of that day in the default
     * time zone.
     */
    public static long getDateMiliSecond(Date currentDate, String format) {
        Calendar c = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format,Locale.ENGLISH);
            String currentDateAndTime = dateFormat.format(currentDate);
            Date date = dateFormat.parse(currentDateAndTime);
            c = Calendar.getInstance();
            c.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c.getTimeInMillis();
    }

    public static String getDateToString(Date date) {
        // Locale.ENGLISH keeps the day and month abbreviations in English whatever the device
        // locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH);
        return dateFormat.format(date.getTime());
    }

    public static String getDelectedDateToString(Date date, String strFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat,Locale.ENGLISH);
        return dateFormat.format(date.getTime());
    }

    public static String getTimeToString(Date date, String strFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat,Locale.ENGLISH);
        return dateFormat.format(date.getTime());
    }

    public static String getTime() {
        Calendar calendar = Calendar.getInstance();
        // 24 Hours
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static int getHour() {
        Calendar calendar = Calendar.getInstance();
        // 24 Hours
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        return Integer.parseInt(simpleDateFormat.format(calendar.getTime()));
    }

    public static int getMinute() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm");
        return Integer.parseInt(simpleDateFormat.format(calendar.getTime()));
    }

    public static String getTimestamp(Context context) {
        SimpleDateFormat s = new SimpleDateFormat("HH:mm:ss");
        return s.format(new Date()).toString();
    }

    /**
     * Builds "ByDegree", then the session's user id, then the current time to the second, so two
     * calls in the same second for the same user give the same string.
     */
    public static String getUniqueTimestamp(Context context) {
        SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss");
        return "ByDegree"+new MySession(context).getUserId()+s.format(new Date()).toString();
    }






    /**
     * The bounds are inclusive, so a length equal to iRange passes both minRange and maxRange.
     */
    public static boolean minRange(String strText, int iRange) {
        boolean isMinRange = false;
        if(strText.length() >= iRange) {
            isMinRange = true;
        } else {
            isMinRange = false;
        }
        return isMinRange;
    }

    public static boolean maxRange(String strText, int iRange) {
        boolean isMaxRange = false;
        if(strText.length() <= iRange) {
            isMaxRange = true;
        } else {
            isMaxRange = false;
        }
        return isMaxRange;
    }


    /**
     * Collapses each pair of spaces to one in a single pass, so three spaces become two and four
     * also become two; trim then removes spaces at the ends.
     */
    public static String removeSpace(String strWithSpace) {
        String strWithoutSpace = "";
        strWithoutSpace = strWithSpace.replace("  ", " ");
        strWithoutSpace = strWithoutSpace.trim();
        return strWithoutSpace;
    }



    /**
     * Resolves fileImage inside strFolderName under DCIM. Above API 21 it uses the public DCIM
     * directory; otherwise it uses a DCIM folder under the external storage root. The path is
     * returned whether or not the file exists.
     */
    public static String getAbsPath(String fileImage,String strFolderName) {
        File mypath = null;
        if (!android.text.TextUtils.isEmpty(fileImage)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                mypath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"/"+strFolderName+"/"+fileImage);
                if (mypath.exists()) {
                }
            } else {
                mypath =new File(Environment.getExternalStorageDirectory(),"/DCIM/"+strFolderName+"/"+fileImage);
                if (mypath.exists()) {

                }
            }
        }
        return mypath.getAbsolutePath();
    }

    /**
     * Returns the DCIM subfolder, creating it and any missing parents when it does not exist. An
     * existing folder is returned as it is, and null means mkdirs failed.
     */
    public static File createFolder(String strFolderName) {
        File directory = null;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFolderName);
            if (!directory.exists()) {

                if (!directory.mkdirs()) {
                    return null;
                }
            }

        } else {
            directory = new File(Environment.getExternalStorageDirectory(), "/DCIM/"+strFolderName);
            if (!directory.exists()) {

                if (!directory.mkdirs()) {
                    return null;
                }
            }
        }
        return directory;
    }

    /**
     * strFileName is taken relative to DCIM itself, not to a subfolder, and may name either a file
     * or a directory.
     */
    public static boolean checkIfFileExists(String strFileName) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
            if (dir.exists()) {
                return true;
            } else {
                return false;
            }
        } else {
            File dir = new File(Environment.getExternalStorageDirectory(), "/DCIM/"+strFileName);
            if (dir.exists()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean checkFileExists(String pathAndImageName,String strFolderName) {
        File dir;
        boolean isExists=false;
        // A null or empty name gives false without any storage lookup; otherwise the file is
        // looked up as DCIM/strFolderName/name.
        if (!android.text.TextUtils.isEmpty(pathAndImageName)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"/"+strFolderName+"/"+pathAndImageName);
                isExists= dir.exists();
            } else {
                dir = new File(Environment.getExternalStorageDirectory(), "/DCIM/"+strFolderName+"/"+pathAndImageName);
                isExists= dir.exists();
            }
        }

        return isExists;
    }



    @SuppressLint("NewApi")
    public static String getFilePath(final Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs from KITKAT on have to be resolved to a content or file URI first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id has the form volume:relative/path. Only the part after the colon
                // is kept and appended to the primary external storage root, whatever the volume.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The download's numeric id is appended to the public downloads Uri; a non-numeric
                // id makes Long.valueOf throw.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // The type prefix picks the MediaStore collection, and the part after the colon
                // becomes the _id filter. An unlisted type keeps the document Uri but still
                // applies the filter.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";

                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                // A null cursor or a missing column throws inside the try. Every exception there
                // is swallowed, so the method falls through to return null, and the finally block
                // closes any cursor that was opened.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Matches the external storage documents provider by authority; the next two methods do
        // the same for the downloads and media providers.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
