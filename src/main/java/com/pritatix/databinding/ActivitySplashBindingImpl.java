/*
 * Binds the splash layout by looking up txtEventName in the root view, with no observed fields.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.pritatix.R;

public class ActivitySplashBindingImpl extends ActivitySplashBinding {
    public ActivitySplashBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 0 means the binding observes no fields.
        super(bindingComponent, root, 0, (TextView) root.findViewById(R.id.txtEventName));
    }
}
