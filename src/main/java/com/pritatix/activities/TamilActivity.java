/*
 * Runs the main screen from the version_check reply stored in preferences. onCreate parses that
 * reply once into config and builds the home grid, the menu rows and the tab screens from its
 * arrays. Every screen is swapped into R.id.container through addFragment. Layout clicks arrive at
 * onClickEvent, and those not handled here go to the fragment on top. The login state is read
 * again each time from PrefHelper.UserId: a value above 0 means logged in. The chat receiver is
 * registered in onResume and unregistered in onPause, so messages reach the screens only while
 * this activity is resumed.
 */
package com.pritatix.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.SliderAdapter;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.customview.SlidingMenu;
import com.pritatix.databinding.ActivityTamilBinding;
import com.pritatix.fragment.BusinessCardRequestFragment;
import com.pritatix.fragment.BusinessCardsFragment;
import com.pritatix.fragment.ChatFragment;
import com.pritatix.fragment.ChatRecentFragment;
import com.pritatix.fragment.DelegateRequest;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.LoginFragment;
import com.pritatix.fragment.NotificationFragment;
import com.pritatix.fragment.PressFragment;
import com.pritatix.fragment.SearchDelegate;
import com.pritatix.fragment.SocialMediaFragment;
import com.pritatix.fragment.WebFragment;
import com.pritatix.helper.PrefHelper;
import com.pritatix.interfaces.ClickEvent;
import com.pritatix.serializers.ListNotification;
import com.pritatix.serializers.Menu;
import com.pritatix.serializers.Navigation;
import com.pritatix.serializers.Press;
import com.pritatix.utils.Constants;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: hosts the fragments in its container and the sliding menu, both built from the
 * stored version_check reply (PrefHelper.APP_VERSION_RESPONSE).
 */
