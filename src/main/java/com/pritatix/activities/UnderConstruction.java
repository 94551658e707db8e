/*
 * Shows the maintenance screen, putting the MaintenanceMsg extra from the version check into its
 * text view; a missing extra gives null, which the text view shows as empty.
 */
package com.pritatix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pritatix.R;

public class UnderConstruction extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.underconstruction);

        Intent intent = getIntent();
        String Msg = intent.getStringExtra("MaintenanceMsg");

        TextView mainten_Msg = findViewById(R.id.txtmaintenanceMsg);
        mainten_Msg.setText(Msg);
    }
}
