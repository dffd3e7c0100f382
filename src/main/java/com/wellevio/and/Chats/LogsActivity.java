/*
 * Keeps an in-memory list of timestamped log lines and shows it in a ListView. The adapter is
 * static: the first onCreate creates it and later instances reuse it, so entries survive the
 * screen being closed and reopened. addToLog calls made before any onCreate are dropped.
 */
package com.wellevio.and.Chats;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.ByDegree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogsActivity extends AppCompatActivity {
    private static ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);

        ListView listView = (ListView) findViewById(R.id.listViewLogs);
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1);
        }
        listView.setAdapter(adapter);
    }

    /**
     * Prefixes each entry with the time as HH:mm:ss, for example "14:03:07 connected".
     */
    public static void addToLog(String message) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date now = new Date();
        if (adapter != null) {
            adapter.add(sdf.format(now) + " " + message);
            adapter.notifyDataSetChanged();
        }
    }
}
