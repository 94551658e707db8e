/*
 * Base activity that gives subclasses empty handlers for click events, API replies and the back
 * key, so each subclass overrides only the ones it uses.
 */
package com.pritatix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pritatix.api.ApiCallback;
import com.pritatix.interfaces.ClickEvent;
import com.pritatix.interfaces.OnBackPressedEvent;
import com.pritatix.utils.Utils;

public class GlobalActivity extends AppCompatActivity implements ClickEvent, ApiCallback, OnBackPressedEvent {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void OnTaskComplete(String result, int requestCode) {

    }

    /**
     * Because super is not called, the back key does nothing in subclasses that keep this body.
     */
    @Override
    public void onBackPressed() {

    }
}
