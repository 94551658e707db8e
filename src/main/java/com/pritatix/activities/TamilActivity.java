package com.pritatix.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.google.gson.Gson;
import com.pritatix.R;
import com.pritatix.adapter.SliderAdapter;
import com.pritatix.customview.CustomDialog;
import com.pritatix.customview.SlidingMenu;
import com.pritatix.databinding.ActivityTamilBinding;
import com.pritatix.helper.PrefHelper;
import com.pritatix.interfaces.ClickEvent;
import com.pritatix.serializers.Menu;
import com.pritatix.serializers.Navigation;
import com.pritatix.utils.Constants;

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
    public SlidingMenu slidingMenu;
    /**
     * All home tiles, and the same without the registration tiles (OnClick 7) for a logged-in user.
     */
    public List<Menu> menu;
    public List<Menu> removedMenu;
    public boolean showMaps;
    ActivityTamilBinding tamilBinding;
    JSONObject config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tamilBinding = DataBindingUtil.setContentView(this, R.layout.activity_tamil);
        slidingMenu = tamilBinding.slidingMenu;
        try {
            config = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        menu = list("Menu", Menu[].class);
        removedMenu = new ArrayList<>();
        for (Menu tile : menu) {
            if (tile.getOnClick() != 7)
                removedMenu.add(tile);
        }
        setSlidingMenuData();
    }

    /**
     * The items of a config array, or an empty list when it is missing.
     */
    <T> List<T> list(String key, Class<T[]> type) {
        JSONArray array = config.optJSONArray(key);
        if (array == null)
            return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(array.toString(), type)));
    }

    /**
     * Rebuilds the menu rows for the login state: rows that need a user only while logged in, the
     * device's delegate requests only while logged out.
     */
    public void setSlidingMenuData() {
        boolean loggedIn = PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0;
        List<String> userActions = Arrays.asList(Constants.BUSINESS_CARD_ACTION, Constants.CHAT_ACTION,
                Constants.BUSINESS_CARD_REQUEST_ACTION, Constants.MYPROFILE_ACTION, Constants.LOGOUT_ACTION);
        List<Navigation> rows = new ArrayList<>();
        for (Navigation row : list("SlideMenu", Navigation[].class)) {
            if (loggedIn ? !Constants.DELEGATE_REQUEST_ACTION.equals(row.getAction()) : !userActions.contains(row.getAction()))
                rows.add(row);
        }
        tamilBinding.listSlider.setAdapter(new SliderAdapter(this, rows, false, true));
    }

    Fragment topFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void addFragment(String tag, Fragment fragment, boolean addToBackStack, boolean animate) {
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
     * Takes the fragment on top off the back stack.
     */
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (slidingMenu.isDrawerOpen(GravityCompat.START)) {
            slidingMenu.closeDrawer(GravityCompat.START);
        } else if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Layouts send their clicks here (android:onClick="onClickEvent"); the screen on top handles
     * them.
     */
    @Override
    public void onClickEvent(View view) {
        if (view.getId() == R.id.btnOkPopup)
            CustomDialog.getInstance().hide();
        Fragment top = topFragment();
        if (top instanceof ClickEvent)
            ((ClickEvent) top).onClickEvent(view);
    }
}
