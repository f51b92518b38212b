/*
 * A caller opens this screen through launch, which puts the mode flag and the current text into
 * the intent and starts it for a result under the caller's request code. onCreate reads those two
 * extras back to choose the title and fill the field.
 */
package com.telteto.center.app.ui.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telteto.center.app.R;

/**
 * Edits the nickname or the bio. Save returns the trimmed text to the caller in the extra
 * "result_info"; back returns nothing.
 */
public class EditInfoActivity extends AppCompatActivity {

    private static final String EXTRA_IS_NICKNAME = "is_nickname";
    private static final String EXTRA_CURRENT = "current";

    public static void launch(Activity activity, boolean isNickname, int requestCode, String current) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra(EXTRA_IS_NICKNAME, isNickname);
        intent.putExtra(EXTRA_CURRENT, current);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_info);
        // A missing extra falls back to nickname mode, so an intent built without launch still
        // shows the nickname title.
        boolean isNickname = getIntent().getBooleanExtra(EXTRA_IS_NICKNAME, true);
        ((TextView) findViewById(R.id.tv_title)).setText(isNickname ? R.string.profile_nickname : R.string.profile_bio);
        EditText input = findViewById(R.id.et_info);
        input.setText(getIntent().getStringExtra(EXTRA_CURRENT));
        // Moves the cursor to the end of the filled-in text. A null current value leaves the field
        // empty with the cursor at 0.
        input.setSelection(input.getText().length());
        findViewById(R.id.im_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            // The result holds only the text, not the mode, so the caller tells a nickname from a
            // bio by the request code it passed to launch.
            setResult(RESULT_OK, new Intent().putExtra("result_info", input.getText().toString().trim()));
            finish();
        });
    }
}
