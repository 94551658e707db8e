package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;
import com.pritatix.R;
import com.pritatix.utils.Constants;

/**
 * A titled link: a title, an action (a Constants action code or a URL) and an icon URL. Menu rows
 * and registration rows are Navigation; press releases, tab pages and home tiles are kinds of it.
 */
public class Navigation {
    @SerializedName("Title")
    private String title;
    @SerializedName("Action")
    private String action;
    @SerializedName("ImgIcon")
    private String imgIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getImgIcon() {
        return imgIcon;
    }

    public void setImgIcon(String imgIcon) {
        this.imgIcon = imgIcon;
    }

    /**
     * The bundled icon for a row without an icon URL, by its action code.
     */
    public int getImgIconStatic() {
        if (Constants.SEARCH_DELEGATE_ACTION.equals(action) || Constants.DELEGATE_REQUEST_ACTION.equals(action)) {
            return R.drawable.ic_slide_delegates;
        } else if (Constants.BUSINESS_CARD_ACTION.equals(action) || Constants.BUSINESS_CARD_REQUEST_ACTION.equals(action)) {
            return R.drawable.ic_slide_cards;
        } else if (Constants.CHAT_ACTION.equals(action)) {
            return R.drawable.ic_slide_chat;
        } else if (Constants.MYPROFILE_ACTION.equals(action)) {
            return R.drawable.ic_slide_profile;
        } else if (Constants.LIVE_STREAM.equals(action)) {
            return R.drawable.ic_menu_live;
        } else if (Constants.LOGOUT_ACTION.equals(action)) {
            return R.drawable.ic_slide_logout;
        }
        return R.drawable.no_image;
    }
}
