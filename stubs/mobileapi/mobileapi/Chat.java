/*
 * Stand-in for the MobileAPI's chat calls (chat, chat_paging, chat_delete, chat_members,
 * chat_history_delete). State in MobileApi.data under "chat": "sessions" [{chatSessionId, a, b}],
 * "messages" [{chatContentId, chatSessionId, sender, receiver, content, time (epoch ms), read,
 * hiddenFor [userIds]}], "lastSessionId" and "lastMessageId" (the highest ids handed out), and
 * "cursors" {"<session>:<user>": {newest, oldest}}: per user and session, the newest message id
 * the last chat.php reply gave (the poll cursor, sent back as lastAddedDate) and the oldest id
 * chat.php or chat_paging.php delivered (so isPaging holds across polls).
 */
package mobileapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import static mobileapi.MobileApi.number;
import static mobileapi.MobileApi.reply;

class Chat {
    /** Messages per page: the first load and each "Load more". */
    static final int PAGE = 10;

    static void register(MobileApi api) {
        JSONObject data = api.data;
        api.on("chat", request -> chat(data, request));
        api.on("chat_paging", request -> paging(data, request));
        api.on("chat_delete", request -> delete(data, request));
        api.on("chat_members", request -> members(data, request));
        api.on("chat_history_delete", request -> deleteHistory(data, request));
    }

    /**
     * The next session or message id (key lastSessionId or lastMessageId): one above every id
     * handed out so far, deleted ones included, so a client's cursor never meets an id again.
     */
    private static long nextId(JSONObject data, String key) throws JSONException {
        JSONObject chat = data.getJSONObject("chat");
        long next = chat.getLong(key) + 1;
        chat.put(key, next);
        return next;
    }

