package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of include_footer, the tab bar the tab screens include.
 */
public abstract class IncludeFooterBinding extends ViewDataBinding {
    protected IncludeFooterBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
