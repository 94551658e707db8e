/*
 * Robolectric tests of login, the forgotten-ID dialog, the delegate area and its rows, the entry
 * pass, the first-login questions, logout, delegate search and paging, profiles with business card
 * exchange, and the device's delegate requests. Most tests log in, drive the screens through small
 * helpers, and then check both the views and the API requests recorded by api. alert reads the
 * latest dialog's alert text, open and back change screens and confirm the one on top, search logs
 * in and submits a keyword, delegates waits for the result list at an exact size, names reads each
 * row's Name, and count tallies recorded requests by name. Some tests edit api data or device
 * settings before launching so the server answers differently.
 */
package com.pritatix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pritatix.activities.TamilActivity;
import com.pritatix.adapter.AdpDelegateRequest;
import com.pritatix.fragment.BusinessCardRequestFragment;
import com.pritatix.fragment.BusinessCardsFragment;
import com.pritatix.fragment.ChatFragment;
import com.pritatix.fragment.ChatRecentFragment;
import com.pritatix.fragment.DelegateFragment;
import com.pritatix.fragment.DelegateListFragment;
import com.pritatix.fragment.DelegateProfileFragment;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.LoginFragment;
import com.pritatix.fragment.QRCodeFragment;
import com.pritatix.fragment.SearchDelegate;
import com.pritatix.fragment.WebFragment;
import com.pritatix.helper.PrefHelper;
import com.pritatix.pinchtozoom.GestureImageView;
import com.pritatix.utils.WrapContentHeightViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, the delegate area, delegates, entry pass, logout and the device's delegate requests, with
 * their menu rows.
 */
public class DelegatesTest extends AppTest {

