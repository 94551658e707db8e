package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A home grid tile from the stored config's "Menu": OnClick says what the tile opens.
 */
public class Menu {
    @SerializedName("Title")
    private String title;
    @SerializedName("Action")
    private String action;
    @SerializedName("ImgIcon")
    private String imgIcon;
    @SerializedName("OnClick")
    private int onClick;
    @SerializedName("Tabs")
    private List<Tabs> tabs;

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getImgIcon() {
        return imgIcon;
    }

    public int getOnClick() {
        return onClick;
    }

    public List<Tabs> getTabs() {
        return tabs;
    }
}
