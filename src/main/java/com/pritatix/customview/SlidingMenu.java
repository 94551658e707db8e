package com.pritatix.customview;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's root: a drawer layout whose menu slides in from the start edge.
 */
public class SlidingMenu extends DrawerLayout {

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the menu when it is closed, closes it when it is open.
     */
    public void toggle(boolean animate) {
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START, animate);
        } else {
            openDrawer(GravityCompat.START, animate);
        }
    }
}
