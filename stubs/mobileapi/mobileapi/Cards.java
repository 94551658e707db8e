/*
 * Stand-in for the MobileAPI's business-card calls (businesscard, businesscard_list,
 * businesscard_req_list, businesscard_accept, businesscard_remove). State in MobileApi.data:
 * "users" (the delegates), "cardRequests" [{"from", "to"}] (pending requests) and "cards"
 * [{"a", "b"}] (exchanged cards, either order). The other areas share its user, exchanged and
 * delegate helpers.
 */
package mobileapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static mobileapi.MobileApi.reply;

class Cards {

    static void register(MobileApi api) {
        JSONObject data = api.data;
        api.on("businesscard", request -> exchange(data, request));
        api.on("businesscard_list", request -> cardList(data, request));
        api.on("businesscard_req_list", request -> requestList(data, request));
        api.on("businesscard_accept", request -> accept(data, request));
        api.on("businesscard_remove", request -> reject(data, request));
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

    /** The index of the pending request from -> to, or -1. */
    private static int findRequest(JSONObject data, long from, long to) throws JSONException {
        JSONArray requests = data.getJSONArray("cardRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject r = requests.getJSONObject(i);
            if (r.getLong("from") == from && r.getLong("to") == to)
                return i;
        }
        return -1;
    }

    /** Whether the two users have exchanged cards (a cards entry, in either order). */
    static boolean exchanged(JSONObject data, long one, long other) throws JSONException {
        JSONArray cards = data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if ((c.getLong("a") == one && c.getLong("b") == other) || (c.getLong("a") == other && c.getLong("b") == one))
                return true;
        }
        return false;
    }

    /** A delegate's row in the lists: id, name, designation, organisation, country and flag. */
    static JSONObject delegate(JSONObject user) throws JSONException {
        return new JSONObject()
                .put("DelegateId", user.getLong("UserID"))
                .put("Name", user.getString("Name"))
                .put("Designation", user.getString("Designation"))
                .put("Organisation", user.getString("Organisation"))
                .put("Country", user.getString("Country"))
                .put("CountryImage", user.getString("CountryImage"));
    }

    /**
     * businesscard.php from user_id to delegate_id. Action 2 (the profile) sends a card request:
     * BSF 1 when a request is pending (just sent, sent before, or the other side's waiting for
     * me). Action 1 (a scanned badge, read for status and result only) exchanges the cards at
     * once, settling a pending request between the two. No action (the profile's lookup) tells
     * the state and sends nothing: BSF 2 or 1 as here, else BSF 0. BSF 2: the cards are already
     * exchanged; BSF 0 with a failure for anything else.
     */
    private static Object exchange(JSONObject data, MobileApi.Request request) throws JSONException {
        long userId = request.number("user_id");
        long delegateId = request.number("delegate_id");
        JSONObject user = user(data, userId);
        JSONObject delegate = user(data, delegateId);
        String action = request.param("action");
        if (!action.isEmpty() && !action.equals("1") && !action.equals("2"))
            return reply("failure", "Unable to send the request.").put("BSF", 0);
        if (user == null)
            return reply("failure", "Please log in to exchange business cards.").put("BSF", 0);
        if (delegate == null)
            return reply("failure", "This delegate could not be found.").put("BSF", 0);
        if (userId == delegateId)
            return reply("failure", "This is your own business card.").put("BSF", 0);
        String name = delegate.getString("Name");
        if (exchanged(data, userId, delegateId))
            return reply("success", "You have already exchanged business cards with " + name + ".").put("BSF", 2);
        JSONArray requests = data.getJSONArray("cardRequests");
        if (action.equals("1")) {
            // At most one of the two requests is pending: action 2 sends none while the other waits.
            int pending = Math.max(findRequest(data, userId, delegateId), findRequest(data, delegateId, userId));
            if (pending >= 0)
                requests.remove(pending);
            data.getJSONArray("cards").put(new JSONObject().put("a", userId).put("b", delegateId));
            return reply("success", "You have exchanged business cards with " + name + ".");
        }
        if (findRequest(data, delegateId, userId) >= 0)
            return reply("success", name + " has already sent you a business card request. Accept it in your card requests.").put("BSF", 1);
        if (findRequest(data, userId, delegateId) >= 0)
            return reply("success", "Your business card request to " + name + " is pending.").put("BSF", 1);
        if (action.isEmpty())
            return reply("success", "You have not exchanged business cards with " + name + ".").put("BSF", 0);
        requests.put(new JSONObject().put("from", userId).put("to", delegateId));
        return reply("success", "Business card request sent to " + name + ".").put("BSF", 1);
    }

    /** A page of users sorted by name (then id), filtered by a part of the name. */
    private static JSONObject page(JSONObject data, List<Long> ids, MobileApi.Request request, boolean card) throws JSONException {
        String name = request.param("name").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (long id : ids) {
            JSONObject u = user(data, id);
            if (u.getString("Name").toLowerCase(Locale.ROOT).contains(name))
                rows.add(u);
        }
        rows.sort((x, y) -> {
            int byName = x.optString("Name").compareToIgnoreCase(y.optString("Name"));
            return byName != 0 ? byName : Long.compare(x.optLong("UserID"), y.optLong("UserID"));
        });
        JSONArray result = new JSONArray();
        for (JSONObject u : request.page(rows)) {
            JSONObject row = delegate(u);
            if (card) {
                row.put("Mobile", u.getString("Mobile"))
                        .put("Email", u.getString("Email"))
                        .put("address", u.getString("Address"));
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
        long userId = request.number("user_id");
        if (user(data, userId) == null)
            return new JSONObject().put("status", "failure").put("TotalRecords", 0).put("Message", "Please log in to see your business cards.");
        List<Long> ids = new ArrayList<>();
        JSONArray cards = data.getJSONArray("cards");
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
        long userId = request.number("user_id");
        List<Long> ids = new ArrayList<>();
        JSONArray requests = data.getJSONArray("cardRequests");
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
        long me = request.number("user_id");
        long requester = request.number("delegate_id");
        int index = findRequest(data, requester, me);
        if (index < 0)
            return reply("failure", "There is no pending request from this delegate.");
        data.getJSONArray("cardRequests").remove(index);
        data.getJSONArray("cards").put(new JSONObject().put("a", requester).put("b", me));
        return reply("success", "Business card request accepted. You and " + user(data, requester).getString("Name")
                + " now have each other's cards.");
    }

    /**
     * businesscard_remove.php: rejects a request. The roles are the reverse of accept: user_id is
     * the requester and delegate_id is me.
     */
    private static Object reject(JSONObject data, MobileApi.Request request) throws JSONException {
        int index = findRequest(data, request.number("user_id"), request.number("delegate_id"));
        if (index < 0)
            return reply("failure", "There is no pending request from this delegate.");
        data.getJSONArray("cardRequests").remove(index);
        return reply("success", "Business card request rejected.");
    }
}