    /** The message of the alert on top, or null when the dialog on top is no alert. */
    static String alert() {
        // The latest dialog may already be dismissed, and other dialogs such as a spinner have no
        // alert message view, which is why null is returned.
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.txtAlertMessage);
        // The text is copied to a String so callers can compare it with equals or startsWith.
        return message == null ? null : ((android.widget.TextView) message).getText().toString();
    }

    static void back(TamilActivity main, Class<?> screen) {
        main.onBackPressed();
        // Back must leave the given screen on top, or the test fails here.
        showing(main, screen);
    }

    static void open(TamilActivity main, int row, Class<?> screen) {
        tap(main.findViewById(row));
        showing(main, screen);
    }

    /** Searches the delegates by a keyword from the delegate area. */
    static TamilActivity search(String keyword) {
        // Every search starts from a fresh login as ASHA42 and opens the search screen first.
        TamilActivity main = loginAs("ASHA42");
        open(main, R.id.ll_SearchDelegate, DelegateFragment.class);
        ((EditText) main.findViewById(R.id.edtSearchDelegate)).setText(keyword);
        // The returned activity shows the results once they arrive; callers wait for them with
        // delegates.
        tap(main.findViewById(R.id.imgSend));
        return main;
    }

    static ListView delegates(TamilActivity main, int rows) {
        // The conditions short-circuit, so each cast and adapter call runs only after the view and
        // adapter it needs are known to exist; the exact count keeps an earlier page from passing.
        waitUntil(() -> top(main) instanceof DelegateListFragment && main.findViewById(R.id.list_delegate) != null
                && ((ListView) main.findViewById(R.id.list_delegate)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.list_delegate)).getAdapter().getCount() == rows);
        return main.findViewById(R.id.list_delegate);
    }

    static List<String> names(ListView list) throws Exception {
        List<String> names = new ArrayList<>();
        // Each adapter item must be a JSONObject with a Name, or the cast or getString throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((JSONObject) list.getAdapter().getItem(i)).getString("Name"));
        return names;
    }

    @Test
    public void theLoginChecksTheUniqueIdAndStoresTheUser() throws Exception {
        // The device token is stored before launch so the login request can be checked for it
        // later.
        PrefHelper.getInstance().setString(PrefHelper.KEY_DEVICE_TOKEN, "token-3");
        TamilActivity main = launch();
        assertEquals("Login", main.txtLogout.getText().toString());
        // Logged out, the Search Delegates row leads to the login screen instead.
        tapMenuRow(main, "Search Delegates");
        assertTrue(top(main) instanceof LoginFragment);
        // An empty ID is refused locally with an alert and sends no request.
        tap(main.findViewById(R.id.btnLogin));
        assertEquals(main.getString(R.string.delegateId), alert());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));

        ((EditText) main.findViewById(R.id.edtLoginId)).setText("nobody1");
        tap(main.findViewById(R.id.btnLogin));
        // The unknown ID reaches the server, and the server's rejection comes back as an alert.
        waitUntil(() -> api.last("loginUniqueId") != null && alert() != null);
        assertEquals("Invalid Unique ID.", alert());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));

        ((EditText) main.findViewById(R.id.edtLoginId)).setText("asha42");
        // The ID was typed in lower case but is sent upper-cased, as the next assertion shows.
        tap(main.findViewById(R.id.btnLogin));
        waitUntil(() -> top(main) instanceof SearchDelegate);
        assertEquals("ASHA42", api.last("loginUniqueId").param("UniqueId"));
        assertEquals("token-3", api.last("loginUniqueId").param("deviceToken"));
        assertEquals(42, PrefHelper.getInstance().getInt(PrefHelper.UserId, 0));
        assertEquals("Logout", main.txtLogout.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgQRCode).getVisibility());
        ListView rows = main.findViewById(R.id.listSlider);
        // Logged in, the menu has 9 rows; after logout it has 5.
        assertEquals(9, rows.getAdapter().getCount());
        // Back from the delegate area skips the login screen.
        main.onBackPressed();
        waitUntil(() -> top(main) instanceof HomeFragment);
    }

    @Test
    public void forgotChecksTheAddressAndShowsTheServersAnswer() {
        TamilActivity main = launch();
        tapMenuRow(main, "Search Delegates");
        tap(main.findViewById(R.id.txt_forgotPassword));
        Dialog forgot = ShadowDialog.getLatestDialog();
        // An empty address and then a malformed one are refused locally, each with its own alert.
        tap(forgot.findViewById(R.id.btnForgotSubmit));
        assertEquals(main.getString(R.string.EnterEmail), alert());
        ((EditText) forgot.findViewById(R.id.edtEmails)).setText("asha@");
        tap(forgot.findViewById(R.id.btnForgotSubmit));
        assertEquals(main.getString(R.string.EnterValidEmail), alert());

        ((EditText) forgot.findViewById(R.id.edtEmails)).setText("nobody@nowhere.example");
        tap(forgot.findViewById(R.id.btnForgotSubmit));
        // An address the server does not know sends a request, but only the spinner is shown and
        // then dismissed, with no alert.
        waitUntil(() -> api.last("forgot") != null && !ShadowDialog.getLatestDialog().isShowing());
        // The dialog on top is the request's spinner: no alert came after it.
        assertEquals(null, alert());

        ((EditText) forgot.findViewById(R.id.edtEmails)).setText("asha@acme.example");
        // A known address gets the server's confirmation as an alert.
        tap(forgot.findViewById(R.id.btnForgotSubmit));
        waitUntil(() -> alert() != null && alert().startsWith("Your Unique ID has been sent"));
    }

    @Test
    public void theDelegateAreaRowsOpenTheirScreens() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        open(main, R.id.ll_BusinessCard, BusinessCardsFragment.class);
        back(main, SearchDelegate.class);
        open(main, R.id.ll_BusinessCardRequest, BusinessCardRequestFragment.class);
        back(main, SearchDelegate.class);
        open(main, R.id.ll_chat, ChatRecentFragment.class);
        back(main, SearchDelegate.class);
        // The profile page URL carries the logged-in user's id, 42.
        open(main, R.id.ll_MyProfile, WebFragment.class);
        assertEquals("https://www.events.example/MobileAPI/editprofile.php?id=42",
                page(main).getLastLoadedUrl());
        back(main, SearchDelegate.class);
        open(main, R.id.ll_Meeting, WebFragment.class);
        assertEquals("https://www.events.example/b2b-meetings.html", page(main).getLastLoadedUrl());
        back(main, SearchDelegate.class);
        open(main, R.id.ll_SearchDelegate, DelegateFragment.class);
    }

    @Test
    public void theEntryPassShowsTheCodesAndFetchesThemWhenMissing() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        open(main, R.id.ll_EntryPass, QRCodeFragment.class);
        // The code text shows the user's unique ID.
        assertEquals("ASHA42", text(main, R.id.txtQrCode));
        // Requests so far; reopening the pass with a blank code must add a new one.
        int logins = api.requests.size();
        back(main, SearchDelegate.class);

        JSONObject details = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.UserDetails, ""));
        // Blanking the stored qrCode makes the entry pass fetch it again.
        PrefHelper.getInstance().setString(PrefHelper.UserDetails, details.put("qrCode", "").toString());
        open(main, R.id.ll_EntryPass, QRCodeFragment.class);
        // The fetch is a fresh loginUniqueId call, and its answer puts a code URL back into the
        // stored details.
        waitUntil(() -> api.requests.size() > logins
                && PrefHelper.getInstance().getString(PrefHelper.UserDetails, "").contains("\"qrCode\":\"http"));
        assertEquals("ASHA42", api.last("loginUniqueId").param("UniqueId"));
    }

    @Test
    public void theFirstLoginAsksTheQuestionsOnceAndSendsTheAnswers() throws Exception {
        // RAVI77's first login asks the questions right away, in a pager inside a dialog.
        TamilActivity main = loginAs("RAVI77");
        waitUntil(() -> api.last("question") != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewpager) != null);
        WrapContentHeightViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        // Page 0 is found by its tag, so the wait covers the pager creating its first page.
        waitUntil(() -> pager.findViewWithTag(0) != null);
        View page = pager.findViewWithTag(0);
        tap(page.findViewById(R.id.btnYes));
        assertEquals("Energy", ((CheckBox) page.findViewById(R.id.txtQ1)).getText().toString());
        // Ticking the first option, then its second choice; the last button then reads Done and
        // sends the answers.
        tap(page.findViewById(R.id.txtQ1));
        assertEquals("Wind", ((CheckBox) page.findViewById(R.id.check2)).getText().toString());
        tap(page.findViewById(R.id.check2));
        assertEquals("Done", text(page, R.id.btnNo));
        tap(page.findViewById(R.id.btnNo));
        waitUntil(() -> api.last("answer") != null);
        assertEquals("77", api.last("answer").param("userid"));
        // answer[] carries the Id of each ticked choice, with 0 for the remaining entries.
        assertEquals("[2, 0, 0]", api.last("answer").all("answer[]").toString());

        // The questions must not be asked again when moving between screens later in the same
        // session.
        int questions = count("question");
        open(main, R.id.ll_EntryPass, QRCodeFragment.class);
        back(main, SearchDelegate.class);
        assertEquals(questions, count("question"));
    }

    @Test
    public void theQuestionsShowOnlyTheirOptionsAndKeepTheTicksByTheirIds() throws Exception {
        // Two first-level options: Energy with Ids 21-23, IT with one choice, 31.
        JSONArray first = api.data.getJSONArray("questions").getJSONObject(0).getJSONArray("FirstList");
        // Removing the third first-level option leaves two, so the page must hide its third row.
        first.remove(2);
        JSONArray energy = first.getJSONObject(0).getJSONArray("SecondList");
        for (int i = 0; i < 3; i++)
            energy.getJSONObject(i).put("Id", "2" + (i + 1));
        JSONArray it = first.getJSONObject(1).getJSONArray("SecondList");
        // Removes from the end first, so the index of the remaining entry is unaffected; one
        // choice with Id 31 remains.
        it.remove(2);
        it.remove(1);
        it.getJSONObject(0).put("Id", "31");

        loginAs("RAVI77");
        waitUntil(() -> api.last("question") != null && ShadowDialog.getLatestDialog().findViewById(R.id.viewpager) != null);
        WrapContentHeightViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        waitUntil(() -> pager.findViewWithTag(0) != null);
        View page = pager.findViewWithTag(0);
        tap(page.findViewById(R.id.btnYes));
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtQ2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.txtQ3).getVisibility());

        // Ticks the second choice (Id 22), leaves the option, reopens it, and expects the tick
        // still there, because ticks are kept by Id.
        tap(page.findViewById(R.id.txtQ1));
        tap(page.findViewById(R.id.check2));
        tap(page.findViewById(R.id.btnYes));
        tap(page.findViewById(R.id.txtQ1));
        assertTrue(((CheckBox) page.findViewById(R.id.check2)).isChecked());

        tap(page.findViewById(R.id.btnYes));
        tap(page.findViewById(R.id.txtQ2));
        // The second option shows only its single choice, with the other two rows hidden.
        assertEquals("Software", ((CheckBox) page.findViewById(R.id.check1)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.check2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.check3).getVisibility());
        tap(page.findViewById(R.id.check1));
        tap(page.findViewById(R.id.btnNo));
        waitUntil(() -> api.last("answer") != null);
        // The answer carries the ticked Ids 22 and 31, then a 0 for the third entry.
        assertEquals("[22, 31, 0]", api.last("answer").all("answer[]").toString());
    }

    static int count(String name) {
        int n = 0;
        // Iterates over a copy, so requests recorded while counting do not change the list being
        // read.
        for (mobileapi.MobileApi.Request request : new ArrayList<>(api.requests))
            n += request.name.equals(name) ? 1 : 0;
        return n;
    }

    @Test
    public void logoutClearsTheUserAndTheMenu() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        tap(main.findViewById(R.id.ll_logout));
        // Logout from the area asks for confirmation first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msgLogout), text(confirm, R.id.txt_msg));
        tap(confirm.findViewById(R.id.btn_yes));
        waitUntil(() -> api.last("logout") != null);
        // The request sends the logged-in user's id, 42.
        assertEquals("42", api.last("logout").param("user_id"));
        // Logout resets the stored id to 0 and the stored details to an empty string.
        assertEquals(0, PrefHelper.getInstance().getInt(PrefHelper.UserId, 0));
        assertEquals("", PrefHelper.getInstance().getString(PrefHelper.UserDetails, ""));
        assertEquals("Login", main.txtLogout.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.imgQRCode).getVisibility());
        assertEquals(5, ((ListView) main.findViewById(R.id.listSlider)).getAdapter().getCount());
    }

    @Test
    public void areasOpenTheirDelegatesAndTheKeywordSearchNeedsAKeyword() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        open(main, R.id.ll_SearchDelegate, DelegateFragment.class);
        GridView areas = main.findViewById(R.id.delegate_grid);
        // The areas grid holds 4 entries from the server.
        waitUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 4);
        // An empty keyword is refused with an alert and opens no list.
        tap(main.findViewById(R.id.imgSend));
        assertEquals("Please enter search keyword", alert());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));

        ((EditText) main.findViewById(R.id.edtSearchDelegate)).setText("delta");
        tap(main.findViewById(R.id.imgSend));
        // The keyword "delta" matches exactly one delegate.
        assertEquals("[Mei Tanaka]", names(delegates(main, 1)).toString());
        back(main, DelegateFragment.class);

        // After going back, the grid is looked up again and must be reloaded to 4 entries.
        GridView again = main.findViewById(R.id.delegate_grid);
        waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 4);
        // The first area opens its delegates: 5 rows, with the area's name as the list title.
        again.performItemClick(null, 0, 0);
        ListView energy = delegates(main, 5);
        assertEquals("Energy", text(main, R.id.txtDelegateTitle));
        assertEquals("[Ana Silva, Asha Rao, John Smith, Nina Petrova, Sara Lind]", names(energy).toString());
    }

    @Test
    public void theListPagesUpToTheTotalAndASortReloadsPageOneThenPagesOn() throws Exception {
        TamilActivity main = search("a");
        // The first page holds 10 rows.
        ListView list = delegates(main, 10);
        // A scroll whose visible rows reach the last loaded row (0 + 10 of 10) asks for page 2,
        // which brings the total to 12.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("2", api.last("delegatelist").param("page"));

        // Sorted before row 12 is reached: page 1 of the new order, then page 2 at its end.
        tap(main.findViewById(R.id.ll_Sort_by));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sorts = popup.getContentView().findViewById(R.id.listView_sort_by);
        sorts.performItemClick(null, 2, 0);
        // The wait needs both the new sortby and a list back to 10 rows, so the old 12-row list
        // cannot pass it.
        waitUntil(() -> "2".equals(api.last("delegatelist").param("sortby")) && list.getAdapter().getCount() == 10);
        assertEquals("1", api.last("delegatelist").param("page"));
        assertEquals("Australia", ((JSONObject) list.getAdapter().getItem(0)).getString("Country"));
        // Reaching the end of the sorted first page asks for page 2 with the same sort.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("2", api.last("delegatelist").param("page"));
        assertEquals("2", api.last("delegatelist").param("sortby"));
        int pages = count("delegatelist");
        // At the end of all 12 rows the total is reached, so no further page is requested.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 10, 12);
        waitUntil(() -> true);
        assertEquals(pages, count("delegatelist"));

        // The country picture in a row opens the zoomable image dialog.
        tap(row(list, 0).findViewById(R.id.imgcountry));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image) instanceof GestureImageView);
    }

    @Test
    public void aNextPageLostOfflineIsAskedForAgainAtTheBottom() throws Exception {
        TamilActivity main = search("a");
        ListView list = delegates(main, 10);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the page request turns into an alert instead of a call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        waitUntil(() -> main.getString(R.string.internet_not_available).equals(alert()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));
        // The saved network info is restored so the next scroll can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The page lost offline is asked for again; had it been marked as loaded, the list would
        // stay at 10.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("2", api.last("delegatelist").param("page"));
    }

    @Test
    public void aNextPageWhoseReplyCameAfterTheListWasLeftIsAskedForAgain() throws Exception {
        TamilActivity main = search("a");
        ListView list = delegates(main, 10);
        // Page 2 is requested, and the first row is opened before its reply comes back.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
        list.performItemClick(null, 0, 0);
        // Runs the pending fragment change at once, so the list is left before the page reply
        // arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        // The profile's card lookup is answered after the page.
        waitUntil(() -> count("delegatelist") == 2 && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        // Back on the list, only 10 rows show: the late reply was not applied.
        back(main, DelegateListFragment.class);
        ListView again = delegates(main, 10);
        // Scrolling to the end asks for page 2 again, and this time it is loaded.
        shadowOf(again).getOnScrollListener().onScroll(again, 0, 10, 10);
        waitUntil(() -> again.getAdapter().getCount() == 12);
        assertEquals("2", api.last("delegatelist").param("page"));
    }

    @Test
    public void noMatchShowsTheNoRecordPanel() {
        // A keyword with no match shows the no-record panel in place of rows.
        TamilActivity main = search("zzz");
        waitUntil(() -> top(main) instanceof DelegateListFragment && main.findViewById(R.id.RlNoRecordFound) != null
                && main.findViewById(R.id.RlNoRecordFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theProfileExchangesCardsAndChatsOnlyAfterAnExchange() throws Exception {
        TamilActivity main = search("o");
        // The keyword "o" gives 6 rows; the delegate is found by name so the order does not
        // matter.
        ListView list = delegates(main, 6);
        int lena = names(list).indexOf("Lena Vogel");
        list.performItemClick(null, lena, 0);
        showing(main, DelegateProfileFragment.class);
        // Opening the profile looks the card up.
        waitUntil(() -> api.last("businesscard") != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        // The lookup sends the delegate's id, 101, with an empty action.
        assertEquals("101", api.last("businesscard").param("delegate_id"));
        assertEquals("", api.last("businesscard").param("action"));
        assertEquals("You have not exchanged business cards with Lena Vogel.", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        assertEquals("Lena Vogel", text(main, R.id.txtDelegateNames));
        assertEquals("Buyer", text(main, R.id.txtDesignation));
        assertEquals("Textiles", text(main, R.id.txtAreaOfInterest));
        tap(main.findViewById(R.id.ll_conversation));
        // Before an exchange, the conversation tile shows an alert instead of opening a chat.
        assertEquals(main.getString(R.string.msgExchangeCard), alert());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));

        // Offline, the exchange tile takes a tap again after the alert.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the exchange tap shows the alert and the tile stays enabled so it can be tapped
        // again.
        tap(main.findViewById(R.id.lay_exchangeBusinessCard));
        waitUntil(() -> main.getString(R.string.internet_not_available).equals(alert()));
        assertTrue(main.findViewById(R.id.lay_exchangeBusinessCard).isEnabled());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOkPopup));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        tap(main.findViewById(R.id.lay_exchangeBusinessCard));
        // Online, the exchange sends action 2, and the dialog reports the request as sent.
        waitUntil(() -> "2".equals(api.last("businesscard").param("action")) && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        assertEquals("2", api.last("businesscard").param("action"));
        assertEquals("Business card request sent to Lena Vogel.", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
        // View from that dialog opens the business card requests.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnView));
        waitUntil(() -> top(main) instanceof BusinessCardRequestFragment);
        // Lookups so far; returning through the screens must not add one.
        int lookups = count("businesscard");

        back(main, DelegateProfileFragment.class);
        back(main, DelegateListFragment.class);
        // Back on the list of 6, a different delegate's profile is opened.
        ListView again = delegates(main, 6);
        again.performItemClick(null, names(again).indexOf("John Smith"), 0);
        showing(main, DelegateProfileFragment.class);
        // Only the new profile looks its card up; the return from View does not.
        waitUntil(() -> !"101".equals(api.last("businesscard").param("delegate_id")));
        // Exactly one more lookup: the new profile's, not a repeat for the earlier one.
        assertEquals(lookups + 1, count("businesscard"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lnCompanyName).getVisibility());
        tap(main.findViewById(R.id.ll_conversation));
        // With this delegate the conversation tile opens the chat directly.
        assertTrue(top(main) instanceof ChatFragment);
    }

    @Test
    public void theDevicesRequestsListCallAndMailTheDelegates() throws Exception {
        // Requests are matched by device id, so the settings id is set to match the added request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        api.data.getJSONArray("deviceRequests").put(new JSONObject().put("device_id", "dev-1").put("DelegateId", 88));
        TamilActivity main = launch();
        // The device's requests are listed without a login.
        tapMenuRow(main, "Delegate Requests");
        ListView list = main.findViewById(R.id.list_delegateRequest);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View john = row(list, 0);
        assertEquals("John Smith", text(john, R.id.txtDelegateNames));
        tap(john.findViewById(R.id.btnCall));
        // The call button first asks for the phone permission with request code 153.
        assertEquals(153, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand, after which a dial intent with the row's
        // number is started.
        main.onRequestPermissionsResult(153, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:+442071234567", call.getDataString());
        tap(john.findViewById(R.id.btnEmail));
        // The mail button starts a chooser; the inner intent carries the delegate's address.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("john@gamma.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With another device id, the same screen finds no request and shows its empty panel.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-2");
        tapMenuRow(main, "Delegate Requests");
        waitUntil(() -> main.findViewById(R.id.ll_No_record) != null && main.findViewById(R.id.ll_No_record).getVisibility() == View.VISIBLE);
        assertEquals("No delegate requests found.", text(main, R.id.txtNoCards));
    }

    @Test
    public void aRecycledRequestRowTakesNoNumberOrAddressFromTheCardBefore() throws Exception {
        TamilActivity main = launch();
        JSONArray cards = new JSONArray()
                .put(new JSONObject().put("Name", "John Smith").put("Country", "United Kingdom").put("Organisation", "Gamma")
                        .put("Designation", "CEO").put("Address", "London").put("Mobile", "+442071234567").put("Email", "john@gamma.example"))
                .put(new JSONObject().put("Name", "Mei Tanaka").put("Country", "Japan").put("Organisation", "Delta")
                        .put("Designation", "CTO").put("Address", "Tokyo"));
        AdpDelegateRequest adapter = new AdpDelegateRequest(main, cards);
        // The second card has no Mobile or Email, so reusing the first card's row must clear both.
        View row = adapter.getView(0, null, null);
        // The second call reuses the row passed in rather than inflating a new one.
        assertEquals(row, adapter.getView(1, row, null));
        assertEquals("Mei Tanaka", text(row, R.id.txtDelegateNames));
        // The phone and email texts are hidden, and the buttons' tags are reset to empty, so no
        // number or address stays from the first card.
        assertEquals(View.GONE, row.findViewById(R.id.txtPhone).getVisibility());
        assertEquals("", row.findViewById(R.id.btnCall).getTag());
        assertEquals(View.GONE, row.findViewById(R.id.txtEmail).getVisibility());
        assertEquals("", row.findViewById(R.id.btnEmail).getTag());
    }

    @Test
    public void menuRowsNeedingAUserLogInFirstAndTheLogoutRowLogsOut() throws Exception {
        TamilActivity main = launch();
        // Feedback needs a user, so it leads to login first, and after login goes straight to the
        // feedback page.
        tapMenuRow(main, "Feedback");
        assertTrue(top(main) instanceof LoginFragment);
        ((EditText) main.findViewById(R.id.edtLoginId)).setText("ASHA42");
        tap(main.findViewById(R.id.btnLogin));
        waitUntil(() -> top(main) instanceof WebFragment);
        // The feedback URL carries the new user's id, 42.
        assertEquals("https://www.events.example/feedback.html?delegate=42", page(main).getLastLoadedUrl());

        tapMenuRow(main, "My Profile");
        assertEquals("https://www.events.example/MobileAPI/editprofile.php?id=42", page(main).getLastLoadedUrl());
        tapMenuRow(main, "Search Delegates");
        assertTrue(top(main) instanceof SearchDelegate);

        // The menu's Logout row sends the request and returns home, with no confirmation to accept
        // here.
        tapMenuRow(main, "Logout");
        waitUntil(() -> api.last("logout") != null && top(main) instanceof HomeFragment);
        assertEquals("Login", main.txtLogout.getText().toString());
        // The label now reads Login, and tapping it opens the login screen.
        tap(main.txtLogout);
        assertTrue(top(main) instanceof LoginFragment);
        assertEquals("", PrefHelper.getInstance().getString(PrefHelper.UserDetails, ""));
    }
}
