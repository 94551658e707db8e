/*
 * Shows a searchable grid of delegate areas of interest and opens the delegate list for a tapped
 * area or for a typed keyword. onCreateView inflates the layout and fills the header from the
 * title and icon kept in the arguments. init then either fetches the areas through HttpHelper or
 * rebinds the array it already holds, and OnTaskComplete later stores the reply's "result" array
 * and binds it to the grid. The keyboard's search action and the send icon both end in
 * onClickEvent. An empty keyword raises an alert whose OK button reopens the keyboard on the field
 * saved in selItem. Grid taps read arrayDelegateArea by position, so the grid's adapter and that
 * array must hold the same rows.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.DelegateGridAdapter;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelegateFragment extends GlobalFragment {

    /**
     * Root of the inflated layout; setHeader and init look up every view inside it, so it must be
     * assigned before either runs.
     */
    View v;

    GridView gridView;
    // Defaultly call delegate area grid adapter
    DelegateGridAdapter customGridAdapter;
    //defaultly empty array for delegate area list
    JSONArray arrayDelegateArea = new JSONArray();
    /**
     * Set by the two-argument constructor, which also keeps them in the arguments Bundle. The
     * no-argument constructor leaves an empty title and a zero icon id until onCreate reads them.
     */
    String title = "";
    /**
     * Drawable resource shown as the header's left icon; it stays zero when the fragment was built
     * without arguments.
     */
    int ResId;
    ImageView imgSend;
    EditText edtSearchDelegate;
    /**
     * Field to refocus after an empty-keyword alert; it is set only at that alert and read when
     * the alert's OK button is handled.
     */
    EditText selItem;

    public DelegateFragment() {

    }

    /**
     * Android recreates fragments through the no-argument constructor, so the values are also put
     * in the arguments Bundle that onCreate reads back.
     */
    @SuppressLint("ValidFragment")
    public DelegateFragment(String title, int ResId) {
        this.title = title;
        this.ResId = ResId;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("ResId", ResId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        // With no arguments set, the field defaults stay as they are.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            ResId = getArguments().getInt("ResId");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        v = inflater.inflate(R.layout.frag_delegate_grid, null);
        // Runs after the inflate above because it searches v; init must run before
        // setSofKeyboardClick, which needs edtSearchDelegate.
        setHeader(title, ResId);
        init();
        setSofKeyboardClick();
        return v;
    }

    private void setSofKeyboardClick() {

        edtSearchDelegate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (edtSearchDelegate.getText().toString().length() == 0) {
                        CustomDialog.getInstance().showAlert(parent, "Please enter search keyword");
                        edtSearchDelegate.requestFocus();
                        // Recorded so the btnOkPopup case in onClickEvent can show the keyboard on
                        // this field once the alert is dismissed.
                        selItem=edtSearchDelegate;
                        return true;
                    } else {
                        // A non-empty keyword takes the same path as tapping the send icon, which
                        // opens the list and clears the field.
                        onClickEvent(imgSend);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void init() {
        Utils.setupOutSideTouchHideKeyboard(v.findViewById(R.id.parentDelegateGrid));
        imgSend = v.findViewById(R.id.imgSend);
        edtSearchDelegate = v.findViewById(R.id.edtSearchDelegate);
        //set Grid View
        gridView = v.findViewById(R.id.delegate_grid);
        // Load the areas of interest from the API unless they are already loaded
        if (arrayDelegateArea.length() == 0 && arrayDelegateArea != null) {
            DelegateAreaOfInterestAPI();
        } else {
            customGridAdapter = new DelegateGridAdapter(getActivity(), arrayDelegateArea);
            gridView.setAdapter(customGridAdapter);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                try {
                    // position indexes arrayDelegateArea directly, which matches the grid's rows
                    // only because the adapter was built from this same array.
                    JSONObject jsonObject = arrayDelegateArea.getJSONObject(position);
                    String areaofinterest = jsonObject.getString("AreaofInterest");
                    // String.replace swaps every occurrence, e.g. ".../icongreen/a.png" becomes
                    // ".../w_icongreen/a.png"; the list header then loads that variant.
                    String imageurl = jsonObject.getString("ImageURL").replace("icongreen", "w_icongreen");
                    // A typed keyword narrows the list to that area and that name; with none, null
                    // is passed and the list filters by area only.
                    if (edtSearchDelegate.getText().toString().length() > 0) {
                        parent.addFragment(Constants.FRAGMENT_DELIGATELIST, new DelegateListFragment(imageurl, areaofinterest, R.drawable.ic_back_green, "Delegates", edtSearchDelegate.getText().toString()), true, true);
                    } else {
                        parent.addFragment(Constants.FRAGMENT_DELIGATELIST, new DelegateListFragment(imageurl, areaofinterest, R.drawable.ic_back_green, "Delegates", null), true, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        // When animations are disabled app-wide, the exit animation is still built from nextAnim
        // but runs in zero time, so the fragment leaves at once; enter animations are unchanged.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator a = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    // Sets the header title and the back icon
    public void setHeader(String title, int resId) {
        // Any exception while finding or styling the header views is printed and ignored, so the
        // rest of the view still loads.
        try {
            TextView tvHeader = GenericView.findViewById(v, R.id.tv_txtTitle);
            tvHeader.setText(title);
            tvHeader.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_semibold.ttf"));
            tvHeader.setSelected(true); // Set focus to the textview
            ImageView imgBack = GenericView.findViewById(v, R.id.iv_imgMenu);
            imgBack.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HIT THE WEB API FUNCTION
     */
    private void DelegateAreaOfInterestAPI() {
        // The request id is what OnTaskComplete matches to recognise this reply; any other id is
        // ignored there.
        HttpHelper helper = new HttpHelper(parent, "Loading..", null, Constants.DelegateArea_URl_ID, this, true);
        helper.execute(HttpHelper.REQUEST_GET, "https://www.event-api.example/MobileAPI/areaofinterest.php");
    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        // Clicks from views in the layout arrive here by id; ids not listed are ignored after the
        // shared handling and the click effect.
        switch (view.getId()) {
            case R.id.iv_imgMenu:
                //set back press function
                parent.onBackPressed();
                break;
            case R.id.iv_imgNotification:
                // Forwards to the activity's own notification icon, so both icons lead to the same
                // place.
                parent.mImgNotificaiton.performClick();
                break;
            case R.id.btnOkPopup:
                // The keyboard is requested 200 ms later, posted on the field itself, instead of
                // while the dialog is still being hidden.
                CustomDialog.getInstance().hide();
                if (selItem != null) {
                    selItem.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(selItem, 0);
                        }
                    }, 200);
                }
                break;
            case R.id.imgSend:
                if (edtSearchDelegate.getText().toString().length() > 0) {
                    // An empty image URL and area make the list search by name across all areas;
                    // the list then hides its title row and sort bar.
                    parent.addFragment(Constants.FRAGMENT_DELIGATELIST, new DelegateListFragment("", "", R.drawable.ic_back_green, "Delegates", edtSearchDelegate.getText().toString()), true, true);
                    // Cleared once the list is opened, so the keyword no longer filters later grid
                    // taps.
                    edtSearchDelegate.setText("");
                } else {
                    CustomDialog.getInstance().showAlert(parent, "Please enter search keyword");
                    edtSearchDelegate.requestFocus();
                    selItem=edtSearchDelegate;
                }
                break;
        }
    }

    /**
     * Handles the web API response
     */
    @Override
    public void OnTaskComplete(String response, int requestCode) {
        // The offline case is detected by comparing with the exact text of the string resource;
        // any other reply is parsed as JSON.
        if (response.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, response);
        } else {

            if (requestCode == Constants.DelegateArea_URl_ID) {
                try {
                    Log.v("TAG", "RESPONSE OF DELEGATE AREA " + response);
                    JSONObject jObj = new JSONObject(response);
                    // The array is taken before the status check, while the grid is rebound only
                    // when the status reads "success" in any letter case.
                    arrayDelegateArea = jObj.getJSONArray("result");
                    String statusCode = jObj.getString("status");
                    if (statusCode.equalsIgnoreCase("success")) {
                        customGridAdapter = new DelegateGridAdapter(getActivity(), arrayDelegateArea);
                        gridView.setAdapter(customGridAdapter);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "result" or "status" key lands here, and no new
                    // adapter is bound.
                    e.printStackTrace();
                }
            }
        }
    }
}
