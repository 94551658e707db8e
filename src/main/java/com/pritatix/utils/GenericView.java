/*
 * Static helpers that look up a view by ID in a View, Activity or Dialog and read string resources
 * through a Context.
 */
package com.pritatix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class GenericView {

    /**
     * The result type is inferred from the assignment target, so a mismatched target throws
     * ClassCastException at the call.
     */
    public static <T extends View> T findViewById(View container, int id) {
        return container.findViewById(id);
    }

    public static <T extends View> T findViewById(Activity container, int id) {
        return container.findViewById(id);
    }

    public static <T extends View> T findViewById(Dialog container, int id) {
        return container.findViewById(id);
    }

    public static final String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
