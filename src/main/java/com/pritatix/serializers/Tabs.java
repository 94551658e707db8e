package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a two-tab home tile: its title and the URL it shows.
 */
public class Tabs {
    @SerializedName("Title")
    private String title;
    @SerializedName("Action")
    private String action;

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }
}
