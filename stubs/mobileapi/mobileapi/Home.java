/*
 * Stand-in for the server side of the home tiles, which cannot be had here: the event schedule
 * (schedule.php), a delegate request by scanning a badge while logged out (delegate_request.php),
 * and a plain stand-in for Google's Directions service (/maps/api/directions/json, routed as
 * "json"): one straight step from origin to destination, with the great-circle distance and a
 * driving time (no routing engine is rebuilt).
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

import static mobileapi.MobileApi.reply;

class Home {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    /** Mean Earth radius in metres. */
    static final double EARTH_RADIUS = 6371008.8;
    /** The driving speed in metres per second: 40 km/h (city traffic). */
    static final double DRIVING = 40000 / 3600.0;

    static void register(MobileApi api) throws JSONException {
        // The sessions' dates follow the server's clock at start: "Day" days after today, at
        // "Start", so that reminders an hour ahead can be set; DateText runs to Minutes later.
        JSONArray sessions = api.data.getJSONArray("schedule");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            LocalDateTime start = LocalDateTime.of(LocalDate.now().plusDays(session.getInt("Day")),
                    LocalTime.parse(session.getString("Start")));
            session.put("Date", start.format(DATE)).put("DateText",
                    start.format(CLOCK) + " - " + start.plusMinutes(session.getInt("Minutes")).format(CLOCK));
        }
        api.on("schedule", request -> schedule(api));
        api.on("delegate_request", request -> delegateRequest(api, request));
        api.on("json", request -> directions(api, request));
    }

    /** schedule.php: every session, earliest first (then by Id). */
    static Object schedule(MobileApi api) throws JSONException {
        JSONArray stored = api.data.getJSONArray("schedule");
        List<JSONObject> sessions = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++)
            sessions.add(stored.getJSONObject(i));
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
                    .put("Description", session.getString("Description")));
        }
        return reply("success", result);
    }

    /**
     * delegate_request.php (device_id, delegate_id): a logged-out device asks the scanned delegate
     * for contact; the request is stored once per device and delegate.
     */
    static Object delegateRequest(MobileApi api, MobileApi.Request request) throws JSONException {
        String device = request.param("device_id").trim();
        JSONObject delegate = Cards.user(api.data, request.number("delegate_id"));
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
     * The Directions stand-in (origin, destination as "lat,lng"): one driving step along the
     * straight line, with only what the app reads (status and each step's html_instructions,
     * distance.text and duration.text), or ZERO_RESULTS when a point is missing or unreadable or
     * both are the same.
     */
    static Object directions(MobileApi api, MobileApi.Request request) throws JSONException {
        double[] from = point(request.param("origin"));
        double[] to = point(request.param("destination"));
        if (from == null || to == null || (from[0] == to[0] && from[1] == to[1]))
            return new JSONObject().put("status", "ZERO_RESULTS");
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        long metres = Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        String[] compass = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
        String heading = compass[(int) Math.round(((bearing + 360) % 360) / 45) % 8];

        // Name the destination when it is one of the configured places.
        String place = String.format(Locale.US, "%.5f, %.5f", to[0], to[1]);
        JSONArray places = api.data.getJSONObject("config").getJSONArray("Directions");
        for (int i = 0; i < places.length(); i++) {
            JSONObject known = places.getJSONObject(i);
            if (Math.abs(known.getDouble("Latitude") - to[0]) < 1e-6 && Math.abs(known.getDouble("Longitude") - to[1]) < 1e-6)
                place = known.getString("Title");
        }
        JSONObject step = new JSONObject()
                .put("html_instructions", "Head <b>" + heading + "</b> to <b>" + place + "</b>")
                .put("distance", new JSONObject().put("text", distanceText(metres)))
                .put("duration", new JSONObject().put("text", durationText(Math.round(metres / DRIVING))));
        JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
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
