/*
 * Robolectric tests of the home grid and the screens it leads to. Each tile must open its screen,
 * the grid adapter must rebind a recycled tile without leftovers, and the main activity must show
 * the same screen again after recreate. The directions, registration and footer flows must load
 * the expected rows and addresses. Static helpers such as opens, recreated, rows, stand and
 * openRoute chain taps and waits, so each step starts from the screen the previous one left.
 * Requests are checked through api.last, and the logged-in state is set with loginAs and read back
 * from PrefHelper.
 */
package com.pritatix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritatix.activities.TamilActivity;
import com.pritatix.adapter.HomeDataAdapter;
import com.pritatix.fragment.BarcodeFragment;
import com.pritatix.fragment.BusinessCardsFragment;
import com.pritatix.fragment.ChatFragment;
import com.pritatix.fragment.ChatRecentFragment;
import com.pritatix.fragment.DelegateFragment;
import com.pritatix.fragment.DelegateListFragment;
import com.pritatix.fragment.DelegateProfileFragment;
import com.pritatix.fragment.DelegateRequest;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.LoginFragment;
import com.pritatix.fragment.MapFragment;
import com.pritatix.fragment.NotificationFragment;
import com.pritatix.fragment.PressFragment;
import com.pritatix.fragment.QRCodeFragment;
import com.pritatix.fragment.RegistrationFragment;
import com.pritatix.fragment.ScheduleFragment;
import com.pritatix.fragment.SearchDelegate;
import com.pritatix.fragment.SocialMediaFragment;
import com.pritatix.fragment.TabsFragment;
import com.pritatix.fragment.WebFragment;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home grid's tiles and the footer.
 */
public class HomeTest extends AppTest {

    /**
     * Taps the tile with this title and waits until a fragment of the given class is showing; each
     * tile check in the tests is built on this single step.
     */
    static void opens(TamilActivity main, String tile, Class<?> screen) {
        tapTile(main, tile);
        showing(main, screen);
    }

    @Test
    public void eachTileOpensItsScreenAndCode3DoesNothing() {
        // backHome runs between tiles so each tap starts from the grid.
        TamilActivity main = launch();
        opens(main, "About the Event", WebFragment.class);
        assertEquals("https://www.events.example/about.html", page(main).getLastLoadedUrl());
        backHome(main);
        opens(main, "Directions", MapFragment.class);
        backHome(main);
        opens(main, "Sessions", TabsFragment.class);
        backHome(main);
        opens(main, "Delegates", LoginFragment.class);
        backHome(main);
        opens(main, "Registration", RegistrationFragment.class);
        backHome(main);
        opens(main, "Schedule", ScheduleFragment.class);
        backHome(main);
        // Exhibitors is the one tile that opens nothing: HomeFragment stays on top and the back
        // stack stays empty.
        tapTile(main, "Exhibitors");
        assertTrue(top(main) instanceof HomeFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Native graphics mode gives bitmaps real pixels, so sameAs below compares the actual images.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRecycledTileOfAnEntryWithoutIconAndTitleShowsNoImageAndNoTitle() {
        TamilActivity main = launch();
        Menu pass = new Menu();
        pass.setTitle("Entry Pass");
        // The icon address points at api.host(), so the image is fetched from the test's own API
        // and differs from the placeholder.
        pass.setImgIcon(api.host() + "/MobileAPI/code.php?type=qr&code=ASHA42");
        Menu blank = new Menu();
        blank.setTitle("");
        blank.setImgIcon("");
        RecyclerView.Adapter tiles = new HomeDataAdapter(main, Arrays.asList(pass, blank));
        // A single holder is created and then bound twice, first to the pass entry and then to the
        // blank one, to act like a recycled tile.
        RecyclerView.ViewHolder holder = tiles.createViewHolder((RecyclerView) main.findViewById(R.id.recyclerContent), 0);
        ImageView icon = holder.itemView.findViewById(R.id.imgHomeItem);
        // The drawable the fresh holder shows before any bind is kept as the no-image reference.
        BitmapDrawable noImage = (BitmapDrawable) icon.getDrawable();
        tiles.bindViewHolder(holder, 0);
        // The icon loads asynchronously, so the test waits for a non-null drawable other than the
        // placeholder before comparing pixels.
        waitUntil(() -> icon.getDrawable() != noImage && icon.getDrawable() != null);
        assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(noImage.getBitmap()));
        assertEquals("Entry Pass", text(holder.itemView, R.id.txtHomeItem));

        // Rebinding the same holder to the entry with an empty icon and title must bring back the
        // placeholder image and an empty title, not keep the Entry Pass icon and text.
        tiles.bindViewHolder(holder, 1);
        waitUntil(() -> true);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(noImage.getBitmap()));
        assertEquals("", text(holder.itemView, R.id.txtHomeItem));
    }

