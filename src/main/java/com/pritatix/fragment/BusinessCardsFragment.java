/*
 * Shows a paged, searchable list of business cards fetched from a server and acts on taps inside
 * each card. onCreateView builds the views and requests page 1. OnTaskComplete appends each
 * returned page to the shared JSONArray arrayList and hands it to CardAdapter, and the scroll
 * listener set in Footer requests the next page when the last row comes into view and more records
 * remain. Running a search and closing the search bar both reset pageno, arrayList, TotalRecords
 * and preLast before asking for page 1 again, because a response arriving while pageno is 1
 * replaces the list and any later page appends to it. Row clicks read the view's tag, which is
 * either a phone or email string or a position in arrayList, to start a call, an email chooser, a
 * web page or a chat.
 */
package com.pritatix.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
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
import android.widget.Toast;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.CardAdapter;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.permissionUtils.PermissionClass;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessCardsFragment extends GlobalFragment {
    View mainView;
    RelativeLayout header_common;
    EditText edtSearch;
    LinearLayout linHeaderSearch;
    /**
     * Set when a search request is sent, so that closing the search bar fetches the unfiltered
     * list again only when the shown list was actually filtered.
     */
    boolean ifSearched = false;
    String title = "";
    int ResId;
    CardAdapter adapter;
    /**
     * Every card loaded so far, in page order; row tags for website and chat are indexes into it,
     * so they stay valid only until the next reset.
     */
    JSONArray arrayList = new JSONArray();
    /**
     * Server-reported number of matching records, read from each list response; paging stops once
     * arrayList holds this many.
     */
    int TotalRecords = 0;
    /**
     * pageno is the last page requested; preLast remembers the visible-end position that last
     * passed the end-of-list check, so repeated onScroll calls at the same position request a page
     * only once.
     */
    int pageno = 1, preLast = 0;
    Dialog dialog;
    LinearLayout ll_No_record, ll_lists;
    ListView listCards;
    /**
     * Kept in a field so onRequestPermissionsResult can still place the call with this number
     * after the permission prompt returns.
     */
    String tagValue;

    public BusinessCardsFragment() {
    }

    /**
     * Title and icon are also put in the arguments bundle so onCreate can restore them when the
     * fragment is recreated through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public BusinessCardsFragment(String title, int ResId) {
        this.title = title;
        this.ResId = ResId;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("ResId", ResId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            ResId = getArguments().getInt("ResId");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_business_cards, null);
        init();
        setHeader(title, ResId);

        // Page 1 with the loader and an empty name, which requests the unfiltered list.
        callBusinessCardListAPI(pageno, true, "");
        Utils.setupOutSideTouchHideKeyboard(mainView.findViewById(R.id.parents));

        setSearchEvent();
        Footer();
        return mainView;
    }

    private void callBusinessCardListAPI(int pageNo, boolean showloader, String name) {
        try {
            List<NameValuePair> pairList = new ArrayList<>();
            // User id stored in PrefHelper, or 0 when none is stored.
            pairList.add(new BasicNameValuePair("user_id", String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0))));

            pairList.add(new BasicNameValuePair("name", name));
            // Ten cards per page: with TotalRecords 25, pages 1, 2 and 3 return 10, 10 and 5
            // cards.
            pairList.add(new BasicNameValuePair("count", String.valueOf(10)));

            pairList.add(new BasicNameValuePair("page", String.valueOf(pageNo)));

            // Task code List_business_card_URL_ID sends the response to the list branch of
            // OnTaskComplete. The loader is shown only when showloader is true, which scroll-driven
            // pages leave off.
            new HttpHelper(parent, "Loading..", pairList, Constants.List_business_card_URL_ID, this, showloader).execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events-api.example/MobileAPI/businesscard_list.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the view fields; it must run before setHeader, setSearchEvent, Footer or any response
     * handler, since they all dereference these fields.
     */
    private void init() {
        edtSearch = mainView.findViewById(R.id.edtSearch);
        linHeaderSearch = mainView.findViewById(R.id.linHeaderSearch);
        header_common = mainView.findViewById(R.id.header_common);
        listCards = mainView.findViewById(R.id.listCards);
        ll_No_record = mainView.findViewById(R.id.ll_No_record);
        ll_lists = mainView.findViewById(R.id.ll_lists);
    }

    public void setHeader(String title, int ResId) {
        try {
            TextView header = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            header.setText(title);
            Typeface typeface = MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf");
            header.setTypeface(typeface);
            header.setSelected(true);

            // The left header icon shows the given ResId and acts as back, and the right icon
            // becomes the search button; both clicks are handled in onClickEvent.
            ImageView back = GenericView.findViewById(mainView, R.id.iv_imgMenu);
            back.setImageResource(ResId);

            ImageView imgSearch = GenericView.findViewById(mainView, R.id.iv_imgNotification);
            imgSearch.setImageResource(R.drawable.ic_search_green);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchEvent() {
        try {
            edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The search action is consumed even when the text is blank, but a request is
                    // sent only when the trimmed text is non-empty.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (edtSearch.getText().toString().trim().length() > 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideKeyboard(edtSearch);

                                    pageno = 1;
                                    arrayList = new JSONArray();
                                    TotalRecords = 0;
                                    preLast = 0;
                                    ifSearched = true;
                                    // Sends the text untrimmed; only the emptiness test above
                                    // trims it.
                                    callBusinessCardListAPI(pageno, true, edtSearch.getText().toString());
                                }
                            }, 200);
                        }
                        return true;
                    }
                    return false;


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        // Applied to every click before the switch; the close-search case applies it once more.
        Utils.ButtonClickEffect(v);
        switch (v.getId()) {
            case R.id.imgBacks:
                Utils.ButtonClickEffect(v);
                edtSearch.setText("");
                header_common.setVisibility(View.VISIBLE);
                linHeaderSearch.setVisibility(View.GONE);

                // Slides the header back in from one full width to the left while the search bar
                // fades out over 100 ms; fill-after keeps the header at its end position.
                TranslateAnimation animate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animate.setDuration(500);
                animate.setInterpolator(new DecelerateInterpolator(2.0f));
                animate.setFillAfter(true);

                AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
                outAnimation.setInterpolator(new AccelerateInterpolator());
                outAnimation.setDuration(100);

                AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
                in.setInterpolator(new DecelerateInterpolator());
                in.setStartOffset(100);
                in.setDuration(500);

                header_common.startAnimation(in);
                header_common.startAnimation(animate);
                linHeaderSearch.startAnimation(outAnimation);

                // Runs once the 500 ms slide ends. Paging state is reset and the unfiltered list
                // fetched again only if a search was actually run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linHeaderSearch.clearAnimation();
                        linHeaderSearch.setVisibility(View.GONE);
                        edtSearch.clearFocus();
                        Utils.hideKeyboard(edtSearch);
                        if (ifSearched) {
                            pageno = 1;
                            arrayList = new JSONArray();
                            TotalRecords = 0;
                            preLast = 0;
                            callBusinessCardListAPI(pageno, true, "");
                        }
                        ifSearched = false;
                    }
                }, animate.getDuration());

                break;

            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;

            // Opens search: the header slides one width to the left and fades, while the search
            // bar fades in after 250 ms; after 500 ms the header is hidden and the keyboard shown.
            case R.id.iv_imgNotification:
                header_common.setVisibility(View.GONE);
                linHeaderSearch.setVisibility(View.VISIBLE);

                TranslateAnimation animate1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animate1.setDuration(500);
                animate1.setInterpolator(new DecelerateInterpolator(2.0f));
                animate1.setFillAfter(true);

                AlphaAnimation outAnimation1 = new AlphaAnimation(1.0f, 0.0f);
                outAnimation1.setInterpolator(new AccelerateInterpolator());
                outAnimation1.setDuration(500);

                AlphaAnimation in1 = new AlphaAnimation(0.0f, 1.0f);
                in1.setInterpolator(new DecelerateInterpolator());
                in1.setStartOffset(250);
                in1.setDuration(500);

                header_common.startAnimation(outAnimation1);
                header_common.startAnimation(animate1);
                linHeaderSearch.startAnimation(in1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the animation drops the fill-after transform so the header sits
                        // at its normal place when it is shown again.
                        header_common.clearAnimation();
                        header_common.setVisibility(View.GONE);
                        edtSearch.requestFocus();

                        Utils.showKeyboard(edtSearch);
                    }
                }, animate1.getDuration());
                break;

            case R.id.btnCall:
            case R.id.txtPhone:
                // The tag carries the phone number; the call needs CALL_PHONE, checked with
                // request code 153, which onRequestPermissionsResult also handles.
                tagValue = (String) v.getTag();
                if (!TextUtils.isEmpty(tagValue)) {
                    if (PermissionClass.checkPermission(parent, 153, Arrays.asList(Manifest.permission.CALL_PHONE))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + tagValue));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case R.id.btnEmail:
            case R.id.txtEmail:
                tagValue = (String) v.getTag();
                if (!TextUtils.isEmpty(tagValue)) {
                    try {
                        // Sends the tagged address as the single EXTRA_EMAIL recipient with empty
                        // subject and body, through a chooser with an empty title.
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tagValue});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.txtWebsite:
                try {
                    TextView txtWebsite = v.findViewById(R.id.txtWebsite);
                    if (txtWebsite.getTag() != null) {
                        // The tag is the row position as a string, used as an index into
                        // arrayList; a bad tag or index throws and is only logged.
                        int position = Integer.parseInt(txtWebsite.getTag().toString());
                        JSONObject obj = arrayList.getJSONObject(position);

                        if (Utils.isUrl(obj.getString("website").toString())) {
                            parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(obj.getString("website").toString(), false, obj.getString("DelegateName"), R.drawable.ic_back_green, false, false, false), true, true);
                        } else {
                            parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment("https://" + obj.getString("website").toString(), false, obj.getString("DelegateName"), R.drawable.ic_back_green, false, false, false), true, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_chats:
                try {
                    RelativeLayout ll_chats = v.findViewById(R.id.ll_chats);
                    if (ll_chats.getTag() != null) {
                        int position = Integer.parseInt(ll_chats.getTag().toString());
                        JSONObject obj = arrayList.getJSONObject(position);
                        // The whole card JSON object is handed to the chat screen.
                        parent.addFragment(Constants.FRAGMENT_CHAT, new ChatFragment(R.drawable.ic_back_green, obj, false), true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnOkPopup:
                // Hides the shared CustomDialog.
                CustomDialog.getInstance().hide();
                break;
        }
    }

    @Override
    public void OnTaskComplete(String output, int taskCode) {
        final String NO_INTERNET = getResources().getString(R.string.internet_not_available);

        // A no-internet result skips both task branches and shows the message in an alert; the
        // list and paging state stay as they were.
        if (output.equals(NO_INTERNET)) {
            CustomDialog.getInstance().showAlert(parent, output);
            return;
        }
        JSONObject jsonObject;
        switch (taskCode) {
            case Constants.Business_Card_Url_ID:
                try {
                    Log.v("TAG", "Business Card Response " + output);
                    jsonObject = new JSONObject(output);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // The result text is shown in the dialog whether or not the status is
                        // success.
                        showBusinessCardDialog(jsonObject.getString("result"));
                    } else {
                        showBusinessCardDialog(jsonObject.getString("result"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case Constants.List_business_card_URL_ID:
                try {
                    // clear the array
                    if (pageno == 1) arrayList = new JSONArray();

                    Log.v("TAG", "Business Card List Response " + output);
                    jsonObject = new JSONObject(output);
                    // Read before the status check, so a response without TotalRecords throws and
                    // the catch skips the whole update, leaving the views unchanged.
                    TotalRecords = jsonObject.getInt("TotalRecords");

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // Get the companylist array
                        JSONArray companylist = jsonObject.getJSONArray("result");

                        // Appends to whatever pages are already loaded: page 1 gives 10 cards,
                        // page 2 brings the total to 20.
                        for (int i = 0; i < companylist.length(); i++) {
                            JSONObject obj = companylist.getJSONObject(i);
                            arrayList.put(obj);
                        }

                        if (arrayList.length() > 0) {
                            ll_lists.setVisibility(View.VISIBLE);
                            ll_No_record.setVisibility(View.GONE);

                            // An adapter that already has rows is refreshed in place, which keeps
                            // the scroll position; otherwise a new adapter is set, for example
                            // after a reset to page 1.
                            adapter = (CardAdapter) listCards.getAdapter();
                            if (adapter != null && adapter.getCount() > 0) {
                                Log.d("System out", "if condition");
                                adapter.setListItem(arrayList, TotalRecords);
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d("System out", "else condition");
                                adapter = new CardAdapter(getActivity(), arrayList, TotalRecords);
                                listCards.setAdapter(adapter);
                            }
                        } else {
                            // A success response with no cards in total switches to the
                            // empty-state layout.
                            ll_lists.setVisibility(View.GONE);
                            ll_No_record.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-success status shows the server's Message text in the empty-state
                        // layout instead of the list.
                        String Message = jsonObject.getString("Message");
                        ll_lists.setVisibility(View.GONE);
                        ll_No_record.setVisibility(View.VISIBLE);
                        TextView txtNoCards = mainView.findViewById(R.id.txtNoCards);
                        txtNoCards.setText(Message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a dialog that is not cancelable: it cannot be closed by back or by touching outside,
     * so only the OK button dismisses it.
     */
    private void showBusinessCardDialog(String msg) {
        dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_businesscard);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Layout params are set after show; -1 and -2 give full width and content height.
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        Button btnView = dialog.findViewById(R.id.btnView);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        txtMessage.setText(msg);
        btnView.setText(getResources().getString(R.string.lblView));
        btnOk.setText(getResources().getString(R.string.lblOk1));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The View button is hidden, leaving OK as the only action.
        btnView.setVisibility(View.GONE);
    }

    private void Footer() {
        listCards.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Position just past the last visible row: with firstVisibleItem 3 and 7 visible
                // rows, last is 10, equal to totalItemCount 10 at the bottom.
                int last = firstVisibleItem + visibleItemCount;

                // load the next page once the end of the list is reached
                if (last == totalItemCount) {
                    if (preLast != last) {
                        preLast = last;
                        try {
                            // Loads more only when every loaded card is on the list and the server
                            // reports more. With 10 loaded and TotalRecords 25, page 2 is
                            // requested; at 20, page 3; at 25 the test fails and paging stops.
                            if (arrayList.length() == last && TotalRecords > arrayList.length()) {
                                pageno++;
                                // Uses the current search text, so later pages stay inside the
                                // active filter; the loader is off for scroll-driven pages.
                                if (edtSearch.getText().toString().trim().length() > 0) {
                                    callBusinessCardListAPI(pageno, false, edtSearch.getText().toString());
                                } else {
                                    callBusinessCardListAPI(pageno, false, "");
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 153:

                // An empty result array, which can come from an interrupted request, ends handling
                // with no call and no message.
                if (grantResults.length <= 0)
                    return;

                // On grant, the call uses the number saved in tagValue when the call button was
                // tapped.
                if (PermissionClass.verifyPermission(grantResults)) {
                    // Make Call
                    try {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + tagValue));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(parent, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(parent, getResources().getString(R.string.errorMsgPermission), Toast.LENGTH_LONG).show();
                }

                break;
        }
    }
}
