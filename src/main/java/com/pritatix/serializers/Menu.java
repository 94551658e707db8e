package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A home grid tile from the stored config's "Menu": a row with an icon, and OnClick says what the
 * tile opens (its Tabs for a two-tab page).
 */
public class Menu extends Navigation {
    @SerializedName("OnClick")
    private int onClick;
    @SerializedName("Tabs")
    private List<Tabs> tabs;

    public int getOnClick() {
        return onClick;
    }

    public List<Tabs> getTabs() {
        return tabs;
    }
}
