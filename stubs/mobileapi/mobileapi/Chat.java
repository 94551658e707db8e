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

    private static JSONObject state(JSONObject data) throws JSONException {
        if (!data.has("chat"))
            data.put("chat", new JSONObject());
        JSONObject chat = data.getJSONObject("chat");
        if (!chat.has("sessions"))
            chat.put("sessions", new JSONArray());
        if (!chat.has("messages"))
            chat.put("messages", new JSONArray());
        if (!chat.has("cursors"))
            chat.put("cursors", new JSONObject());
        return chat;
    }

    /**
     * The next session or message id: one above every id handed out so far, deleted ones
     * included, so a client's cursor never meets an id again.
     */
    private static long nextId(JSONObject data, String kind) throws JSONException {
        JSONObject chat = state(data);
        boolean session = kind.equals("chatSessionId");
        String key = session ? "lastSessionId" : "lastMessageId";
        if (!chat.has(key)) {
            JSONArray items = chat.getJSONArray(session ? "sessions" : "messages");
            long last = 0;
            for (int i = 0; i < items.length(); i++)
                last = Math.max(last, items.getJSONObject(i).getLong(kind));
            chat.put(key, last);
        }
        long next = chat.getLong(key) + 1;
        chat.put(key, next);
        return next;
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject failure(String result) throws JSONException {
        return new JSONObject().put("status", "failure").put("result", result);
    }

    /** The session of the two users, made when create is set and there is none; else null. */
    private static JSONObject session(JSONObject data, long one, long other, boolean create) throws JSONException {
        JSONArray sessions = state(data).getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if ((s.getLong("a") == one && s.getLong("b") == other) || (s.getLong("a") == other && s.getLong("b") == one))
                return s;
        }
        if (!create)
            return null;
        JSONObject s = new JSONObject().put("chatSessionId", nextId(data, "chatSessionId")).put("a", one).put("b", other);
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

    /** The session's messages the user has not deleted, oldest first. */
    private static List<JSONObject> visible(JSONObject data, long session, long user) throws JSONException {
        JSONArray messages = state(data).getJSONArray("messages");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (m.getLong("chatSessionId") == session && !hiddenFor(m, user))
                list.add(m);
        }
        list.sort((x, y) -> Long.compare(x.optLong("chatContentId"), y.optLong("chatContentId")));
        return list;
    }

    private static JSONObject cursor(JSONObject data, long session, long user) throws JSONException {
        JSONObject cursors = state(data).getJSONObject("cursors");
        String key = session + ":" + user;
        if (!cursors.has(key))
            cursors.put(key, new JSONObject());
        return cursors.getJSONObject(key);
    }

    /** The app's TimeZone (an id such as Asia/Kolkata, or an offset such as +05:30), else the server's. */
    private static TimeZone zone(String text) {
        String id = text.trim();
        if (id.matches("[+-]\\d.*"))
            id = "GMT" + id;
        TimeZone zone = TimeZone.getTimeZone(id);
        if (id.isEmpty() || (zone.getID().equals("GMT") && !id.equalsIgnoreCase("GMT")))
            return TimeZone.getDefault();
        return zone;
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

    private static JSONObject reply(long session, long newest, int isPaging, JSONArray list) throws JSONException {
        return new JSONObject().put("status", "success").put("result", new JSONObject()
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
        long sender = id(request.param("sender"));
        long receiver = id(request.param("receiver"));
        if (Cards.user(data, sender) == null || Cards.user(data, receiver) == null || sender == receiver)
            return failure("Invalid user");
        long session = session(data, sender, receiver, true).getLong("chatSessionId");
        JSONArray messages = state(data).getJSONArray("messages");
        String content = request.param("content");
        if (content.trim().length() > 0) {
            messages.put(new JSONObject().put("chatContentId", nextId(data, "chatContentId")).put("chatSessionId", session)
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
        long after = id(request.param("lastAddedDate"));
        List<JSONObject> list;
        if (after < 0) {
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
        long newest = list.isEmpty() ? Math.max(after, 0) : list.get(list.size() - 1).getLong("chatContentId");
        cursor.put("newest", newest);
        return reply(session, newest, isPaging(visible, cursor), rows(list, zone(request.param("TimeZone"))));
    }

    /**
     * chat_paging.php: the PAGE messages just older than chatContentId, oldest first. The cursor
     * in the reply is the one chat.php last gave this sender, as the app takes it for its polls.
     */
    private static Object paging(JSONObject data, MobileApi.Request request) throws JSONException {
        long sender = id(request.param("sender"));
        long receiver = id(request.param("receiver"));
        if (Cards.user(data, sender) == null || Cards.user(data, receiver) == null || sender == receiver)
            return failure("Invalid user");
        JSONObject found = session(data, sender, receiver, false);
        if (found == null)
            return failure("There is no conversation with this delegate yet.");
        long session = found.getLong("chatSessionId");
        long before = id(request.param("chatContentId"));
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
        return reply(session, newest, isPaging(visible, cursor), rows(list, zone(request.param("TimeZone"))));
    }

    /** chat_delete.php: hides the listed messages from customerId (the other side keeps them). */
    private static Object delete(JSONObject data, MobileApi.Request request) throws JSONException {
        long user = id(request.param("customerId"));
        JSONArray messages = state(data).getJSONArray("messages");
        int deleted = 0;
        for (String text : request.all("chatContentId[]")) {
            long contentId = id(text);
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
        if (deleted == 0)
            return failure("Unable to delete");
        return new JSONObject().put("status", "success").put("result", "Deleted");
    }

    /**
     * chat_members.php: the user's conversations that still show a message, the latest first,
     * each with the partner and the number of unread messages.
     */
    private static Object members(JSONObject data, MobileApi.Request request) throws JSONException {
        long user = id(request.param("userid"));
        if (Cards.user(data, user) == null)
            return failure("Invalid user");
        JSONArray sessions = state(data).getJSONArray("sessions");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject s = sessions.getJSONObject(i);
            if (s.getLong("a") != user && s.getLong("b") != user)
                continue;
            long session = s.getLong("chatSessionId");
            List<JSONObject> visible = visible(data, session, user);
            JSONObject partner = Cards.user(data, s.getLong("a") == user ? s.getLong("b") : s.getLong("a"));
            if (visible.isEmpty() || partner == null)
                continue;
            int unread = 0;
            for (JSONObject m : visible) {
                if (m.getLong("receiver") == user && !m.getBoolean("read"))
                    unread++;
            }
            rows.add(new JSONObject().put("chatSessionId", session)
                    .put("DelegateId", partner.getLong("UserID"))
                    .put("Name", partner.getString("Name"))
                    .put("Organisation", partner.getString("Organisation"))
                    .put("Country", partner.getString("Country"))
                    .put("CountryImage", partner.getString("CountryImage"))
                    .put("TotalUnreadMessage", unread)
                    .put("last", visible.get(visible.size() - 1).getLong("chatContentId")));
        }
        rows.sort((x, y) -> Long.compare(y.optLong("last"), x.optLong("last")));
        JSONArray result = new JSONArray();
        for (JSONObject row : rows) {
            row.remove("last");
            result.put(row);
        }
        return new JSONObject().put("status", "success")
                .put("Message", rows.isEmpty() ? "No recent chats" : "").put("result", result);
    }

    /** chat_history_delete.php: removes whole conversations (no user is sent) for both sides. */
    private static Object deleteHistory(JSONObject data, MobileApi.Request request) throws JSONException {
        JSONObject chat = state(data);
        JSONArray sessions = chat.getJSONArray("sessions");
        JSONArray messages = chat.getJSONArray("messages");
        int deleted = 0;
        for (String text : request.all("chatSessionId[]")) {
            long session = id(text);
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
            JSONObject cursors = chat.getJSONObject("cursors");
            for (String key : new ArrayList<>(toList(cursors.names()))) {
                if (key.startsWith(session + ":"))
                    cursors.remove(key);
            }
        }
        if (deleted == 0)
            return failure("Unable to delete");
        return new JSONObject().put("status", "success").put("result", "Deleted");
    }

    private static List<String> toList(JSONArray names) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++)
            list.add(names.getString(i));
        return list;
    }
}
