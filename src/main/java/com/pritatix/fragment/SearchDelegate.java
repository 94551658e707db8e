/*
 * Shows a menu screen whose rows open other fragments through the hosting activity (parent):
 * business cards, delegate search, card requests, profile, entry pass, chat, meeting and logout.
 * It also shows the QR image named in the stored user details. When those details mark a first
 * login, onCreateView requests a question list, and OnTaskComplete stores it in arrayQuestions and
 * opens a pager dialog that cannot be cancelled. Every click, including the dialog's Yes, No, Skip
 * and option boxes, goes through onClickEvent. The dialog handlers look up the tapped page by its
 * tag and switch it between the question text, a first-level list (ll_1) and a second-level panel
 * (ll_Ans1, filled by setOptions). The state they share is flgback, the answer lists arrayAns1 to
 * arrayAns3 and the button labels themselves. "Done" ends the questionnaire: it clears the
 * first-login flag in preferences and callQuestionDataAPI posts the answers.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.MyPagerAdapter;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.FragmentNavigationInfo;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;
import com.pritatix.utils.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses parent, inherited from GlobalFragment, for adding fragments, going back, the notification
 * view and the logout and menu state.
 */
public class SearchDelegate extends GlobalFragment {

    /**
     * Set in onCreateView before any other method runs. setHeader and init find every view through
     * it, so they must run after inflation.
     */
    View rootview;
    TextView txtBusinessCard, txtSearchDelegate, txtBusinessCardRequest, txtEntryPass, txtMyProfile, txtChat, txtLogout, txtMeeting;

    /**
     * Built by initLoader and used by display for the QR image. It is null until initLoader has
     * run.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader;

    SimpleImageLoadingListener imageLoaderListener;

    /**
     * Holds the question dialog from showQuestionDialog. The Yes, No and Skip handlers dismiss it
     * on the last page or on Done, and it is null until a question reply has arrived.
     */
    Dialog dialog;

    /**
     * Holds the "result" array of the question reply. OnTaskComplete assigns it together with
     * arrayQuestions.
     */
    JSONArray arrayQuestionList = null;

    FragmentNavigationInfo navigationInfo = null;

    /**
     * Header text and menu icon resource. They come from the constructor or, after recreation,
     * from the arguments in onCreate.
     */
    String title = "";
    int ResId;

    //Question Dialog
    boolean showDialog = false;
    /**
     * The pager's page index is used as the index into this array, to read "QId", "FirstList" and
     * "SecondList" for the page on screen.
     */
    JSONArray arrayQuestions = null;
    /**
     * Created by showQuestionDialog. getCurrentItem gives the visible question, and
     * findViewWithTag(index) gives a page's view.
     */
    WrapContentHeightViewPager mPager;

    ArrayList<String> selectedAns = new ArrayList<>();
    ArrayList<String> selectedPosition = new ArrayList<>();

    boolean selectedCheckBox = false;
    LinearLayout ll_questionDialog;
    /**
     * The "QId" of the page on screen. It is refreshed each time the dialog opens or advances, and
     * callQuestionDataAPI logs it.
     */
    int QuestionId = 0;
    /**
     * Dialog size derived from the screen by getHeightandWidthForAllResolutions; see the worked
     * example there.
     */
    int mLayoutWidth = 0;
    int mLayoutHeight = 0;

    /**
     * True while the second-level panel opened by setOptions is showing. The Back branches of
     * btnYes and btnSkip test it to return either to the first-level list or to the question, and
     * each of them resets it to false.
     */
    boolean  flgback = false;

    /**
     * arrayAns1 to arrayAns3 hold the ticked second-level Ids, as Strings, for first-level options
     * 0, 1 and 2. The check listeners in setOptions add and remove Ids, the Back branch ticks
     * txtQ1 to txtQ3 from whether each list is non-empty, and callQuestionDataAPI sorts and sends
     * them.
     */
    ArrayList<String> arrayAns1 = new ArrayList<>();
    ArrayList<String> arrayAns2 = new ArrayList<>();
    ArrayList<String> arrayAns3 = new ArrayList<>();
    ArrayList<String> arrayAns4 = new ArrayList<>();

    /**
     * Leaves title empty and ResId at 0 until onCreate finds arguments to read.
     */
    public SearchDelegate() {

    }

    /**
     * Title and icon live in fields and in the arguments Bundle. An instance the framework
     * recreates through the empty constructor gets them back in onCreate.
     */
    @SuppressLint("ValidFragment")
    public SearchDelegate(String title, int ResId) {
        this.title = title;
        this.ResId = ResId;
        // Uses the same keys, "title" and "ResId", that onCreate reads back.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("ResId", ResId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the empty constructor was used without setArguments. In that
        // case title stays "" and ResId stays 0.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            ResId = getArguments().getInt("ResId");
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        // When the app-wide flag is set, only exit transitions are changed: the animator named by
        // nextAnim is loaded but runs in zero time, so the leaving fragment goes without visible
        // motion. Enter transitions and the unflagged case use the default behaviour.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator.setDuration(0);
            return animator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the framework attaches the returned view itself.
        rootview = inflater.inflate(R.layout.frag_search_delegate, null);

        // Order matters here: init calls display, which needs the options and imageLoader that
        // initLoader sets, so initLoader must run before init.
        getHeightandWidthForAllResolutions();
        initLoader();
        init();

        setHeader(title, ResId);

        // With no stored user the text is "", the check fails, and no question request is made.
        String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
        if (details != null && details.length() > 0) {
            try {
                JSONObject userDetails = new JSONObject(details);
                // A first login asks for the questions; the reply (116) opens their dialog.
                if (userDetails.optBoolean("IsFirstTimeLogin"))
                    new HttpHelper(parent, "Loading..", null, Constants.Get_Question_URL_ID, this, true)
                            .execute(HttpHelper.REQUEST_GET, Constants.Get_Question_URL);
            } catch (JSONException e) {
                // If the stored details are not valid JSON, the error is only printed and the
                // screen opens without the question dialog.
                e.printStackTrace();
            }
        }

        return rootview;
    }

