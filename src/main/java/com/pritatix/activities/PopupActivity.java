/*
 * Shows a notification message as a full-width popup whose height wraps its content. The message
 * text comes from the content extra, and the isBSF extra decides whether a View button appears
 * beside OK. Both buttons close the popup, and View first raises a static flag on TamilActivity.
 */
package com.pritatix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.helper.PrefHelper;

public class PopupActivity extends GlobalActivity {
    LinearLayout ll_notemessage;

    boolean isActivityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.activity_popup);

        // Clears the stored notification message as soon as the popup is created.
        PrefHelper.getInstance().setString(PrefHelper.NotificationMsg, "");

        ll_notemessage = findViewById(R.id.ll_notemessage);
        isActivityVisible = getIntent().getBooleanExtra("isActivityVisible", false);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnOkPopups = findViewById(R.id.btnOkPopups);
        Button btnView = findViewById(R.id.btnView);

        Intent intentData = getIntent();
        // Only the presence of the isBSF key counts, not its value: extras holding it show both
        // buttons, otherwise only OK shows.
        if (getIntent().getExtras().containsKey("isBSF")) {
            btnView.setVisibility(View.VISIBLE);
            btnOkPopups.setVisibility(View.VISIBLE);
        } else {
            btnView.setVisibility(View.GONE);
            btnOkPopups.setVisibility(View.VISIBLE);
        }

        TextView txtMessage = findViewById(R.id.txt_message);
        String nmessage = intentData.getStringExtra("content");
        if (nmessage != null && nmessage.length() > 0) {
            ll_notemessage.setVisibility(View.VISIBLE);
            txtMessage.setText(nmessage);
        } else {
            // INVISIBLE rather than GONE keeps the empty message block's space in the layout.
            ll_notemessage.setVisibility(View.INVISIBLE);
        }

        btnOkPopups.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is static, so it outlives this popup once finish closes it.
                TamilActivity.FlgFromPopUp = true;
                finish();
            }
        });
    }
}
