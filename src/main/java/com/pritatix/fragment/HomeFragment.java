/*
 * Shows the home screen: a three-column grid of menu tiles, a footer tab bar with Home marked as
 * selected, and a logout row shown only to a logged-in user. The directions list is passed to the
 * constructor, saved in the arguments Bundle as a JSON string and rebuilt in onCreate.
 * onActivityCreated picks the menu list from parent by login state and gives it to
 * HomeDataAdapter. onClickEvent reads the tapped tile's Menu from its view tag and opens a screen
 * through parent.addFragment according to its onClick code. A camera permission result can also
 * open the scanner.
 */
package com.pritatix.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.HomeDataAdapter;
import com.pritatix.helper.PrefHelper;
import com.pritatix.permissionUtils.PermissionClass;
import com.pritatix.serializers.Menu;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arguments come through the constructor, which is why the ValidFragment check is suppressed. The
 * directions are also kept in the arguments Bundle, so the no-argument constructor can re-create it.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends GlobalFragment {
    /**
     * Grid of menu tiles, set up in onActivityCreated with a three-column GridLayoutManager.
     */
    RecyclerView mMenuGrid;

    LinearLayout lay_imgGreenNotify;
    LinearLayout lay_imgmenuHome;
    View mainView;
    String title;
    HomeDataAdapter homeDataAdapter;
    /**
     * The value from the constructor is not the one shown: onActivityCreated always replaces it
     * with parent.removedMenu or parent.menu.
     */
    private List<Menu> menu;

    LinearLayout ll_marginTop;

    /**
     * Direction objects handed to MapFragment when a tile with onClick code 2 is tapped; rebuilt
     * from the arguments Bundle in onCreate.
     */
    ArrayList<JSONObject> directionList;

    /**
     * Title and menu are not saved in the Bundle, so after re-creation title stays null; menu is
     * filled from parent later anyway.
     */
    public HomeFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeFragment(List<Menu> menu, ArrayList<JSONObject> listDirections, String title) {
        this.menu = menu;
        this.title = title;
        this.directionList = listDirections;
        Bundle arguments = new Bundle();
        // The list becomes one JSON array string, for example two objects give "[{...},{...}]",
        // which onCreate parses back.
        arguments.putString("directions", new JSONArray(listDirections).toString());
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        // Whenever arguments exist, directionList is replaced by a fresh parsed copy, so a
        // constructed instance and a re-created one end up with equal lists.
        if (getArguments() != null) {
            directionList = new ArrayList<>();
            try {
                JSONArray places = new JSONArray(getArguments().getString("directions"));
                for (int i = 0; i < places.length(); i++)
                    directionList.add(places.getJSONObject(i));
            } catch (JSONException e) {
                // On a parse error the list keeps the objects read before the failing entry; if
                // the whole string fails to parse it stays empty.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setFooter can run here because it needs only mainView and parent, and parent was set in
        // GlobalFragment.onCreate, which runs before onCreateView.
        mainView = inflater.inflate(R.layout.frag_home, null);
        setFooter();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        TextView tv = GenericView.findViewById(getView(), R.id.txtEventName);
        // Html.fromHtml turns the sup and small tags into smaller raised ordinal suffixes in a
        // fixed event-date label.
        tv.setText(Html.fromHtml("23<sup><small>RD</small></sup> - 24<sup><small>TH</small></sup> JANUARY 2019"));


        mMenuGrid = GenericView.findViewById(getView(), R.id.recyclerContent);
        mMenuGrid.setLayoutManager(new GridLayoutManager(parent, 3));
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // some layout passes.
        mMenuGrid.setHasFixedSize(true);
        ll_marginTop = GenericView.findViewById(getView(), R.id.ll_marginTop);
        lay_imgmenuHome = GenericView.findViewById(getView(), R.id.lay_imgMenuHome);
        lay_imgGreenNotify = GenericView.findViewById(getView(), R.id.lay_imgGreenNotify);

        // A stored UserId above 0 counts as logged in, and the default 0 means nobody is logged
        // in. Logged-in users get parent.removedMenu and guests get parent.menu.
        if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {
            menu = parent.removedMenu;
        } else {
            menu = parent.menu;
        }

        homeDataAdapter = new HomeDataAdapter(getActivity(), menu);
        mMenuGrid.setAdapter(homeDataAdapter);


        lay_imgmenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu icon opens or closes the activity's sliding menu.
                parent.slidingMenu.toggle(true);
            }
        });


    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        // Every tile must carry its Menu as the view tag. The tile's onClick code then picks the
        // screen, and codes not listed below, such as 3, do nothing.
        switch (view.getId()) {
            case R.id.lay_imgGreenNotify:
                parent.mImgNotificaiton.performClick();
                break;
            case R.id.linHomeItem:
                Menu navigation = (Menu) view.getTag();
                switch (navigation.getOnClick()) {
                    case 1:
                        //web fragment
                        parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(navigation.getAction(), false, navigation.getTitle(), R.drawable.ic_back_green, false, false, false), true, true);
                        break;
                    case 2:
                        parent.addFragment(Constants.FRAGMENT_MAPFRAGMENT, new MapFragment(navigation, directionList, navigation.getTitle(), R.drawable.ic_back_green), true, true);
                        break;
                    case 4:
                        parent.addFragment(Constants.FRAGMENT_TABSFRAGMENT, new TabsFragment(navigation, navigation.getTitle(), R.drawable.ic_back_green), true, true);
                        break;
                    case 5:

                        // Delegate search is only for logged-in users. Guests get
                        // LoginFragment(false), and because it has no navigation, a successful
                        // login there then opens delegate search.
                        if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {

                            parent.addFragment(Constants.FRAGMENT_SEARCHDELEGATE, new SearchDelegate(getResources().getString(R.string.Delegate), R.drawable.ic_back_green), true, true);
                        } else {
                            parent.addFragment(Constants.FRAGMENT_LOGIN, new LoginFragment(false), true, true);
                        }

                        break;
                    case 6:

                        // Request code 152 ties this check to onRequestPermissionsResult. When the
                        // check returns false nothing opens here, and the scanner can open from
                        // that callback once the permission is granted.
                        if (PermissionClass.checkPermission(parent, 152, Arrays.asList(Manifest.permission.CAMERA))) {
                            parent.addFragment(Constants.FRAGMENT_BARCODE, new BarcodeFragment(getResources().getString(R.string.ScanDetails), R.drawable.ic_back_green), true, true);
                        }

                        break;
                    case 7:
                        // TextUtils.isEmpty treats null and "" alike; either one makes the
                        // registration screen use the Register string as its title.
                        if (!TextUtils.isEmpty(navigation.getTitle())) {

                            // The match is case-sensitive: "Investor Registration" passes true,
                            // but "investor" passes false.
                            if (navigation.getTitle().contains("Invest")) {
                                parent.addFragment(Constants.FRAGMENT_REGISTRATION, new RegistrationFragment(navigation.getTitle(), R.drawable.ic_back_green, true), true, true);
                            } else {
                                parent.addFragment(Constants.FRAGMENT_REGISTRATION, new RegistrationFragment(navigation.getTitle(), R.drawable.ic_back_green, false), true, true);
                            }
                        } else {
                            parent.addFragment(Constants.FRAGMENT_REGISTRATION, new RegistrationFragment(getResources().getString(R.string.Register), R.drawable.ic_back_green, false), true, true);
                        }

                        break;
                    case 8:
                        parent.addFragment(Constants.FRAGMENT_SCHEDULE, new ScheduleFragment(), true, true);
                        break;
                }
                break;
        }
    }

    /**
     * Selecting the title view lets a marquee-ellipsized title scroll. Any exception, such as a
     * missing view, is printed and the header is left unchanged.
     */
    public void setHeader(String title) {
        try {
            TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            txtTitle.setText(title);
            txtTitle.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks Home as the active tab with the selected icon, regular font and selected colour. The
     * other tabs get light fonts and the unselected colour, and the logout label gets only a font.
     * An exception is printed and leaves the footer partly styled.
     */
    public void setFooter() {
        try {
            ImageView imgTabHome, imgTabPress, imgTabContact, imgTabSocial, imgTabLive;
            TextView txtTabHome, txtTabPress, txtTabContact, txtTabSocial, txtTabLive, txtTabLogout;

            imgTabHome = GenericView.findViewById(mainView, R.id.imgTabHome);
            imgTabPress = GenericView.findViewById(mainView, R.id.imgTabPress);
            imgTabContact = GenericView.findViewById(mainView, R.id.imgTabContact);
            imgTabSocial = GenericView.findViewById(mainView, R.id.imgTabSocial);
            imgTabLive = GenericView.findViewById(mainView, R.id.imgTabLive);

            txtTabHome = GenericView.findViewById(mainView, R.id.txtTabHome);
            txtTabPress = GenericView.findViewById(mainView, R.id.txtTabPress);
            txtTabContact = GenericView.findViewById(mainView, R.id.txtTabContact);
            txtTabSocial = GenericView.findViewById(mainView, R.id.txtTabSocial);
            txtTabLive = GenericView.findViewById(mainView, R.id.txtTabLive);
            txtTabLogout = GenericView.findViewById(mainView, R.id.txtTabLogout);

            imgTabHome.setImageResource(R.drawable.ic_menu_home_selected);
            imgTabPress.setImageResource(R.drawable.ic_menu_press);
            imgTabContact.setImageResource(R.drawable.ic_menu_contact);
            imgTabSocial.setImageResource(R.drawable.ic_menu_social);
            imgTabLive.setImageResource(R.drawable.ic_menu_live);

            txtTabHome.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtTabPress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtTabContact.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtTabSocial.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtTabLive.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtTabLogout.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));

            txtTabHome.setTextColor(ContextCompat.getColor(parent, R.color.selectedColor));
            txtTabPress.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtTabContact.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtTabSocial.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtTabLive.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));

            View viewLayout = GenericView.findViewById(mainView, R.id.viewLayout);
            LinearLayout rl_relative_logout = GenericView.findViewById(mainView, R.id.rl_relative_logout);
            // Uses the same UserId check as the menu choice, so the logout row is visible only
            // while a user id above 0 is stored.
            if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {
                viewLayout.setVisibility(View.VISIBLE);
                rl_relative_logout.setVisibility(View.VISIBLE);
            } else {
                viewLayout.setVisibility(View.GONE);
                rl_relative_logout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {


        // When animations are switched off and this fragment is leaving, the same animator is
        // loaded with zero duration, so the exit finishes at once. Entering fragments still
        // animate normally.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            anim.setDuration(0);
            return anim;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // 152 is the camera request made by the scanner tile. An empty grantResults array does
        // nothing.
        if (requestCode == 152) {
            if (grantResults.length > 0) {
                if (PermissionClass.verifyPermission(grantResults)) {
                    parent.addFragment(Constants.FRAGMENT_BARCODE, new BarcodeFragment(getResources().getString(R.string.ScanDetails), R.drawable.ic_back_green), true, true);
                } else {
                    // A toast shows only when the rationale call returns false after a denial.
                    // When it returns true, the denial passes silently.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(parent, Manifest.permission.CAMERA)) {
                        Toast.makeText(parent, getResources().getString(R.string.errorMsgPermission), Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

}
