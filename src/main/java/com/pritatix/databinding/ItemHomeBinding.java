/*
 * Abstract binding of one home grid tile: it holds the tile's root row, its title text and its
 * icon, which the implementation finds in the inflated view and passes in.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Binding of item_home, one home grid tile.
 */
public abstract class ItemHomeBinding extends ViewDataBinding {
    public final LinearLayout linHomeItem;
    public final TextView txtHomeItem;
    public final ImageView imgHomeItem;

    /**
     * localFieldCount goes to ViewDataBinding, and each view argument is stored exactly as the
     * caller found it.
     */
    protected ItemHomeBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                              LinearLayout linHomeItem, TextView txtHomeItem, ImageView imgHomeItem) {
        super(bindingComponent, root, localFieldCount);
        this.linHomeItem = linHomeItem;
        this.txtHomeItem = txtHomeItem;
        this.imgHomeItem = imgHomeItem;
    }
}
