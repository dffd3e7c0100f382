/*
 * Shows a full-width, dialog-style screen where text is typed on a custom on-screen keyboard. On
 * Done the text is posted on the global event bus with status 354 and the screen finishes. The
 * intent supplies an optional description, the starting text and an optional word limit. A limit
 * other than 0 attaches a TextWatcher that shows a words-used counter and deletes words typed past
 * the limit. The system cut/copy/paste action mode is blocked for the input field.
 */
package com.wellevio.and.ByDegree;

import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellevio.and.Events.Events;
import com.wellevio.and.Keyboard.CustomKeyboard;
import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Singletons.GlobalBus;

public class BdKeyboardActivity extends AppCompatActivity {

    private TextView txtInputDesc, txtInputDone, txtWordCount;
    private KeyboardView mKeyboardView;
    private EditText edtInput;

    private String wordCountText = "Words count : ";
    /**
     * Word limit from InputRange; 0 means no limit, no counter and no watcher.
     */
    private int range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_keyboard);

        // The window spans the screen width and wraps its content vertically.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(width, height);
        // Touches outside the window do not close it, so Done is the way to submit.
        setFinishOnTouchOutside(false);

        txtInputDesc = findViewById(R.id.txtInputDesc);
        txtWordCount = findViewById(R.id.txtWordCount);
        edtInput = findViewById(R.id.edtInput);
        mKeyboardView = findViewById(R.id.keyboardview);
        txtInputDone = findViewById(R.id.txtInputDone);

        txtInputDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 354 tags the message for bus subscribers; the text is sent as typed,
                // untrimmed.
                Events.ActivityFragmentMessage message = new Events.ActivityFragmentMessage();
                message.setStatus(354);
                message.setMessage(edtInput.getText().toString());
                GlobalBus.getBus().post(message);
                finish();
            }
        });

        String inputDesc = getIntent().getStringExtra("InputDesc");

        if(!TextUtils.isEmpty(inputDesc)){
            txtInputDesc.setText(inputDesc);
            txtInputDesc.setVisibility(View.VISIBLE);
        }

        // InputText must be supplied: getStringExtra returns null for a missing extra, and trim
        // would then throw.
        String inputText = getIntent().getStringExtra("InputText").trim();

        range = getIntent().getIntExtra("InputRange", 0);
        // The watcher is attached before setText, so the initial text is also counted and cut to
        // the limit.
        if(range != 0){
            txtWordCount.setVisibility(View.VISIBLE);
            edtInput.addTextChangedListener(textWatcher);
        }
        edtInput.setText(inputText);

        // A 2-pixel primary-color border around a grey fill.
        GradientDrawable shape =  new GradientDrawable();
        shape.setStroke(2,getResources().getColor(R.color.colorPrimary));
        shape.setColor(getResources().getColor(R.color.colorGrey));
        edtInput.setBackground(shape);
        // Returning false from onCreateActionMode cancels the selection action mode, so no
        // cut/copy/paste bar appears.
        edtInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        // The context, target field and keyboard view are all set before the two setup calls.
        CustomKeyboard customKeyboard = new CustomKeyboard();
        customKeyboard.setContext(this);
        customKeyboard.setEditView(edtInput);
        customKeyboard.setKeyboardView(mKeyboardView);
        customKeyboard.setUpFocusChange();
        customKeyboard.setUpKeyboardFunc();

        GlobalBus.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the bus keeps no reference to a destroyed
        // activity.
        GlobalBus.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Keeps the counter as words-used/limit and removes any word typed past range.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            MyLog.ShowELog("beforeTextChanged",""+s.length());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MyLog.ShowELog("onTextChanged",""+s.length());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // access the text after it's been changed

            MyLog.ShowELog("afterTextChanged",""+editable.toString().length());

            int num_char=editable.toString().length();
            // Empty text shows a count of 0, e.g. Words count : 0/5.
            if(num_char==0){
                String level = wordCountText + "0/"+ range;
                txtWordCount.setText(level);
            }else{
                try {
                    String input_text = editable.toString().trim();
                    // count the number of words (separated by a space)
                    int words = input_text.split(" ").length;
                    // Example with range 2: the text a b c splits into 3 words; the last word c
                    // has length 1, so characters 4 to 5 are deleted, leaving a b with a trailing
                    // space. That delete re-enters this watcher, where the shorter text hits the
                    // equal-to-limit branch and updates the counter.
                    if (words > range) {
                        // length of the last word
                        int lastSpaceIndex = input_text.split(" ")[words-1].length();

                        // remove the last word from the end of the text
                        editable.delete(num_char-lastSpaceIndex,num_char);
                        num_char=num_char-1;

                        if (Character.isWhitespace(input_text.charAt(num_char))) {
                            editable.append("");
                            editable.replace(num_char, num_char, "");
                        }
                    } else if (words == range) {
                        // clear any input filters
                        editable.setFilters(new InputFilter[] {});
                        // num_char now indexes the last character of the text.
                        num_char=num_char-1;

                        if (Character.isWhitespace(editable.charAt(num_char))) {
                            editable.delete(num_char, num_char);
                        }
                        // Counter text at the limit, e.g. Words count : 2/2.
                        String u_addr = wordCountText + words + "/" + range;
                        txtWordCount.setText(u_addr);
                    } else {
                        // no words over the limit, remove the filter
                        editable.setFilters(new InputFilter[] {});
                        // Below the limit the counter shows the current word count, e.g. Words
                        // count : 1/2.
                        String u_addr = wordCountText + words + "/" + range;
                        txtWordCount.setText(u_addr);
                    }
                }catch (Exception e){
                    // Any exception is only printed; the counter keeps its previous text.
                    e.printStackTrace();
                }
            }

        }
    };


}
