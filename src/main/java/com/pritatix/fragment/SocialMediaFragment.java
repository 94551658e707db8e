/*
 * Shows a two-tab screen with a ViewPager whose pages come from the Facebook, Twitter and
 * Instagram links. It also sets a header title and a footer bar with the Social tab highlighted.
 * Links and title reach the fragment by constructor or by the arguments Bundle, and onCreate
 * restores them from the Bundle. Views are inflated in onCreateView and wired in
 * onActivityCreated. The tab highlight is the same indicator, text colour and icon set in three
 * places: the initial state, the tab clicks and the page-change listener. Any change to the look
 * must be made in all three.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.SocialPagerAdapter;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

public class SocialMediaFragment extends GlobalFragment {
    private ViewPager mPager;
    private ImageView imgFb, imgTwitter;
    private TextView txt_facebook, txt_twitter;

    /**
     * title starts as "" so the default constructor gives an empty header. The three links stay
     * null unless arguments supply them.
     */
    private String title = "", facebook, twitter, instagram;
    View firstIndicator, secIndicator;
    LinearLayout layFacebook, layTwitter;

    /**
     * This constructor is needed for re-creation by the framework. A fragment re-created this way
     * gets its links and title back from the arguments Bundle in onCreate.
     */
    public SocialMediaFragment() {

    }

    /**
     * Values are held in fields and also in the arguments Bundle, so they survive if the system
     * re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public SocialMediaFragment(String facebook, String twitter, String instagram, String title) {
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.title = title;
        Bundle arguments = new Bundle();
        arguments.putString("facebook", facebook);
        arguments.putString("twitter", twitter);
        arguments.putString("instagram", instagram);
        arguments.putString("title", title);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        // Arguments overwrite the fields whenever present, so both constructors end in the same
        // state after this step.
        if (getArguments() != null) {
            facebook = getArguments().getString("facebook");
            twitter = getArguments().getString("twitter");
            instagram = getArguments().getString("instagram");
            title = getArguments().getString("title");
        }
    }

    View mainView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is kept because setHeader and setFooter look up their views in it before the
        // fragment's view is attached.
        mainView = inflater.inflate(R.layout.frag_social_media, null);
        setHeader(title);
        setFooter();
        return mainView;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When the app-wide flag is set, only the exiting fragment's animation is cut to zero
        // length; the entering one keeps the default.
        if(MyApplication.disableFragmentAnimations){
            if(!enter) {
                Animator anim= AnimatorInflater.loadAnimator(getActivity(), nextAnim);
                anim.setDuration(0);
                return anim;
            }else{
                return super.onCreateAnimator(transit, enter, nextAnim);
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * Social Media Two Tab Layout
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView() returns the layout built in onCreateView, so these lookups depend on that
        // having run.
        super.onActivityCreated(savedInstanceState);

        imgFb = GenericView.findViewById(getView(), R.id.img_Fb);
        imgTwitter = GenericView.findViewById(getView(), R.id.img_Twitter);
        layFacebook = GenericView.findViewById(getView(), R.id.lay_fb);
        layTwitter = GenericView.findViewById(getView(), R.id.lay_twitter);
        txt_facebook = GenericView.findViewById(getView(), R.id.txt_facebook);
        txt_twitter = GenericView.findViewById(getView(), R.id.txt_twitter);
        mPager = GenericView.findViewById(getView(), R.id.viewpagers);
        firstIndicator = GenericView.findViewById(getView(), R.id.Indicator1);
        secIndicator = GenericView.findViewById(getView(), R.id.Indicator2);

        txt_facebook.setText(getResources().getString(R.string.lblFacebook));
        txt_twitter.setText(getResources().getString(R.string.lblTwitter));

        txt_facebook.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
        txt_twitter.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));

        // Starts on the Facebook tab to match the pager's first page.
        firstIndicator.setVisibility(View.VISIBLE);
        secIndicator.setVisibility(View.INVISIBLE);

        txt_facebook.setTextColor(getResources().getColor(R.color.color_pressed));
        txt_twitter.setTextColor(getResources().getColor(R.color.color_unpressed));
        // Only the first indicator gets its colour here; the second gets it the first time page 1
        // is selected, and is invisible until then.
        firstIndicator.setBackgroundColor(getResources().getColor(R.color.color_pressed));
        imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_pressed));
        imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_unpressed));

        layFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIndicator.setVisibility(View.VISIBLE);
                secIndicator.setVisibility(View.INVISIBLE);

                txt_facebook.setTextColor(getResources().getColor(R.color.color_pressed));
                txt_twitter.setTextColor(getResources().getColor(R.color.color_unpressed));

                imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_pressed));
                imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_unpressed));

                // Switching pages with smoothScroll also fires onPageSelected below, which
                // repaints the same state.
                mPager.setCurrentItem(0, true);
            }
        });

        // Mirrors the Facebook click with the roles swapped and moves the pager to page 1.
        layTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIndicator.setVisibility(View.INVISIBLE);
                secIndicator.setVisibility(View.VISIBLE);

                txt_facebook.setTextColor(getResources().getColor(R.color.color_unpressed));
                txt_twitter.setTextColor(getResources().getColor(R.color.color_pressed));

                imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_pressed));
                imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_unpressed));

                mPager.setCurrentItem(1, true);
            }
        });

        // All three links go to the adapter, which decides the pages; the tabs here only track
        // positions 0 and 1.
        SocialPagerAdapter adapterViewPager = new SocialPagerAdapter(getActivity(), facebook, twitter, instagram);
        mPager.setAdapter(adapterViewPager);

        // Keeps the tabs in step when the user swipes instead of tapping a tab.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is Facebook and 1 is Twitter, matching the setCurrentItem calls in
                // the tab clicks.
                if (position == 0) {
                    firstIndicator.setVisibility(View.VISIBLE);
                    secIndicator.setVisibility(View.INVISIBLE);

                    txt_facebook.setTextColor(getResources().getColor(R.color.color_pressed));
                    txt_twitter.setTextColor(getResources().getColor(R.color.color_unpressed));

                    imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_pressed));
                    imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_unpressed));

                    // The indicator colour is set again here because the page can change by swipe
                    // before either tab is tapped.
                    firstIndicator.setBackgroundColor(getResources().getColor(R.color.color_pressed));

                } else if (position == 1) {
                    firstIndicator.setVisibility(View.INVISIBLE);
                    secIndicator.setVisibility(View.VISIBLE);

                    txt_facebook.setTextColor(getResources().getColor(R.color.color_unpressed));
                    txt_twitter.setTextColor(getResources().getColor(R.color.color_pressed));

                    imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_pressed));
                    imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_unpressed));

                    secIndicator.setBackgroundColor(getResources().getColor(R.color.color_pressed));

                } else {
                    // Any other position clears the highlight from both tabs.
                    firstIndicator.setVisibility(View.INVISIBLE);
                    secIndicator.setVisibility(View.INVISIBLE);

                    txt_facebook.setTextColor(getResources().getColor(R.color.color_unpressed));
                    txt_twitter.setTextColor(getResources().getColor(R.color.color_unpressed));

                    imgFb.setImageDrawable(getResources().getDrawable(R.drawable.ic_facebook_unpressed));
                    imgTwitter.setImageDrawable(getResources().getDrawable(R.drawable.ic_twitter_unpressed));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        switch (view.getId()) {
            case R.id.iv_imgMenu:
                // Here the menu icon opens or closes the sliding menu, since this header keeps the
                // menu icon.
                parent.slidingMenu.toggle(true);
                break;

            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;

            default:
                break;
        }
    }

    public void setHeader(String title1) {
        try {
            TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);

            // A null title gives an empty header, as TextView shows nothing for null text.
            txtTitle.setText(title1);
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtTitle.setSelected(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to Footer Details
     */
    public void setFooter() {
        try {
            // Every footer tab is reset to its plain icon and light grey style, and only Social is
            // shown as selected.
            ImageView imgHome = GenericView.findViewById(mainView, R.id.imgTabHome);
            ImageView imgPress = GenericView.findViewById(mainView, R.id.imgTabPress);
            ImageView imgContact = GenericView.findViewById(mainView, R.id.imgTabContact);
            ImageView imgSocial = GenericView.findViewById(mainView, R.id.imgTabSocial);
            ImageView imgLive = GenericView.findViewById(mainView, R.id.imgTabLive);

            TextView txtHome = GenericView.findViewById(mainView, R.id.txtTabHome);
            TextView txtPress = GenericView.findViewById(mainView, R.id.txtTabPress);
            TextView txtContact = GenericView.findViewById(mainView, R.id.txtTabContact);
            TextView txtSocial = GenericView.findViewById(mainView, R.id.txtTabSocial);
            TextView txtLive = GenericView.findViewById(mainView, R.id.txtTabLive);
            TextView txtLogout = GenericView.findViewById(mainView, R.id.txtTabLogout);

            imgHome.setImageResource(R.drawable.ic_menu_home);
            imgPress.setImageResource(R.drawable.ic_menu_press);
            imgContact.setImageResource(R.drawable.ic_menu_contact);
            imgSocial.setImageResource(R.drawable.ic_menu_social_selected);
            imgLive.setImageResource(R.drawable.ic_menu_live);

            txtHome.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtPress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtContact.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            txtSocial.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtLive.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
            // The logout label gets a font but no colour, so it keeps the colour from its layout.
            txtLogout.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));

            txtHome.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtPress.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtContact.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
            txtSocial.setTextColor(ContextCompat.getColor(parent, R.color.selectedColor));
            txtLive.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));

            View viewLayout = GenericView.findViewById(mainView, R.id.viewLayout);
            LinearLayout relativeLogout = GenericView.findViewById(mainView, R.id.rl_relative_logout);

            // A stored user id above 0 is taken as logged in, and only then are the logout row and
            // its separator shown.
            if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {
                viewLayout.setVisibility(View.VISIBLE);
                relativeLogout.setVisibility(View.VISIBLE);

            } else {
                viewLayout.setVisibility(View.GONE);
                relativeLogout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
