/*
 * Shows a fixed error screen and offers one way out. onCreate inflates the layout and binds the
 * views through initViews, then fills the title and message from string resources. The reset
 * button closes every activity in this task. onResume hands this activity to MyApplication as its
 * session listener each time it returns to the foreground.
 */
package com.evlelio.tamantaw.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlelio.tamantaw.R;
import com.evlelio.tamantaw.util.MyApplication;

import mm.technomation.mmtext.MMTextView;

public class ExceptionActivity extends BaseActivity {

    MMTextView titleView;
    MMTextView messageView;
    Button resetButton;

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_exception
     * layout and would find none of these ids before it.
     */
    public void initViews(){
        titleView = (MMTextView) findViewById(R.id.txt_exception_title);
        messageView = (MMTextView) findViewById(R.id.txt_exception_message);
        resetButton = (Button) findViewById(R.id.btn_reset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);

        initViews();
        titleView.setText(R.string.error_title);
        messageView.setMyanmarText(getResources().getString(R.string.error_body));

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and all activities below it in the same
                // task, so nothing is left to go back to.
                finishAffinity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.setSessionListener(this);
    }

}
