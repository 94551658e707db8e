package com.pritatix.serializers;

import com.google.gson.annotations.SerializedName;

/**
 * A notification from the stored config's "Notification": its text and its date
 * (yyyy-MM-dd HH:mm:ss).
 */
public class ListNotification {
    @SerializedName("Message")
    private String message;
    @SerializedName("Date")
    private String date;

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