    @Test
    public void aRecreatedMainScreenShowsItsScreensAgain() {
        TamilActivity main = launch();
        opens(main, "Sessions", TabsFragment.class);
        mainScreen.recreate();
        // After recreate the activity is read again from mainScreen.get(), and the test goes on
        // with that new reference instead of main.
        TamilActivity again = mainScreen.get();
        showing(again, TabsFragment.class);
        assertEquals("Sessions", text(again, R.id.tv_txtTitle));
        // The second tab's label is checked too, so the tab page's header is rebuilt and not only
        // the fragment.
        assertEquals("Day 2", text(again, R.id.txt_titleTwo));
        backHome(again);
        opens(again, "Directions", MapFragment.class);
        // Directions still lists its three places after the activity is recreated.
        assertEquals(3, ((ListView) again.findViewById(R.id.listDirections)).getAdapter().getCount());
        backHome(again);

        opens(again, "About the Event", WebFragment.class);
        mainScreen.recreate();
        TamilActivity third = mainScreen.get();
        showing(third, WebFragment.class);
        assertEquals("About the Event", text(third, R.id.tv_txtTitle));
        // The web screen must load its address again after the recreate.
        assertEquals("https://www.events.example/about.html", page(third).getLastLoadedUrl());
    }

    /** Re-creates the main screen with this screen on top and waits until it shows again. */
    static TamilActivity recreated(Class<?> screen) {
        mainScreen.recreate();
        showing(mainScreen.get(), screen);
        return mainScreen.get();
    }

    /** Waits until the list of the main screen shows this many rows. */
    static void rows(int list, int count) {
        // mainScreen.get() is read on every check because each recreate replaces the activity; the
        // null checks cover the moment before the list or its adapter exists.
        waitUntil(() -> mainScreen.get().findViewById(list) != null && ((AbsListView) mainScreen.get().findViewById(list)).getAdapter() != null
                && ((AbsListView) mainScreen.get().findViewById(list)).getAdapter().getCount() == count);
    }

