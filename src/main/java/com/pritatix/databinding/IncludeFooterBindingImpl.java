/*
 * Concrete binding of the footer layout: it holds no views and observes no fields.
 */
package com.pritatix.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class IncludeFooterBindingImpl extends IncludeFooterBinding {
    public IncludeFooterBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
