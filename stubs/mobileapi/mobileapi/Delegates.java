/*
 * Stand-in for the delegate part of the event's MobileAPI server (login by Unique ID, forgotten
 * details, logout, the first-login questions and answers, the areas of interest, the delegate
 * list and the delegate requests made from a device), which cannot be had here. Every answer is
 * computed from the request and api.data: users (shared), cards (exchanged cards, shared),
 * deviceRequests (shared), and this area's own keys areas, questions and answers.
 * It also draws the entry-pass images: /MobileAPI/code.php?type=qr|bar&code=<text> answers a PNG
 * (a QR code or a Code 128 barcode, made with ZXing). The login reply links to the codes of the
 * user's UserID, the digits the app's scanner exchanges business cards with.
 */
package mobileapi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import static mobileapi.MobileApi.reply;

class Delegates {
    /** The user field each sortby value sorts on: 0 name, 1 organisation, 2 country. */
    private static final String[] SORT_KEYS = {"Name", "Organisation", "Country"};

    static void register(MobileApi api) {
        JSONObject data = api.data;
        api.on("loginUniqueId", request -> login(api, request));
        api.on("forgot", request -> forgot(data, request));
        api.on("logout", request -> logout(data, request));
        api.on("question", request -> questions(data));
        api.on("answer", request -> answer(data, request));
        api.on("areaofinterest", request -> areas(data));
        api.on("delegatelist", request -> delegateList(data, request));
        api.on("delegate_request_list", request -> deviceRequests(data, request));
        api.on("code", Delegates::code);
    }

    /**
     * The user whose UniqueId is the one sent (the app upper-cases it; compared ignoring case and
     * surrounding spaces): success with the user's details, the entry-pass links and the profile
     * page. Otherwise failure with a message.
     */
    private static JSONObject login(MobileApi api, MobileApi.Request request) throws Exception {
        String uniqueId = request.param("UniqueId").trim();
        JSONObject user = null;
        JSONArray users = api.data.getJSONArray("users");
        for (int i = 0; i < users.length() && !uniqueId.isEmpty(); i++) {
            if (users.getJSONObject(i).getString("UniqueId").equalsIgnoreCase(uniqueId))
                user = users.getJSONObject(i);
        }
        if (user == null)
            return reply("failure", uniqueId.isEmpty() ? "Please enter your Unique ID." : "Invalid Unique ID.");
        int userId = user.getInt("UserID");
        String code = String.valueOf(userId);
        String qr = api.host() + "/MobileAPI/code.php?type=qr&code=" + code;
        JSONObject result = new JSONObject(user.toString())
                .put("uniqueCode", user.getString("UniqueId"))
                .put("qrimage", qr)
                .put("qrCode", qr)
                .put("barCode", api.host() + "/MobileAPI/code.php?type=bar&code=" + code)
                .put("EditProfile", "https://www.events.example/MobileAPI/editprofile.php?id=" + userId);
        return reply("success", result);
    }

