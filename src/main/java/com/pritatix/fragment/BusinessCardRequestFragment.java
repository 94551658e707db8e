/*
 * Shows the stored user's incoming business-card requests as a paged list, with a search bar and
 * accept and reject actions. onCreateView caches the views, asks for page 1, then installs the
 * scroll pager and the search-submit handler. Every server reply comes back through OnTaskComplete
 * and is routed by flag. The handlers share state: listCard holds all rows loaded so far,
 * TotalRecords holds the latest reported total, pageno is the current page, and preLast keeps the
 * pager from firing twice at one position. A new search and the closing of the search bar both
 * reset these four fields together, and actremposition marks the row an accept or reject reply
 * should drop.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdapterBusinessRequest;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the inflate calls below, which pass a null root.
 */
@SuppressLint("InflateParams")
public class BusinessCardRequestFragment extends GlobalFragment {
    View mainView;
    RelativeLayout header_common;
    LinearLayout linHeaderSearch;
    ListView listRequest;
    /**
     * Assigned only in the list reply handler, and only when the page is non-empty.
     */
    JSONArray arrayRequest;
    EditText edtSearch;
    TextView txtNoRecord;
    private AdapterBusinessRequest adapter;
    /**
     * Index into listCard of the row whose accept or reject is in flight; it stays -1 until one is
     * sent, and the reply handlers range-check it before removing.
     */
    int actremposition = -1;
    /**
     * Rows in page order, e.g. 10 after page 1 and 20 after page 2; the position tags on the row
     * buttons index into this list.
     */
    ArrayList<JSONObject> listCard = new ArrayList<>();
    /**
     * Total that the server reports for the current filter; scrolling requests more pages only
     * while this is greater than listCard.size().
     */
    int TotalRecords = 0;
    /**
     * Page numbers start at 1 with 10 rows per page, so page 3 covers rows 20 to 29.
     */
    int pageno = 1;
    /**
     * The lastItem value at which a page request was last considered; onScroll fires repeatedly at
     * the bottom, and this stops duplicate requests.
     */
    int preLast = 0;
    /**
     * Set only when a search is submitted; closing the search bar reads it to decide whether to
     * reload the unfiltered list.
     */
    boolean ifSearched = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.frag_business_card_request, null);
        // Must run before Footer and setSearchEvent, which attach listeners to the listRequest and
        // edtSearch fields that init fills.
        init();
        setHeader();
        // First load shows the loader and sends an empty search key, so the list is unfiltered.
        callRequestListAPI(pageno, true, "");
        Utils.setupOutSideTouchHideKeyboard(mainView.findViewById(R.id.parents));
        Footer();
        setSearchEvent();
        return mainView;
    }

    /**
     * A search starts only when the keyboard's search action fires with non-blank text; blank text
     * is ignored without any reload.
     */
    public void setSearchEvent() {
        try {
            edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (edtSearch.getText().toString().trim().length() > 0) {
                            // After a 200 ms delay the keyboard is hidden and the paging state is
                            // reset before the request goes out.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Utils.hideKeyboard(edtSearch);
                                    // The reset puts the new search on page 1 with an empty list,
                                    // and setting preLast to 0 lets the first bottom-of-list event
                                    // fire again.
                                    pageno = 1;
                                    listCard = new ArrayList<JSONObject>();
                                    TotalRecords = 0;
                                    preLast = 0;
                                    ifSearched = true;
                                    // The text is sent untrimmed; the trim only decides whether a
                                    // search runs.
                                    callRequestListAPI(pageno, true, edtSearch.getText().toString());
                                }
                            }, 200);
                        }
                        // The search action is consumed even when the text is blank, so the
                        // keyboard gets no default handling for it.
                        return true;
                    }
                    // Other editor actions are left to default handling.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the next page when the list is scrolled to its last item
    private void Footer() {
        listRequest.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem counts rows up to the last visible one, e.g. firstVisibleItem 5 with 6
                // visible gives 11, and 11 equal to totalItemCount means the bottom is showing.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // Each new bottom position is handled once; e.g. after page 2 arrives the
                    // bottom moves from 10 to 20, which differs from preLast and so is handled.
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        try {
                            // A page is requested only when the visible count matches the loaded
                            // rows and more remain, e.g. with 25 total: 10 loaded asks for page 2,
                            // 20 asks for page 3, and at 25 paging stops.
                            if (listCard.size() == lastItem) {
                                if (TotalRecords > listCard.size()) {
                                    pageno++;
                                    // Later pages reuse the current search text, so they follow
                                    // the same filter as page 1.
                                    if (edtSearch.getText().toString().trim().length() > 0)
                                        callRequestListAPI(pageno, false, edtSearch.getText().toString());
                                    else
                                        callRequestListAPI(pageno, false, "");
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
     * Requests one page of 10 card requests for the stored user, filtered by searchkey (empty
     * means no filter). The response arrives in OnTaskComplete under flag
     * BUSINESS_CARD_REQUEST_URL_ID.
     */
    private void callRequestListAPI(int pageno, boolean isloader, String searchkey) {
        try {
            // The fixed count of 10 must match the page size that the pager's arithmetic assumes.
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The stored user id defaults to 0 when none is saved.
            param.add(new BasicNameValuePair("user_id", String.valueOf((PrefHelper.getInstance().getInt(PrefHelper.UserId, 0)))));
            param.add(new BasicNameValuePair("name", searchkey));
            param.add(new BasicNameValuePair("count", String.valueOf(10)));
            param.add(new BasicNameValuePair("page", String.valueOf(pageno)));
            // isloader is true for the first page and for new searches, and false for pages
            // fetched by scrolling.
            HttpHelper httpHelper = new HttpHelper(parent, "Loading..", param, Constants.BUSINESS_CARD_REQUEST_URL_ID, this, isloader);
            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/businesscard_req_list.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views that the listeners and the reply handler use later.
     */
    private void init() {
        edtSearch = mainView.findViewById(R.id.edtSearch);
        linHeaderSearch = mainView.findViewById(R.id.linHeaderSearch);
        header_common = mainView.findViewById(R.id.header_common);
        listRequest = mainView.findViewById(R.id.listRequest);
        txtNoRecord = mainView.findViewById(R.id.txtNoRecord);
    }

    /**
     * Reuses the shared header's menu and notification icons as back and search buttons;
     * onClickEvent dispatches on those same ids.
     */
    private void setHeader() {
        try {
            TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            txtTitle.setText(getResources().getString(R.string.lblCardRequest));
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            // Selecting the title lets it scroll if its layout uses marquee ellipsizing.
            txtTitle.setSelected(true);
            ImageView imgBack = GenericView.findViewById(mainView, R.id.iv_imgMenu);
            imgBack.setImageResource(R.drawable.ic_back_green);
            ImageView imgSearch = GenericView.findViewById(mainView, R.id.iv_imgNotification);
            imgSearch.setImageResource(R.drawable.ic_search_green);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks from the header, the search bar, the list rows and the alert popup by view
     * id.
     */
    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        switch (view.getId()) {
            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;
            // Swaps the header for the search bar: the header slides left by its own width while
            // the search bar fades in after 250 ms.
            case R.id.iv_imgNotification:
                header_common.setVisibility(View.GONE);
                linHeaderSearch.setVisibility(View.VISIBLE);
                TranslateAnimation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim1.setDuration(500);
                anim1.setInterpolator(new DecelerateInterpolator(2));
                // fillAfter holds the header at its slid-out position until clearAnimation runs in
                // the delayed task.
                anim1.setFillAfter(true);

                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(500);

                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setStartOffset(250);
                fadeIn.setDuration(500);

                header_common.startAnimation(fadeOut);
                header_common.startAnimation(anim1);
                linHeaderSearch.startAnimation(fadeIn);
                // The task runs after anim1's 500 ms, so focus and the keyboard arrive once the
                // slide has finished.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        header_common.clearAnimation();
                        header_common.setVisibility(View.GONE);
                        edtSearch.requestFocus();
                        Utils.showKeyboard((edtSearch));
                    }
                }, anim1.getDuration());
                break;
            case R.id.imgBacks:
                Utils.ButtonClickEffect(view);
                // Clearing the text first matters because Footer reads edtSearch to decide whether
                // later pages are filtered.
                edtSearch.setText("");
                header_common.setVisibility(View.VISIBLE);
                linHeaderSearch.setVisibility(View.GONE);

                // Reverses the open transition: the header slides back in from the left, and the
                // search bar's 100 ms fade-out is attached to it.
                TranslateAnimation anim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                anim2.setDuration(500);
                anim2.setInterpolator(new DecelerateInterpolator(2));
                anim2.setFillAfter(true);

                AlphaAnimation fadeOut1 = new AlphaAnimation(1.0f, 0.0f);
                fadeOut1.setInterpolator(new AccelerateInterpolator());
                fadeOut1.setDuration(100);

                AlphaAnimation fadeIn1 = new AlphaAnimation(0f, 1.0f);
                fadeIn1.setInterpolator(new DecelerateInterpolator());
                fadeIn1.setStartOffset(100);
                fadeIn1.setDuration(500);

                header_common.startAnimation(fadeIn1);
                header_common.startAnimation(anim2);
                linHeaderSearch.startAnimation(fadeOut1);
                // Runs after anim2's 500 ms to hide the search bar for good and drop focus and the
                // keyboard.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        linHeaderSearch.clearAnimation();
                        linHeaderSearch.setVisibility(View.GONE);
                        edtSearch.clearFocus();
                        Utils.hideKeyboard(edtSearch);
                        // The unfiltered list is reset and reloaded only if a search was run, since
                        // ifSearched is set only when a search is submitted.
                        if (ifSearched) {
                            pageno = 1;
                            listCard = new ArrayList<JSONObject>();
                            TotalRecords = 0;
                            preLast = 0;
                            callRequestListAPI(pageno, true, "");
                        }
                        // Cleared in every case so a later close without a new search does not
                        // reload again.
                        ifSearched = false;
                    }
                }, anim2.getDuration());
                break;
            // A reject asks for confirmation first, but an accept is sent at once.
            case R.id.ll_CardDelete:
                openDeleteConfirmationDialog(view);
                break;
            case R.id.ll_accept:
                // findViewById returns the clicked view itself when its id matches, so btnacc is
                // the pressed button; its tag holds the row's listCard position as text.
                Button btnacc = view.findViewById(R.id.ll_accept);
                if (btnacc.getTag() != null) {
                    int pos = Integer.parseInt(btnacc.getTag().toString());
                    callAcceptRequest(pos);
                }
                break;
            // Closes the shared alert that the reply handlers show.
            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a yes/no dialog; yes reads the row position from the clicked delete view's tag and
     * sends the reject.
     */
    private void openDeleteConfirmationDialog(final View itemview) {
        try {
            final Dialog dialog = new Dialog(parent, R.style.DialogTheme);
            LayoutInflater inflater2 = (LayoutInflater) parent
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater2.inflate(R.layout.alert_confirm_dialog_layout, null);
            TextView txtMessage = dialogView.findViewById(R.id.txt_msg);
            Button btn_no = dialogView.findViewById(R.id.btn_no);
            Button btn_yes = dialogView.findViewById(R.id.btn_yes);
            btn_yes.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            btn_no.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtMessage.setText(getResources().getString(R.string.msgRejectCard));

            dialog.setContentView(dialogView);
            // The window is sized after setContentView so the dialog spans the screen width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // itemview is the clicked ll_CardDelete, so this lookup returns that same
                    // view.
                    LinearLayout lldelete = itemview.findViewById(R.id.ll_CardDelete);
                    if (lldelete.getTag() != null) {
                        int pos = Integer.parseInt(lldelete.getTag().toString());
                        callRemoveRequest(pos);
                    }
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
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
     * The position is stored before the request so the reply can drop that row; if the index is
     * out of range or the row has no DelegateId, the exception is caught and nothing is sent.
     */
    private void callRemoveRequest(int pos) {
        try {
            actremposition = pos;
            int delegateId = listCard.get(pos).getInt("DelegateId");
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // Here the row's DelegateId is sent as user_id and the stored user as delegate_id, the
            // reverse of callAcceptRequest.
            param.add(new BasicNameValuePair("user_id", String.valueOf(delegateId)));
            param.add(new BasicNameValuePair("delegate_id", String.valueOf((PrefHelper.getInstance().getInt(PrefHelper.UserId, 0)))));
            HttpHelper httpHelper = new HttpHelper(parent, "Loading..", param, Constants.BUSINESS_CARD_REMOVE_URL_ID, this, true);
            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/businesscard_remove.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an accept for the row at pos; like callRemoveRequest, it records the position first,
     * and a bad index or a missing DelegateId stops it before any request.
     */
    private void callAcceptRequest(int pos) {
        try {
            actremposition = pos;
            int delegateId = listCard.get(pos).getInt("DelegateId");
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("user_id", String.valueOf((PrefHelper.getInstance().getInt(PrefHelper.UserId, 0)))));
            param.add(new BasicNameValuePair("delegate_id", String.valueOf(delegateId)));
            HttpHelper httpHelper = new HttpHelper(parent, "Loading..", param, Constants.BUSINESS_CARD_ACCEPT_URL_ID, this, true);
            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/businesscard_accept.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An offline reply is recognised by its text matching the resource string, so it is shown as
     * an alert and never parsed.
     */
    @Override
    public void OnTaskComplete(String result, int flag) {
        if (result.equals(this.getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, result);
            return;
        }
        switch (flag) {
            case Constants.BUSINESS_CARD_REQUEST_URL_ID:
                try {
                    Log.v("TAG", "BUSINESS CARD REQUEST RESPONSE " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // TotalRecords is read before the status check; if the key is missing, getInt
                    // throws and the whole reply is skipped.
                    TotalRecords = jsonObject.getInt("TotalRecords");
                    // arrayRequest is replaced only by a non-empty page of a success, so an empty
                    // page keeps the previous one.
                    if (status.equalsIgnoreCase("success") && jsonObject.getJSONArray("result").length() > 0) {
                        arrayRequest = jsonObject.getJSONArray("result");
                    }
                    // On success, the page's rows are added after those already loaded, and the
                    // list or the empty message is shown depending on the total.
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject json = resultArray.getJSONObject(i);
                            // Rows are appended, so listCard grows with each page until a search
                            // or its close resets it.
                            listCard.add(json);

                        }
                        if (listCard.size() > 0) {
                            txtNoRecord.setVisibility(View.GONE);
                            listRequest.setVisibility(View.VISIBLE);
                            setList();
                        } else {
                            txtNoRecord.setVisibility(View.VISIBLE);
                            listRequest.setVisibility(View.GONE);
                            // The server's Message text is used only when no rows have been loaded
                            // at all.
                            String msg = jsonObject.getString("Message");
                            txtNoRecord.setText(msg);
                        }

                    } else {
                        // On failure, the result field carries a message instead of rows.
                        String strMsg = jsonObject.getString("result");
                        CustomDialog.getInstance().showAlert(parent, strMsg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.BUSINESS_CARD_ACCEPT_URL_ID:
                try {
                    Log.v("TAG", "BUSINESS CARD ACCEPT RESPONSE " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the row at actremposition is removed, e.g. accepting position 2
                    // of 5 leaves 4 rows, and the adapter gets the shortened list.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        String strMsg = jsonObject.getString("result");
                        CustomDialog.getInstance().showAlert(parent, strMsg);
                        // The range check covers -1 and a list that a reset has shortened since
                        // the request was sent.
                        if (actremposition >= 0 && actremposition < listCard.size()) {
                            listCard.remove(actremposition);
                            adapter.setList(listCard);
                        }
                        // Removing the last row swaps the list for the no-requests message.
                        if (listCard.size() == 0) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                            listRequest.setVisibility(View.GONE);
                            txtNoRecord.setText(getResources().getString(R.string.msgNoRequest));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constants.BUSINESS_CARD_REMOVE_URL_ID:
                try {
                    Log.v("TAG", "BUSINESS CARD REMOVE RESPONSE " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Handled the same way as an accept: alert, remove the recorded row, and show
                    // the empty message once none remain.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        String strMsg = jsonObject.getString("result");
                        CustomDialog.getInstance().showAlert(parent, strMsg);
                        if (actremposition >= 0 && actremposition < listCard.size()) {
                            listCard.remove(actremposition);
                            adapter.setList(listCard);
                        }
                        if (listCard.size() == 0) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                            listRequest.setVisibility(View.GONE);
                            txtNoRecord.setText(getResources().getString(R.string.msgNoRequest));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the adapter on the list if it holds rows and updates it with the current listCard and
     * total; otherwise it builds a new adapter.
     */
    private void setList() {
        adapter = (AdapterBusinessRequest) listRequest.getAdapter();
        // An empty or missing adapter is replaced outright instead of being updated.
        if (adapter == null || adapter.getCount() <= 0) {
            Log.d("System out", "else condition");
            adapter = new AdapterBusinessRequest(getActivity(), listCard, TotalRecords);
            listRequest.setAdapter(adapter);
        } else {
            Log.d("System out", "if condition");
            // Passing listCard again matters after a reset, since the reset makes listCard a new
            // ArrayList that the old adapter does not hold.
            adapter.setListItem(listCard, TotalRecords);
            adapter.notifyDataSetChanged();
        }
    }
}
