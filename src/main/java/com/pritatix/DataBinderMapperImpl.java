/*
 * Maps this module's layout resource ids to their generated binding classes. A layout id is first
 * translated into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is
 * then checked against the expected "layout/<name>_0" string before the matching binding is built.
 * The two inner classes supply reverse lookups, from tag string to layout id and from binding
 * property id to name. collectDependencies lists the library module's mapper as a dependency.
 */
package com.pritatix;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.pritatix.databinding.ActivitySplashBindingImpl;
import com.pritatix.databinding.ActivityTamilBindingImpl;
import com.pritatix.databinding.IncludeFooterBindingImpl;
import com.pritatix.databinding.ItemHomeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout ids and values are the local constants 1 to 4; a missing key reads as 0,
     * which no layout uses.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);
    private static final int LAYOUT_ACTIVITYSPLASH = 1;
    private static final int LAYOUT_ACTIVITYTAMIL = 2;
    private static final int LAYOUT_INCLUDEFOOTER = 3;
    private static final int LAYOUT_ITEMHOME = 4;

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tamil, LAYOUT_ACTIVITYTAMIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_footer, LAYOUT_INCLUDEFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home, LAYOUT_ITEMHOME);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A result of 0 means the layout is not one of the four here, so null is returned without
        // touching the view.
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Example: layoutId R.layout.item_home gives 4, and a root tag "layout/item_home_0"
            // yields ItemHomeBindingImpl, while any other tag throws IllegalArgumentException
            // naming the tag received.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYSPLASH:
                    if ("layout/activity_splash_0".equals(tag)) {
                        return new ActivitySplashBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYTAMIL:
                    if ("layout/activity_tamil_0".equals(tag)) {
                        return new ActivityTamilBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tamil is invalid. Received: " + tag);
                case LAYOUT_INCLUDEFOOTER:
                    if ("layout/include_footer_0".equals(tag)) {
                        return new IncludeFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for include_footer is invalid. Received: " + tag);
                case LAYOUT_ITEMHOME:
                    if ("layout/item_home_0".equals(tag)) {
                        return new ItemHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_home is invalid. Received: " + tag);
                // Not reached with the current table, since every stored value has its own case.
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * None of the four layouts is handled as a multi-root binding, so this overload never returns
     * a binding. It only throws when a known layout's first root lacks a tag, and returns null
     * otherwise, including for null or empty arrays.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    /**
     * Reverse of the tag check in getDataBinder: "layout/activity_splash_0" gives
     * R.layout.activity_splash, while null or an unlisted tag gives 0.
     */
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Only id 0 (BR._all) has a name; any other id yields null from the SparseArray.
     */
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList(1);
        arrayList.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    /**
     * As a nested holder class, it is initialized only when convertBrIdToString first reads sKeys.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray(2);

        static {
            sKeys.put(BR._all, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap(4);

        static {
            sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
            sKeys.put("layout/activity_tamil_0", R.layout.activity_tamil);
            sKeys.put("layout/include_footer_0", R.layout.include_footer);
            sKeys.put("layout/item_home_0", R.layout.item_home);
        }
    }
}
