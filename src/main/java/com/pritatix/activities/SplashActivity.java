/*
 * Runs the startup version check and routes the user by its reply. init posts the platform, saved
 * user ID, device token and app version through HttpHelper, and the reply arrives in
 * OnTaskComplete. OnTaskComplete stores the reply, then opens the maintenance screen, offers a
 * store update, or moves on to TamilActivity. A no-internet reply instead shows an alert and
 * leaves the splash in place.
 */
package com.pritatix.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.pritatix.R;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.databinding.ActivitySplashBinding;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.Constants;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SplashActivity extends GlobalActivity {
    ActivitySplashBinding splashBinding;
    /**
     * Stops a second version check while one is pending. It is cleared only when a version check
     * reply is handled.
     */
    boolean isAPICallRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashBinding = DataBindingUtil.setContentView(this, R.layout.activity_splash);
        Utils.freeMemory();
        init();
    }

    private void init() {
        splashBinding.txtEventName.setText(Html.fromHtml("23<sup><small>RD</small></sup> - 24<sup><small>TH</small></sup> JANUARY 2019"));
        callCheckVersionAPI();
    }

    private void callCheckVersionAPI() {
        if (!isAPICallRunning) {
            isAPICallRunning = true;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("PlatformType", "2"));
            // A user with no saved ID is sent as 0, and a missing device token as an empty string.
            nameValuePairs.add(new BasicNameValuePair("UserId", String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0))));
            nameValuePairs.add(new BasicNameValuePair("Token", PrefHelper.getInstance().getString(PrefHelper.KEY_DEVICE_TOKEN, "")));
            nameValuePairs.add(new BasicNameValuePair("VersionNumber", String.valueOf(Utils.getAppVersion())));
            // The response comes back to OnTaskComplete tagged with app_version_api_id, so it can be
            // told apart from other requests.
            HttpHelper httpHelper = new HttpHelper(SplashActivity.this, "Loading..", nameValuePairs, Constants.app_version_api_id, this, false);
            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/version_check.php");
        }
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        // Closes the splash when the clicked view is btnOkPopup.
        if (v.getId() == R.id.btnOkPopup) {
            finish();
        }
    }

    @Override
    public void OnTaskComplete(String result, int requestCode) {
        // This error text is checked before the request code, so a no-internet reply for any
        // request only shows an alert.
        if (result.equals(getResources().getString(R.string.errorMsgInternetConnUnavailable))) {
            CustomDialog.getInstance().showAlert(SplashActivity.this, result);
        } else if (requestCode == Constants.app_version_api_id) {
            try {
                isAPICallRunning = false;
                Log.v("TAG", "APP VERSION API" + result);
                // All five fields read below must be present; a missing one or a non-JSON reply
                // throws, the catch block prints it, and nothing navigates or is stored.
                JSONObject object = new JSONObject(result);
                String serverMessage = object.getString("Message");
                int maintenanceState = object.getInt("UndermaintenanceFlag");
                int AppVerstatus = object.getInt("isUpdate");
                String updateStoreUrl = object.getString("PlatformURL");
                String maintenanceMessage = object.getString("UndermaintenanceMessage");
                // The whole reply is saved under APP_VERSION_RESPONSE before any branch is taken.
                PrefHelper.getInstance().setString(PrefHelper.APP_VERSION_RESPONSE, object.toString());
                // A maintenance flag of 0 opens the maintenance screen with its message; the
                // splash is not finished, so it stays underneath.
                if (maintenanceState == 0) {
                    Intent intent = new Intent(SplashActivity.this, UnderConstruction.class);
                    intent.putExtra("MaintenanceMsg", maintenanceMessage);
                    startActivity(intent);
                } else {
                    if (AppVerstatus == 1) {
                        // An update reply shows the store dialog only when a URL came back; with
                        // an empty one nothing happens and the splash stays.
                        if (updateStoreUrl != null && updateStoreUrl.length() > 0)
                            CustomDialog.getInstance().showMsgAlert(SplashActivity.this, serverMessage, updateStoreUrl);
                    } else {
                        startActivity(new Intent(SplashActivity.this, TamilActivity.class));
                        finish();
                        // The slide animation is set right after starting and finishing, so it
                        // applies to this switch to TamilActivity.
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
