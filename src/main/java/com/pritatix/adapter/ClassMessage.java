/*
 * Holds one chat message as public mutable fields with non-null defaults, a received text message,
 * and converts it to a JSONObject through toJson.
 */
package com.pritatix.adapter;

import org.json.JSONObject;

public class ClassMessage{

    public enum MessageType
    {
        TEXT, IMAGE, AUDIO, VIDEO
    }
    public enum MessageBehavior
    {
        SENT, RECEIVED
    }

    public MessageBehavior msgBehavior = MessageBehavior.RECEIVED;
    public MessageType msgType = MessageType.TEXT;
    /**
     * Zero ids and empty strings are the defaults, so a fresh instance carries no null fields.
     */
    public long chatContentId = 0;
    public String message = "";
    public String fromName = "";
    public String toName = "";
    public long fromId = 0;
    public long toId = 0;
    public String date = "";
    public String filePath = "";
    public boolean isSelected = false;
    public int position = 0;

    /**
     * Writes every field except filePath, and the enums go in as enum objects. Any failure is
     * logged and null is returned instead of a partial object.
     */
    public JSONObject toJson(){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("chatContentId", chatContentId);
            json.put("message",message);
            json.put("fromName",fromName);
            json.put("toName",toName);
            json.put("fromId",fromId);
            json.put("toId",toId);
            json.put("date",date);
            json.put("msgBehavior",msgBehavior);
            json.put("msgType",msgType);
            json.put("isSelected",isSelected);
            json.put("position",position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

}
