/*
 * Stand-in for the server side of the home tiles, which cannot be had here: the event schedule
 * (schedule.php), a delegate request by scanning a badge while logged out (delegate_request.php),
 * the business-card exchange by scanning a badge while logged in (businesscard.php action 1, through
 * exchangeByScan), and a plain stand-in for Google's Directions service
 * (/maps/api/directions/json, routed as "json"): one straight step from origin to destination, with
 * the great-circle distance (no routing engine is rebuilt).
 */
package mobileapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Home {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    /** Mean Earth radius in metres. */
    static final double EARTH_RADIUS = 6371008.8;
    /** Travel speeds in metres per second: walking 5 km/h, driving 40 km/h (city traffic). */
    static final double WALKING = 5000 / 3600.0, DRIVING = 40000 / 3600.0;

    static void register(MobileApi api) throws JSONException {
        // The sessions' dates follow the server's clock at start: "Day" days after today, at
        // "Start", so that reminders an hour ahead can be set.
        JSONArray sessions = api.data.optJSONArray("schedule");
        for (int i = 0; sessions != null && i < sessions.length(); i++)
            dated(sessions.getJSONObject(i));
        api.on("schedule", request -> schedule(api));
        api.on("delegate_request", request -> delegateRequest(api, request));
        api.on("json", request -> directions(api, request));
    }

    /** Gives a session its Date (and DateText) from Day, Start and Minutes unless it has one. */
    static JSONObject dated(JSONObject session) throws JSONException {
        if (!session.has("Date")) {
            LocalTime start = LocalTime.parse(session.optString("Start", "09:00"));
            session.put("Date", LocalDateTime.of(LocalDate.now().plusDays(session.optInt("Day", 1)), start).format(DATE));
        }
        if (!session.has("DateText")) {
            LocalTime start = LocalDateTime.parse(session.getString("Date"), DATE).toLocalTime();
            String text = start.format(CLOCK);
            if (session.has("Minutes"))
                text += " - " + start.plusMinutes(session.getInt("Minutes")).format(CLOCK);
            session.put("DateText", text);
        }
        return session;
    }

    /** schedule.php: every session, earliest first (then by Id). */
    static Object schedule(MobileApi api) throws JSONException {
        JSONArray stored = api.data.optJSONArray("schedule");
        List<JSONObject> sessions = new ArrayList<>();
        for (int i = 0; stored != null && i < stored.length(); i++)
            sessions.add(dated(stored.getJSONObject(i)));
        sessions.sort((a, b) -> {
            int byDate = a.optString("Date").compareTo(b.optString("Date"));
            return byDate != 0 ? byDate : Integer.compare(a.optInt("Id"), b.optInt("Id"));
        });
        JSONArray result = new JSONArray();
        for (JSONObject session : sessions) {
            result.put(new JSONObject()
                    .put("Id", session.getInt("Id"))
                    .put("Title", session.getString("Title"))
                    .put("Date", session.getString("Date"))
                    .put("DateText", session.getString("DateText"))
                    .put("Description", session.optString("Description", "")));
        }
        return new JSONObject().put("status", "success").put("result", result);
    }

    /** The user with this UserID (decimal text), or null. */
    static JSONObject user(MobileApi api, String id) throws JSONException {
        long number;
        try {
            number = Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        JSONArray users = api.data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getLong("UserID") == number)
                return users.getJSONObject(i);
        }
        return null;
    }

    static JSONObject reply(String status, String result) throws JSONException {
        return new JSONObject().put("status", status).put("result", result);
    }

    /**
     * delegate_request.php (device_id, delegate_id): a logged-out device asks the scanned delegate
     * for contact; the request is stored once per device and delegate.
     */
    static Object delegateRequest(MobileApi api, MobileApi.Request request) throws JSONException {
        String device = request.param("device_id").trim();
        JSONObject delegate = user(api, request.param("delegate_id"));
        if (device.isEmpty())
            return reply("failure", "This device could not be identified.");
        if (delegate == null)
            return reply("failure", "No delegate was found for this code.");
        long delegateId = delegate.getLong("UserID");
        JSONArray requests = api.data.getJSONArray("deviceRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject stored = requests.getJSONObject(i);
            if (stored.getString("device_id").equals(device) && stored.getLong("DelegateId") == delegateId)
                return reply("success", "You have already sent a request to " + delegate.getString("Name") + ".");
        }
        requests.put(new JSONObject().put("device_id", device).put("DelegateId", delegateId));
        return reply("success", "Your request has been sent to " + delegate.getString("Name") + ".");
    }

    /**
     * businesscard.php with action 1 (user_id, delegate_id): a logged-in user scanned a delegate's
     * badge, so the two exchange cards at once (stored in "cards"; a pending request between them,
     * either way, is settled by it). Replies BSF 2 (View opens the business cards). The Cards
     * endpoint calls this for action 1.
     */
    static Object exchangeByScan(MobileApi api, MobileApi.Request request) throws JSONException {
        JSONObject me = user(api, request.param("user_id"));
        JSONObject delegate = user(api, request.param("delegate_id"));
        if (me == null)
            return reply("failure", "Please log in again.").put("BSF", 0);
        if (delegate == null)
            return reply("failure", "No delegate was found for this code.").put("BSF", 0);
        long a = me.getLong("UserID"), b = delegate.getLong("UserID");
        if (a == b)
            return reply("failure", "This is your own badge.").put("BSF", 0);
        String name = delegate.getString("Name");
        JSONArray cards = api.data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (between(card, "a", "b", a, b))
                return reply("success", "You have already exchanged business cards with " + name + ".").put("BSF", 2);
        }
        cards.put(new JSONObject().put("a", a).put("b", b));
        JSONArray pending = api.data.getJSONArray("cardRequests");
        for (int i = pending.length() - 1; i >= 0; i--) {
            if (between(pending.getJSONObject(i), "from", "to", a, b))
                pending.remove(i);
        }
        return reply("success", "You have exchanged business cards with " + name + ".").put("BSF", 2);
    }

    /** Whether the entry links users x and y, in either order. */
    static boolean between(JSONObject entry, String one, String two, long x, long y) throws JSONException {
        long p = entry.getLong(one), q = entry.getLong(two);
        return (p == x && q == y) || (p == y && q == x);
    }

    /**
     * The Directions stand-in (origin, destination as "lat,lng"; mode walking or driving, default
     * driving): one step along the straight line, or ZERO_RESULTS when a point is missing or
     * unreadable or both are the same.
     */
    static Object directions(MobileApi api, MobileApi.Request request) throws JSONException {
        double[] from = point(request.param("origin"));
        double[] to = point(request.param("destination"));
        if (from == null || to == null || (from[0] == to[0] && from[1] == to[1]))
            return new JSONObject().put("status", "ZERO_RESULTS").put("routes", new JSONArray());
        boolean walking = request.param("mode").equalsIgnoreCase("walking");
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        long metres = Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
        long seconds = Math.round(metres / (walking ? WALKING : DRIVING));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        String[] compass = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        String heading = compass[(int) Math.round(((bearing + 360) % 360) / 45) % 8];

        // Name the destination when it is one of the configured places.
        String place = String.format(Locale.US, "%.5f, %.5f", to[0], to[1]), address = "";
        JSONArray places = api.data.getJSONObject("config").optJSONArray("Directions");
        for (int i = 0; places != null && i < places.length(); i++) {
            JSONObject known = places.getJSONObject(i);
            if (Math.abs(known.getDouble("Latitude") - to[0]) < 1e-6 && Math.abs(known.getDouble("Longitude") - to[1]) < 1e-6) {
                place = known.getString("Title");
                address = known.optString("Address", "");
                break;
            }
        }
        JSONObject distance = new JSONObject().put("text", distanceText(metres)).put("value", metres);
        JSONObject duration = new JSONObject().put("text", durationText(seconds)).put("value", seconds);
        JSONObject start = new JSONObject().put("lat", from[0]).put("lng", from[1]);
        JSONObject end = new JSONObject().put("lat", to[0]).put("lng", to[1]);
        JSONObject step = new JSONObject()
                .put("html_instructions", "Head <b>" + heading + "</b> to <b>" + place + "</b>")
                .put("distance", distance).put("duration", duration)
                .put("start_location", start).put("end_location", end)
                .put("travel_mode", walking ? "WALKING" : "DRIVING");
        JSONObject leg = new JSONObject()
                .put("distance", distance).put("duration", duration)
                .put("start_location", start).put("end_location", end)
                .put("end_address", address)
                .put("steps", new JSONArray().put(step));
        JSONObject route = new JSONObject().put("summary", place).put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    /** "lat,lng" as two numbers in range, or null. */
    static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2)
            return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || Double.isNaN(lat) || Double.isNaN(lng))
                return null;
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** E.g. "350 m", "2.4 km", "1250 km". */
    static String distanceText(long metres) {
        if (metres < 1000)
            return metres + " m";
        if (metres < 100000)
            return String.format(Locale.US, "%.1f km", metres / 1000.0);
        return Math.round(metres / 1000.0) + " km";
    }

    /** E.g. "1 min", "25 mins", "1 hour 5 mins", "2 days 3 hours". */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long days = minutes / 1440, hours = minutes % 1440 / 60, mins = minutes % 60;
        if (days > 0)
            return count(days, "day") + (hours > 0 ? " " + count(hours, "hour") : "");
        if (hours > 0)
            return count(hours, "hour") + (mins > 0 ? " " + count(mins, "min") : "");
        return count(mins, "min");
    }

    static String count(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }
}
