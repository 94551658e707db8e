/*
 * Shows a two-tab screen: a header with a title and icon, two tab labels with indicator bars, and
 * a ViewPager whose two pages come from a ViewPagerAdapter built from the actions of the Menu's
 * first two tabs. The Menu, title and icon id travel in the arguments Bundle, with the Menu stored
 * as Gson JSON, and onCreate reads them back. onCreateView inflates the layout into the shared
 * view field that setHeader and init both read, so it must be set before they run. Tab clicks and
 * page swipes apply the same coloring, keeping the labels and the pager in step.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.ViewPagerAdapter;
import com.pritatix.serializers.Menu;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

/**
 * The constructor takes arguments, so the lint rule that expects fragments to use only a
 * no-argument constructor is silenced. They are kept in the arguments Bundle too, so the
 * no-argument constructor can re-create the fragment.
 */
@SuppressLint("ValidFragment")
public class TabsFragment extends GlobalFragment {

    /**
     * Root of the inflated layout, assigned in onCreateView; setHeader and init find their views
     * under it, so they work only after it is set.
     */
    View view;
    private Menu menu;
    String title;
    int resId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        // Arguments are missing when the empty constructor is used without setArguments; the
        // fields then keep their values and menu may stay null, which init handles by leaving
        // labels and adapter unset.
        if (getArguments() != null) {
            // Rebuilds the Menu from the JSON the argument constructor wrote, so a re-created
            // fragment gets it back.
            menu = new Gson().fromJson(getArguments().getString("menu"), Menu.class);
            title = getArguments().getString("title");
            resId = getArguments().getInt("resId");
        }
    }

    public TabsFragment() {
    }

    public TabsFragment(Menu menu, String title, int resId) {
        this.menu = menu;
        this.title = title;
        this.resId = resId;
        // The same values are put into the arguments so onCreate can restore them after the system
        // re-creates the fragment through the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putString("menu", new Gson().toJson(menu));
        arguments.putString("title", title);
        arguments.putInt("resId", resId);
        setArguments(arguments);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied; the InflateParams
        // lint is silenced for this.
        view = inflater.inflate(R.layout.frag_tab, null);
        // setHeader runs before init, and both rely on view having just been assigned.
        setHeader(title, resId);
        init();
        return view;
    }

    private TextView txtTitleOne, txtTitleTwo;
    private View firstIndicator, secIndicator;
    private ViewPager mPager;
    String title1;
    String title2;

    private void init() {
        txtTitleOne = view.findViewById(R.id.txt_titleOne);
        txtTitleTwo = view.findViewById(R.id.txt_titleTwo);
        mPager = view.findViewById(R.id.viewpager);
        firstIndicator = view.findViewById(R.id.view1);
        secIndicator = view.findViewById(R.id.view2);
        // Reads tabs 0 and 1 only, so the menu is expected to hold at least two tabs; any further
        // tabs are ignored.
        if (menu != null) {
            title1 = menu.getTabs().get(0).getTitle();
            title2 = menu.getTabs().get(1).getTitle();
            txtTitleOne.setText(title1);
            txtTitleTwo.setText(title2);
        }
        // Clicking the first label colors its indicator and text #3a5ba2 and the second's #9c9c9c,
        // then scrolls the pager to page 0 with animation.
        txtTitleOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIndicator.setBackgroundColor(Color.parseColor("#3a5ba2"));
                secIndicator.setBackgroundColor(Color.parseColor("#9c9c9c"));
                txtTitleOne.setTextColor(Color.parseColor("#3a5ba2"));
                txtTitleTwo.setTextColor(Color.parseColor("#9c9c9c"));
                mPager.setCurrentItem(0, true);
            }
        });
        // Mirror of the first label's handler, selecting page 1.
        txtTitleTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secIndicator.setBackgroundColor(Color.parseColor("#3a5ba2"));
                firstIndicator.setBackgroundColor(Color.parseColor("#9c9c9c"));
                txtTitleOne.setTextColor(Color.parseColor("#9c9c9c"));
                txtTitleTwo.setTextColor(Color.parseColor("#3a5ba2"));
                mPager.setCurrentItem(1, true);
            }
        });
        if (menu != null) {
            String action1 = menu.getTabs().get(0).getAction();
            String action2 = menu.getTabs().get(1).getAction();
            ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(), action1, action2);
            mPager.setAdapter(adapter);
        }
        // Swipes change the page without a label click, so this listener reapplies the same
        // coloring for the selected page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is styled as the second tab, matching the two-page
                // adapter.
                if (position == 0) {
                    firstIndicator.setBackgroundColor(Color.parseColor("#3a5ba2"));
                    secIndicator.setBackgroundColor(Color.parseColor("#9c9c9c"));
                    txtTitleOne.setTextColor(Color.parseColor("#3a5ba2"));
                    txtTitleTwo.setTextColor(Color.parseColor("#9c9c9c"));
                } else {
                    secIndicator.setBackgroundColor(Color.parseColor("#3a5ba2"));
                    firstIndicator.setBackgroundColor(Color.parseColor("#9c9c9c"));
                    txtTitleOne.setTextColor(Color.parseColor("#9c9c9c"));
                    txtTitleTwo.setTextColor(Color.parseColor("#3a5ba2"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setHeader(String title, int imageResId) {
        // Any failure, such as a header view missing from the layout, is caught and printed so the
        // screen still shows.
        try {
            TextView txtTitle = GenericView.findViewById(view, R.id.tv_txtTitle);
            txtTitle.setText(title);
            // The typeface is looked up in the application's map by its asset path.
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtTitle.setSelected(true);
            ImageView imgMenu = GenericView.findViewById(view, R.id.iv_imgMenu);
            imgMenu.setImageResource(imageResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering transitions, and every transition while the flag is off, use the default
        // animator.
        if (!MyApplication.disableFragmentAnimations || enter) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            // With animations disabled, the exit animator is loaded but given zero duration, so
            // the outgoing fragment leaves at once.
            Animator exit = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            exit.setDuration(0);
            return exit;
        }
    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        // The menu icon acts as a back button through the parent activity, while the notification
        // icon forwards a simulated click to the parent's own notification view so its handler is
        // reused.
        switch (view.getId()) {
            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;
            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;
            default:
                break;
        }
    }
}