    /** A registered e-mail (ignoring case) is told its Unique ID was sent there (nothing is sent). */
    private static JSONObject forgot(JSONObject data, MobileApi.Request request) throws Exception {
        String email = request.param("username").trim();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length() && !email.isEmpty(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("Email").equalsIgnoreCase(email))
                return reply("success", "Your Unique ID has been sent to " + user.getString("Email") + ".");
        }
        return reply("failure", "This e-mail is not registered.");
    }

    /** A known user_id is told it is logged out (the app only parses the status). */
    private static JSONObject logout(JSONObject data, MobileApi.Request request) throws Exception {
        if (Cards.user(data, request.number("user_id")) == null)
            return reply("failure", "Unknown user.");
        return reply("success", "You have been logged out.");
    }

    /** The first-login questions. */
    private static JSONObject questions(JSONObject data) throws Exception {
        JSONArray questions = data.getJSONArray("questions");
        return reply(questions.length() > 0 ? "success" : "failure", questions);
    }

    /**
     * Keeps the user's answers (one answer[] per first-level option: the chosen Ids joined by
     * commas, or 0), replacing earlier ones, and the user is no longer asked at login.
     */
    private static JSONObject answer(JSONObject data, MobileApi.Request request) throws Exception {
        JSONObject user = Cards.user(data, request.number("userid"));
        List<String> answers = request.all("answer[]");
        if (user == null)
            return reply("failure", "Unknown user.");
        if (answers.isEmpty())
            return reply("failure", "No answers were sent.");
        JSONArray stored = data.getJSONArray("answers");
        for (int i = stored.length() - 1; i >= 0; i--) {
            if (stored.getJSONObject(i).getInt("userid") == user.getInt("UserID"))
                stored.remove(i);
        }
        stored.put(new JSONObject().put("userid", user.getInt("UserID")).put("answers", new JSONArray(answers)));
        user.put("IsFirstTimeLogin", false);
        return reply("success", "Thank you for your answers.");
    }

    /** The areas of interest with their icons; result comes even on failure. */
    private static JSONObject areas(JSONObject data) throws Exception {
        JSONArray areas = data.getJSONArray("areas");
        return reply(areas.length() > 0 ? "success" : "failure", areas);
    }

    /**
     * The delegates attending the area aoi (one of their Chkattend entries; "" for all) whose name
     * or organisation holds the keyword name ("" for all), sorted by sortby (0 name, 1
     * organisation, 2 country), page page (from 1) of count rows. businessCardExchange is 1 when
     * UserId and the delegate have exchanged cards. Nobody is left out, the user included.
     */
    private static JSONObject delegateList(JSONObject data, MobileApi.Request request) throws Exception {
        String area = request.param("aoi").trim();
        String keyword = request.param("name").trim().toLowerCase(Locale.ROOT);
        int sortBy = Math.max(0, Math.min(2, request.number("sortby")));
        int userId = request.number("UserId");

        List<JSONObject> matches = new ArrayList<>();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!area.isEmpty() && !attends(user, area))
                continue;
            if (!keyword.isEmpty() && !user.getString("Name").toLowerCase(Locale.ROOT).contains(keyword)
                    && !user.getString("Organisation").toLowerCase(Locale.ROOT).contains(keyword))
                continue;
            matches.add(user);
        }
        String key = SORT_KEYS[sortBy];
        matches.sort(Comparator.comparing((JSONObject u) -> u.optString(key).toLowerCase(Locale.ROOT))
                .thenComparing(u -> u.optString("Name").toLowerCase(Locale.ROOT))
                .thenComparingInt(u -> u.optInt("UserID")));

        JSONArray rows = new JSONArray();
        for (JSONObject user : request.page(matches)) {
            rows.put(Cards.delegate(user)
                    .put("Chkattend", user.getJSONArray("Chkattend"))
                    .put("businessCardExchange", Cards.exchanged(data, userId, user.getInt("UserID")) ? 1 : 0));
        }
        return reply(matches.isEmpty() ? "failure" : "success", rows).put("TotalRecords", matches.size());
    }

    /**
     * The delegates whose code this device scanned while logged out (delegate_request.php keeps
     * each once in deviceRequests), in the order they were asked.
     */
    private static JSONObject deviceRequests(JSONObject data, MobileApi.Request request) throws Exception {
        String deviceId = request.param("device_id").trim();
        if (deviceId.isEmpty())
            return reply("failure", new JSONArray());
        JSONArray rows = new JSONArray();
        JSONArray requests = data.getJSONArray("deviceRequests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject asked = requests.getJSONObject(i);
            if (!asked.getString("device_id").equals(deviceId))
                continue;
            JSONObject user = Cards.user(data, asked.getLong("DelegateId"));
            rows.put(Cards.delegate(user)
                    .put("Address", user.getString("Address"))
                    .put("Mobile", user.getString("Mobile"))
                    .put("Email", user.getString("Email")));
        }
        return reply("success", rows).put("Message", rows.length() == 0 ? "No delegate requests found." : "");
    }

    /**
     * The entry-pass picture: type qr (a QR code) or bar (a Code 128 barcode) of the text code,
     * as PNG bytes (MobileApi sends a byte[] answer as image/png).
     */
    private static Object code(MobileApi.Request request) throws Exception {
        String text = request.param("code");
        String type = request.param("type");
        if (text.isEmpty() || !(type.equals("qr") || type.equals("bar")))
            return reply("failure", "Unknown code.");
        BitMatrix matrix = type.equals("qr")
                ? new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
                : new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static boolean attends(JSONObject user, String area) throws Exception {
        JSONArray attends = user.getJSONArray("Chkattend");
        for (int i = 0; i < attends.length(); i++) {
            if (attends.getString(i).equalsIgnoreCase(area))
                return true;
        }
        return false;
    }
}
