/*
 * Logs a delegate in by unique id and sends forgotten-password requests. The constructor flags
 * fromcamera and navigation are kept in the arguments Bundle, with navigation as Gson JSON, and
 * restored in onCreate; they decide where a successful login leads. The login button checks the id
 * field and calls LoginApi, and the forgot-password dialog checks an email and calls
 * APIForgotPassword. Both requests go through HttpHelper with this fragment as the callback, and
 * OnTaskComplete branches on the callback id. A successful login saves the QR image, user id and
 * details to PrefHelper, refreshes parent, and swaps this screen for the scanner, a web page or
 * delegate search.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Navigation;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends GlobalFragment {
    /**
     * Field labels that only get a typeface in onActivityCreated.
     */
    TextView username;
    TextView password;

    EditText edtEmail, edtPassword;
    TextView txt_forgotPassword;
    Button btnLogin;

    String title = "";
    View mainView;
    /**
     * Field named by the last failed check. When the alert's OK button is pressed, the keyboard is
     * reopened on this field. It keeps its value across alerts until another check replaces it.
     */
    EditText selItem;
    /**
     * When true, a successful login opens the barcode scanner. This check comes before navigation.
     */
    boolean fromcamera = false;
    /**
     * Used after login only when fromcamera is false: its action URL opens in a WebFragment with
     * the delegate id placeholder filled in.
     */
    Navigation navigation;


    /**
     * Leaves fromcamera false and navigation null, so a successful login then opens delegate
     * search. A re-created fragment gets them back in onCreate from the arguments Bundle, where the
     * other constructors also keep them.
     */
    public LoginFragment() {
    }

    @SuppressLint("ValidFragment")
    public LoginFragment(boolean fromcamera) {
        // Navigation is not put in the Bundle here. After re-creation getString returns null, Gson
        // turns that into null, and navigation stays null.
        this.fromcamera = fromcamera;
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromcamera", fromcamera);
        setArguments(arguments);
    }

    @SuppressLint("ValidFragment")
    public LoginFragment(boolean fromcamera, Navigation navigation) {
        this.fromcamera = fromcamera;
        this.navigation = navigation;
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromcamera", fromcamera);
        // Gson turns the Navigation into a JSON string so it fits in the Bundle. A re-created
        // fragment gets a new object with the same fields, not the original instance.
        arguments.putString("navigation", new Gson().toJson(navigation));
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor there is no Bundle, so fromcamera stays false and
        // navigation stays null.
        if (getArguments() != null) {
            fromcamera = getArguments().getBoolean("fromcamera");
            navigation = new Gson().fromJson(getArguments().getString("navigation"), Navigation.class);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_login, null);
        // The soft keyboard then overlays the activity's window without resizing or panning it.
        // This sets the mode on parent's whole window, not just on this view.
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return mainView;
    }


    /**
     * Sets the scrolling title and replaces the menu icon with resourceId. Any lookup failure is
     * printed and swallowed.
     */
    public void setHeader(String title, int resourceId) {
        try {
            TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
            ImageView ivNotification = GenericView.findViewById(mainView, R.id.iv_imgNotification);
            ImageView ivMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);

            txtTitle.setText(title);
            txtTitle.setSelected(true);

            ivMenu.setImageResource(resourceId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When animations are switched off and this fragment is leaving, the exit plays with zero
        // duration; in every other case the default applies.
        if (MyApplication.disableFragmentAnimations && !enter) {
            Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            anim.setDuration(0);
            return anim;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Utils.setupOutSideTouchHideKeyboard(mainView.findViewById(R.id.parentLogin));

        username = mainView.findViewById(R.id.usernameTxt);
        password = mainView.findViewById(R.id.PasswordTxt);
        txt_forgotPassword = GenericView.findViewById(getView(), R.id.txt_forgotPassword);
        btnLogin = GenericView.findViewById(getView(), R.id.btnLogin);

        edtEmail = GenericView.findViewById(getView(), R.id.edtLoginId);
        edtPassword = GenericView.findViewById(getView(), R.id.edtPassword);


        username.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
        password.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
        txt_forgotPassword.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
        btnLogin.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
        edtEmail.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        edtPassword.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));

        // The keyboard's Done key on the id field acts as a tap on the login button. It returns
        // true to consume the action; any other action returns false and gets the default
        // handling.
        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onClickEvent(View view) {
        super.onClickEvent(view);
        Utils.ButtonClickEffect(view);

        switch (view.getId()) {
            case R.id.btnLogin:
                // Only the trimmed id is checked, so an id of spaces counts as empty. The password
                // field is not read anywhere in the login path.
                if (edtEmail.getText().toString().trim().length() == 0) {
                    CustomDialog.getInstance().showAlert(parent, getResources().getString(R.string.delegateId));
                    edtEmail.requestFocus();
                    selItem = edtEmail;
                } else {
                    LoginApi();
                }
                break;
            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                // The 200 ms delay queues the keyboard request to run after the hide call. The
                // check skips it when no field has failed yet.
                if (selItem != null)
                    selItem.postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(selItem, 0);
                        }
                    }, 200);
                break;

            case R.id.lay_imgLoginBack:
                parent.onBackPressed();
                break;
            case R.id.lay_imgGreenNotify:
                parent.mImgNotificaiton.performClick();
                break;
            case R.id.txt_forgotPassword:

                openForgotDialog();
                break;

        }
    }

    /**
     * A new Dialog is built on each tap. setLayout comes after show() so the window, already set
     * up, is stretched to full width. The transparent background lets the layout's own background
     * show through.
     */
    private void openForgotDialog() {

        final Dialog dialog = new Dialog(parent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.forgot_password_activity);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button btnForgotSubmit = dialog.findViewById(R.id.btnForgotSubmit);
        final EditText edtEmailId = dialog.findViewById(R.id.edtEmails);
        final ImageView imgDialog = dialog.findViewById(R.id.imgDialogClose);

        imgDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnForgotSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows EnterEmail and a malformed one shows EnterValidEmail, and
                // both set selItem to the dialog field. Submitting does not close the dialog; only
                // the close image dismisses it.
                if (edtEmailId.getText().toString().trim().length() == 0) {
                    CustomDialog.getInstance().showAlert(parent, getResources().getString(R.string.EnterEmail));
                    edtEmailId.requestFocus();
                    selItem = edtEmailId;
                } else if (!Utils.isValidEmail(edtEmailId.getText().toString())) {
                    CustomDialog.getInstance().showAlert(parent, getResources().getString(R.string.EnterValidEmail));
                    edtEmailId.requestFocus();
                    selItem = edtEmailId;
                } else {

                    APIForgotPassword(edtEmailId);
                }

            }
        });
    }

    protected void LoginApi() {
        try {

            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            // The id is upper-cased but not trimmed: "ab12" is sent as "AB12", and " ab12 " as "
            // AB12 ".
            param.add(new BasicNameValuePair("UniqueId", edtEmail.getText().toString().toUpperCase()));
            // An empty string is sent when no device token is stored.
            param.add(new BasicNameValuePair("deviceToken", PrefHelper.getInstance().getString(PrefHelper.KEY_DEVICE_TOKEN, "")));
            param.add(new BasicNameValuePair("PlatformType", "2"));
            // Callback id Login_UNIQUE_URl_ID routes the reply to the login branch of
            // OnTaskComplete; ForgotPassword_URL_ID routes to the forgot-password branch.
            HttpHelper httpHelper = new HttpHelper(parent, "Loading..", param, Constants.Login_UNIQUE_URl_ID, this, true);

            httpHelper.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.api.example/MobileAPI/loginUniqueId.php");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void APIForgotPassword(EditText edtEmails) {

        // the address is encoded so that characters such as '+' or '&' reach the server unchanged
        String urlTxt = "https://www.api.example/MobileAPI/forgot.php?username=%d".replace("%d", Uri.encode(edtEmails.getText().toString()));
        // A GET request needs no name/value pairs, so null is passed.
        HttpHelper httpHelper = new HttpHelper(parent, "Loading..", null, Constants.ForgotPassword_URL_ID, LoginFragment.this, true);
        httpHelper.execute(HttpHelper.REQUEST_GET, urlTxt);
    }

    @Override
    public void OnTaskComplete(String response, int callBackId) {

        // A response equal to the internet_not_available string is shown as an alert and never
        // parsed as JSON.
        if (response.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, response);
        } else {

            switch (callBackId) {

                case Constants.ForgotPassword_URL_ID: // forgot password
                    try {
                        Log.v("TAG", "FORGOT PASSWORD RESPONSE " + response);

                        JSONObject objJson = new JSONObject(response);
                        String status = objJson.getString("status");
                        // Only a status of "success", in any letter case, shows the result text.
                        // Any other status shows nothing, and parse errors are just printed.
                        if (status.equalsIgnoreCase("success")) {
                            String result = objJson.getString("result");
                            CustomDialog.getInstance().showAlert(parent, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case Constants.Login_UNIQUE_URl_ID: // login
                    try {
                        Log.v("TAG", "Login Api Response" + response);
                        JSONObject objJson = new JSONObject(response);
                        String status = objJson.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                            JSONObject jsonObject = objJson.getJSONObject("result");
                            // The QR image value is saved before UserID is read. A reply missing
                            // UserID therefore leaves the QR saved but no user id stored.
                            PrefHelper.getInstance().setString(PrefHelper.QRCODE, jsonObject.getString("qrimage"));

                            parent.loadQRImage(jsonObject.getString("qrimage"));

                            boolean show_question = false;

                            if (show_question) {
                                JSONArray jsonArray = objJson.getJSONArray("question");
                                PrefHelper.getInstance().setString(PrefHelper.ListQuestions, jsonArray.toString());
                            }
                            // A UserId above 0 is what HomeFragment treats as logged in, so its
                            // menu choice and logout row change once this is stored.
                            PrefHelper.getInstance().setInt(PrefHelper.UserId, jsonObject.getInt("UserID"));
                            PrefHelper.getInstance().setString(PrefHelper.UserDetails, jsonObject.toString());

                            // These parent updates run only after the id and details have been
                            // saved.
                            parent.registrationMenu(true);
                            parent.setSlidingMenuData();
                            // The order of checks is fromcamera first, then navigation, then
                            // delegate search. Each branch removes this login screen before adding
                            // the next one.
                            if (fromcamera) {
                                parent.removeFragment(this);
                                parent.addFragment(Constants.FRAGMENT_BARCODE, new BarcodeFragment(getResources().getString(R.string.ScanDetails), R.drawable.ic_back_green), true, true);
                            } else if (navigation != null) {
                                parent.removeFragment(this);

                                String actionurl = navigation.getAction();
                                // The placeholder takes the id just stored: with UserID 42,
                                // "page?id=#delegate_Id#" becomes "page?id=42".
                                actionurl = actionurl.replace("#delegate_Id#", String.valueOf(PrefHelper.getInstance().getInt(PrefHelper.UserId, 0)));
                                parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(actionurl, false, navigation.getTitle(), R.drawable.ic_back_green, false, false, false), true, true);
                            } else {
                                parent.removeFragment(this);
                                parent.addFragment(Constants.FRAGMENT_SEARCHDELEGATE, new SearchDelegate(getResources().getString(R.string.Delegate), R.drawable.ic_back_green), true, true);
                            }
                            parent.txtLogout.setText(getResources().getString(R.string.lblLogout));


                        } else {
                            // On any status other than success, the server's result text is shown
                            // as the alert message.
                            String result = objJson.getString("result");
                            CustomDialog.getInstance().showAlert(parent, result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }


    }
}