public class TamilActivity extends GlobalActivity {
    /**
     * Set by PopupActivity's View button.
     */
    public static boolean FlgFromPopUp = false;
    /**
     * The drawer root of the layout. It is closed before a menu action or the bell opens a screen.
     */
    public SlidingMenu slidingMenu;
    /**
     * The bell: opens the notifications.
     */
    public View mImgNotificaiton;
    /**
     * The Login/Logout row of the menu.
     */
    public TextView txtLogout;
    /**
     * All home tiles, and the same without the registration tiles (OnClick 7) for a logged-in user.
     */
    public List<Menu> menu;
    public List<Menu> removedMenu;
    public boolean showMaps;
    ActivityTamilBinding tamilBinding;
    /**
     * Parsed once in onCreate. A missing reply is stored as "{}" and unparsable text becomes an
     * empty object, so every later optString or list() read falls back to an empty value.
     */
    JSONObject config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before any of its views is read in the lines below.
        tamilBinding = DataBindingUtil.setContentView(this, R.layout.activity_tamil);
        slidingMenu = tamilBinding.slidingMenu;
        mImgNotificaiton = tamilBinding.imgNotification;
        txtLogout = tamilBinding.txtLogout;
        try {
            config = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        // For example, tiles with OnClick 1, 7 and 3 give a menu of three and a removedMenu
        // holding 1 and 3.
        menu = list("Menu", Menu[].class);
        removedMenu = new ArrayList<>();
        for (Menu tile : menu) {
            if (tile.getOnClick() != 7)
                removedMenu.add(tile);
        }
        ArrayList<JSONObject> directions = new ArrayList<>();
        // The loop checks places for null, so a reply without Directions gives an empty list.
        JSONArray places = config.optJSONArray("Directions");
        for (int i = 0; places != null && i < places.length(); i++)
            directions.add(places.optJSONObject(i));
        // After a recreation the fragment manager restores the container itself, so adding home
        // again would put a second one over it.
        if (savedInstanceState == null)
            addFragment(Constants.FRAGMENT_HOME, new HomeFragment(menu, directions, getString(R.string.lblHome)), false, false);
        setSlidingMenuData();
        txtLogout.setText(loggedIn() ? R.string.lblLogout : R.string.lblLogin);
        loadQRImage(PrefHelper.getInstance().getString(PrefHelper.QRCODE, ""));
        // optString gives "" when NoNotification is missing, so the stored value is overwritten on
        // every start.
        PrefHelper.getInstance().setString(PrefHelper.NO_NOTIFICATION, config.optString("NoNotification"));
        mImgNotificaiton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.closeDrawer(GravityCompat.START);
                // The notification list is read from config again on each tap.
                addFragment(Constants.FRAGMENT_NOTIFICATION, new NotificationFragment("", R.drawable.ic_back_green,
                        list("Notification", ListNotification[].class)), true, true);
            }
        });
        // Code 154 comes back through onRequestPermissionsResult, which passes it to the screen on
        // top.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 154);
        // Handles the launching intent here; intents that arrive later while the activity exists
        // come through onNewIntent.
        openIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openIntent(intent);
    }

    /**
     * A message from a notification (a push or a reminder) is shown in the popup; a chat message
     * opens the recent chats.
     */
    void openIntent(Intent intent) {
        MyApplication application = (MyApplication) getApplication();
        // The "content" extra is checked first, so an intent that has it goes to the popup even
        // when it also carries the message action. The popup gets all of its extras.
        if (intent.hasExtra("content")) {
            startActivity(new Intent(this, PopupActivity.class).putExtras(intent));
        } else if (Constants.ACTION_MESSAGE.equals(intent.getAction()) || application.intentNotification != null) {
            // Cleared so that the next intent does not open the recent chats again.
            application.intentNotification = null;
            addFragment(Constants.FRAGMENT_CHAT_RECENT, new ChatRecentFragment(getString(R.string.lblChat),
                    R.drawable.ic_back_green), true, true);
        }
    }

    /**
     * A chat message for the open conversation refreshes it; on the recent chats it updates the
     * unread count.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment top = topFragment();
            // The open chat is refreshed only when SenderId equals toUserId as text. A message
            // from another sender while a chat is open matches neither branch and is dropped.
            if (top instanceof ChatFragment
                    && String.valueOf(MyApplication.appInstance.toUserId).equals(intent.getStringExtra("SenderId")))
                ((ChatFragment) top).updateChatList(intent);
            else if (top instanceof ChatRecentFragment)
                ((ChatRecentFragment) top).updateUndreadMsgCount(intent);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(chatReceiver);
    }

    /**
     * The permissions are asked through the activity; the screen on top acts on the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment top = topFragment();
        if (top != null)
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Listens for chat messages, opens the card requests when the popup's View was tapped and
     * keeps the current position for the pages and directions that use it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(chatReceiver, new IntentFilter(Constants.ACTION_CHAT_MESSAGE));
        // The flag is reset before the screen is added, so the next resume does not open the
        // requests again.
        if (FlgFromPopUp) {
            FlgFromPopUp = false;
            addFragment(Constants.FRAGMENT_BUSINESSCARD_REQUEST, new BusinessCardRequestFragment(), true, true);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // GPS is tried first and the network provider second. When neither has a fix, the
            // coordinates stored earlier stay in place.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                PrefHelper.getInstance().setString(PrefHelper.KEY_CURRENT_LATITUDE, String.valueOf(location.getLatitude()));
                PrefHelper.getInstance().setString(PrefHelper.KEY_CURRENT_LONGITUDE, String.valueOf(location.getLongitude()));
            }
        }
    }

    /**
     * The items of a config array, or an empty list when it is missing.
     */
    <T> List<T> list(String key, Class<T[]> type) {
        // For example, a reply without "Press" gives an empty list instead of null.
        JSONArray array = config.optJSONArray(key);
        if (array == null)
            return new ArrayList<>();
        // Gson parses the array's text into T[]. The copy into an ArrayList gives callers a list
        // they can resize, which Arrays.asList alone does not.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(array.toString(), type)));
    }

    static boolean loggedIn() {
        // 0 is both the default and the value logout stores, so both mean logged out.
        return PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0;
    }

    /**
     * Rebuilds the menu rows for the login state: rows that need a user only while logged in, the
     * device's delegate requests only while logged out.
     */
    public void setSlidingMenuData() {
        // Rows that need a logged-in user.
        List<String> userActions = Arrays.asList(Constants.BUSINESS_CARD_ACTION, Constants.CHAT_ACTION,
                Constants.BUSINESS_CARD_REQUEST_ACTION, Constants.MYPROFILE_ACTION, Constants.LOGOUT_ACTION);
        List<Navigation> rows = new ArrayList<>();
        for (Navigation row : list("SlideMenu", Navigation[].class)) {
            // When logged in, only the delegate-request row is dropped; when logged out, every row
            // in userActions is dropped. For example, a CHAT_ACTION row is hidden while logged
            // out.
            if (loggedIn() ? !Constants.DELEGATE_REQUEST_ACTION.equals(row.getAction()) : !userActions.contains(row.getAction()))
                rows.add(row);
        }
        tamilBinding.listSlider.setAdapter(new SliderAdapter(this, rows, false, true));
    }

    /**
     * Refreshes the menu and a home grid on show for the new login state.
     */
    public void registrationMenu(boolean loggedIn) {
        setSlidingMenuData();
        Fragment top = topFragment();
        // Detaching and reattaching the home fragment recreates its view, so the grid is drawn
        // again for the new state.
        if (top instanceof HomeFragment)
            getSupportFragmentManager().beginTransaction().detach(top).attach(top).commit();
    }

    /**
     * Shows the user's QR image at the top of the menu; an empty URL hides it.
     */
    public void loadQRImage(String url) {
        // An empty URL hides the image but is still passed to the loader.
        tamilBinding.imgQRCode.setVisibility(url.length() > 0 ? View.VISIBLE : View.GONE);
        MyApplication.imageLoader.displayImage(url, tamilBinding.imgQRCode);
    }

    /**
     * The delegate area's logout: the user is cleared, the server told, the menu and the screens
     * go back to the logged-out state.
     */
    void logout() {
        // The details are read before they are cleared, because the server call needs the UserID
        // inside them.
        String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
        PrefHelper.getInstance().setInt(PrefHelper.UserId, 0);
        PrefHelper.getInstance().setString(PrefHelper.UserDetails, "");
        PrefHelper.getInstance().setString(PrefHelper.QRCODE, "");
        loadQRImage("");
        try {
            List<NameValuePair> params = new ArrayList<>();
            // When the details are empty or have no UserID, the JSONException skips only the
            // server call; the local logout below still runs.
            params.add(new BasicNameValuePair("user_id", new JSONObject(details).getString("UserID")));
            // The reply comes back to this activity with LOGOUT_URL_ID, and no spinner is shown.
            new HttpHelper(this, "Loading..", params, Constants.LOGOUT_URL_ID, this, false)
                    .execute(HttpHelper.REQUEST_POSTPAIR, Constants.LOGOUT_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtLogout.setText(R.string.lblLogin);
        registrationMenu(false);
        // Clears the whole back stack, so the container goes back to the home grid.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    Fragment topFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void addFragment(String tag, Fragment fragment, boolean addToBackStack, boolean animate) {
        // Replacing the fragment removes whatever is in the container. The four animations are
        // enter, exit, and the reverse pair used when back pops the entry. The back stack entry is
        // named by the tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate)
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                    R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Back to the home grid: the screens opened on it are closed without animation.
     */
    void showHome() {
        // popBackStackImmediate pops synchronously, so disableFragmentAnimations is true only
        // while this pop runs.
        MyApplication.disableFragmentAnimations = true;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        MyApplication.disableFragmentAnimations = false;
    }

    /**
     * A footer tab opens on the home grid.
     */
    void showTab(String tag, Fragment fragment) {
        // The stack is emptied first, so tabs never pile up: back from a tab always returns to the
        // home grid.
        showHome();
        addFragment(tag, fragment, true, true);
    }

    WebFragment liveFragment() {
        return new WebFragment(Constants.LIVE_DETAILS_URL, false, getString(R.string.str_Live), R.drawable.ic_back_green,
                true, false, true);
    }

    /**
     * A menu row: an action code opens its screen, a URL its page.
     */
    void openNavigation(Navigation navigation) {
        String action = navigation.getAction();
        // The order of the checks matters. The delegate search opens only for a logged-in user and
        // otherwise shows login. A row whose action holds #delegate_Id# goes to login with the row
        // attached while logged out. Otherwise a network URL opens with the placeholder replaced
        // by the user id, so "…?id=#delegate_Id#" with UserId 42 becomes "…?id=42". An action that
        // matches nothing does nothing.
        if (Constants.LIVE_STREAM.equals(action)) {
            addFragment(Constants.FRAGMENT_LIVE, liveFragment(), true, true);
        } else if (Constants.BUSINESS_CARD_ACTION.equals(action)) {
            addFragment(Constants.FRAGMENT_BUSINESSCARDS, new BusinessCardsFragment(getString(R.string.BusinessCards),
                    R.drawable.ic_back_green), true, true);
        } else if (Constants.CHAT_ACTION.equals(action)) {
            addFragment(Constants.FRAGMENT_CHAT_RECENT, new ChatRecentFragment(navigation.getTitle(),
                    R.drawable.ic_back_green), true, true);
        } else if (Constants.BUSINESS_CARD_REQUEST_ACTION.equals(action)) {
            addFragment(Constants.FRAGMENT_BUSINESSCARD_REQUEST, new BusinessCardRequestFragment(), true, true);
        } else if (Constants.SEARCH_DELEGATE_ACTION.equals(action) && loggedIn()) {
            addFragment(Constants.FRAGMENT_SEARCHDELEGATE, new SearchDelegate(getString(R.string.Delegate), R.drawable.ic_back_green),
                    true, true);
        } else if (Constants.SEARCH_DELEGATE_ACTION.equals(action)) {
            addFragment(Constants.FRAGMENT_LOGIN, new LoginFragment(false), true, true);
        } else if (Constants.DELEGATE_REQUEST_ACTION.equals(action)) {
            // The device's ANDROID_ID identifies the delegate requests that this device made.
            addFragment(Constants.FRAGMENT_DELEGATE_LIST, new DelegateRequest(getString(R.string.DelegateRequest), R.drawable.ic_back_green,
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), true, true);
        } else if (Constants.MYPROFILE_ACTION.equals(action)) {
            // With no stored details the default "{}" has no EditProfile, so the JSONException is
            // logged and no screen opens.
            String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "{}");
            try {
                addFragment(Constants.FRAGMENT_WEB, new WebFragment(new JSONObject(details).getString("EditProfile"),
                        getString(R.string.EdtProfile), R.drawable.ic_back_green, false), true, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Constants.LOGOUT_ACTION.equals(action)) {
            logout();
        } else if (action.contains("#delegate_Id#") && !loggedIn()) {
            addFragment(Constants.FRAGMENT_LOGIN, new LoginFragment(false, navigation), true, true);
        } else if (URLUtil.isNetworkUrl(action)) {
            String userId = String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0));
            addFragment(Constants.FRAGMENT_WEB, new WebFragment(action.replace("#delegate_Id#", userId), false,
                    navigation.getTitle(), R.drawable.ic_back_green, false, false, false), true, true);
        }
    }

    /**
     * Takes the fragment on top off the back stack.
     */
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Back first closes the open menu, then pops one screen, and finishes only on the bare
        // home grid.
        if (slidingMenu.isDrawerOpen(GravityCompat.START)) {
            slidingMenu.closeDrawer(GravityCompat.START);
        } else if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Layouts send their clicks here (android:onClick="onClickEvent"): the menu rows and footer
     * tabs are handled here, every other click by the screen on top.
     */
    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.ll_item_slider:
                slidingMenu.closeDrawer(GravityCompat.START);
                ListView rows = tamilBinding.listSlider;
                // android:onClick passes only the clicked view, so its row is found through the
                // view's position in the list.
                openNavigation((Navigation) rows.getItemAtPosition(rows.getPositionForView(view)));
                break;
            case R.id.ll_tabHome:
                showHome();
                break;
            case R.id.rl_relative_logout:
                logout();
                break;
            case R.id.ll_tabPress:
                // The press items are read from config again on each tap.
                showTab(Constants.FRAGMENT_PRESS, new PressFragment(list("Press", Press[].class), getString(R.string.lblPress)));
                break;
            case R.id.ll_tabContact:
                // A missing Contact gives "" through optString.
                showTab(Constants.FRAGMENT_CONTACT, new WebFragment(config.optString("Contact"), false,
                        getString(R.string.lblContact), R.drawable.ic_back_green, true, false, false));
                break;
            case R.id.ll_tabSocial:
                showTab(Constants.FRAGMENT_SOCIAL, new SocialMediaFragment(config.optString("Facebook"),
                        config.optString("Twitter"), config.optString("Instagram"), getString(R.string.lblSocial)));
                break;
            case R.id.ll_tabLive:
                showTab(Constants.FRAGMENT_LIVE, liveFragment());
                break;
            case R.id.txtLogout:
                slidingMenu.closeDrawer(GravityCompat.START);
                if (loggedIn())
                    logout();
                else
                    addFragment(Constants.FRAGMENT_LOGIN, new LoginFragment(false), true, true);
                break;
            default:
                // The alert's OK closes the shared dialog here, and the click is still passed on
                // to the screen on top.
                if (view.getId() == R.id.btnOkPopup)
                    CustomDialog.getInstance().hide();
                Fragment top = topFragment();
                if (top instanceof ClickEvent)
                    ((ClickEvent) top).onClickEvent(view);
        }
    }
}