    @Test
    public void aRecreatedMainScreenShowsEachOtherScreenAgain() {
        // Walks through most screens and recreates the activity after each one, continuing from
        // the returned activity, so every screen must come back with its title, rows or page.
        TamilActivity main = launch();
        opens(main, "Directions", MapFragment.class);
        main = recreated(MapFragment.class);
        rows(R.id.listDirections, 3);
        backHome(main);
        opens(main, "How to Invest", RegistrationFragment.class);
        main = recreated(RegistrationFragment.class);
        assertEquals("Investment Guide", text(row(main.findViewById(R.id.listRegistration), 0), R.id.txtRegister));
        backHome(main);
        tapTile(main, "Scan");
        // The camera permission is granted on the shadow application and a granted result is
        // handed straight to the activity's callback, because the test shows no dialog; only then
        // does the scanner open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(152, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        showing(main, BarcodeFragment.class);
        main = recreated(BarcodeFragment.class);
        assertEquals(main.getString(R.string.ScanDetails), text(main, R.id.tv_txtTitle));
        // The notification icon is reached through the activity's field, not by id.
        tap(main.mImgNotificaiton);
        main = recreated(NotificationFragment.class);
        rows(R.id.listNotification, 2);
        tapMenuRow(main, "Live");
        tap(main.findViewById(R.id.ll_tabPress));
        main = recreated(PressFragment.class);
        rows(R.id.listPress, 2);
        tap(main.findViewById(R.id.ll_tabSocial));
        main = recreated(SocialMediaFragment.class);
        ViewPager pager = main.findViewById(R.id.viewpagers);
        assertEquals("https://www.facebook.example/eventsummit",
                shadowOf((WebView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.webViewPager)).getLastLoadedUrl());
        tapMenuRow(main, "Delegate Requests");
        main = recreated(DelegateRequest.class);
        assertEquals("Delegate Requests", text(main, R.id.tv_txtTitle));
        tapMenuRow(main, "Feedback");
        // Feedback while logged out opens the login screen; logging in as ASHA42 then goes on to
        // the feedback page with delegate=42 in its address.
        main = recreated(LoginFragment.class);
        ((EditText) main.findViewById(R.id.edtLoginId)).setText("ASHA42");
        tap(main.findViewById(R.id.btnLogin));
        showing(main, WebFragment.class);
        assertEquals("https://www.events.example/feedback.html?delegate=42", page(main).getLastLoadedUrl());

        tapMenuRow(main, "Search Delegates");
        main = recreated(SearchDelegate.class);
        assertEquals("Delegates", text(main, R.id.tv_txtTitle));
        tap(main.findViewById(R.id.ll_EntryPass));
        main = recreated(QRCodeFragment.class);
        assertEquals("Entry Pass", text(main, R.id.tv_txtTitle));
        tapMenuRow(main, "Business Cards");
        main = recreated(BusinessCardsFragment.class);
        assertEquals("Business Cards", text(main, R.id.tv_txtTitle));
        tapMenuRow(main, "Chat");
        main = recreated(ChatRecentFragment.class);
        assertEquals("Chat", text(main, R.id.tv_txtTitle));
        rows(R.id.listviewChatRecent, 1);
        ListView chats = main.findViewById(R.id.listviewChatRecent);
        // The single recent chat opens a chat that lists ten messages after the recreate.
        chats.performItemClick(row(chats, 0), 0, 0);
        showing(main, ChatFragment.class);
        main = recreated(ChatFragment.class);
        rows(R.id.listviewMessages, 10);
        tapMenuRow(main, "Search Delegates");
        tap(main.findViewById(R.id.ll_SearchDelegate));
        showing(main, DelegateFragment.class);
        main = recreated(DelegateFragment.class);
        assertEquals("Search Delegates", text(main, R.id.tv_txtTitle));
        ((EditText) main.findViewById(R.id.edtSearchDelegate)).setText("o");
        tap(main.findViewById(R.id.imgSend));
        showing(main, DelegateListFragment.class);
        main = recreated(DelegateListFragment.class);
        rows(R.id.list_delegate, 6);
        ((ListView) main.findViewById(R.id.list_delegate)).performItemClick(null, 0, 0);
        showing(main, DelegateProfileFragment.class);
        main = recreated(DelegateProfileFragment.class);
        assertEquals("Delegate Profile", text(main, R.id.tv_txtTitle));
    }

