package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritatix.customview.SlidingMenu;

/**
 * Binding of activity_tamil: the sliding menu root, its drawer list and bell.
 */
public abstract class ActivityTamilBinding extends ViewDataBinding {
    public final SlidingMenu slidingMenu;
    public final ListView listSlider;
    public final ImageView imgNotification;

    protected ActivityTamilBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                   SlidingMenu slidingMenu, ListView listSlider, ImageView imgNotification) {
        super(bindingComponent, root, localFieldCount);
        this.slidingMenu = slidingMenu;
        this.listSlider = listSlider;
        this.imgNotification = imgNotification;
    }
}
