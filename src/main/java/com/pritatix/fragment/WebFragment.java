/*
 * Shows one web page inside a WebView, chosen by an action string that arrives through a
 * constructor and is kept in the arguments Bundle so onCreate can restore it after re-creation.
 * onCreateView inflates the layout, saves the title in preferences, runs init to set up the
 * WebView and load the first URL, then runs setHeader to style the title bar and footer tabs. The
 * inner webClient takes over link clicks: tel and mailto links go to outside apps, and other links
 * load in the same view and set flgInsideWebview. The menu button reads that flag to decide
 * between reloading the start page and leaving the fragment. On newer Android versions the chrome
 * client opens an image chooser, and its answer comes back through onActivityResult to the pending
 * filepath callback.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WebFragment extends GlobalFragment {
    /**
     * Root of the inflated layout; every view lookup in init, setHeader and the click handlers
     * searches under it, so it must be set before they run.
     */
    View mainView;
    /**
     * The start URL or URL template; init loads it first, and the menu button reloads it when
     * leaving a page reached by a link.
     */
    private String action = "";
    private WebView webView;
    /**
     * Bottom tab bar; setHeader shows it only when showMenuIcon is true.
     */
    View LayFooter;
    Button btnOk;
    /**
     * Request code that onShowFileChooser passes to startActivityForResult and that
     * onActivityResult matches to answer filepath.
     */
    private static final int FILECHOOSER_LOLLIPOP_RESULTCODE = 100;
    /**
     * The WebView's pending file chooser callback; at most one is held, and it is set back to null
     * once answered.
     */
    ValueCallback<Uri[]> filepath;
    /**
     * Request code for the onActivityResult branch that answers mUploadMessage with a single Uri.
     */
    private static final int FILECHOOSER_RESULTCODE = 2888;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Fallback Uri that the single-Uri branch of onActivityResult returns when the result Intent
     * is null.
     */
    private Uri mCapturedImageURI = null;
    String title = "";
    /**
     * True after shouldOverrideUrlLoading loads any page other than live_detail.php; the menu
     * button uses it to tell a followed link from the start page.
     */
    boolean flgInsideWebview = false;
    boolean flgFirstTime = true;
    /**
     * When true, the menu button leaves the fragment without clearing the stored fragment name in
     * preferences.
     */
    boolean fromBarcode = false;

    double currentLatitude;
    double currentLongitude;
    /**
     * When true, following a link changes the menu icon to a back arrow, and pressing it brings
     * the menu icon back instead of leaving.
     */
    boolean fromLiveTab = false;
    /**
     * File Uri of the camera output prepared in onShowFileChooser; onActivityResult returns it
     * when the picker result carries no data.
     */
    public Uri imageUri;
    int leftIcon;

    /**
     * Android re-creates fragments through this no-argument constructor. The other constructors
     * also keep their values in the arguments Bundle, which onCreate reads back.
     */
    public WebFragment(){

    }
    /**
     * Fields are set directly for use before onCreate, and the same keys go into the Bundle that
     * onCreate reads back; a renamed key must change in both places.
     */
    @SuppressLint("ValidFragment")
    public WebFragment(String action, String title, int leftIcon, boolean showMenuIcon){
        this.action = action;
        this.title = title;
        this.leftIcon = leftIcon;
        this.showMenuIcon = showMenuIcon;
        Bundle arguments = new Bundle();
        arguments.putString("action", action);
        arguments.putString("title", title);
        arguments.putInt("leftIcon", leftIcon);
        arguments.putBoolean("showMenuIcon", showMenuIcon);
        setArguments(arguments);
    }
    /**
     * Only action and isFromNavigation are stored, so after onCreate the title is "", leftIcon is
     * 0 and showMenuIcon, fromBarcode and fromLiveTab are false.
     */
    @SuppressLint("ValidFragment")
    public WebFragment(String action, boolean isFromNavigation){
        this.action = action;
        this.isFromNavigation = isFromNavigation;
        Bundle arguments = new Bundle();
        arguments.putString("action", action);
        arguments.putBoolean("isFromNavigation", isFromNavigation);
        setArguments(arguments);
    }

    @SuppressLint("ValidFragment")
    public WebFragment(String action, boolean isFromNavigation, String title, int leftIcon, boolean showMenuIcon, boolean fromBarcode, boolean fromLiveTab){
        this.action = action;
        this.isFromNavigation = isFromNavigation;
        this.title = title;
        this.leftIcon = leftIcon;
        this.showMenuIcon = showMenuIcon;
        this.fromBarcode = fromBarcode;
        this.fromLiveTab = fromLiveTab;
        Bundle arguments = new Bundle();
        arguments.putString("action", action);
        arguments.putBoolean("isFromNavigation", isFromNavigation);
        arguments.putString("title", title);
        arguments.putInt("leftIcon", leftIcon);
        arguments.putBoolean("showMenuIcon", showMenuIcon);
        arguments.putBoolean("fromBarcode", fromBarcode);
        arguments.putBoolean("fromLiveTab", fromLiveTab);
        setArguments(arguments);
    }

    /**
     * Chooses the header mode: true shows the menu icon, which toggles the sliding menu, together
     * with the footer; false shows leftIcon, which acts as a back button.
     */
    boolean showMenuIcon;
    boolean isFromNavigation;
    /**
     * Every field is overwritten from the arguments, using "" and 0 or false for keys that are
     * missing; with no arguments at all, the field values already set stay in place.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        if (getArguments() != null) {
            action = getArguments().getString("action", "");
            isFromNavigation = getArguments().getBoolean("isFromNavigation");
            title = getArguments().getString("title", "");
            leftIcon = getArguments().getInt("leftIcon");
            showMenuIcon = getArguments().getBoolean("showMenuIcon");
            fromBarcode = getArguments().getBoolean("fromBarcode");
            fromLiveTab = getArguments().getBoolean("fromLiveTab");
        }

    }

    /**
     * The order matters: init and setHeader both look up views in mainView, so inflation must
     * happen first. The title saved here is cleared again when the menu button leaves the
     * fragment.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_web, null);
        PrefHelper.getInstance().setString(PrefHelper.WebFragmentName, title);
        init();
        setHeader(title, leftIcon);

        return mainView;
    }



    /**
     * The progress bar shown first stays up until webClient.onPageFinished hides it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        CustomDialog.getInstance().showProgressBar(parent);
        btnOk = new Button(getActivity());
        LayFooter = GenericView.findViewById(mainView, R.id.footer);
        webView = mainView.findViewById(R.id.web);
        webView.setWebViewClient(new webClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);


        // The setCacheMode call further down runs later and replaces this mode, so LOAD_DEFAULT is
        // the one in effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAppCacheEnabled(true);
        // 8388608 bytes is 8 * 1024 * 1024, which is 8 MiB.
        webView.getSettings().setAppCacheMaxSize(8388608L);
        String appCachePath = parent.getCacheDir().getAbsolutePath();
        // The cache path is set only when the app cache directory yields a non-empty path.
        if (appCachePath.length() > 0) {
            webView.getSettings().setAppCachePath(appCachePath);
        }

        webView.getSettings().setAllowFileAccess(true);
        // This last cache-mode call is the one that holds: the WebView uses the cache by its
        // normal rules and does not prefer stale entries.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);



        // The branches are checked in order, so an action containing ".pdf" goes to the document
        // viewer even if it also contains the location words.
        if(action != null && !action.isEmpty()) {
            // PDFs are opened through the online document viewer
            if(action.contains(".pdf")){
                String url = "https://docs.google.com/gview?embedded=true&url=" + action;
                webView.loadUrl(url);
            }else if(action.contains("latitude") && action.contains("longitude")) {
                // The location template is filled from the last stored coordinates; stored values
                // are strings, and a missing key falls back to "0", which parses to 0.0.
                flgFirstTime = false;
                currentLatitude = Double.parseDouble(PrefHelper.getInstance().getString(PrefHelper.KEY_CURRENT_LATITUDE, "0"));
                currentLongitude = Double.parseDouble(PrefHelper.getInstance().getString(PrefHelper.KEY_CURRENT_LONGITUDE,  "0"));
                // For example, with stored 12.5 and 80.2, "x?a=#latitude#&b=#longitude#" becomes
                // "x?a=_12.5_&b=_80.2_"; an action that contains only the bare words, without the
                // # marks, is loaded unchanged.
                String url = action.replace("#latitude#", "_"+ String.valueOf(currentLatitude)+"_").replace("#longitude#", "_" + String.valueOf(currentLongitude)+"_");
                // Only this first load sends the custom header; pages loaded later from
                // shouldOverrideUrlLoading use loadUrl without headers.
                webView.loadUrl(url, getHeaders());
            }else
                webView.loadUrl(action);
        }

        // setPadding takes pixels, so live_detail pages get a 30 pixel top inset, not 30 dp.
        if(action != null && !action.isEmpty() && action.contains("live_detail.php")){
            RelativeLayout relativeLayout = mainView.findViewById(R.id.ll_webview);
            relativeLayout.setPadding(0, 30, 0, 0);
        }
        startWebView(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void setHeader(String title, int leftIcon) {
        // Any failure while looking up or styling views is caught and printed, so the header can
        // end up only partly styled instead of crashing the fragment.
        try {
            ImageView mImgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
            TextView mTxtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            ImageView mImgNotification = GenericView.findViewById(mainView, R.id.iv_imgNotification);

            mTxtTitle.setText(title);
            mTxtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_semibold.ttf"));
            mTxtTitle.setSelected(true);

            // The menu mode highlights one footer tab by title: the Live tab when the title
            // matches str_Live, and the Contact tab for any other title.
            if (showMenuIcon) {
                mImgMenu.setImageResource(R.drawable.ic_menu);
                ImageView mImgHome = GenericView.findViewById(mainView, R.id.imgTabHome);
                ImageView mImgPress = GenericView.findViewById(mainView, R.id.imgTabPress);
                ImageView mImgContact = GenericView.findViewById(mainView, R.id.imgTabContact);
                ImageView mImgSocial = GenericView.findViewById(mainView, R.id.imgTabSocial);
                ImageView mImgLive = GenericView.findViewById(mainView, R.id.imgTabLive);

                TextView mTxtHome = GenericView.findViewById(mainView, R.id.txtTabHome);
                TextView mTxtPress = GenericView.findViewById(mainView, R.id.txtTabPress);
                TextView mTxtContact = GenericView.findViewById(mainView, R.id.txtTabContact);
                TextView mTxtSocial = GenericView.findViewById(mainView, R.id.txtTabSocial);
                TextView mTxtLive = GenericView.findViewById(mainView, R.id.txtTabLive);
                TextView mTxtLogout = GenericView.findViewById(mainView, R.id.txtTabLogout);

                // The Logout label's typeface is set only in the other branch; here it keeps
                // whatever the layout gave it.
                if (title.equals(getResources().getString(R.string.str_Live))) {
                    mImgHome.setImageResource(R.drawable.ic_menu_home);
                    mImgPress.setImageResource(R.drawable.ic_menu_press);
                    mImgContact.setImageResource(R.drawable.ic_menu_contact);
                    mImgSocial.setImageResource(R.drawable.ic_menu_social);
                    mImgLive.setImageResource(R.drawable.ic_menu_live_selected);

                    mTxtHome.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtPress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtContact.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtSocial.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtLive.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));

                    mTxtHome.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtPress.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtContact.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtSocial.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtLive.setTextColor(ContextCompat.getColor(parent, R.color.selectedColor));

                } else {
                    mImgHome.setImageResource(R.drawable.ic_menu_home);
                    mImgPress.setImageResource(R.drawable.ic_menu_press);
                    mImgContact.setImageResource(R.drawable.ic_menu_contact_selected);
                    mImgSocial.setImageResource(R.drawable.ic_menu_social);
                    mImgLive.setImageResource(R.drawable.ic_menu_live);

                    mTxtHome.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtPress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtContact.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
                    mTxtSocial.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtLive.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
                    mTxtLogout.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));

                    mTxtHome.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtPress.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtContact.setTextColor(ContextCompat.getColor(parent, R.color.selectedColor));
                    mTxtSocial.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));
                    mTxtLive.setTextColor(ContextCompat.getColor(parent, R.color.unSelectedColor));

                }
                LayFooter.setVisibility(View.VISIBLE);
                View viewLayout = GenericView.findViewById(mainView, R.id.viewLayout);
                LinearLayout mlogout = GenericView.findViewById(mainView, R.id.rl_relative_logout);
                // The divider and logout row appear only when a stored UserId above 0 is present;
                // 0 is also the default when no id was saved.
                if (PrefHelper.getInstance().getInt(PrefHelper.UserId, 0) > 0) {
                    viewLayout.setVisibility(View.VISIBLE);
                    mlogout.setVisibility(View.VISIBLE);
                } else {
                    viewLayout.setVisibility(View.GONE);
                    mlogout.setVisibility(View.GONE);
                }
            } else {
                mImgMenu.setImageResource(leftIcon);
                LayFooter.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // While the global flag is set, an exiting fragment gets its requested animation with zero
        // duration, so it disappears at once; entering fragments keep normal animations.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            anim.setDuration(0);
            return anim;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    private Map<String, String> getHeaders() {
        // A new map holding one fixed header flag with value "1" is built on every call.
        Map<String, String> header = new HashMap<>();
        header.put("IS_ALEX_APP", "1");
        return header;
    }


    /**
     * Both branches answer JavaScript alert and confirm calls with native dialogs; only the branch
     * for versions above KitKat adds the file chooser.
     */
    private void startWebView(WebView webView) {
        //Set Web Chrome client
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On KitKat and below, console messages are swallowed: the ConsoleMessage overload
            // forwards to the three-argument overload, which does nothing, and returning true
            // marks them handled.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                    // The dialog cannot be cancelled, so the JsResult is always answered through a
                    // button and the page's script is not left waiting.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Message")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click jsalert ok");
                                            result.confirm();
                                        }
                                    }).setCancelable(false).create().show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Message")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click js confirm ok");
                                            result.confirm();
                                            Log.v("TAG", "INSIDE OK BUTTON CLICK IN WEBVIEW");
                                            // After a confirm is accepted, the in-memory cache
                                            // (false leaves disk files), back history, saved form
                                            // data and the current view are cleared.
                                            webView.clearCache(false);
                                            webView.clearHistory();
                                            webView.clearFormData();
                                            webView.clearView();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click js confirm   cancel");
                                            result.cancel();
                                        }
                                    }).setCancelable(false).create().show();
                    return true;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                    return true;
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                }
            });
        } else {
            // The same alert and confirm dialogs as the older branch, plus onShowFileChooser,
            // which WebView calls only from API 21 on.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Message")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click jsalert ok");
                                            result.confirm();
                                        }
                                    }).setCancelable(false).create().show();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Message")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click js confirm ok");
                                            result.confirm();
                                            Log.v("TAG", "INSIDE OK BUTTON CLICK IN WEBVIEW");
                                            webView.clearCache(false);
                                            webView.clearHistory();
                                            webView.clearFormData();
                                            webView.clearView();
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("System out", "click js confirm   cancel");
                                            result.cancel();
                                        }
                                    }).setCancelable(false).create().show();
                    return true;
                }

                // file upload callback
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // A callback that is still pending is answered with null before the new one is
                    // stored, so no earlier request is left without an answer.
                    if (filepath != null) {
                        filepath.onReceiveValue(null);
                    }
                    filepath = filePathCallback;

                    // The camera is offered only when some app can handle the capture intent;
                    // otherwise only the gallery picker is shown.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(parent.getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = createImageFile();
                        // The camera always writes to the same file name, so each capture replaces
                        // the last one; imageUri keeps it for onActivityResult.
                        imageUri = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra("PhotoPath", imageUri);
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    // The main chooser target is an openable image picker, and the camera intent,
                    // if any, is added as an extra initial choice.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // Returning true tells WebView this fragment will answer filePathCallback,
                    // which happens in onActivityResult.
                    startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_RESULTCODE);
                    return true;
                }
            });
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * create the file the camera writes to while uploading a file
     */
    protected File createImageFile() {
        // Builds a folder at the root of external storage and creates it if missing; the result of
        // mkdirs is not checked, and the same file path is returned on every call.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "TamilNadu" + File.separator);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        return new File(mediaStorageDir, "IMGCam");
    }

    /**
     * result after file select
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Each branch answers its callback exactly once and then clears it; request codes that
        // match neither branch, or a chooser result with no pending callback, go to the
        // superclass.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = null;
            try {
                // A cancelled or failed pick returns null, which tells the WebView no file was
                // chosen.
                if (resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    // retrieve from the private variable if the intent is null
                    result = data == null ? mCapturedImageURI : data.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_LOLLIPOP_RESULTCODE && null != filepath) {
            Uri[] result;
            if (resultCode == Activity.RESULT_OK) {
                // A null data Intent, or one without data, means the camera was used, so the file
                // Uri prepared in onShowFileChooser is returned.
                if (data == null) {
                    // For example, a camera capture that returns no Intent yields the single-item
                    // array holding imageUri.
                    if (imageUri != null) {
                        result = new Uri[]{imageUri};
                    } else
                        result = null;
                } else {
                    // A gallery pick carries the chosen content Uri as its data string; an Intent
                    // without one falls back to the camera file Uri.
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    } else
                        result = imageUri != null ? new Uri[]{imageUri} : null;
                }
            } else {
                // A non-OK result code answers with null, which the WebView reads as a cancelled
                // upload.
                result = null;
            }
            // Clearing filepath after answering keeps the next onShowFileChooser call from
            // answering it a second time.
            filepath.onReceiveValue(result);
            filepath = null;

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);

        Utils.ButtonClickEffect(v);
        switch (v.getId()) {
            case R.id.iv_imgMenu:
                // In menu mode the left icon only toggles the sliding menu; otherwise it acts as
                // back.
                if (showMenuIcon) {
                    parent.slidingMenu.toggle(true);
                } else {
                    // When a link was followed, the start URL is reloaded. A Live tab fragment
                    // stays open and returns to menu mode, while any other fragment also leaves
                    // through onBackPressed.
                    if (flgInsideWebview) {
                        flgInsideWebview = false;
                        webView.loadUrl(action);
                        // Setting showMenuIcon back to true makes the next tap toggle the sliding
                        // menu instead of going back.
                        if (fromLiveTab) {
                            ImageView mImgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
                            mImgMenu.setImageResource(R.drawable.ic_menu);
                            showMenuIcon = true;
                        } else
                            parent.onBackPressed();
                    } else {
                        // A barcode-opened page leaves without clearing the stored fragment name;
                        // every other case clears it first.
                        if (fromBarcode) {
                            parent.onBackPressed();
                        } else {
                            flgInsideWebview = false;
                            PrefHelper.getInstance().setString(PrefHelper.WebFragmentName, "");
                            parent.onBackPressed();
                        }
                    }
                }
                break;
            // Forwards the tap to the activity's own notification view.
            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Decides which links stay in the WebView, which go to outside apps, and hides the progress
     * bar when a page finishes.
     */
    public class webClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The steps run in order for each intercepted URL, so the Live tab icon swap and the
         * "tneditok" back action happen even for tel and mailto links. After onBackPressed the
         * method still goes on to load or dispatch the URL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The listener stays on the WebView after this, so any later download it reports is
            // reloaded through the document viewer using that download's own URL.
            if (url.endsWith(".pdf")) {
                webView.setDownloadListener(new DownloadListener() {

                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        String url1 = "http://docs.google.com/viewer?embedded=true&url=" + url;
                        webView.loadUrl(url1);
                    }

                });

            }

            // Any followed link in a Live tab page switches to back mode; the menu button reverses
            // this.
            if (fromLiveTab) {
                showMenuIcon = false;
                ImageView mImgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
                mImgMenu.setImageResource(R.drawable.ic_back_green);
            }

            if (url.contains("tneditok")) {
                parent.onBackPressed();
            }
            //Handle telephone link open in default caller app
            if(url.startsWith("tel:")){
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }else if(url.startsWith("mailto")) {
                    // MailTo splits the link into recipient, subject, cc and body, which are
                    // copied into a plain-text send intent.
                    MailTo mailTo = MailTo.parse(url);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    // add attributes to the intent
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{mailTo.getTo()});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, mailTo.getCc());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());

                    startActivity(emailIntent);

                return true;
            }
            // A live_detail.php page counts as a start page, so the menu button there leaves or
            // toggles instead of reloading action.
            if(url.contains("live_detail.php")){
                flgInsideWebview = false;
            }else
                flgInsideWebview = true;

            // The URL is loaded into the same view by hand and true is returned, so the WebView
            // does not also handle it itself.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs for every finished page, so hide is also called when no progress bar is
            // showing, for example after later link loads.
            super.onPageFinished(view, url);
            Log.i("TAG", "URL:" + url);
            CustomDialog.getInstance().hide();
        }
    }

}