    @Test
    public void loggedInTheGridLosesTheRegistrationTilesAndDelegatesOpensTheArea() {
        // Logged in, the grid holds 7 tiles, while after logout in theFooterGoesHomeAndLogsOut it
        // grows back to 9. Delegates then opens the search screen instead of login.
        TamilActivity main = loginAs("ASHA42");
        backHome(main);
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.recyclerContent)).getAdapter().getItemCount());
        opens(main, "Delegates", SearchDelegate.class);
    }

    @Test
    public void theTwoTabPageShowsEachTabsPage() {
        TamilActivity main = launch();
        opens(main, "Sessions", TabsFragment.class);
        assertEquals("Day 1", text(main, R.id.txt_titleOne));
        assertEquals("Day 2", text(main, R.id.txt_titleTwo));
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Tapping the second tab title must move the pager to page 1. The pages of all children
        // are then collected and checked with contains, so child order does not matter, and the
        // list is shown in the failure message.
        tap(main.findViewById(R.id.txt_titleTwo));
        assertEquals(1, pager.getCurrentItem());
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++)
            pages.add(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webViewPager)).getLastLoadedUrl());
        assertTrue(pages.toString(), pages.contains("https://www.events.example/sessions-day1.html"));
        assertTrue(pages.toString(), pages.contains("https://www.events.example/sessions-day2.html"));
        tap(main.findViewById(R.id.txt_titleOne));
        assertEquals(0, pager.getCurrentItem());
    }


    @Test
    public void registrationAndInvestListTheirRowsAndOpenTheirPages() {
        TamilActivity main = launch();
        opens(main, "Registration", RegistrationFragment.class);
        ListView rows = main.findViewById(R.id.listRegistration);
        // The rows load asynchronously, so the test waits for all three before reading them.
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("Delegate Registration", text(row(rows, 0), R.id.txtRegister));
        // The second row opens the exhibitor registration page.
        rows.performItemClick(row(rows, 1), 1, 0);
        waitUntil(() -> top(main) instanceof WebFragment);
        assertEquals("https://www.events.example/register/exhibitor.html", page(main).getLastLoadedUrl());
        main.onBackPressed();
        waitUntil(() -> top(main) instanceof RegistrationFragment);
        backHome(main);

        // How to Invest reuses RegistrationFragment but lists its own rows, starting with
        // Investment Guide.
        opens(main, "How to Invest", RegistrationFragment.class);
        ListView invest = main.findViewById(R.id.listRegistration);
        waitUntil(() -> invest.getAdapter() != null && invest.getAdapter().getCount() == 3);
        assertEquals("Investment Guide", text(row(invest, 0), R.id.txtRegister));
    }

    /**
     * Grants fine location and sets the GPS last known location, so the route request uses these
     * coordinates as its origin, as the origin check in
     * directionsShowTheStepsOfTheRouteAndMapGoesBack shows.
     */
    static void stand(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Opens Directions, waits for the three places, clicks the one at index destination and waits
     * for rel1 to show. It then taps the steps button once and returns the steps list.
     */
    static ListView openRoute(TamilActivity main, int destination) {
        opens(main, "Directions", MapFragment.class);
        ListView places = main.findViewById(R.id.listDirections);
        waitUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() == 3);
        places.performItemClick(row(places, destination), destination, 0);
        waitUntil(() -> main.findViewById(R.id.rel1).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.bt_btnSteps));
        return main.findViewById(R.id.listviewSteps);
    }

    @Test
    public void directionsShowTheStepsOfTheRouteAndMapGoesBack() {
        stand(13.0604, 80.2496);
        TamilActivity main = launch();
        ListView steps = openRoute(main, 0);
        waitUntil(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
        // The origin sent in the json request must equal the coordinates given to stand.
        assertEquals("origin=13.0604,80.2496", "origin=" + api.last("json").param("origin"));
        assertEquals("Head south-west to Main Venue", text(row(steps, 0), R.id.txtStep));
        // After the first tap the button reads MAP; tapping it again switches back to the map, so
        // the label reads STEPS and rel1 is visible.
        assertEquals("MAP", text(main, R.id.bt_btnSteps));
        tap(main.findViewById(R.id.bt_btnSteps));
        assertEquals("STEPS", text(main, R.id.bt_btnSteps));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel1).getVisibility());

        // Back to the places: another place's STEPS are its own.
        tap(top(main).getView().findViewById(R.id.iv_imgMenu));
        ListView places = main.findViewById(R.id.listDirections);
        places.performItemClick(row(places, 2), 2, 0);
        waitUntil(() -> main.findViewById(R.id.rel1).getVisibility() == View.VISIBLE);
        tap(main.findViewById(R.id.bt_btnSteps));
        // Place 2's coordinates must be the destination of the newest request, and the same steps
        // list from openRoute must then show the Airport step.
        waitUntil(() -> "12.9941,80.1709".equals(api.last("json").param("destination")));
        waitUntil(() -> text(row(steps, 0), R.id.txtStep).equals("Head south-west to Airport"));
    }

    @Test
    public void aRouteWithoutStepsShowsTheNoRecordText() {
        // From this origin the route has no steps, so once a json request is made the screen must
        // show txtNoRecord.
        stand(13.0143, 80.1920);
        TamilActivity main = launch();
        openRoute(main, 0);
        waitUntil(() -> api.last("json") != null && main.findViewById(R.id.txtNoRecord).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theFooterGoesHomeAndLogsOut() {
        TamilActivity main = loginAs("ASHA42");
        backHome(main);
        // The logout row is visible only while logged in; after logout it must be gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_relative_logout).getVisibility());
        tap(main.findViewById(R.id.ll_tabPress));
        assertTrue(top(main) instanceof PressFragment);
        // The Home tab must bring back HomeFragment and clear the back stack that the Press tab
        // left.
        tap(main.findViewById(R.id.ll_tabHome));
        assertTrue(top(main) instanceof HomeFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        tap(main.findViewById(R.id.rl_relative_logout));
        // Logout is confirmed by the logout request and the grid growing back to 9 tiles. UserId
        // must reset to 0, the label must read Login and the logout row must be gone.
        waitUntil(() -> api.last("logout") != null && main.findViewById(R.id.recyclerContent) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerContent)).getAdapter().getItemCount() == 9);
        assertEquals(0, PrefHelper.getInstance().getInt(PrefHelper.UserId, 0));
        assertEquals("Login", main.txtLogout.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_relative_logout).getVisibility());
    }
}
