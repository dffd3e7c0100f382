/*
 * Shows a settings screen of six switches, each mirroring one preference stored in the session as
 * the string "1" (on) or "0" (off). onCreate builds the screen inside the base activity's frame
 * and reads each stored value to set the initial switch state. It then attaches a click listener
 * to each switch that writes the new state back under the same key. Leaving by back or by the
 * toolbar Done text closes the screen with the same slide-down exit animation.
 */
package com.wellevio.and.ByDegree;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import androidx.drawerlayout.widget.DrawerLayout;

import com.wellevio.and.Session.SessionKeys;

public class SettingsActivity extends BaseActivity {

    /**
     * Each switch is paired with exactly one SessionKeys entry through the lookup, initial read
     * and listener in onCreate, so adding a setting needs all three.
     */
    private Switch switch_jams_everyone, switch_jams_facilitator, switch_bursts,
            switch_pm_all, switch_pm_facilitator, switch_new_courses;

    @Override
    public void onBackPressed() {
        // overridePendingTransition runs right after finish() so the given animations replace the
        // default ones for this closing transition; the Done handler repeats the same pair so both
        // exits look alike.
        finish();
        overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container supplied by BaseActivity rather than set as
        // the content view, so the base toolbar stays around it.
        getLayoutInflater().inflate(R.layout.activity_settings, getFrameContainer());

        getToolbarTitle().setText("Settings");
        getToolbar().setVisibility(View.VISIBLE);
        getToolbarTitle().setVisibility(View.VISIBLE);
        getToolNavIcon().setVisibility(View.GONE);

        // Locking the drawer closed and hiding the base menu leave Done as the only toolbar action
        // on this screen.
        getdrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LinBaseMenu.setVisibility(View.GONE);
        getToolTextDone().setVisibility(View.VISIBLE);
        getToolTextDone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_no_animation, R.anim.exit_slide_down);
            }
        });

        switch_jams_everyone = findViewById(R.id.switch_jams_everyone);
        switch_jams_facilitator = findViewById(R.id.switch_jams_facilitator);
        switch_bursts = findViewById(R.id.switch_bursts);
        switch_pm_all = findViewById(R.id.switch_pm_all);
        switch_pm_facilitator = findViewById(R.id.switch_pm_facilitator);
        switch_new_courses = findViewById(R.id.switch_new_courses);
        // Only an exact stored "1" turns a switch on; any other value leaves it off. setChecked
        // does not fire click listeners, so this seeding writes nothing back to the session.
        switch_jams_everyone.setChecked(getSession().get(SessionKeys.Setting_Jams_Everyone).equals("1"));
        switch_jams_facilitator.setChecked(getSession().get(SessionKeys.Setting_Jams_Facilitator).equals("1"));
        switch_bursts.setChecked(getSession().get(SessionKeys.Setting_Bursts).equals("1"));
        switch_pm_all.setChecked(getSession().get(SessionKeys.Setting_Personal_Messages).equals("1"));
        switch_pm_facilitator.setChecked(getSession().get(SessionKeys.Setting_Personal_Messages_Facilitator).equals("1"));
        switch_new_courses.setChecked(getSession().get(SessionKeys.Setting_New_Courses).equals("1"));

        // Listeners use clicks rather than checked-change events, so only user taps save. A Switch
        // toggles itself before its click listener runs, so isChecked() already holds the new
        // state: tapping an off switch reads true and saves "1".
        switch_jams_everyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_jams_everyone.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_Jams_Everyone, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_Jams_Everyone, "0");
                }
            }
        });

        switch_jams_facilitator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_jams_facilitator.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_Jams_Facilitator, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_Jams_Facilitator, "0");
                }
            }
        });

        switch_bursts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_bursts.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_Bursts, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_Bursts, "0");
                }
            }
        });

        switch_pm_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_pm_all.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_Personal_Messages, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_Personal_Messages, "0");
                }
            }
        });

        switch_pm_facilitator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_pm_facilitator.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_Personal_Messages_Facilitator, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_Personal_Messages_Facilitator, "0");
                }
            }
        });

        switch_new_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switch_new_courses.isChecked()) {
                    getSession().SaveStringPref(SessionKeys.Setting_New_Courses, "1");
                } else {
                    getSession().SaveStringPref(SessionKeys.Setting_New_Courses, "0");
                }
            }
        });

    }
}
