/*
 * Shared base for the app's fragments: onCreate frees memory through Utils and keeps the hosting
 * activity as parent, and the click, API-callback and back-press hooks do nothing until a subclass
 * overrides them.
 */
package com.pritatix.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pritatix.activities.TamilActivity;
import com.pritatix.api.ApiCallback;
import com.pritatix.interfaces.ClickEvent;
import com.pritatix.interfaces.OnBackPressedEvent;
import com.pritatix.utils.Utils;

public class GlobalFragment extends Fragment implements ClickEvent, ApiCallback, OnBackPressedEvent {

    public TamilActivity parent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        // The cast throws ClassCastException unless the host is a TamilActivity, and subclasses
        // use parent from onCreate onward.
        parent = (TamilActivity) getActivity();
    }

    @Override
    public void OnTaskComplete(String response, int callBackId) {

    }

    @Override
    public void onClickEvent(View view) {

    }

    @Override
    public void onBackPressed() {

    }
}