    private void getHeightandWidthForAllResolutions() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // Layout size as a share of the screen: 87.5% of the width, 62.5% of the height
        float per = (float) 87.5;
        // Example for a 1080 by 1920 pixel screen: 1080 * 87.5 / 100 = 945 wide, and 1920 * 62.5 /
        // 100 = 1200 high. The cast to int drops any fraction.
        mLayoutWidth = (int) ((widthPixels * per) / 100);
        float per1 = (float) 62.5;
        mLayoutHeight = (int) ((heightPixels * per1) / 100);
        Log.v("TAG", mLayoutWidth + "");
        Log.v("TAG", mLayoutHeight + "");
    }

    /**
     * Fills the shared header inside rootview: the title text, its semibold font, and the menu
     * icon. A click on the icon is handled as back in onClickEvent.
     */
    public void setHeader(String title, int ResId) {
        try {
            TextView txtTitle = GenericView.findViewById(rootview, R.id.tv_txtTitle);
            ImageView imgNotification = GenericView.findViewById(rootview, R.id.iv_imgNotification);
            txtTitle.setText(title);
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_semibold.ttf"));
            // Marks the title as selected. If the layout ellipsizes it by marquee, a long title
            // then scrolls.
            txtTitle.setSelected(true);

            ImageView imgMenu = GenericView.findViewById(rootview, R.id.iv_imgMenu);
            imgMenu.setImageResource(ResId);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Binds the menu labels and gives them the regular font, then loads the QR image from the
     * "qrimage" entry of the stored user details.
     */
    private void init() {
        try {
            txtSearchDelegate = rootview.findViewById(R.id.txtSearchDelegate);
            txtBusinessCard = rootview.findViewById(R.id.txtViewBusinessCard);
            txtBusinessCardRequest = rootview.findViewById(R.id.txtBusinessCardRequest);
            txtMyProfile = rootview.findViewById(R.id.txtMyProfile);
            txtEntryPass = rootview.findViewById(R.id.txtEntryPass);
            txtChat = rootview.findViewById(R.id.txtChat);
            txtLogout = rootview.findViewById(R.id.txtLogout);
            txtMeeting = rootview.findViewById(R.id.txtMeeting);

            txtSearchDelegate.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtBusinessCard.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtBusinessCardRequest.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtMyProfile.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtEntryPass.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtChat.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            txtLogout.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));

            txtMeeting.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            ImageView imgQRCode = GenericView.findViewById(rootview, R.id.imgQRCode);
            RelativeLayout relQR = GenericView.findViewById(rootview, R.id.relQR);
            String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
            // With no stored user the whole QR container is hidden. If details exist but have no
            // "qrimage", getString throws, the catch below prints the error, and the container
            // stays visible with no image loaded into it.
            if (details.length() > 0) {
                JSONObject obj = new JSONObject(details);
                display(imgQRCode, obj.getString("qrimage"));
            } else {
                relQR.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets the image options that display uses and takes the app's shared loader rather than
     * making a new one.
     */
    private void initLoader() {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height. For example, an 800 by
        // 800 image decodes to 200 by 200, which is one sixteenth of the pixels.
        bfo.inSampleSize = 4;
        // Shows no_image for an empty address or a failed load, caches in memory and on disk, uses
        // two-byte RGB_565 pixels, and fades in over 0 ms, so the image appears at once.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).decodingOptions(bfo).build();

        imageLoader = MyApplication.imageLoader;
    }

    /**
     * Runs the base handling and the click effect first, then dispatches on the view id. The menu
     * rows and the question dialog's buttons and boxes all end up here.
     */
    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        Utils.ButtonClickEffect(v);
        switch (v.getId()) {
            // The header's menu icon acts as the back control.
            case R.id.iv_imgMenu: {
                parent.onBackPressed();
                break;
            }
            case R.id.iv_imgNotification: {
                // Forwards the tap to the activity's own notification view.
                parent.mImgNotificaiton.performClick();
                break;
            }
            case R.id.ll_BusinessCard: {
                String title = getResources().getString(R.string.BusinessCards);
                int ResId = R.drawable.ic_back_green;
                parent.addFragment(Constants.FRAGMENT_BUSINESSCARDS, new BusinessCardsFragment(title, ResId), true, true);
                break;
            }
            case R.id.ll_SearchDelegate: {
                parent.addFragment(Constants.FRAGMENT_DELIGATE, new DelegateFragment(getResources().getString(R.string.SearchDelegates), R.drawable.ic_back_green), true, true);
                break;
            }
            case R.id.ll_BusinessCardRequest: {
                parent.addFragment(Constants.FRAGMENT_BUSINESSCARD_REQUEST, new BusinessCardRequestFragment(), true, true);
                break;
            }
            case R.id.ll_MyProfile: {
                // Opens the address in the stored "EditProfile" entry. With no stored user, or
                // without that key, the JSON call throws, the error is printed and nothing opens.
                String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
                try {
                    JSONObject obj = new JSONObject(details);
                    String url = obj.getString("EditProfile");
                    parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(url,
                                    getResources().getString(R.string.EdtProfile), R.drawable.ic_back_green, false),
                            true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.ll_EntryPass: {
                parent.addFragment(Constants.FRAGMENT_QR_CODE_FRAGMENT, new QRCodeFragment(getResources().getString(R.string.lblEntryPass), R.drawable.ic_back_green), true, true);
                break;
            }
            case R.id.ll_chat: {
                // The new fragment's title is read from the label inside the tapped row, so its
                // header matches the menu text.
                TextView txt = v.findViewById(R.id.txtChat);
                String title = txt.getText().toString();
                parent.addFragment(Constants.FRAGMENT_CHAT_RECENT, new ChatRecentFragment(title, R.drawable.ic_back_green), true, true);
                break;
            }
            case R.id.ll_logout: {
                showLogoutAlert();
                break;
            }

            case R.id.ll_Meeting: {
                // Does nothing unless a stored app version response exists.
                if (!TextUtils.isEmpty(PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, ""))) {
                    // The fixed meeting address is used unless the stored response has a non-empty
                    // "B2B" entry.
                    String URL = "http://b2bmeeting.example/B2BOnlineMeeting/B2BOnlineMeeting.aspx?EventId=E000000071";
                    try {
                        JSONObject obj = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, ""));
                        if (obj.has("B2B") && !TextUtils.isEmpty(obj.getString("B2B"))) {
                            URL = obj.getString("B2B");
                        }
                        int resId = R.drawable.ic_back_green;
                        parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(URL, false, getResources().getString(R.string.lblMeeting), resId, false, false, false), true, true);
                    } catch (Exception e) {
                        // A stored response that is not JSON is printed here, and no fragment is
                        // added.
                        e.printStackTrace();
                    }
                }

                break;
            }

            case R.id.btnOkPopup: {
                // Hides the shared popup of CustomDialog.
                CustomDialog.getInstance().hide();
                break;
            }

            case R.id.btnYes: {
                // The button's tag holds its page index as text, and a button without a tag is
                // ignored. The page view is then found in the pager by that same index used as a
                // tag.
                if (v.getTag() != null) {
                    int pos = Integer.parseInt(v.getTag().toString());

                    View v1 = mPager.findViewWithTag(pos);
                    Button btnNo = v1.findViewById(R.id.btnNo);
                    Button btnYes = v1.findViewById(R.id.btnYes);
                    Button btnSkip = v1.findViewById(R.id.btnSkip);
                    ImageView imgQuestions = v1.findViewById(R.id.imgQuestions);
                    CheckBox txtQ1 = v1.findViewById(R.id.txtQ1);
                    CheckBox txtQ2 = v1.findViewById(R.id.txtQ2);
                    CheckBox txtQ3 = v1.findViewById(R.id.txtQ3);
                    LinearLayout ll_Ans1 = v1.findViewById(R.id.ll_Ans1);
                    LinearLayout ll_1 = v1.findViewById(R.id.ll_1);
                    TextView txtContactDetails = v1.findViewById(R.id.txtContactDetails);
                    TextView txtQuestion = v1.findViewById(R.id.txtQuestion);
                    TextView mainText = v1.findViewById(R.id.mainText);

                    // The label is compared with the literal "Back", ignoring case, while labels
                    // are set from R.string.lblBack. The branch is taken only when that resource
                    // reads "Back".
                    if (btnYes.getText().toString().equalsIgnoreCase("Back")) {

                        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);

                        if (flgback) {
                            if (arrayAns1.size() > 0) {
                                txtQ1.setChecked(true);
                            } else {
                                txtQ1.setChecked(false);
                            }
                            if (arrayAns2.size() > 0) {
                                txtQ2.setChecked(true);
                            } else {
                                txtQ2.setChecked(false);
                            }

                            if (arrayAns3.size() > 0) {
                                txtQ3.setChecked(true);
                            } else {
                                txtQ3.setChecked(false);
                            }

                            btnNo.setEnabled(true);
                            btnNo.setTextColor(Color.parseColor("#FFFFFF"));
                            btnNo.setVisibility(View.GONE);
                            btnYes.setVisibility(View.GONE);
                            btnSkip.setVisibility(View.VISIBLE);
                            ll_1.setVisibility(View.VISIBLE);
                            ll_1.startAnimation(animFadeIn);
                            ll_Ans1.setVisibility(View.GONE);
                            flgback = false;
                        } else {
                            // When flgback is not set, the first-level list is closed and the
                            // question text and image come back, with Yes and No relabelled to
                            // their normal texts.
                            txtQuestion.setVisibility(View.VISIBLE);

                            txtQuestion.startAnimation(animFadeIn);

                            ll_1.setVisibility(View.GONE);
                            imgQuestions.setVisibility(View.VISIBLE);
                            ll_Ans1.setVisibility(View.GONE);

                            btnNo.setEnabled(true);
                            btnNo.setTextColor(Color.parseColor("#FFFFFF"));
                            btnYes.setText(getResources().getString(R.string.lblYes));
                            btnNo.setText(getResources().getString(R.string.lblNo));
                        }
                    } else {
                        // A plain Yes: a question with "FirstList" opens its first-level list, and
                        // a question without one moves on or ends the dialog.
                        try {
                            int mPagerPosition = mPager.getCurrentItem();

                            // Reads the current item rather than pos. The two agree when the
                            // tapped button belongs to the page on screen.
                            JSONObject obj = arrayQuestions.getJSONObject(mPagerPosition);
                            if (obj.has("FirstList")) {
                                JSONArray arrayChild = obj.getJSONArray("FirstList");
                                // An empty "FirstList" does nothing. Only entries 0 to 2 are bound
                                // to txtQ1 to txtQ3, with their Ids as Integer tags, and further
                                // entries are ignored; a box without an entry is hidden.
                                if (arrayChild.length() > 0) {
                                    ll_Ans1.setVisibility(View.GONE);
                                    ll_1.startAnimation(AnimationUtils.loadAnimation(
                                            getActivity(), R.anim.slide_in_left));
                                    btnNo.setVisibility(View.GONE);
                                    btnYes.setVisibility(View.GONE);
                                    btnSkip.setVisibility(View.VISIBLE);
                                    // Skip now reads Back, so its next press runs the Back branch
                                    // of btnSkip.
                                    btnSkip.setText(getResources().getString(R.string.lblBack));
                                    txtContactDetails.setVisibility(View.GONE);
                                    txtQuestion.setVisibility(View.GONE);
                                    mainText.setVisibility(View.GONE);
                                    ll_1.setVisibility(View.VISIBLE);

                                    // Yes and No are hidden at this point. The labels Back and
                                    // Done take effect when setOptions shows them again: Yes then
                                    // steps back, and No submits.
                                    btnYes.setText(getResources().getString(R.string.lblBack));
                                    btnNo.setText(getResources().getString(R.string.lblDone));

                                    try {
                                        JSONArray array = arrayQuestions
                                                .getJSONObject(mPagerPosition).getJSONArray("FirstList");
                                        // One entry shows only txtQ1, two show txtQ1 and txtQ2,
                                        // and three or more show all three. txtQ1 itself is not
                                        // hidden here.
                                        txtQ2.setVisibility(array.length() > 1 ? View.VISIBLE : View.GONE);
                                        txtQ3.setVisibility(array.length() > 2 ? View.VISIBLE : View.GONE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj1 = array
                                                    .getJSONObject(i);

                                            // The Id is read as an int, so these tags are
                                            // Integers. The Done branch turns them back into text
                                            // with toString.
                                            int sId = obj1.getInt("Id");
                                            String title = obj1.getString("Title");
                                            if (i == 0) {
                                                txtQ1.setText(title);
                                                txtQ1.setTag(sId);
                                            } else if (i == 1) {
                                                txtQ2.setText(title);
                                                txtQ2.setTag(sId);
                                            } else if (i == 2) {
                                                txtQ3.setText(title);
                                                txtQ3.setTag(sId);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (pos < arrayQuestions.length() - 1) {
                                mPager.setCurrentItem(pos + 1, true);
                                try {
                                    JSONObject o = arrayQuestions.getJSONObject(mPager.getCurrentItem());
                                    QuestionId = o.getInt("QId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Clears the first-login flag before closing the dialog, so the
                                // next onCreateView does not ask for the questions again.
                                ChgFirstTimeDialogeValse(false);
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }

            case R.id.btnNo: {
                // The tag is the page index, the same as for btnYes.
                if (v.getTag() != null) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    View v1 = mPager.findViewWithTag(pos);
                    TextView txtContactDetails = v1.findViewById(R.id.txtContactDetails);
                    TextView txtQuestion = v1.findViewById(R.id.txtQuestion);
                    TextView mainText = v1.findViewById(R.id.mainText);
                    LinearLayout ll_1 = v1.findViewById(R.id.ll_1);
                    Button btnNo = v1.findViewById(R.id.btnNo);
                    Button btnYes = v1.findViewById(R.id.btnYes);
                    Button btnSkip = v1.findViewById(R.id.btnSkip);
                    CheckBox txtQ1 = v1.findViewById(R.id.txtQ1);
                    CheckBox txtQ2 = v1.findViewById(R.id.txtQ2);
                    CheckBox txtQ3 = v1.findViewById(R.id.txtQ3);
                    if (btnNo.getText().toString().equalsIgnoreCase("Done")) {
                        ChgFirstTimeDialogeValse(false);
                        dialog.dismiss();
                        callQuestionDataAPI(txtQ1.getTag().toString(), txtQ2.getTag().toString(), txtQ3.getTag().toString());
                        return;
                    }
                    // A plain No hides the question views. Non-empty contact text is shown
                    // instead, with Skip labelled Skip so that its next press advances. Without
                    // contact text the pager advances, or the dialog ends on the last page.
                    ll_1.setVisibility(View.GONE);
                    mainText.setVisibility(View.GONE);
                    txtQuestion.setVisibility(View.GONE);
                    if (txtContactDetails.getText().toString().length() > 0 && !txtContactDetails.getText().toString().isEmpty()) {
                        txtContactDetails.setVisibility(View.VISIBLE);
                        btnSkip.setText(getResources().getString(R.string.lblSkip));
                    } else if (pos < arrayQuestions.length() - 1) {
                        txtContactDetails = v1.findViewById(R.id.txtContactDetails);
                        txtContactDetails.setVisibility(View.GONE);
                        btnNo.setVisibility(View.VISIBLE);
                        btnYes.setVisibility(View.VISIBLE);
                        btnSkip.setVisibility(View.GONE);

                        // Moves to the next page. Yes and No are made visible on this page first,
                        // so they are there if the user returns to it.
                        mPager.setCurrentItem(pos + 1, true);

                        try {
                            JSONObject o = arrayQuestions.getJSONObject(mPager.getCurrentItem());
                            QuestionId = o.getInt("QId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (pos == arrayQuestions.length() - 1) {
                        ChgFirstTimeDialogeValse(false);
                        dialog.dismiss();
                    }
                    // Runs after every branch above. It acts on the views of the page at pos, not
                    // on a newly shown page, leaving that old page with only Skip visible.
                    txtContactDetails.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), R.anim.slide_in_left));
                    Log.v("TAG", "Contact details " + txtContactDetails.getText().toString());
                    btnNo.setVisibility(View.GONE);
                    btnYes.setVisibility(View.GONE);
                    btnSkip.setVisibility(View.VISIBLE);
                }
                break;
            }

            case R.id.btnSkip: {
                // Uses the same index tag as btnYes and btnNo.
                if (v.getTag() != null) {
                    int pos = Integer.parseInt(v.getTag().toString());
                    View v1 = mPager.findViewWithTag(pos);
                    ImageView imgQuestions = v1.findViewById(R.id.imgQuestions);
                    LinearLayout ll_Ans1 = v1.findViewById(R.id.ll_Ans1);
                    LinearLayout ll_1 = v1.findViewById(R.id.ll_1);
                    TextView txtContactDetails = v1.findViewById(R.id.txtContactDetails);
                    TextView txtQuestion = v1.findViewById(R.id.txtQuestion);
                    Button btnNo = v1.findViewById(R.id.btnNo);
                    Button btnYes = v1.findViewById(R.id.btnYes);
                    Button btnSkip = v1.findViewById(R.id.btnSkip);
                    // Back steps out of whichever panel is open. With flgback set, the
                    // second-level panel closes to the first-level list, with Yes and No back in
                    // view. Otherwise the view returns to the question, with Yes and No
                    // relabelled.
                    if (btnSkip.getText().toString().equalsIgnoreCase("Back")) {

                        Animation animFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                        if (flgback) {
                            btnSkip.setVisibility(View.GONE);
                            btnYes.setVisibility(View.VISIBLE);
                            btnNo.setVisibility(View.VISIBLE);
                            ll_1.setVisibility(View.VISIBLE);
                            ll_1.startAnimation(animFadeIn);
                            ll_Ans1.setVisibility(View.GONE);
                            flgback = false;
                        } else {

                            btnSkip.setVisibility(View.GONE);
                            btnYes.setVisibility(View.VISIBLE);
                            btnNo.setVisibility(View.VISIBLE);
                            txtQuestion.setVisibility(View.VISIBLE);
                            txtQuestion.startAnimation(animFadeIn);

                            ll_1.setVisibility(View.GONE);
                            imgQuestions.setVisibility(View.VISIBLE);
                            ll_Ans1.setVisibility(View.GONE);

                            btnNo.setEnabled(true);
                            btnNo.setTextColor(Color.parseColor("#FFFFFF"));
                            btnYes.setText(getResources().getString(R.string.lblYes));
                            btnNo.setText(getResources().getString(R.string.lblNo));
                        }
                    } else {
                        // Skip, not Back, moves past the question: to the next page with
                        // QuestionId refreshed, or, on the last page, it clears the first-login
                        // flag and closes the dialog.
                        if (pos < arrayQuestions.length() - 1) {
                            txtContactDetails = v1.findViewById(R.id.txtContactDetails);
                            txtContactDetails.setVisibility(View.GONE);
                            btnNo.setVisibility(View.VISIBLE);
                            btnYes.setVisibility(View.VISIBLE);
                            btnSkip.setVisibility(View.GONE);

                            mPager.setCurrentItem(pos + 1, true);

                            try {
                                JSONObject o = arrayQuestions.getJSONObject(mPager.getCurrentItem());
                                QuestionId = o.getInt("QId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (pos == arrayQuestions.length() - 1) {
                            ChgFirstTimeDialogeValse(false);
                            dialog.dismiss();
                        }
                    }
                }
                break;
            }

            // Each first-level box opens the second-level panel for its option index: txtQ1 is 0,
            // txtQ2 is 1 and txtQ3 is 2.
            case R.id.txtQ1: {
                setOptions(v, 0);
                break;
            }

            case R.id.txtQ2: {
                setOptions(v, 1);
                break;
            }

            case R.id.txtQ3: {
                setOptions(v, 2);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Opens the second-level panel of the current page for first-level option pos (0 to 2). It
     * binds up to three "SecondList" entries to check1 to check3 with String Id tags, hides the
     * boxes without an entry, restores their checks, and rebinds the listeners.
     */
    private void setOptions(View v, final int pos) {

        // Makes the next Back return to the first-level list instead of the question.
        flgback = true;

        // The page is the pager's current item, not a tag of v.
        int mPagerPosition = mPager.getCurrentItem();
        View view = mPager.findViewWithTag(mPagerPosition);

        LinearLayout ll_Ans = view.findViewById(R.id.ll_Ans1);
        Button btnNo = view.findViewById(R.id.btnNo);
        Button btnYes = view.findViewById(R.id.btnYes);
        Button btnSkip = view.findViewById(R.id.btnSkip);
        LinearLayout ll_question = view.findViewById(R.id.ll_1);

        CheckBox check1 = view.findViewById(R.id.check1);
        CheckBox check2 = view.findViewById(R.id.check2);
        CheckBox check3 = view.findViewById(R.id.check3);

        // Shows Yes and No, which the Yes branch labelled Back and Done, and hides Skip.
        btnNo.setVisibility(View.VISIBLE);
        btnYes.setVisibility(View.VISIBLE);
        btnSkip.setVisibility(View.GONE);
        ll_question.setVisibility(View.GONE);
        ll_Ans.setVisibility(View.VISIBLE);

        ll_Ans.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), R.anim.slide_in_left));

        // Every box starts unticked, so ticks left from another option do not carry over before
        // the saved answers are applied.
        check1.setChecked(false);
        check2.setChecked(false);
        check3.setChecked(false);

        try {
            JSONObject obj = arrayQuestions.getJSONObject(mPager.getCurrentItem());
            JSONArray array = obj.getJSONArray("FirstList");
            Log.v("TAG", array.toString());

            // Every entry must have a "SecondList" array, even those not equal to pos. If one
            // lacks it, getJSONArray throws, and the rest of the method, including the listener
            // binding, is skipped.
            for (int i = 0; i < array.length(); i++) {

                JSONArray innerArray = array.getJSONObject(i).getJSONArray("SecondList");

                if (i == pos) {
                    check1.setVisibility(innerArray.length() > 0 ? View.VISIBLE : View.GONE);
                    check2.setVisibility(innerArray.length() > 1 ? View.VISIBLE : View.GONE);
                    check3.setVisibility(innerArray.length() > 2 ? View.VISIBLE : View.GONE);
                    for (int j = 0; j < innerArray.length(); j++) {
                        JSONObject obj1 = innerArray.getJSONObject(j);
                        // Ids are read as Strings here, so the tags are Strings. The equals checks
                        // below and the list's remove(Object) then match by text.
                        String id = obj1.getString("Id");
                        if (j == 0) {
                            check1.setText(obj1.getString("Title"));
                            check1.setTag(id);
                        } else if (j == 1) {
                            check2.setText(obj1.getString("Title"));
                            check2.setTag(id);
                        } else if (j == 2) {
                            check3.setText(obj1.getString("Title"));
                            check3.setTag(id);
                        }
                    }
                }
            }

            // A saved Id re-ticks the box whose tag holds it.
            if (pos == 0) {
                if (arrayAns1.size() > 0) {
                    for (int i = 0; i < arrayAns1.size(); i++) {
                        String a = arrayAns1.get(i);
                        if (a.equals(check1.getTag())) {
                            check1.setChecked(true);
                        }

                        if (a.equals(check2.getTag())) {
                            check2.setChecked(true);
                        }

                        if (a.equals(check3.getTag())) {
                            check3.setChecked(true);
                        }
                    }
                } else {
                    check1.setChecked(false);
                    check2.setChecked(false);
                    check3.setChecked(false);
                }
            }

            // Option 1 restores from arrayAns2, in the same way as option 0 above.
            if (pos == 1) {
                if (arrayAns2.size() > 0) {
                    for (int i = 0; i < arrayAns2.size(); i++) {
                        String a = arrayAns2.get(i);
                        if (a.equals(check1.getTag())) {
                            check1.setChecked(true);
                        }

                        if (a.equals(check2.getTag())) {
                            check2.setChecked(true);
                        }

                        if (a.equals(check3.getTag())) {
                            check3.setChecked(true);
                        }
                    }
                } else {
                    check1.setChecked(false);
                    check2.setChecked(false);
                    check3.setChecked(false);
                }
            }


            // Option 2 restores from arrayAns3.
            if (pos == 2) {
                if (arrayAns3.size() > 0) {
                    for (int i = 0; i < arrayAns3.size(); i++) {
                        String a = arrayAns3.get(i);
                        if (a.equals(check1.getTag())) {
                            check1.setChecked(true);
                        }

                        if (a.equals(check2.getTag())) {
                            check2.setChecked(true);
                        }

                        if (a.equals(check3.getTag())) {
                            check3.setChecked(true);
                        }
                    }
                } else {
                    check1.setChecked(false);
                    check2.setChecked(false);
                    check3.setChecked(false);
                }
            }

            // The listeners are replaced on each call, so they capture this call's pos. isChecked
            // already shows the new state: a tick adds the tag's Id and an untick removes one copy
            // of it. Example: check1 tagged "12" with pos 1 adds "12" to arrayAns2, and unticking
            // removes it again.
            check1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pos == 0) {
                        if (check1.isChecked()) {
                            arrayAns1.add(check1.getTag().toString());
                        } else {

                            if (check1.getTag() != null) {
                                arrayAns1.remove(check1.getTag().toString());
                            }
                        }
                    }

                    if (pos == 1) {
                        if (check1.isChecked()) {
                            arrayAns2.add(check1.getTag().toString());
                        } else {

                            if (check1.getTag() != null) {
                                arrayAns2.remove(check1.getTag().toString());
                            }
                        }
                    }

                    if (pos == 2) {
                        if (check1.isChecked()) {
                            arrayAns3.add(check1.getTag().toString());
                        } else {

                            if (check1.getTag() != null) {
                                arrayAns3.remove(check1.getTag().toString());
                            }
                        }
                    }
                }
            });

            // Same add and remove rule as check1, for the second box.
            check2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (pos == 0) {
                        if (check2.isChecked()) {
                            arrayAns1.add(check2.getTag().toString());
                        } else {
                            if (check2.getTag() != null) {
                                arrayAns1.remove(check2.getTag().toString());
                            }
                        }
                    }

                    if (pos == 1) {
                        if (check2.isChecked()) {
                            arrayAns2.add(check2.getTag().toString());
                        } else {
                            if (check2.getTag() != null) {
                                arrayAns2.remove(check2.getTag().toString());
                            }
                        }
                    }

                    if (pos == 2) {
                        if (check2.isChecked()) {
                            arrayAns3.add(check2.getTag().toString());
                        } else {
                            if (check2.getTag() != null) {
                                arrayAns3.remove(check2.getTag().toString());
                            }
                        }
                    }
                }
            });

            // Same rule for the third box.
            check3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pos == 0) {
                        if (check3.isChecked()) {
                            arrayAns1.add(check3.getTag().toString());
                        } else {

                            if (check3.getTag() != null) {
                                arrayAns1.remove(check3.getTag().toString());
                            }
                        }
                    }

                    if (pos == 1) {
                        if (check3.isChecked()) {
                            arrayAns2.add(check3.getTag().toString());
                        } else {

                            if (check3.getTag() != null) {
                                arrayAns2.remove(check3.getTag().toString());
                            }
                        }
                    }

                    if (pos == 2) {
                        if (check3.isChecked()) {
                            arrayAns3.add(check3.getTag().toString());
                        } else {

                            if (check3.getTag() != null) {
                                arrayAns3.remove(check3.getTag().toString());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the question dialog's layout to a fixed 500 pixel height and full width.
     * ll_questionDialog must already be set by showQuestionDialog.
     */
    private void increaseHeightOfQuestionDialog() {
        Log.v("TAG", ll_questionDialog.getWidth() + "");
        ViewGroup.LayoutParams params = ll_questionDialog.getLayoutParams();
        params.height = 500;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll_questionDialog.setLayoutParams(params);
    }

    /**
     * Posts the questionnaire answers. Each parameter is a first-level box's tag; it is stored in
     * answerIds only when that option has ticked Ids. The reply comes back to OnTaskComplete under
     * QUESTION_DATA_ANSWER_URL_ID.
     */
    private void callQuestionDataAPI(String Ans1, String Ans2, String Ans3) {
        Hashtable<String, String> answerIds = new Hashtable<>();
        Hashtable<String, String> optAns1 = new Hashtable<>();
        Hashtable<String, String> optAns2 = new Hashtable<>();
        Hashtable<String, String> optAns3 = new Hashtable<>();

        Log.v("TAG", "Question id " + QuestionId);

        try {

            if (arrayAns1.size() > 0) {
                for (int i = 0; i < arrayAns1.size(); i++) {
                    optAns1.put(String.valueOf(i), arrayAns1.get(i));
                }

                answerIds.put("1", Ans1);
            }

            if (arrayAns2.size() > 0) {
                for (int i = 0; i < arrayAns2.size(); i++) {
                    optAns2.put(String.valueOf(i), arrayAns2.get(i));
                }

                answerIds.put("2", Ans2);
            }

            if (arrayAns3.size() > 0) {
                for (int i = 0; i < arrayAns3.size(); i++) {
                    optAns3.put(String.valueOf(i), arrayAns3.get(i));
                }
                answerIds.put("3", Ans3);
            }

            List<BasicNameValuePair> pairs = new ArrayList<>();

            // The user id defaults to 0 when none is stored.
            pairs.add(new BasicNameValuePair("userid", String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0))));

            // Sorts the fields themselves, so the new order stays after this call. The elements
            // are Strings, so the order is by text: "15" comes before "9".
            Collections.sort(arrayAns1);
            Collections.sort(arrayAns2);
            Collections.sort(arrayAns3);
            String selcetedOptionID1 = "", selcetedOptionID2 = "", selcetedOptionID3 = "";

            // Joins with commas. Example: ["15", "9"] gives "15,9", and a single entry gives just
            // that entry.
            for (int i = 0; i < arrayAns1.size(); i++) {
                if (i > 0) {
                    selcetedOptionID1 = selcetedOptionID1 + "," + arrayAns1.get(i);
                } else {
                    selcetedOptionID1 = arrayAns1.get(i);
                }
            }

            for (int i = 0; i < arrayAns2.size(); i++) {
                if (i > 0) {
                    selcetedOptionID2 = selcetedOptionID2 + "," + arrayAns2.get(i);
                } else {
                    selcetedOptionID2 = arrayAns2.get(i);
                }
            }

            for (int i = 0; i < arrayAns3.size(); i++) {
                if (i > 0) {
                    selcetedOptionID3 = selcetedOptionID3 + "," + arrayAns3.get(i);
                } else {
                    selcetedOptionID3 = arrayAns3.get(i);
                }
            }

            // Always adds three "answer[]" pairs in option order. An option with no ticks sends
            // "0" in its place, so ["15", "9"], [] and ["4"] send "15,9", "0" and "4".
            if (arrayAns1.size() > 0) {
                pairs.add(new BasicNameValuePair("answer[]", selcetedOptionID1));
            } else {
                pairs.add(new BasicNameValuePair("answer[]", String.valueOf(0)));
            }

            if (arrayAns2.size() > 0) {
                pairs.add(new BasicNameValuePair("answer[]", selcetedOptionID2));
            } else {
                pairs.add(new BasicNameValuePair("answer[]", String.valueOf(0)));
            }

            if (arrayAns3.size() > 0) {
                pairs.add(new BasicNameValuePair("answer[]", selcetedOptionID3));
            } else {
                pairs.add(new BasicNameValuePair("answer[]", String.valueOf(0)));
            }

            new HttpHelper(parent, "Loading..", pairs, Constants.QUESTION_DATA_ANSWER_URL_ID, this, false)
                    .execute(HttpHelper.REQUEST_POSTPAIR, "https://events.example/MobileAPI/answer.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the stored user JSON with IsFirstTimeLogin set to flag, logging the text before and
     * after. With no stored details it changes nothing, and unparseable details are left as they
     * are.
     */
    private void ChgFirstTimeDialogeValse(boolean flag) {
        String details = PrefHelper.getInstance().getString(
                PrefHelper.UserDetails, "");
        Log.i("TAG",
                "UserDetailsBefore="
                        + PrefHelper.getInstance().getString(
                        PrefHelper.UserDetails, ""));
        if (details != null && details.length() > 0) {
            try {
                JSONObject UserDetails;
                UserDetails = new JSONObject(details);
                UserDetails.put("IsFirstTimeLogin", flag);
                PrefHelper.getInstance().setString(PrefHelper.UserDetails,
                        UserDetails.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log.i("TAG",
                "UserDetailsAfter="
                        + PrefHelper.getInstance().getString(
                        PrefHelper.UserDetails, ""));

    }

    /**
     * A reply that equals the no-internet message only shows an alert, whatever the request. Any
     * other reply is handled by its request code.
     */
    @Override
    public void OnTaskComplete(String str, int requestCode) {
        if (str.equals(parent.getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, str);
        } else {
            switch (requestCode) {
                case Constants.Get_Question_URL_ID: {
                    try {
                        Log.v("TAG", "QESTION RESPONSE " + str);
                        JSONObject obj = new JSONObject(str);
                        arrayQuestionList = obj.getJSONArray("result");
                        // The answer buttons read the questions from arrayQuestions
                        arrayQuestions = arrayQuestionList;
                        // arrayQuestions is set before the status is checked, so a reply that is
                        // not "success" still replaces it but opens no dialog. A missing "result"
                        // or "status" throws, and the error is printed.
                        if (obj.getString("status").equalsIgnoreCase("success")) {
                            showQuestionDialog(arrayQuestionList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case Constants.QUESTION_DATA_ANSWER_URL_ID: {
                    try {
                        // The answer reply is only logged.
                        Log.v("TAG", "QUESTION_DATA " + str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case Constants.LOGOUT_URL_ID: {
                    try {
                        // The logout reply is parsed. A parse failure is printed.
                        JSONObject obj = new JSONObject(str);
                        if (obj.getString("status").equalsIgnoreCase("success")) {


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field's reference. The parameter shadows
     * the field, and OnTaskComplete assigns both from the same array.
     */
    final void showQuestionDialog(JSONArray arrayQuestions) {
        dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_questions);
        // Back presses and outside taps are ignored, so only the page buttons can dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mPager = dialog.findViewById(R.id.viewpager);
        ll_questionDialog = dialog.findViewById(R.id.ll_questionDialog);

        // The adapter gets the pager and the dialog, along with the questions it pages over.
        MyPagerAdapter adapter = new MyPagerAdapter(getActivity(), arrayQuestions, mPager, parent, dialog);
        mPager.setAdapter(adapter);

        try {
            // A new adapter starts at item 0, so this reads the first question's QId. An empty
            // array throws here, and QuestionId keeps its previous value.
            JSONObject o = arrayQuestions.getJSONObject(mPager.getCurrentItem());
            QuestionId = o.getInt("QId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Paging is driven by the buttons only, so swipes are swallowed
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                return true;
            }
        });
    }


    /**
     * Asks to confirm logout. Yes does the work only when a user is stored; No, or Yes with no
     * stored user, just closes the alert.
     */
    public void showLogoutAlert() {
        try {
            // The local dialog shadows the field, so the question dialog's reference is not
            // touched.
            final Dialog dialog = new Dialog(parent, R.style.DialogTheme);
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alert_confirm_dialog_layout, null);
            TextView txtMsg = view.findViewById(R.id.txt_msg);
            Button btnNo = view.findViewById(R.id.btn_no);
            Button btnYes = view.findViewById(R.id.btn_yes);

            btnYes.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            btnNo.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));

            txtMsg.setText(getResources().getString(R.string.msgLogout));

            dialog.setContentView(view);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.show();

            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.ButtonClickEffect(v);
                    dialog.dismiss();
                    try {
                        // The details are read before the preferences are cleared, so "UserID" is
                        // still available for the logout request.
                        String details = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
                        if (details.length() > 0) {
                            PrefHelper.getInstance().setInt(PrefHelper.UserId, 0);
                            PrefHelper.getInstance().setString(PrefHelper.UserDetails, "");
                            PrefHelper.getInstance().setString(PrefHelper.QRCODE, "");
                            parent.loadQRImage("");
                            parent.setSlidingMenuData();
                            // If the JSON lacks "UserID", the exception comes after the
                            // preferences were already cleared. The request, the relabel and the
                            // back step are then skipped.
                            JSONObject obj = new JSONObject(details);

                            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                            pairs.add(new BasicNameValuePair("user_id", obj.getString("UserID")));
                            HttpHelper helper = new HttpHelper(getActivity(), "Loading..", pairs, Constants.LOGOUT_URL_ID, SearchDelegate.this, false);
                            helper.execute(HttpHelper.REQUEST_POSTPAIR, "https://events.example/MobileAPI/logout.php");

                            parent.txtLogout.setText(getResources().getString(R.string.lblLogin));

                            parent.registrationMenu(false);

                            // Leaves this screen once the local state is reset. The logout request
                            // runs separately, and its reply reaches OnTaskComplete under
                            // LOGOUT_URL_ID.
                            parent.onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads url into img with the options from initLoader. no_image is shown while loading and on
     * failure; on success the loader shows the bitmap itself, and the handler adds nothing.
     */
    public void display(final ImageView img, String url) {
        imageLoader.displayImage(url, img, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                img.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                img.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }
}
