/*
 * Holds the splash layout's event-name view for data binding. The concrete subclass finds the view
 * and passes it to this constructor, which keeps it in a final field.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * Binding of activity_splash.
 */
public abstract class ActivitySplashBinding extends ViewDataBinding {
    public final TextView txtEventName;

    /**
     * localFieldCount is passed through unchanged to ViewDataBinding.
     */
    protected ActivitySplashBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                    TextView txtEventName) {
        super(bindingComponent, root, localFieldCount);
        this.txtEventName = txtEventName;
    }
}
