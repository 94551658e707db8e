package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;

/**
 * A press release from the stored config's "Press": its title (HTML) and the page it opens.
 */
public class Press {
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
