/*
 * Shows the user's QR code image, barcode image and unique code, read from the user-details JSON
 * stored in PrefHelper. If either image URL is empty, init sends a login request with the stored
 * unique code. OnTaskComplete then saves the returned details back to PrefHelper and displays
 * them. jObjUserData is the shared parsed copy read by init, callLoginApi and OnTaskComplete.
 * Images load through the application's ImageLoader using options built by initLoader, and the
 * header icon taken from the arguments acts as a back button.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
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
import org.json.JSONObject;

/**
 * The type QR code fragment.
 */
public class QRCodeFragment extends GlobalFragment{


    /**
     * Kept so setHeader and init can search the layout during onCreateView, before getView()
     * returns it.
     */
    View rootview;
    ImageView imgQRCode,imgBarCode;
    TextView txtQRCode;
    ImageLoader imageLoader;
    /**
     * Parsed user details, written by init and OnTaskComplete; callLoginApi reads its uniqueCode.
     */
    JSONObject jObjUserData;
    DisplayImageOptions options;
    /**
     * Drawable shown in the header's menu slot; onClickEvent treats a tap on that icon as back.
     */
    int ResId;
    String title="";

    /**
     * Instantiates a new QR code fragment.
     */
    public QRCodeFragment()
    {


    }

    /**
     * Instantiates a new QR code fragment.
     *
     * @param title the title
     * @param ResId the res id
     */
    @SuppressLint("ValidFragment")
    public QRCodeFragment(String title, int ResId) {
        this.title=title;
        this.ResId=ResId;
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

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            animator.setDuration(0);
            return animator;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview=inflater.inflate(R.layout.frag_barcode,null);

        // initLoader must run before init, because init may call display, which needs options and
        // imageLoader already set.
        initLoader();

        init();

        // Runs after init, and like it, searches rootview directly.
        setHeader(title,ResId);

        return rootview;
    }

