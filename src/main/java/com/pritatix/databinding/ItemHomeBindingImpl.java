/*
 * Builds a tile binding from an inflated item_home view: the root is cast to the LinearLayout, the
 * title and icon are found by id, and no fields are observed.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.R;

public class ItemHomeBindingImpl extends ItemHomeBinding {
    public ItemHomeBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (LinearLayout) root, (TextView) root.findViewById(R.id.txtHomeItem),
                (ImageView) root.findViewById(R.id.imgHomeItem));
    }
}
