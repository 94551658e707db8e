/*
 * Exposes the main screen's views through data binding: the drawer root, the menu list, the
 * notification bell, the QR image and the Login/Logout row. A subclass finds these views and
 * passes them to the constructor, which stores each in a final field, so they are fixed for the
 * binding's lifetime.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.customview.SlidingMenu;

/**
 * Binding of activity_tamil: the sliding menu root and its drawer: list, bell, QR
 * image and the Login/Logout row.
 */
public abstract class ActivityTamilBinding extends ViewDataBinding {
    public final SlidingMenu slidingMenu;
    public final ListView listSlider;
    public final ImageView imgNotification;
    public final ImageView imgQRCode;
    public final TextView txtLogout;

    /**
     * The arguments are assigned to the fields in the order given, so a subclass must pass the
     * views in this order.
     */
    protected ActivityTamilBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                   SlidingMenu slidingMenu, ListView listSlider, ImageView imgNotification,
                                   ImageView imgQRCode, TextView txtLogout) {
        super(bindingComponent, root, localFieldCount);
        this.slidingMenu = slidingMenu;
        this.listSlider = listSlider;
        this.imgNotification = imgNotification;
        this.imgQRCode = imgQRCode;
        this.txtLogout = txtLogout;
    }
}