    /**
     * Sets header.
     *
     * @param Title the title
     * @param ResId the res id
     */
    public void setHeader(String Title, int ResId)
    {
        try
        {
            TextView txtTitle=GenericView.findViewById(rootview,R.id.tv_txtTitle);
            txtTitle.setText(Title);
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_semibold.ttf"));
            txtTitle.setSelected(true);


            ImageView imgMenu=GenericView.findViewById(rootview,R.id.iv_imgMenu);
            // The caller chooses this icon, so the menu slot can show a back arrow here.
            imgMenu.setImageResource(ResId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void init()
    {
        try
        {
            imgQRCode=rootview.findViewById(R.id.imgQrCode);
            imgBarCode=rootview.findViewById(R.id.imgBarCode);
            txtQRCode=rootview.findViewById(R.id.txtQrCode);

            txtQRCode.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));

            // With no stored details, the empty default skips everything. Both images and the code
            // text stay blank and no request is sent.
            String mUserDetails=PrefHelper.getInstance().getString(PrefHelper.UserDetails,"");
            if(mUserDetails.length()>0) {

                jObjUserData = new JSONObject(mUserDetails);
                // getString throws if a key is absent; the throw lands in the catch below and
                // leaves the remaining views unset. The images are shown here only when both URLs
                // are non-empty.
                if(!TextUtils.isEmpty(jObjUserData.getString("qrCode")) && !TextUtils.isEmpty(jObjUserData.getString("barCode")))
                {
                    display(imgQRCode, jObjUserData.getString("qrCode"));
                    display(imgBarCode, jObjUserData.getString("barCode"));
                }else
                {
                    // The images stay unset for now and are filled by OnTaskComplete when the
                    // login reply arrives.
                    callLoginApi();
                }
                // Set in both branches from the details stored before any refresh.
                txtQRCode.setText(jObjUserData.getString("uniqueCode"));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void initLoader() {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height: a 400 by 400 image
        // becomes 100 by 100, sixteen times fewer pixels.
        bfo.inSampleSize = 4;

        // Empty URIs and failed loads both show no_image. Images are cached in memory and on disc
        // and decoded as RGB_565, two bytes a pixel. A zero-length fade means they appear at once.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(bfo).build();

        // Reuses the application-wide loader instead of building one per fragment.
        imageLoader = MyApplication.imageLoader;


    }


    /**
     * Call login Api
     */
    protected void callLoginApi() {
        try {
            List<NameValuePair> mNamevaluePair = new ArrayList<NameValuePair>();
            // The user is identified by the uniqueCode already parsed into jObjUserData, so this
            // call depends on init having set that field. A missing device token is sent as an
            // empty string.
            mNamevaluePair.add(new BasicNameValuePair("UniqueId", jObjUserData.getString("uniqueCode")));
            mNamevaluePair.add(new BasicNameValuePair("deviceToken", PrefHelper.getInstance().getString(PrefHelper.KEY_DEVICE_TOKEN, "")));
            mNamevaluePair.add(new BasicNameValuePair("PlatformType", "2"));

            // This fragment receives the callback.
            HttpHelper mHttpHelper = new HttpHelper(parent, "Loading..", mNamevaluePair, Constants.Login_UNIQUE_URl_ID, this, true);
            // Sent as POST name-value pairs. The request code Constants.Login_UNIQUE_URl_ID is
            // what OnTaskComplete matches to handle the reply.
            mHttpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://events.example/MobileAPI/loginUniqueId.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        Utils.ButtonClickEffect(v);

        switch (v.getId()) {
            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;

            case R.id.btnOkPopup:
                // The OK button of a popup closes the shared CustomDialog instance.
                CustomDialog mDialog= CustomDialog.getInstance();
                mDialog.hide();
                break;

            case R.id.iv_imgNotification:

                // Replays a click on the parent's notification view so that view's own handler
                // runs.
                parent.mImgNotificaiton.performClick();
                break;
        }
    }

    @Override
    public void OnTaskComplete(String response, int requestCode) {

        // A response equal to the internet_not_available text is shown as an alert rather than
        // parsed as JSON.
        if(response.equals(parent.getResources().getString(R.string.internet_not_available)))
        {
            CustomDialog.getInstance().showAlert(parent,response);
        }else
        {

            switch (requestCode) {

                case Constants.Login_UNIQUE_URl_ID:
                    try {
                        Log.v("TAG", "Login Api Response" + response);
                        JSONObject mUserLoginJObject = new JSONObject(response);

                        String mApiStatus = mUserLoginJObject.getString("status");

                        // The status is compared case-insensitively, so "SUCCESS" also counts.
                        if (mApiStatus.equalsIgnoreCase("success"))
                        {
                            JSONObject mItemJObject = mUserLoginJObject.getJSONObject("result");


                            // The returned result object replaces the stored user details, and its
                            // qrimage and UserID are also kept under their own keys.
                            // PressFragment's footer reads that UserID to decide whether to show
                            // logout.
                            PrefHelper.getInstance().setString(PrefHelper.QRCODE,mItemJObject.getString("qrimage"));
                            PrefHelper.getInstance().setInt(PrefHelper.UserId,mItemJObject.getInt("UserID"));
                            PrefHelper.getInstance().setString(PrefHelper.UserDetails,mItemJObject.toString());

                            // The details are read back from PrefHelper and re-parsed, so the
                            // views show exactly what was stored. Unlike init, the URLs here are
                            // displayed even when empty, which falls back to no_image.
                            String mUserDetails=PrefHelper.getInstance().getString(PrefHelper.UserDetails,"");
                            if(mUserDetails.length()>0) {

                                jObjUserData = new JSONObject(mUserDetails);
                                display(imgQRCode, jObjUserData.getString("qrCode"));
                                display(imgBarCode, jObjUserData.getString("barCode"));
                                txtQRCode.setText(jObjUserData.getString("uniqueCode"));

                            }


                        } else
                        {
                            // On failure, the result field holds the message text shown to the
                            // user.
                            String  mApiMessage = mUserLoginJObject.getString("result");
                            CustomDialog.getInstance().showAlert(parent,mApiMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    }


    /**
     * Display.
     *
     * @param img the img
     * @param url the url
     */
    public void display(final ImageView img, String url) {

        // The listener puts the no_image placeholder in place as soon as a load starts, and again
        // if it fails. On success the loader sets the bitmap itself, so onLoadingComplete adds
        // nothing.
        imageLoader.displayImage(url, img, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                img.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                img.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
            }
        });
    }
}
