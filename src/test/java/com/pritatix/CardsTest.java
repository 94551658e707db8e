/*
 * Checks the business-card screens against the local MobileAPI server, starting afresh for each
 * test as AppTest sets up. Server state is made first by posting as other users, then the app logs
 * in as ASHA42 and the card and request lists are read through their rows and dialogs. openList
 * taps a menu row and waits for an exact row count, and names reads one text from every row, so
 * each test can compare whole lists as one string.
 */
package com.pritatix;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pritatix.activities.TamilActivity;
import com.pritatix.adapter.CardAdapter;
import com.pritatix.fragment.BusinessCardRequestFragment;
import com.pritatix.fragment.BusinessCardsFragment;
import com.pritatix.fragment.ChatFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Business cards and card requests, with two users.
 */
public class CardsTest extends AppTest {

    /**
     * Waits for exactly that many rows, so a list that settles at another count fails through
     * waitUntil's timeout, and a page still loading is waited for too.
     */
    static ListView openList(TamilActivity main, String row, int listId, int rows) {
        tapMenuRow(main, row);
        ListView list = main.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Each row is built and laid out through AppTest.row, so rows the list has not drawn are read
     * as well; the order is the adapter's.
     */
    static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(row(list, i), nameId));
        return names;
    }

    /**
     * Ravi (77) asks for Asha's (42) card. Accepting it empties her request list, shows the
     * accepted message and the no-request text, and the card then shows on both sides: hers next
     * to John Smith's, his with only Asha's.
     */
    @Test
    public void anAcceptedRequestPutsTheCardInBothUsersLists() throws Exception {
        post("businesscard", "user_id", "77", "delegate_id", "42", "action", "2");
        TamilActivity main = loginAs("ASHA42");
        ListView requests = openList(main, "Card Requests", R.id.listRequest, 1);
        assertEquals("Ravi Kumar", text(row(requests, 0), R.id.txtRequestName));
        tap(row(requests, 0).findViewById(R.id.ll_accept));
        waitUntil(() -> requests.getAdapter().getCount() == 0);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtAlertMessage).startsWith("Business card request accepted"));
        assertEquals(main.getString(R.string.msgNoRequest), text(main, R.id.txtNoRecord));

        ListView cards = openList(main, "Business Cards", R.id.listCards, 2);
        assertEquals("[John Smith, Ravi Kumar]", names(cards, R.id.txtDelegateNames).toString());

        // loginAs clears the stored preferences and launches again, so this list is read as
        // RAVI77.
        ListView hers = openList(loginAs("RAVI77"), "Business Cards", R.id.listCards, 1);
        assertEquals("[Asha Rao]", names(hers, R.id.txtDelegateNames).toString());
    }

    /**
     * A failure reply handed straight to the screen shows its result text in the alert. After OK
     * the earlier row is still there, and opening and closing the search bar with no search must
     * not drop it.
     */
    @Test
    public void aFailedListIsShownAndAnUnusedSearchKeepsTheRequests() throws Exception {
        post("businesscard", "user_id", "77", "delegate_id", "42", "action", "2");
        TamilActivity main = loginAs("ASHA42");
        ListView requests = openList(main, "Card Requests", R.id.listRequest, 1);
        BusinessCardRequestFragment screen = top(main);
        // Calling OnTaskComplete directly needs no server call: the string is the reply and 125
        // the task code it comes with.
        screen.OnTaskComplete("{\"status\":\"failure\",\"TotalRecords\":1,\"result\":\"Unable to load the requests.\"}", 125);
        assertEquals("Unable to load the requests.", text(ShadowDialog.getLatestDialog(), R.id.txtAlertMessage));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));

        // The search bar opened and closed with no search: the row can still be accepted.
        tap(main.findViewById(R.id.iv_imgNotification));
        // 600 ms of looper time lets the bar's delayed steps run before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(main.findViewById(R.id.imgBacks));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(row(requests, 0).findViewById(R.id.ll_accept));
        waitUntil(() -> requests.getAdapter().getCount() == 0);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtAlertMessage).startsWith("Business card request accepted"));
    }

    /**
     * Three more users are copied from the fifth user in the data, so 13 people ask for Asha's
     * card and the list pages 10 rows at a time. Both a search and its close must start again from
     * page 1.
     */
    @Test
    public void aSearchAndItsClosePageOnFromTheirFirstPage() throws Exception {
        // api.data is shared with the server's threads, so the edit holds its lock.
        synchronized (api.data) {
            JSONArray users = api.data.getJSONArray("users");
            String[] names = {"Dana Kay", "Ivo Reed", "Sam Ito"};
            // Each copy gets UserID 201 + i, UniqueId NEW20 + i and a new name, e.g. i = 1 gives
            // 202, NEW201 and Ivo Reed.
            for (int i = 0; i < names.length; i++)
                users.put(new JSONObject(users.getJSONObject(4).toString()).put("UserID", 201 + i)
                        .put("UniqueId", "NEW20" + i).put("Name", names[i]));
        }
        for (String id : new String[]{"77", "91", "101", "102", "103", "104", "105", "106", "107", "108", "201", "202", "203"})
            post("businesscard", "user_id", id, "delegate_id", "42", "action", "2");
        TamilActivity main = loginAs("ASHA42");
        ListView requests = openList(main, "Card Requests", R.id.listRequest, 10);
        // first 0, visible 10, total 10 reports the last row on screen, which loads the next page:
        // 10 + 3 = 13.
        shadowOf(requests).getOnScrollListener().onScroll(requests, 0, 10, 10);
        waitUntil(() -> requests.getAdapter().getCount() == 13);

        // 12 names hold an "a": page 1 of them, then page 2 at the same bottom of 10 rows.
        tap(main.findViewById(R.id.iv_imgNotification));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("a");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 250 ms of looper time lets any delayed step of the search run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitUntil(() -> requests.getAdapter().getCount() == 10);
        shadowOf(requests).getOnScrollListener().onScroll(requests, 0, 10, 10);
        waitUntil(() -> requests.getAdapter().getCount() == 12);
        // The server's last request-list call carried the typed text as name; after the close it
        // carries an empty one.
        assertEquals("a", api.last("businesscard_req_list").param("name"));

        // Closed: page 1 of all 13 again, then page 2 at its bottom.
        tap(main.findViewById(R.id.imgBacks));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> requests.getAdapter().getCount() == 10);
        shadowOf(requests).getOnScrollListener().onScroll(requests, 0, 10, 10);
        waitUntil(() -> requests.getAdapter().getCount() == 13);
        assertEquals("", api.last("businesscard_req_list").param("name"));
    }

    /**
     * Reject asks first. No keeps both rows, Yes removes Mei Tanaka's (91) row, and the server
     * then refuses to accept that request.
     */
    @Test
    public void aRejectAsksFirstAndThenRemovesTheRow() throws Exception {
        post("businesscard", "user_id", "91", "delegate_id", "42", "action", "2");
        post("businesscard", "user_id", "77", "delegate_id", "42", "action", "2");
        TamilActivity main = loginAs("ASHA42");
        ListView requests = openList(main, "Card Requests", R.id.listRequest, 2);
        assertEquals("[Mei Tanaka, Ravi Kumar]", names(requests, R.id.txtRequestName).toString());

        // Row 0 is Mei Tanaka, the request 91 posted.
        tap(row(requests, 0).findViewById(R.id.ll_CardDelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msgRejectCard), text(confirm, R.id.txt_msg));
        tap(confirm.findViewById(R.id.btn_no));
        assertEquals(2, requests.getAdapter().getCount());

        tap(row(requests, 0).findViewById(R.id.ll_CardDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        waitUntil(() -> requests.getAdapter().getCount() == 1);
        assertEquals("[Ravi Kumar]", names(requests, R.id.txtRequestName).toString());
        // Accepting 91's request afterwards fails, so the reject also removed it on the server.
        assertEquals("failure", post("businesscard_accept", "user_id", "42", "delegate_id", "91").getString("status"));
    }

    /**
     * Asha already has John Smith's card, and 77's request is accepted through the API, so her
     * list holds two. The search "ravi" narrows it to one, and closing the bar shows both again
     * without leaving the screen.
     */
    @Test
    public void theSearchFiltersTheCardsAndClosingItShowsAllAgain() throws Exception {
        post("businesscard", "user_id", "77", "delegate_id", "42", "action", "2");
        post("businesscard_accept", "user_id", "42", "delegate_id", "77");
        TamilActivity main = loginAs("ASHA42");
        ListView cards = openList(main, "Business Cards", R.id.listCards, 2);

        tap(main.findViewById(R.id.iv_imgNotification));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linHeaderSearch).getVisibility());
        EditText search = main.findViewById(R.id.edtSearch);
        search.setText("ravi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitUntil(() -> cards.getAdapter().getCount() == 1);
        assertEquals("[Ravi Kumar]", names(cards, R.id.txtDelegateNames).toString());

        tap(main.findViewById(R.id.imgBacks));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> cards.getAdapter().getCount() == 2);
        assertTrue(top(main) instanceof BusinessCardsFragment);
    }

    @Test
    public void theCallIsPlacedOnceThePermissionIsGrantedAndMailAndChatOpen() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        ListView cards = openList(main, "Business Cards", R.id.listCards, 1);
        tap(row(cards, 0).findViewById(R.id.btnCall));
        // The call button asks for CALL_PHONE with request code 153 instead of calling.
        assertEquals(153, shadowOf(main).getLastRequestedPermission().requestCode);
        // The permission is granted before the result is handed over, as on a device, so the call
        // can start when the result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(153, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+442071234567", call.getDataString());

        tap(row(cards, 0).findViewById(R.id.btnEmail));
        // The email button starts a chooser; the mail intent is in its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("john@gamma.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The search bar opened and closed with no search: the row still opens its chat.
        tap(main.findViewById(R.id.iv_imgNotification));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(main.findViewById(R.id.imgBacks));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(row(cards, 0).findViewById(R.id.ll_chats));
        assertTrue(top(main) instanceof ChatFragment);
        assertEquals("John Smith", text(main, R.id.txtUserName));
    }

    /**
     * Renders row 1 into row 0's view: a card with no Mobile or address must hide those texts and
     * clear the call tag rather than keep John Smith's values.
     */
    @Test
    public void aCardWithoutAMobileOrAddressKeepsNothingOfTheRowBefore() throws Exception {
        TamilActivity main = launch();
        CardAdapter adapter = new CardAdapter(main, new JSONArray()
                .put(new JSONObject().put("Name", "John Smith").put("Country", "UK").put("Organisation", "Gamma Ltd")
                        .put("Designation", "Director").put("Mobile", "+442071234567").put("Email", "john@gamma.example")
                        .put("address", "London"))
                .put(new JSONObject().put("Name", "Ravi Kumar").put("Country", "India").put("Organisation", "Beta Ltd")
                        .put("Designation", "Manager").put("Email", "ravi@beta.example")), 2);
        // Passing row 0 as convertView is the reuse a list does while scrolling.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.txtPhone).getVisibility());
        // With no Mobile, the call button's tag is empty rather than the earlier number.
        assertEquals("", row.findViewById(R.id.btnCall).getTag());
        assertEquals("ravi@beta.example", row.findViewById(R.id.btnEmail).getTag());
        assertEquals(View.GONE, row.findViewById(R.id.txtAddress).getVisibility());
    }

    /**
     * With FlgFromPopUp set, the next resume of the main screen opens the card requests and clears
     * the flag.
     */
    @Test
    public void thePopupsViewOpensTheCardRequests() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        TamilActivity.FlgFromPopUp = true;
        mainScreen.pause().resume();
        waitUntil(() -> top(main) instanceof BusinessCardRequestFragment);
        assertTrue(!TamilActivity.FlgFromPopUp);
    }
}
