/*
 * Shows delegates page by page for an area of interest and/or a name search, with a sort menu, a
 * full-screen flag viewer and a chat entry. onCreateView requests page 1 unless rows are already
 * held. OnTaskComplete appends each page's "result" rows to arrayList and either refreshes the
 * bound adapter or binds a new one. The scroll listener set in Footer asks for the next page of 10
 * once the last held row is on screen and TotalRecords says more exist, and preLast limits this to
 * one request per new bottom. A sort change empties arrayList, resets pageno and preLast and
 * starts again at page 1; row taps, the flag viewer and the adapter all index this same arrayList.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdpSortBy;
import com.pritatix.adapter.DelegateListAdapter;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.pinchtozoom.GestureImageView;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DelegateListFragment extends GlobalFragment {

    View v;
    ListView list_delegate;
    /**
     * Given by the caller; an empty imgUrl, as the keyword search passes, hides the title row and
     * sort bar in init.
     */
    String imgUrl = "", delegateArea = "";
    ImageLoader imageLoader;
    DisplayImageOptions options;
    TextView txtDelegateTitle;
    ImageView imgDelegates;
    DelegateListAdapter adapter;
    /**
     * One-based page sent as "page"; before each further page it is recomputed from the rows held.
     */
    int pageno = 1;
    // defaultly Array For Delegate List
    JSONArray arrayList = new JSONArray();
    //defaultly Total records in API RESPONSE
    int TotalRecords = 0;
    /**
     * The firstVisibleItem + visibleItemCount at which a page was last requested; resetting it to
     * zero lets the next bottom ask again.
     */
    private int preLast;
    String title = "";
    int resId;
    PopupWindow popupWindow;
    LinearLayout ll_title;
    LinearLayout ll_Sort_by;
    /**
     * Name filter; null or empty sends an empty "name" value.
     */
    String searchText = "";
    RelativeLayout RlNoRecordFound;
    Dialog dialog;
    LinearLayout llMAinLAy;
    /**
     * The logged-in user's details parsed from preferences; it stays null when none are stored.
     */
    JSONObject jObjLogin;
    // Show Display Matrix
    DisplayMetrics metrics = new DisplayMetrics();
    //Sorting of the listdata
    int sortPosition = 0;

    public DelegateListFragment() {

    }

    /**
     * The arguments Bundle keeps all five values, so a fragment recreated through the no-argument
     * constructor repeats the same query.
     */
    @SuppressLint("ValidFragment")
    public DelegateListFragment(String imgUrl, String delegateArea, int resId, String title, String searchText) {
        this.imgUrl = imgUrl;
        this.delegateArea = delegateArea;
        this.resId = resId;
        this.title = title;
        this.searchText = searchText;
        Bundle arguments = new Bundle();
        arguments.putString("imgUrl", imgUrl);
        arguments.putString("delegateArea", delegateArea);
        arguments.putInt("resId", resId);
        arguments.putString("title", title);
        arguments.putString("searchText", searchText);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imgUrl = getArguments().getString("imgUrl");
            delegateArea = getArguments().getString("delegateArea");
            resId = getArguments().getInt("resId");
            title = getArguments().getString("title");
            searchText = getArguments().getString("searchText");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        v = inflater.inflate(R.layout.frag_delegate_list, null);
        // The image options must exist before init calls display.
        initBitmap();
        init();
        setHeader(title, resId);
        /**
         * HIT THE Web Service Method
         */
        if (arrayList.length() == 0 && arrayList != null) {
            // A first load passes isSortChanged true, which also empties the array and sets page 1
            // and preLast 0.
            delegateListAPI(true, sortPosition, true);
        } else {
            // A rebuilt view reuses the accumulated rows and total without a request. Its bottom
            // counts anew: a page asked for before may have been dropped while the list was left.
            preLast = 0;
            adapter = new DelegateListAdapter(getActivity(), arrayList, TotalRecords);
            list_delegate.setAdapter(adapter);
        }
        // The scroll and tap listeners are attached in both branches, because each view is new.
        Footer();
        itemClickEvent();
        return v;
    }

    private void itemClickEvent() {
        list_delegate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The tapped row's JSON goes into preferences under DelegateListDetails; the
                    // profile fragment's constructor receives only a title and an icon.
                    JSONObject jsonObject = arrayList.getJSONObject(position);
                    PrefHelper.getInstance().setString(PrefHelper.DelegateListDetails, jsonObject.toString());
                    parent.addFragment(Constants.FRAGMENT_DELEGATEPROFILE, new DelegateProfileFragment(getResources().getString(R.string.DelegateProfile), R.drawable.ic_back_green), true, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Sets the header title and the back icon
    public void setHeader(String title, int resId) {
        // Any exception while finding or styling the header views is printed and ignored, so the
        // view still loads.
        try {
            TextView tvHeader = GenericView.findViewById(v, R.id.tv_txtTitle);
            tvHeader.setText(title);
            tvHeader.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            tvHeader.setSelected(true); // Set focus to the textview
            ImageView imgBack = GenericView.findViewById(v, R.id.iv_imgMenu);
            imgBack.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, final int nextAnim) {
        // When animations are disabled app-wide, exit animations run in zero time; enter
        // animations are unchanged.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator a = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    private void Footer() {

        list_delegate.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: 10 rows in the list, firstVisibleItem 4 and visibleItemCount 6 give 10,
                // equal to totalItemCount, so the bottom is on screen.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // onScroll repeats while the bottom stays visible; storing lastItem keeps this
                    // to one request until the bottom moves or preLast is reset.
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        try {
                            // The held row count must equal lastItem, so a request fires only when
                            // the last held row is the last one shown.
                            if (arrayList.length() == lastItem) {
                                // Example: 20 rows held and TotalRecords 35 give pageno 20 / 10 +
                                // 1 = 3; the division relies on every earlier page having returned
                                // 10 rows.
                                if (TotalRecords > arrayList.length()) {
                                    // Counted from the rows held, so a failed page is asked again.
                                    pageno = arrayList.length() / 10 + 1;
                                    //Load the next page from the network API
                                    delegateListAPI(false, sortPosition, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    /**
     * isWantToLoad goes to HttpHelper unchanged; isSortChanged true drops the held rows, and false
     * keeps them so the reply is appended.
     */
    private void delegateListAPI(boolean isWantToLoad, int sortPositionVlue, boolean isSortChanged) {
        //If sort by position is changed then this set pageno and create new instance of array list
        if (isSortChanged) {
            arrayList = new JSONArray();
            pageno = 1;
            // Footer asks for the next page only at a new bottom, so the bottom counts again.
            preLast = 0;
        }
        List<NameValuePair> data = new ArrayList<>();
        // A user id of 0 is sent when none is stored.
        data.add(new BasicNameValuePair("UserId", String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0))));
        data.add(new BasicNameValuePair("aoi", delegateArea));
        data.add(new BasicNameValuePair("sortby", String.valueOf(sortPositionVlue)));
        // The page size here must match the divisor of 10 that Footer uses to compute pageno.
        data.add(new BasicNameValuePair("count", "10"));
        data.add(new BasicNameValuePair("page", String.valueOf(pageno)));
        if (searchText != null && searchText.length() > 0) {
            data.add(new BasicNameValuePair("name", searchText));
        } else {
            data.add(new BasicNameValuePair("name", ""));
        }
        // The reply comes back through OnTaskComplete under DelegateAreaList_URl_ID.
        HttpHelper helper = new HttpHelper(parent, "Loading..", data, Constants.DelegateAreaList_URl_ID, this, isWantToLoad);
        helper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.event-api.example/MobileAPI/delegatelist.php?");

    }

    private void initBitmap() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 4 decodes images at a quarter of their width and height, and RGB_565
        // uses 2 bytes per pixel; decoded images are cached in memory and on disk.
        opt.inSampleSize = 4;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(opt)
                .build();
        imageLoader = MyApplication.imageLoader;
    }

    private void init() {
        try {
            String strLoginDetails = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
            // With no stored details jObjLogin stays null.
            if (strLoginDetails.length() > 0)
                jObjLogin = new JSONObject(strLoginDetails);
            RlNoRecordFound = v.findViewById(R.id.RlNoRecordFound);
            llMAinLAy = v.findViewById(R.id.llMAinLAy);
            //Header Title Linear Layout
            ll_title = v.findViewById(R.id.ll_title);
            //Sort By Linear Layout
            ll_Sort_by = v.findViewById(R.id.ll_Sort_by);
            txtDelegateTitle = v.findViewById(R.id.txtDelegateTitle);
            list_delegate = v.findViewById(R.id.list_delegate);
            imgDelegates = v.findViewById(R.id.imgDelegates);

            txtDelegateTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtDelegateTitle.setText(delegateArea);
            // The request is made even for an empty URL; showImageForEmptyUri then shows the
            // no_image drawable.
            display(imgDelegates, imgUrl);                    // Set Image Delegate
            // An empty image URL marks a plain name search, which has no area title and no sort
            // bar.
            if (imgUrl.length() == 0) {
                ll_title.setVisibility(View.GONE);
                ll_Sort_by.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        switch (view.getId()) {
            case R.id.iv_imgMenu:
                //set back press function
                parent.onBackPressed();
                break;
            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;
            // A tap on the sort bar opens the sort popup anchored below it.
            case R.id.ll_Sort_by:
                openPopUpSortBy();
                break;
            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                break;
            // The chat icon's tag holds a delegate's JSON as text. Chat opens only if that
            // delegate is not the logged-in user and businessCardExchange is 1; otherwise an alert
            // asks for a card exchange, and the user's own row does nothing.
            case R.id.imgChats:
                try {
                    ImageView imgChats = view.findViewById(R.id.imgChats);
                    if (imgChats.getTag() != null) {
                        String data = imgChats.getTag().toString();
                        JSONObject jObj = new JSONObject(data);
                        if (jObjLogin.getInt("UserID") != jObj.getInt("DelegateId")) {
                            if (jObj.getInt("businessCardExchange") == 1)
                                parent.addFragment(Constants.FRAGMENT_CHAT, new ChatFragment(R.drawable.ic_back_green, jObj, false), true, true);
                            else
                                CustomDialog.getInstance().showAlert(parent, getResources().getString(R.string.msgExchangeCard));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The flag icon's tag holds a row position as text, and it indexes arrayList to read
            // the CountryImage URL.
            case R.id.imgcountry:
                try {
                    if (view.getTag() != null) {
                        int postion = Integer.parseInt(view.getTag().toString());
                        JSONObject jObj = arrayList.getJSONObject(postion);
                        String urlImage = jObj.getString("CountryImage");
                        showFullScreenImage(urlImage);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * SHOW FULL SCREEN IMAGE
     *
     * @param link
     */
    private void showFullScreenImage(String link) {

        // The dialog cannot be cancelled by back or an outside touch, so btnClose is its only way
        // out; the window fills the screen on a transparent background.
        dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.standard_image);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        GestureImageView imageView_standard = dialog
                .findViewById(R.id.image);
        // A null or empty link shows the placeholder without starting a load.
        if (link == null || link.equalsIgnoreCase("")) {
            imageView_standard.setImageResource(R.drawable.no_image);

        } else {
            Log.d("System out", "link: " + link);
            imageLoader.displayImage(link, imageView_standard, options);
        }

        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The popup and its list are built anew each time it opens.
     */
    private void openPopUpSortBy() {
        try {
            popupWindow = new PopupWindow(getActivity());
            LayoutInflater layoutInflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View popUpWindow = layoutInflater.inflate(R.layout.item_sort_by, null);
            ArrayList<String> list = new ArrayList<>();
            list.add("Name");
            list.add("Company Name");
            list.add("Country");
            ListView listView_sort_by = popUpWindow.findViewById(R.id.listView_sort_by);
            listView_sort_by.setAdapter(new AdpSortBy(getActivity(), list));
            listView_sort_by.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    //Check Now Sort By is clicked and the available sort position   
                    if (sortPosition != position) {
                        pageno = 1;
                        sortPosition = position;
                        Log.v("TAG", "Sort Position" + sortPosition);
                        //Sort position value is passing to FireDelegate List Webservice 
                        delegateListAPI(true, sortPosition, true);
                    }
                    popupWindow.dismiss();
                }
            });
            // The popup is half the screen width, e.g. 1080 px gives 540 px, and drops down under
            // the sort bar.
            parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            popupWindow.setContentView(popUpWindow);
            popupWindow.setWidth(width / 2);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            // A background is set because older PopupWindow versions need one to close on an
            // outside touch or back.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(ll_Sort_by, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the web API response
     */
    @Override
    public void OnTaskComplete(String response, int requestCode) {
        // The offline message is matched by exact text; existing rows stay, and the next bottom
        // asks for the lost page again.
        if (response.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, response);
            preLast = 0;
        } else {
            if (requestCode == Constants.DelegateAreaList_URl_ID) {
                try {
                    Log.v("TAG", "DELEGATE LIST API RESPONSE " + response);
                    JSONObject jObj = new JSONObject(response);
                    // Read before the status check; Footer compares it with the rows held to
                    // decide whether more pages exist.
                    TotalRecords = jObj.getInt("TotalRecords");
                    String statusCode = jObj.getString("status");
                    if (statusCode.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jObj.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // Rows are appended, never replaced here; a sort change has already
                            // emptied arrayList, so page 1 starts from nothing.
                            arrayList.put(jo);
                        }
                        // An adapter that already shows rows gets the grown array and a change
                        // notice; otherwise a new adapter is built with the current TotalRecords.
                        adapter = (DelegateListAdapter) list_delegate.getAdapter();
                        if (adapter != null && adapter.getCount() > 0) {
                            Log.d("System out", "if condition");
                            adapter.setListItem(arrayList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Log.d("System out", "else condition");
                            adapter = new DelegateListAdapter(getActivity(), arrayList, TotalRecords);
                            list_delegate.setAdapter(adapter);
                        }
                    } else {
                        // A non-success status on any page hides the main layout and shows the
                        // no-record view.
                        llMAinLAy.setVisibility(View.GONE);
                        RlNoRecordFound.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also clears preLast, so the next bottom asks for the same
                    // page again.
                    preLast = 0;
                }
            }
        }
    }

    private void display(final ImageView imgDelegates, String url) {
        // The placeholder is set when loading starts and again on failure; on completion the
        // loader itself shows the bitmap.
        imageLoader.displayImage(url, imgDelegates, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                imgDelegates.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                imgDelegates.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
    }
}