    /** The session of the two users, made when create is set and there is none; else null. */
    private static JSONObject session(JSONObject data, long one, long other, boolean create) throws JSONException {
        JSONArray sessions = data.getJSONObject("chat").getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if ((s.getLong("a") == one && s.getLong("b") == other) || (s.getLong("a") == other && s.getLong("b") == one))
                return s;
        }
        if (!create)
            return null;
        JSONObject s = new JSONObject().put("chatSessionId", nextId(data, "lastSessionId")).put("a", one).put("b", other);
        sessions.put(s);
        return s;
    }

    private static boolean hiddenFor(JSONObject message, long user) throws JSONException {
        JSONArray hidden = message.getJSONArray("hiddenFor");
        for (int i = 0; i < hidden.length(); i++) {
            if (hidden.getLong(i) == user)
                return true;
        }
        return false;
    }

    /** The session's messages the user has not deleted, oldest first (as they were stored). */
    private static List<JSONObject> visible(JSONObject data, long session, long user) throws JSONException {
        JSONArray messages = data.getJSONObject("chat").getJSONArray("messages");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getLong("chatSessionId") == session && !hiddenFor(m, user))
                list.add(m);
        }
        return list;
    }

    private static JSONObject cursor(JSONObject data, long session, long user) throws JSONException {
        JSONObject cursors = data.getJSONObject("chat").getJSONObject("cursors");
        String key = session + ":" + user;
        if (!cursors.has(key))
            cursors.put(key, new JSONObject());
        return cursors.getJSONObject(key);
    }

    private static JSONArray rows(List<JSONObject> messages, TimeZone zone) throws JSONException {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
        date.setTimeZone(zone);
        time.setTimeZone(zone);
        JSONArray rows = new JSONArray();
        for (JSONObject m : messages) {
            Date at = new Date(m.getLong("time"));
            rows.put(new JSONObject()
                    .put("chatContentId", m.getLong("chatContentId"))
                    .put("content", m.getString("content"))
                    .put("sender", m.getLong("sender"))
                    .put("receiver", m.getLong("receiver"))
                    .put("createDate", date.format(at))
                    .put("createTime", time.format(at)));
        }
        return rows;
    }

    /** 1 when the user has messages older than the oldest one delivered to them. */
    private static int isPaging(List<JSONObject> visible, JSONObject cursor) throws JSONException {
        return cursor.has("oldest") && !visible.isEmpty()
                && visible.get(0).getLong("chatContentId") < cursor.getLong("oldest") ? 1 : 0;
    }

    private static JSONObject conversation(long session, long newest, int isPaging, JSONArray list) throws JSONException {
        return reply("success", new JSONObject()
                .put("chatSessionId", String.valueOf(session))
                .put("lastAddedDate", String.valueOf(newest))
                .put("isPaging", isPaging)
                .put("chatList", list));
    }

    /**
     * chat.php: stores a non-empty content from sender to receiver, marks what the sender has
     * received in this session as read, and answers with the sender's new messages: the latest
     * PAGE when lastAddedDate is empty, else every message newer than that cursor (the cursor is
     * a message id; it is echoed back when nothing is new). The session is found by the pair.
     */
    private static Object chat(JSONObject data, MobileApi.Request request) throws JSONException {
        long sender = request.number("sender");
        long receiver = request.number("receiver");
        if (Cards.user(data, sender) == null || Cards.user(data, receiver) == null || sender == receiver)
            return reply("failure", "Invalid user");
        long session = session(data, sender, receiver, true).getLong("chatSessionId");
        JSONArray messages = data.getJSONObject("chat").getJSONArray("messages");
        String content = request.param("content");
        if (content.trim().length() > 0) {
            messages.put(new JSONObject().put("chatContentId", nextId(data, "lastMessageId")).put("chatSessionId", session)
                    .put("sender", sender).put("receiver", receiver).put("content", content)
                    .put("time", System.currentTimeMillis()).put("read", false).put("hiddenFor", new JSONArray()));
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getLong("chatSessionId") == session && m.getLong("receiver") == sender)
                m.put("read", true);
        }
        List<JSONObject> visible = visible(data, session, sender);
        JSONObject cursor = cursor(data, session, sender);
        boolean first = request.param("lastAddedDate").trim().isEmpty();
        long after = request.number("lastAddedDate");
        List<JSONObject> list;
        if (first) {
            list = new ArrayList<>(visible.subList(Math.max(0, visible.size() - PAGE), visible.size()));
            cursor.remove("oldest");
        } else {
            list = new ArrayList<>();
            for (JSONObject m : visible) {
                if (m.getLong("chatContentId") > after)
                    list.add(m);
            }
        }
        if (!list.isEmpty() && !cursor.has("oldest"))
            cursor.put("oldest", list.get(0).getLong("chatContentId"));
        long newest = list.isEmpty() ? after : list.get(list.size() - 1).getLong("chatContentId");
        cursor.put("newest", newest);
        // The app's TimeZone is a zone id such as Asia/Kolkata; "" leaves the server's.
        String zone = request.param("TimeZone").trim();
        return conversation(session, newest, isPaging(visible, cursor),
                rows(list, zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone)));
    }

    /**
     * chat_paging.php: the PAGE messages just older than chatContentId, oldest first. The cursor
     * in the reply is the one chat.php last gave this sender, as the app takes it for its polls.
     */
    private static Object paging(JSONObject data, MobileApi.Request request) throws JSONException {
        long sender = request.number("sender");
        long receiver = request.number("receiver");
        if (Cards.user(data, sender) == null || Cards.user(data, receiver) == null || sender == receiver)
            return reply("failure", "Invalid user");
        JSONObject found = session(data, sender, receiver, false);
        if (found == null)
            return reply("failure", "There is no conversation with this delegate yet.");
        long session = found.getLong("chatSessionId");
        long before = request.number("chatContentId");
        List<JSONObject> visible = visible(data, session, sender);
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject m : visible) {
            if (m.getLong("chatContentId") < before)
                older.add(m);
        }
        List<JSONObject> list = new ArrayList<>(older.subList(Math.max(0, older.size() - PAGE), older.size()));
        JSONObject cursor = cursor(data, session, sender);
        if (!list.isEmpty()) {
            long first = list.get(0).getLong("chatContentId");
            cursor.put("oldest", cursor.has("oldest") ? Math.min(first, cursor.getLong("oldest")) : first);
        }
        long newest = cursor.has("newest") ? cursor.getLong("newest")
                : visible.isEmpty() ? 0 : visible.get(visible.size() - 1).getLong("chatContentId");
        return conversation(session, newest, isPaging(visible, cursor), rows(list, TimeZone.getDefault()));
    }

    /** chat_delete.php: hides the listed messages from customerId (the other side keeps them). */
    private static Object delete(JSONObject data, MobileApi.Request request) throws JSONException {
        long user = request.number("customerId");
        JSONArray messages = data.getJSONObject("chat").getJSONArray("messages");
        int deleted = 0;
        for (String text : request.all("chatContentId[]")) {
            long contentId = number(text);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getLong("chatContentId") == contentId
                        && (m.getLong("sender") == user || m.getLong("receiver") == user)) {
                    if (!hiddenFor(m, user))
                        m.getJSONArray("hiddenFor").put(user);
                    deleted++;
                }
            }
        }
        return deleted == 0 ? reply("failure", "Unable to delete") : reply("success", "Deleted");
    }

    /**
     * chat_members.php: the user's conversations that still show a message, the latest first,
     * each with the partner and the number of unread messages.
     */
    private static Object members(JSONObject data, MobileApi.Request request) throws JSONException {
        long user = request.number("userid");
        if (Cards.user(data, user) == null)
            return reply("failure", "Invalid user");
        JSONArray sessions = data.getJSONObject("chat").getJSONArray("sessions");
        // Keyed by the conversation's last message id (each id is in one conversation only).
        TreeMap<Long, JSONObject> rows = new TreeMap<>();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if (s.getLong("a") != user && s.getLong("b") != user)
                continue;
            long session = s.getLong("chatSessionId");
            List<JSONObject> visible = visible(data, session, user);
            JSONObject partner = Cards.user(data, s.getLong("a") == user ? s.getLong("b") : s.getLong("a"));
            if (visible.isEmpty())
                continue;
            int unread = 0;
            for (JSONObject m : visible) {
                if (m.getLong("receiver") == user && !m.getBoolean("read"))
                    unread++;
            }
            rows.put(visible.get(visible.size() - 1).getLong("chatContentId"), Cards.delegate(partner)
                    .put("chatSessionId", session)
                    .put("TotalUnreadMessage", unread));
        }
        return reply("success", new JSONArray(rows.descendingMap().values()))
                .put("Message", rows.isEmpty() ? "No recent chats" : "");
    }

    /** chat_history_delete.php: removes whole conversations (no user is sent) for both sides. */
    private static Object deleteHistory(JSONObject data, MobileApi.Request request) throws JSONException {
        JSONObject chat = data.getJSONObject("chat");
        JSONArray sessions = chat.getJSONArray("sessions");
        JSONArray messages = chat.getJSONArray("messages");
        JSONObject cursors = chat.getJSONObject("cursors");
        int deleted = 0;
        for (String text : request.all("chatSessionId[]")) {
            long session = number(text);
            for (int i = sessions.length() - 1; i >= 0; i--) {
                if (sessions.getJSONObject(i).getLong("chatSessionId") == session) {
                    sessions.remove(i);
                    deleted++;
                }
            }
            for (int i = messages.length() - 1; i >= 0; i--) {
                if (messages.getJSONObject(i).getLong("chatSessionId") == session)
                    messages.remove(i);
            }
            JSONArray keys = cursors.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if (keys.getString(i).startsWith(session + ":"))
                    cursors.remove(keys.getString(i));
            }
        }
        return deleted == 0 ? reply("failure", "Unable to delete") : reply("success", "Deleted");
    }
}
