/*
 * Builds the activity_tamil binding from its inflated view: the root itself is the SlidingMenu,
 * and the slider list, notification and QR icons and logout text are found by id.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.customview.SlidingMenu;

public class ActivityTamilBindingImpl extends ActivityTamilBinding {
    public ActivityTamilBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 0 is the observed field count, and the root cast needs a SlidingMenu as the layout's
        // root.
        super(bindingComponent, root, 0, (SlidingMenu) root, (ListView) root.findViewById(R.id.listSlider),
                (ImageView) root.findViewById(R.id.imgNotification), (ImageView) root.findViewById(R.id.imgQRCode),
                (TextView) root.findViewById(R.id.txtLogout));
    }
}
