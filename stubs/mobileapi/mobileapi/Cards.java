/*
 * Stand-in for the MobileAPI's business-card calls (businesscard, businesscard_list,
 * businesscard_req_list, businesscard_accept, businesscard_remove). State in MobileApi.data:
 * "users" (the delegates), "cardRequests" [{"from", "to"}] (pending requests) and "cards"
 * [{"a", "b"}] (exchanged cards, either order).
 */
package mobileapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Cards {

    static void register(MobileApi api) throws JSONException {
        JSONObject data = api.data;
        on(data, "cardRequests");
        on(data, "cards");
        api.on("businesscard", request -> exchange(api, request));
        api.on("businesscard_list", request -> cardList(data, request));
        api.on("businesscard_req_list", request -> requestList(data, request));
        api.on("businesscard_accept", request -> accept(data, request));
        api.on("businesscard_remove", request -> reject(data, request));
    }

    private static JSONArray on(JSONObject data, String key) throws JSONException {
        if (!data.has(key))
            data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    /** The user with this UserID, or null. */
    static JSONObject user(JSONObject data, long id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getLong("UserID") == id)
                return users.getJSONObject(i);
        }
        return null;
    }

    private static long id(MobileApi.Request request, String key) {
        try {
            return Long.parseLong(request.param(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The index of the pending request from -> to, or -1. */
    private static int findRequest(JSONObject data, long from, long to) throws JSONException {
        JSONArray requests = on(data, "cardRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if (r.getLong("from") == from && r.getLong("to") == to)
                return i;
        }
        return -1;
    }

    static boolean exchanged(JSONObject data, long one, long other) throws JSONException {
        JSONArray cards = on(data, "cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if ((c.getLong("a") == one && c.getLong("b") == other) || (c.getLong("a") == other && c.getLong("b") == one))
                return true;
        }
        return false;
    }

    private static JSONObject reply(String status, int bsf, String result) throws JSONException {
        return new JSONObject().put("status", status).put("BSF", bsf).put("result", result);
    }

    /**
     * businesscard.php: action 1 (a scanned badge) exchanges the cards at once (Home); action 2
     * sends a card request from user_id to delegate_id. BSF 1: a
     * request is pending (just sent, sent before, or the other side's waiting for me); BSF 2: the
     * cards are already exchanged; BSF 0 with a failure for anything else.
     */
    private static Object exchange(MobileApi api, MobileApi.Request request) throws JSONException {
        JSONObject data = api.data;
        long userId = id(request, "user_id");
        long delegateId = id(request, "delegate_id");
        JSONObject user = user(data, userId);
        JSONObject delegate = user(data, delegateId);
        switch (request.param("action")) {
            case "2":
                if (user == null)
                    return reply("failure", 0, "Please log in to exchange business cards.");
                if (delegate == null)
                    return reply("failure", 0, "This delegate could not be found.");
                if (userId == delegateId)
                    return reply("failure", 0, "This is your own business card.");
                String name = delegate.getString("Name");
                if (exchanged(data, userId, delegateId))
                    return reply("success", 2, "You have already exchanged business cards with " + name + ".");
                if (findRequest(data, delegateId, userId) >= 0)
                    return reply("success", 1, name + " has already sent you a business card request. Accept it in your card requests.");
                if (findRequest(data, userId, delegateId) >= 0)
                    return reply("success", 1, "Your business card request to " + name + " is pending.");
                on(data, "cardRequests").put(new JSONObject().put("from", userId).put("to", delegateId));
                return reply("success", 1, "Business card request sent to " + name + ".");
            case "1":
                return Home.exchangeByScan(api, request);
            default:
                return reply("failure", 0, "Unable to send the request.");
        }
    }

    /** A page of users sorted by name (then id), filtered by a part of the name. */
    private static JSONObject page(JSONObject data, List<Long> ids, MobileApi.Request request, boolean card) throws JSONException {
        String name = request.param("name").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (long id : ids) {
            JSONObject u = user(data, id);
            if (u != null && u.getString("Name").toLowerCase(Locale.ROOT).contains(name))
                rows.add(u);
        }
        rows.sort((x, y) -> {
            int byName = x.optString("Name").compareToIgnoreCase(y.optString("Name"));
            return byName != 0 ? byName : Long.compare(x.optLong("UserID"), y.optLong("UserID"));
        });
        int count = request.number("count") > 0 ? request.number("count") : 10;
        int page = Math.max(1, request.number("page"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * count; i < rows.size() && i < page * count; i++) {
            JSONObject u = rows.get(i);
            JSONObject row = new JSONObject()
                    .put("DelegateId", u.getLong("UserID"))
                    .put("Name", u.getString("Name"))
                    .put("Designation", u.getString("Designation"))
                    .put("Organisation", u.getString("Organisation"))
                    .put("Country", u.getString("Country"))
                    .put("CountryImage", u.getString("CountryImage"));
            if (card) {
                row.put("DelegateName", u.getString("Name"))
                        .put("Mobile", u.getString("Mobile"))
                        .put("Email", u.getString("Email"))
                        .put("address", u.getString("Address"))
                        .put("website", u.getString("Website"));
            }
            result.put(row);
        }
        return new JSONObject().put("TotalRecords", rows.size()).put("result", result);
    }

    /**
     * businesscard_list.php: the cards user_id has exchanged. A page past the end is an empty
     * success; no card at all (or none matching the name) is a failure with Message.
     */
    private static Object cardList(JSONObject data, MobileApi.Request request) throws JSONException {
        long userId = id(request, "user_id");
        if (user(data, userId) == null)
            return new JSONObject().put("status", "failure").put("TotalRecords", 0).put("Message", "Please log in to see your business cards.");
        List<Long> ids = new ArrayList<>();
        JSONArray cards = on(data, "cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.getLong("a") == userId)
                ids.add(c.getLong("b"));
            else if (c.getLong("b") == userId)
                ids.add(c.getLong("a"));
        }
        JSONObject reply = page(data, ids, request, true);
        if (reply.getInt("TotalRecords") == 0) {
            String name = request.param("name").trim();
            return reply.put("status", "failure").put("Message", name.isEmpty()
                    ? "You have no business cards yet." : "No business cards match " + name + ".");
        }
        return reply.put("status", "success").put("Message", "");
    }

    /**
     * businesscard_req_list.php: the requests sent to user_id. Always a success with a result
     * array (the app reads it before the status); Message explains an empty list.
     */
    private static Object requestList(JSONObject data, MobileApi.Request request) throws JSONException {
        long userId = id(request, "user_id");
        List<Long> ids = new ArrayList<>();
        JSONArray requests = on(data, "cardRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if (r.getLong("to") == userId)
                ids.add(r.getLong("from"));
        }
        JSONObject reply = page(data, ids, request, false).put("status", "success");
        String name = request.param("name").trim();
        if (user(data, userId) == null)
            return reply.put("Message", "Please log in to see your card requests.");
        if (reply.getInt("TotalRecords") == 0)
            return reply.put("Message", name.isEmpty()
                    ? "You have no pending business card requests." : "No card requests match " + name + ".");
        return reply.put("Message", "");
    }

    /**
     * businesscard_accept.php: user_id (me) accepts the request delegate_id sent; both now hold
     * each other's card.
     */
    private static Object accept(JSONObject data, MobileApi.Request request) throws JSONException {
        long me = id(request, "user_id");
        long requester = id(request, "delegate_id");
        int index = findRequest(data, requester, me);
        if (index < 0)
            return new JSONObject().put("status", "failure").put("result", "There is no pending request from this delegate.");
        on(data, "cardRequests").remove(index);
        int mine = findRequest(data, me, requester);
        if (mine >= 0)
            on(data, "cardRequests").remove(mine);
        if (!exchanged(data, me, requester))
            on(data, "cards").put(new JSONObject().put("a", requester).put("b", me));
        JSONObject other = user(data, requester);
        return new JSONObject().put("status", "success").put("result",
                "Business card request accepted. You and " + (other == null ? "the delegate" : other.getString("Name"))
                        + " now have each other's cards.");
    }

    /**
     * businesscard_remove.php: rejects a request. The roles are the reverse of accept: user_id is
     * the requester and delegate_id is me.
     */
    private static Object reject(JSONObject data, MobileApi.Request request) throws JSONException {
        long requester = id(request, "user_id");
        long me = id(request, "delegate_id");
        int index = findRequest(data, requester, me);
        if (index < 0)
            return new JSONObject().put("status", "failure").put("result", "There is no pending request from this delegate.");
        on(data, "cardRequests").remove(index);
        return new JSONObject().put("status", "success").put("result", "Business card request rejected.");
    }
}
