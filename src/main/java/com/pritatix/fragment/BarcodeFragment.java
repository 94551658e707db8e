/*
 * Scans barcodes and QR codes from the camera preview and acts on the decoded text. onResume posts
 * init after 400 ms to open the camera, build the ZBar scanner and attach a CameraPreview, then
 * posts startScanning after 800 ms to attach the frame callback and start frames; onPause drops
 * those posts and releases the camera. Each frame goes through previewCb, which stops the preview
 * on the first hit and either posts a numeric code to a server or opens a web page for the text.
 * Server replies come back through OnTaskComplete, whose success case shows a dialog whose OK
 * button restarts scanning.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.activities.CameraPreview;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BarcodeFragment extends GlobalFragment {

    private Camera mCamera;
    private CameraPreview mPreview;
    /**
     * Runs the one-second autofocus loop. onPause does not clear it, so doAutoFocus checks the
     * camera and preview state before each call.
     */
    private Handler autoFocusHandler;
    /**
     * Main-thread handler for the delayed onResume tasks and the dialog's restart, so onPause can
     * drop all of them with one removeCallbacksAndMessages call.
     */
    private Handler handler = new Handler();
    String title;
    int resId;
    TextView txt_title;
    View v;
    ImageScanner scanner;
    /**
     * Text of the last decoded symbol. OnTaskComplete reads it later to build the fallback search
     * when the server reply is not a success.
     */
    String scanText;
    Dialog dialog;
    /**
     * Set to the secure Android ID only on the path for a stored user id of 0 or less, and handed
     * on to DelegateRequest from the dialog.
     */
    String deviceId = "";
    LinearLayout ll_QR;
    ImageView imgQR;

    DisplayImageOptions options;
    ImageLoader imageLoader;

    public BarcodeFragment() {
    }

    @SuppressLint("ValidFragment")
    public BarcodeFragment(String title, int resId) {
        this.title = title;
        this.resId = resId;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putInt("resId", resId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            resId = getArguments().getInt("resId");
        }
    }

    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent. setHeader looks up the title text and menu icon inside this
        // view, so v must be set before that call.
        v = inflater.inflate(R.layout.activity_barcode, null);
        setHeader(title, resId);
        return v;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter,
                                     int nextAnim) {
        // When the app-wide flag is set, an exiting fragment gets the next animation with zero
        // duration, so it ends at once instead of playing.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(),
                    nextAnim);
            anim.setDuration(0);
            return anim;
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public void setHeader(String title, int resId) {
        try {
            // Any failure to find or fill the header views is caught and printed, and the header
            // stays as inflated.
            TextView txtTitle = GenericView.findViewById(v,
                    R.id.tv_txtTitle);
            txtTitle.setText(title);
            txtTitle.setSelected(true);
            ImageView imgMenu = GenericView.findViewById(
                    v, R.id.iv_imgMenu);
            imgMenu.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        // Loads the native iconv library when the class is first initialized; if it cannot be
        // loaded, the class fails to load and no scanner is ever created.
        System.loadLibrary("iconv");
    }

    /**
     * Starts true, is cleared by releaseCamera and by a successful scan, and is set again by
     * startScanning; doAutoFocus reads it to end the focus loop.
     */
    private boolean previewing = true;

    /**
     * Runs 400 ms after onResume. It opens the camera and attaches a preview view in place of any
     * earlier one, and startScanning starts frame delivery later.
     */
    public void init() {
        ll_QR = v.findViewById(R.id.ll_QR);
        imgQR = v.findViewById(R.id.imgQR);

        // May be null if the open fails. The preview is still built, and startScanning later
        // retries the open because mCamera is null.
        mCamera = getCameraInstance();
        txt_title = v.findViewById(R.id.txt_title);

        view_redline = v.findViewById(R.id.view_redline);
        view_redline.setVisibility(View.VISIBLE);

        autoFocusHandler = new Handler();
        // Instance barcode scanner
        scanner = new ImageScanner();
        // Both densities are set to 3 for symbol type 0. startScanning repeats the same setup, so
        // a change here must be made there too.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        Log.v("startScanning", "Before add Camera Preview");
        mPreview = new CameraPreview(this.getActivity(), mCamera, previewCb,
                autoFocusCB, BarcodeFragment.this);

        FrameLayout preview = v
                .findViewById(R.id.frame_barcode);
        preview.removeAllViews();
        preview.addView(mPreview);
        // setQRImage reads options and imageLoader, so initBitmap must already have run, as it
        // does in the onResume task.
        setQRImage();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the Camera object is a shared resource, it's very
        // important to release it when the activity is paused.
        Log.v("TAG", "OnPause method is called BarcodeFragment");
        // The callback is cleared inside releaseCamera before release, and mCamera is set to null
        // so the next startScanning builds a new preview. Tasks still pending from onResume or the
        // dialog are dropped; onResume posts them again.
        handler.removeCallbacksAndMessages(null);
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("TAG", "onResume method is called BarcodeFragment");

        // The 400 ms task must run before the 800 ms one, since startScanning uses the layout
        // view, the red line and the preview that init sets up.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.v("TAG", "onResume method Called");
                initBitmap();
                init();

            }
        }, 400);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.v("TAG",
                        "onResume method is called BarcodeFragment in startScanning");
                startScanning();
            }
        }, 800);

    }

    protected void initBitmap() {
        BitmapFactory.Options bFOptions = new BitmapFactory.Options();
        // A sample size of 4 decodes images at a quarter of their width and height, so a 400 by
        // 400 QR image is held as 100 by 100; RGB_565 also uses two bytes per pixel.
        bFOptions.inSampleSize = 4;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(bFOptions).build();
        imageLoader = MyApplication.imageLoader;

    }

    /**
     * Red line over the preview, looked up in init. It flashes while scanning and stops flashing
     * when a code is read.
     */
    View view_redline;

    public void startScanning() {

        // mCamera is null after onPause or after a failed open. The camera, scanner and preview
        // are rebuilt, and removeAllViews drops the stale preview so only one stays attached. A
        // camera that still cannot be opened leaves scanning stopped.
        if (mCamera == null) {

            autoFocusHandler = new Handler();
            mCamera = getCameraInstance();
            // Instance barcode scanner
            scanner = new ImageScanner();
            scanner.setConfig(0, Config.X_DENSITY, 3);
            scanner.setConfig(0, Config.Y_DENSITY, 3);
            mPreview = new CameraPreview(this.getActivity(), mCamera,
                    previewCb, autoFocusCB, BarcodeFragment.this);
            FrameLayout preview = v
                    .findViewById(R.id.frame_barcode);
            preview.removeAllViews();
            preview.addView(mPreview);
            mPreview.setCamera(mCamera);
            mPreview.initCamera();
        }
        // Still null here means the open failed again. Without this return, the calls below would
        // throw.
        if (mCamera == null)
            return;

        // The callback is attached again each time because releaseCamera and a successful scan
        // both clear it.
        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();
        previewing = true;
        Utils.startFlashing(view_redline, true);

    }

    /**
     * Opens camera 0 and, on devices without the autofocus feature, sets continuous video focus
     * mode. An open failure is printed and yields null; if only the parameter step fails, the
     * opened camera is still returned.
     */
    public Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(0); // attempt to get a Camera instance
            if (!parent.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                Camera.Parameters params = c.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                c.setParameters(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Each run asks for one autofocus, and autoFocusCB posts it again one second later. Focus
     * therefore repeats until the camera is gone, previewing is false or the preview surface is
     * not created.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {

            if (mCamera == null || !previewing || !mPreview.mSurfaceCreated)
                return;

            mCamera.autoFocus(autoFocusCB);
        }
    };

    PreviewCallback previewCb = new PreviewCallback() {
        @SuppressLint({"HardwareIds", "ShowToast"})
        public void onPreviewFrame(byte[] data, Camera camera) {
            Parameters parameters = camera.getParameters();
            Size size = parameters.getPreviewSize();

            // Wraps the raw frame buffer at the current preview size. A zero scan result means
            // nothing was decoded, and frames keep arriving.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            int result = scanner.scanImage(barcode);

            // On a hit, frames are stopped first so that a later frame cannot start a second
            // request while this one is handled. Only startScanning resumes them.
            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // Each symbol in the set is handled in turn, so a frame holding two codes fires
                // two actions, and scanText ends up holding the last one.
                for (Symbol sym : syms) {
                    scanText = sym.getData();
                    Log.v("TAG", "BAR CODE RESULT " + scanText);

                    // The beep uses its own ToneGenerator, which is released one second later so
                    // the tone can finish. An audio failure is printed and also skips stopping the
                    // flashing.
                    try {
                        final ToneGenerator toneG = new ToneGenerator(
                                AudioManager.STREAM_NOTIFICATION, 100);
                        toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toneG.release();
                            }
                        }, 1000);
                        Utils.startFlashing(view_redline, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Digits-only text is sent as delegate_id. A stored user id above 0 goes to
                    // the business card request with that id; otherwise the device's Android ID
                    // goes to the device request.
                    if (TextUtils.isDigitsOnly(scanText)) {

                        if (PrefHelper.getInstance()
                                .getInt(PrefHelper.UserId, 0) > 0)
                            callBusinessCardAPI(
                                    scanText,
                                    PrefHelper.getInstance().getInt(
                                            PrefHelper.UserId, 0));
                        else {
                            deviceId = Settings.Secure.getString(
                                    parent.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            callDeviceIdAPI(scanText, deviceId);
                        }
                    } else {
                        // Text matching the web URL pattern opens as is. Any other text is encoded
                        // into a search query; for example, "hello world" gives q=hello%20world.
                        if (Patterns.WEB_URL.matcher(scanText).matches()) {
                            parent.addFragment(Constants.FRAGMENT_WEB,
                                    new WebFragment(scanText, false, "QR Details",
                                            R.drawable.ic_back_green, false, true, false), true, true);

                        } else {
                            String webUrl = "http://www.google.com/search?q=" + Uri.encode(scanText);

                            parent.addFragment(Constants.FRAGMENT_WEB,
                                    new WebFragment(webUrl, false, "QR Details",
                                            R.drawable.ic_back_green, false, true, false), true, true);
                        }

                    }
                }

            }

        }
    };

    // Mimic continuous auto-focusing
    AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus, successful or not, schedules the next doAutoFocus one second
            // later.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private void setQRImage() {
        // The QR panel shows only for a stored user id above 0. With no saved QR URL, the empty
        // string makes the loader show the launcher icon.
        if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {
            ll_QR.setVisibility(View.VISIBLE);
            display(imgQR,
                    PrefHelper.getInstance().getString(PrefHelper.QRCODE, ""));

        } else
            ll_QR.setVisibility(View.GONE);
    }

    private void display(ImageView img, String url) {
        // Shows the launcher icon while loading and on failure. On success the view is made
        // visible in case it was hidden.
        imageLoader.displayImage(url, img, options,
                new SimpleImageLoadingListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        img.setImageResource(R.mipmap.ic_launcher);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        img.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        img.setImageResource(R.mipmap.ic_launcher);
                    }
                });
    }

    @SuppressWarnings("deprecation")
    protected void callDeviceIdAPI(String delegate_id, String device_id) {
        try {
            // Add your data
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>();
            // Sends device_id and delegate_id as form pairs. The request code lets OnTaskComplete
            // tell this reply apart from the business card one.
            nameValuePairs.add(new BasicNameValuePair(
                    "device_id", device_id));
            nameValuePairs.add(new BasicNameValuePair(
                    "delegate_id", delegate_id));
            new HttpHelper(parent, "Loading..", nameValuePairs,
                    Constants.DELEGATE_REQUEST_URL_ID, BarcodeFragment.this, true).execute(
                    HttpHelper.REQUEST_POSTPAIR, "https://www.event-app.example/MobileAPI/delegate_request.php");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    protected void callBusinessCardAPI(String delegate_id, int user_id) {
        try {
            // Add your data
            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>();
            // Sends user_id, delegate_id and action 1 as form pairs; the reply is matched in
            // OnTaskComplete by Business_Card_Url_ID.
            nameValuePairs.add(new BasicNameValuePair(
                    "user_id", String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair(
                    "delegate_id", delegate_id));
            nameValuePairs
                    .add(new BasicNameValuePair("action", "1"));
            new HttpHelper(parent, "Loading..", nameValuePairs,
                    Constants.Business_Card_Url_ID, BarcodeFragment.this, true).execute(
                    HttpHelper.REQUEST_POSTPAIR, "https://www.event-app.example/MobileAPI/businesscard.php");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        showExitAlert();
    }

    public void showExitAlert() {
        // Back pops the fragment back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        switch (v.getId()) {

            case R.id.iv_imgMenu:
                // The header's menu icon acts as back, going through the activity's back handling.
                parent.onBackPressed();
                break;
            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;

        }
    }

    @Override
    public void OnTaskComplete(String result, int requestCode) {
        // The no-internet message is checked before parsing because it is plain text, not JSON.
        if (result.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, result);
        } else {
            switch (requestCode) {

                case Constants.Business_Card_Url_ID:
                    try {
                        Log.v("TAG", "Business Card Response in BAR CODE FRAGMENT" + result);
                        JSONObject j = new JSONObject(result);
                        // A status of success shows the server's result text in the dialog; any
                        // other status falls back to searching the scanned text. A parse error is
                        // only printed, and the preview stays stopped until the fragment resumes.
                        if (j.getString("status").equalsIgnoreCase("success")) {
                            showBusinessCardDialog(j.getString("result"));
                        } else {
                            String webUrl = "http://www.google.com/search?q=" + Uri.encode(scanText);

                            parent.addFragment(Constants.FRAGMENT_WEB,
                                    new WebFragment(webUrl, false, "QR Details",
                                            R.drawable.ic_back_green, false, true, false), true, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Constants.DELEGATE_REQUEST_URL_ID:

                    try {
                        Log.v("TAG", result);
                        JSONObject json = new JSONObject(result);

                        // Same handling as the business card reply, here for the device id
                        // request.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            showBusinessCardDialog(json.getString("result"));
                        } else {

                            String webUrl = "http://www.google.com/search?q=" + Uri.encode(scanText);

                            parent.addFragment(Constants.FRAGMENT_WEB,
                                    new WebFragment(webUrl, false, "QR Details",
                                            R.drawable.ic_back_green, false, true, false), true, true);


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    private void showBusinessCardDialog(String message) {
        dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_businesscard);
        // Neither back nor an outside touch closes it, so only the two buttons leave it. Because
        // the preview stays stopped meanwhile, OK is the path back to scanning.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window size is set after show so the dialog fills the width. The transparent
        // background lets the layout's own shape show.
        dialog.getWindow().setLayout(lp.width, lp.height);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        Button btnView = dialog.findViewById(R.id.btnView);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        txtMessage.setText(message);
        btnView.setText(getResources().getString(R.string.lblView));
        btnOk.setText(getResources().getString(R.string.lblOk1));

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The restart goes through the shared handler, so a pause within the 100 ms drops
                // it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScanning();
                    }
                }, 100);
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The same user id test as the scan picks the list: business cards for a stored
                // user id above 0, otherwise delegate requests keyed by deviceId.
                if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0)
                    parent.addFragment(Constants.FRAGMENT_BUSINESSCARDS,
                            new BusinessCardsFragment(getResources()
                                    .getString(R.string.BusinessCards),
                                    R.drawable.ic_back_green), true, true);
                else
                    parent.addFragment(
                            Constants.FRAGMENT_DELEGATE_LIST,
                            new DelegateRequest(getResources().getString(R.string.DelegateRequest), R.drawable.ic_back_green, deviceId),
                            true, true);

            }
        });


    }
}
