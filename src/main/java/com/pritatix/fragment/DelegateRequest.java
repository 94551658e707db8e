/*
 * Lists the delegate requests the server returns for the device id given to the constructor, and
 * turns taps on list rows into calls, emails, chats or web pages. onCreateView binds the views,
 * sets the header and posts device_id; OnTaskComplete parses the reply, keeps its result array in
 * arrayResults, and either attaches an AdpDelegateRequest to the list or shows the no-record
 * panel. Row taps arrive in onClickEvent, where the tapped view's tag holds a phone number, an
 * email address or a row position into arrayResults. The phone number is kept in tagValue so
 * onRequestPermissionsResult can place the call once CALL_PHONE is granted.
 */
package com.pritatix.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdpDelegateRequest;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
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

public class DelegateRequest extends GlobalFragment {

    View mainView;
    LinearLayout ll_delegateRequest, ll_No_record;
    ListView list_delegateRequest;
    /**
     * Sent as device_id; it stays empty if neither the constructor nor the saved arguments supply
     * it.
     */
    String deviceId = "";
    String title = "";
    int icon = 0;
    /**
     * Last result array from the server; row positions read from tags index into it, so it has to
     * match the adapter's data.
     */
    JSONArray arrayResults = null;

    public DelegateRequest() {
    }


    @SuppressLint("ValidFragment")
    public DelegateRequest(String title, int icon, String deviceId) {
        this.title = title;
        this.icon = icon;
        this.deviceId = deviceId;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("icon", icon);
        arguments.putString("deviceId", deviceId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            icon = getArguments().getInt("icon");
            deviceId = getArguments().getString("deviceId");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_delegate_request, null);
        init();
        setHeader(title, icon);

        // The request runs on each view creation, so returning to this fragment reloads the list.
        callDelegateRequestListAPI();

        return mainView;
    }

    private void init() {
        ll_delegateRequest = mainView.findViewById(R.id.ll_delegateRequest);
        ll_No_record = mainView.findViewById(R.id.ll_No_record);
        list_delegateRequest = mainView.findViewById(R.id.list_delegateRequest);
    }


    public void setHeader(String title, int resId) {
        try {
            TextView tv_txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            tv_txtTitle.setText(title);
            tv_txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            tv_txtTitle.setSelected(true);
            // The header's left icon, which onClickEvent treats as back.
            ImageView imgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
            imgMenu.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callDelegateRequestListAPI() {
        try {
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("device_id", deviceId));
            // The reply comes back to OnTaskComplete tagged with DELEGATE_LIST_URL_ID.
            HttpHelper httpHelper = new HttpHelper(parent, "Loading..", listParams, Constants.DELEGATE_LIST_URL_ID, this, true);
            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.eventapi.example/MobileAPI/delegate_request_list.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnTaskComplete(String response, int apiId) {
        // The helper's offline message arrives as the response itself and only raises an alert.
        if (response.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, response);
            return;
        }
        if (apiId == Constants.DELEGATE_LIST_URL_ID) {
            try {
                Log.v("TAG", response);
                JSONObject jObjResponse = new JSONObject(response);
                // Assigned before the status check; a result that is not a JSON array throws into
                // the catch and leaves the screen as it was.
                arrayResults = jObjResponse.getJSONArray("result");
                // A status other than success changes nothing on screen.
                if (jObjResponse.getString("status").equalsIgnoreCase("success")) {
                    // An empty success hides the list and shows the server's Message in the
                    // no-record panel.
                    if (arrayResults.length() > 0) {
                        AdpDelegateRequest adpDelegateRequest = new AdpDelegateRequest(getActivity(), arrayResults);
                        list_delegateRequest.setVisibility(View.VISIBLE);
                        ll_No_record.setVisibility(View.GONE);
                        ll_delegateRequest.setVisibility(View.VISIBLE);
                        list_delegateRequest.setAdapter(adpDelegateRequest);
                    } else {
                        list_delegateRequest.setVisibility(View.GONE);
                        ll_delegateRequest.setVisibility(View.GONE);
                        ll_No_record.setVisibility(View.VISIBLE);
                        TextView txtNoCardMsg = mainView.findViewById(R.id.txtNoCards);
                        txtNoCardMsg.setText(jObjResponse.getString("Message"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);
        switch (view.getId()) {

            case R.id.btnCall:
            case R.id.txtPhone:
                // The tag holds the number, kept in the field for the permission callback.
                tagValue = (String) view.getTag();
                // Dials at once only when the tag is non-empty and checkPermission returns true;
                // otherwise the call is left to onRequestPermissionsResult with code 153.
                if ((!TextUtils.isEmpty(tagValue)) && PermissionClass.checkPermission(parent, 153, Arrays.asList(Manifest.permission.CALL_PHONE))) {
                    try {
                        // ACTION_CALL places the call without the dialer's confirmation, which is
                        // why CALL_PHONE is required.
                        Intent callingIntent = new Intent(Intent.ACTION_CALL);
                        callingIntent.setData(Uri.parse("tel:" + tagValue));
                        startActivity(callingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.btnEmail:
            case R.id.txtEmail:
                tagValue = (String) view.getTag();
                if (!TextUtils.isEmpty(tagValue)) {
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        // EXTRA_EMAIL takes an array of addresses; subject and body start empty
                        // and the chooser has an empty title.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{tagValue});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                break;

            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;

            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;

            case R.id.ll_chats:
                try {
                    // findViewById on a view returns that view itself when its id matches, so this
                    // is the tapped row.
                    RelativeLayout rl_chats = view.findViewById(R.id.ll_chats);
                    if (rl_chats.getTag() != null) {
                        // The tag is the row position as text, so a tag of 2 picks
                        // arrayResults[2]; a non-numeric tag or an out-of-range position throws
                        // into the catch.
                        int position = Integer.parseInt(rl_chats.getTag().toString());
                        JSONObject jObjDelegateRequest = arrayResults.getJSONObject(position);
                        parent.addFragment(Constants.FRAGMENT_CHAT, new ChatFragment(R.drawable.ic_back_green, jObjDelegateRequest, false), true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.txtWebsite:
                try {
                    TextView txtWebsite = view.findViewById(R.id.txtWebsite);
                    if (txtWebsite.getTag() != null) {
                        int position = Integer.parseInt(txtWebsite.getTag().toString());
                        JSONObject jObjDelegateRequest = arrayResults.getJSONObject(position);
                        if (Utils.isUrl(jObjDelegateRequest.getString("website"))) {
                            parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(jObjDelegateRequest.getString("website"), false, jObjDelegateRequest.getString("DelegateName"), R.drawable.ic_back_green, false, false,false), true, true);
                        } else {
                            parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment("https://" + jObjDelegateRequest.getString("website"), false, jObjDelegateRequest.getString("DelegateName"), R.drawable.ic_back_green, false, false, false), true, true);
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
     * Shared between the click handler and the permission callback; it holds the last tapped phone
     * or email tag.
     */
    String tagValue;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 153 is handled; an empty grantResults, as from an interrupted request, does
        // nothing.
        if ((requestCode == 153) && (grantResults.length > 0)) {
            if (PermissionClass.verifyPermission(grantResults)) {
                try {
                    Intent callingIntent = new Intent(Intent.ACTION_CALL);
                    callingIntent.setData(Uri.parse("tel:" + tagValue));
                    startActivity(callingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // After a denial this returns false when the user has chosen not to be asked
                // again, so the toast appears only in that case.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(parent, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(parent, getResources().getString(R.string.errorMsgPermission), Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
