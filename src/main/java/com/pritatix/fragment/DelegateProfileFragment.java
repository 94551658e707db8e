/*
 * Shows one delegate's profile, read as JSON from the DelegateListDetails preference, and handles
 * the profile's chat and business-card actions. onCreateView runs the steps in order: getData
 * parses the stored profile into fields, init binds views and image options, setHeader and
 * SetDetails fill them, getBusinessCardDetails posts a lookup, and checkUser disables both action
 * tiles when the profile is the logged-in user's. The lookup and the exchange request post to the
 * same endpoint under Business_Card_Url_ID, so each reply goes through OnTaskComplete and opens
 * the result dialog. The lay_exchangeBusinessCard enabled state and the shared dialog field link
 * the click handler, the reply handler and the dialog buttons.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateProfileFragment extends GlobalFragment {
	/**
	 * Parsed profile; it stays null until getData's first successful parse, which is how getData
	 * tells a first view from a return to this instance.
	 */
	JSONObject objDelegateProfile;
	View mainView;
	ImageView ImgCountry;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	Dialog dialog;
	TextView txtTitleCompanyName,txtTitleCompanyProfile,
			txtTitleAreaOfInterest,txtCompanyName,txtCompanyProfile,txtStartConversation,txtExchangeBusinessCard,txtDesignation,
			txtAreaOfInterest,txtDelegateNAme;
	LinearLayout lay_exchangeBusinessCard;
	/**
	 * Drawable for the header's left icon, which iv_imgMenu shows and which onClickEvent treats as
	 * back.
	 */
	int resId;
	String title = "";
	String delegateName = "";
	String companyProfile = "";
	String companyName = "";
	String countryImg = "";
	String designation = "";
	/**
	 * The Chkattend list from the profile; SetDetails joins it line by line, and while it is still
	 * null that step throws into its catch.
	 */
	JSONArray arrayAreaOfInterest = null;
	/**
	 * DelegateId as text for the lookup on view creation; an empty value means no lookup is sent.
	 */
	String delegate_Id = "";
	/**
	 * Logged-in user's details, parsed from the UserDetails preference in checkUser.
	 */
	JSONObject jObjLogin;

	public DelegateProfileFragment() {
	}

	@SuppressLint("ValidFragment")
	public DelegateProfileFragment(String title, int resId) {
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
		// Arguments are null only when the empty constructor is used directly; the fields then
		// keep their defaults.
		if (getArguments() != null) {
			title = getArguments().getString("title");
			resId = getArguments().getInt("resId");
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frag_delegate_profile, null);
		// Order matters: getData must fill the fields and delegate_Id before SetDetails and
		// getBusinessCardDetails read them, and init must bind the views before anything sets text
		// on them.
		getData();
		init();
		setHeader(title, resId);
		SetDetails();

		getBusinessCardDetails();

		// checkUser reads objDelegateProfile, so it relies on getData having parsed it first.
		checkUser();

		return mainView;
	}

	/* The own profile cannot start a conversation or exchange a card */
	private void checkUser() {
		try{
			// With no stored user, jObjLogin keeps its earlier value; on a first view it is null,
			// the comparison throws and the catch leaves both tiles enabled.
			String strUser = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
			if(strUser.length() > 0){
				jObjLogin = new JSONObject(strUser);
			}

			// Ids are compared as integers; getInt throws into the catch if either key is missing.
			if(jObjLogin.getInt("UserID") == objDelegateProfile.getInt("DelegateId")){
				LinearLayout lay_conversation = mainView.findViewById(R.id.ll_conversation);
				lay_exchangeBusinessCard.setEnabled(false);
				lay_conversation.setEnabled(false);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void getBusinessCardDetails() {
		// Empty when getData found no DelegateId, or after the View button in the result dialog
		// cleared it on an earlier view.
		if(delegate_Id.length() > 0) {
			// A missing user id defaults to 0 and is sent as is.
			int userID = PrefHelper.getInstance().getInt(PrefHelper.UserId, 0);
			callBusinessCardAPI(delegate_Id, userID);
		}
	}

	/**
	 * Lookup request: unlike businessCardAPI it sends no action parameter, but it uses the same
	 * reply id, so its answer also opens the business-card dialog in OnTaskComplete.
	 */
	private void callBusinessCardAPI(String delegate_Id, int userID) {
		try{
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("user_id", String.valueOf(userID)));
			listParams.add(new BasicNameValuePair("delegate_id",delegate_Id));
			HttpHelper httpHelper = new HttpHelper(parent,"Loading..", listParams, Constants.Business_Card_Url_ID, this, true);
			httpHelper.execute(HttpHelper.REQUEST_POSTPAIR,"https://www.eventapi.example/MobileAPI/businesscard.php");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void getData() {
		try {
			// Taken before the reassignment below, so it is true only while no parse has yet
			// succeeded for this instance.
			boolean firstView = objDelegateProfile == null;
			// An empty preference makes the constructor throw, which leaves every field at its
			// earlier value.
			objDelegateProfile = new JSONObject( PrefHelper.getInstance().getString(PrefHelper.DelegateListDetails, "") );
			Log.v("objDelegateProfile", "value: "+objDelegateProfile );
			// The card lookup is for the first view: View clears delegate_Id, so a return skips it.
			if (firstView)
				delegate_Id = objDelegateProfile.optString("DelegateId");
			// getString throws on a missing key, so every field after the first missing one keeps
			// its earlier value; delegate_Id above uses optString and is set regardless.
			delegateName = objDelegateProfile.getString("Name");
			companyName = objDelegateProfile.getString("Organisation");
			countryImg = objDelegateProfile.getString("CountryImage");
			arrayAreaOfInterest = objDelegateProfile.getJSONArray("Chkattend");
			designation = objDelegateProfile.getString("Designation");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		// inSampleSize 4 decodes at a quarter of the width and height: an 800x600 image becomes
		// 200x150, one sixteenth of the pixels.
		BitmapFactory.Options bm = new BitmapFactory.Options();
		bm.inSampleSize = 4;
		// RGB_565 uses 2 bytes per pixel, a 0 ms fade shows images at once, and an empty URI or a
		// failed load both show no_image; the full-screen viewer uses these options too.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).decodingOptions(bm).build();
		imageLoader = MyApplication.imageLoader;
		lay_exchangeBusinessCard = mainView.findViewById(R.id.lay_exchangeBusinessCard);
		ImgCountry = mainView.findViewById(R.id.countryImg);
		/*DEsignation*/
		txtDesignation= mainView.findViewById(R.id.txtDesignation);
		txtDesignation.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
		/*DelegateName*/
		txtDelegateNAme=mainView.findViewById(R.id.txtDelegateNames);
		txtDelegateNAme.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		/*CompanyName Title*/
		txtTitleCompanyName=mainView.findViewById(R.id.titleCompanyName);
		txtTitleCompanyName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
		/*CompanyName*/
		txtCompanyName=mainView.findViewById(R.id.txtCompanyName);
		txtCompanyName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		/*CompanyProfile Title*/
		txtTitleCompanyProfile=mainView.findViewById(R.id.titleCompanyProfile);
		txtTitleCompanyProfile.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
		/*CompanyProfile*/
		txtCompanyProfile=mainView.findViewById(R.id.txtCompanyProfile);
		txtCompanyProfile.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		/*Areaofintrest Title*/
		txtTitleAreaOfInterest=mainView.findViewById(R.id.titleAreaOfInterest);
		txtTitleAreaOfInterest.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
		/*Areaofintrest*/
		txtAreaOfInterest=mainView.findViewById(R.id.txtAreaOfInterest);
		txtAreaOfInterest.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		/*StarConversation*/
		txtStartConversation=mainView.findViewById(R.id.txtStartConversation);
		txtStartConversation.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		/*ExchangeBusinessCard*/
		txtExchangeBusinessCard=mainView.findViewById(R.id.txtExchangeBusinessCard);
		txtExchangeBusinessCard.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
	}

	private void SetDetails() {
		int count = 0;
		txtCompanyName.setText(companyName);
		txtDelegateNAme.setText(delegateName);
		txtCompanyProfile.setText(companyProfile);
		txtDesignation.setText(designation);
		try {
			// A flag of 1 shows the lnCompanyName row and any other value hides it; a missing key
			// throws before either, leaving the layout's own visibility.
			int businessCardExchange = objDelegateProfile.getInt("businessCardExchange");
			if(businessCardExchange==1)
			{
				mainView.findViewById(R.id.lnCompanyName).setVisibility(View.VISIBLE);

			}
			else
			{
				mainView.findViewById(R.id.lnCompanyName).setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// Runs before the interests are joined, so a missing CountryImage throws here and the
			// interest text is never set.
			display(ImgCountry, objDelegateProfile.getString("CountryImage"));
			StringBuilder arrIntrest = new StringBuilder();
			// Joins entries with a newline between them and none before the first: ["A","B","C"]
			// gives A, B and C on three lines.
			for (count = 0; count < arrayAreaOfInterest.length(); count++) {
                String interest = arrayAreaOfInterest.getString(count);
				if (arrIntrest.length() > 0) {
					arrIntrest.append("\n");
                    arrIntrest.append(interest);
				} else{
                    arrIntrest.append(interest);
                }
			}
			txtAreaOfInterest.setText(arrIntrest.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickEvent(View view) {
		super.onClickEvent(view);
		Utils.ButtonClickEffect(view);
		switch (view.getId()) {
		case R.id.btnOkPopup:
			CustomDialog.getInstance().hide();
			break;

		case R.id.countryImg:
			try {
				showFullScreenImage(objDelegateProfile.getString("CountryImage"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.iv_imgMenu:
			// iv_imgMenu carries the resId icon set in setHeader and works as the back button.
			parent.onBackPressed();
			break;

		case R.id.iv_imgNotification:
			// Passes the tap to the activity's notification icon so that icon's own click handling
			// runs.
			parent.mImgNotificaiton.performClick();
			break;

		case R.id.lay_exchangeBusinessCard:
			// The tile stays disabled until OK in the result dialog, or a failed reply, re-enables it.
			lay_exchangeBusinessCard.setEnabled(false);
			businessCardAPI();
			break;

		case R.id.ll_conversation:
			try {
				// Chat opens only when the exchange flag is 1, otherwise the msgExchangeCard alert
				// shows; a missing flag does neither.
				if(objDelegateProfile.getInt("businessCardExchange")==1){
					parent.addFragment(Constants.FRAGMENT_CHAT, new ChatFragment(R.drawable.ic_back_green, objDelegateProfile, false), true, true);
				}else{
					CustomDialog.getInstance().showAlert(parent,getResources().getString(R.string.msgExchangeCard));
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
			break;
		}
	}

	private void showFullScreenImage(String link) {

		// The dialog field is shared with showBusinessCardDialog; the close listener dismisses
		// whatever the field holds at the moment it is tapped.
		dialog = new Dialog(parent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.standard_image);
		// Back presses and outside taps don't close it, so btnClose is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The full-screen size is set on the shown dialog's window, with a transparent background
		// behind the content.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		GestureImageView gestureImageView = dialog
				.findViewById(R.id.image);
		// A null or empty link skips the loader and shows no_image directly.
		if (link != null && !link.equalsIgnoreCase("")) {
			Log.d("System out", "link: " + link);
			imageLoader.displayImage(link, gestureImageView, options);
		} else
			gestureImageView.setImageResource(R.drawable.no_image);

		ImageView close = dialog.findViewById(R.id.btnClose);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Exchange request: it reads DelegateId from the preference again instead of delegate_Id, so
	 * it still works after the View button has cleared that field.
	 */
	private void businessCardAPI(){
		int userID = 0;
		String delegateDetails = PrefHelper.getInstance().getString(PrefHelper.DelegateListDetails, "");
		Log.v("TAG","DELEGATE DETAILS"+delegateDetails);
		try {
			JSONObject jObjData = new JSONObject(delegateDetails);
			// getInt throws for a missing or non-numeric id; the catch then sends nothing, and the
			// tile disabled by the click handler is not re-enabled here.
			int delegateID = jObjData.getInt("DelegateId");
			userID = PrefHelper.getInstance().getInt(PrefHelper.UserId, 0);

			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("user_id", String.valueOf(userID)));
			listParams.add(new BasicNameValuePair("delegate_id", String.valueOf(delegateID)));
			// The action parameter is the only difference from the lookup request's parameters;
			// both replies arrive under Business_Card_Url_ID.
			listParams.add(new BasicNameValuePair("action", String.valueOf(2)));
			HttpHelper httpHelper = new HttpHelper(parent,"Loading..", listParams, Constants.Business_Card_Url_ID, this, true);
			httpHelper.execute(HttpHelper.REQUEST_POSTPAIR,"https://www.eventapi.example/MobileAPI/businesscard.php");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHeader(String title, int resId) {
		try {
			TextView tv_txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
			tv_txtTitle.setText(title);
			tv_txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			// Selection is what a marquee-ellipsized TextView needs before it scrolls.
			tv_txtTitle.setSelected(true);
			ImageView imgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
			imgMenu.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void display(final ImageView imageView, String url) {
		// Failure and cancellation both fall back to no_image; start and completion need no
		// handling, since the options' displayer shows the bitmap.
		imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				imageView.setImageResource(R.drawable.no_image);
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				imageView.setImageResource(R.drawable.no_image);
			}
		});
	}

	@Override
	public void OnTaskComplete(String response, int apiId) {
		// Checked for every apiId: the helper's offline message arrives as the response text, and
		// the tile is re-enabled because no reply will follow.
		if (response.equals(getResources().getString(R.string.internet_not_available))) {
			CustomDialog.getInstance().showAlert(parent, response);
			lay_exchangeBusinessCard.setEnabled(true);
			return;
		}
		if (apiId == Constants.Business_Card_Url_ID) {
			try {
				Log.v("TAG","Business Card Response "+response);
				JSONObject jobj = new JSONObject(response);
				String status = jobj.getString("status");
				// BSF is read before status, so a missing BSF throws into the catch, which
				// re-enables the tile without showing a dialog.
				int BSF = jobj.getInt("BSF");
				// Both branches show the server's result text in the same way; status only chooses
				// the branch.
				if (status.equalsIgnoreCase("success")) {
					String message = jobj.getString("result");
					showBusinessCardDialog(message,BSF);
				} else {
					String message = jobj.getString("result");
					showBusinessCardDialog(message,BSF);
				}

			} catch (Exception e) {
				e.printStackTrace();
				lay_exchangeBusinessCard.setEnabled(true);
			}
		}
	}

	/*BusinessCard Popup*/
	private void showBusinessCardDialog(String message, final int BSF) {
		// Replaces the shared dialog field; it can't be cancelled, so OK or View must close it.
		dialog = new Dialog(parent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_businesscard);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView txtMessage = dialog.findViewById(R.id.txtMessage);
		Button btnView = dialog.findViewById(R.id.btnView);
		Button btnOk = dialog.findViewById(R.id.btnOk);
		txtMessage.setText(message);
		btnView.setText(getResources().getString(R.string.lblView));
		btnOk.setText(getResources().getString(R.string.lblOk1));

		/*BtnOk Click*/
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Of the two buttons only OK re-enables the exchange tile; View leaves it as it is.
				dialog.dismiss();
				lay_exchangeBusinessCard.setEnabled(true);
			}
		});

		/*View button only for a request or an exchanged card*/
		if(BSF == 2 || BSF == 1) {
			btnView.setVisibility(View.VISIBLE);
		} else {
			btnView.setVisibility(View.GONE);
		}

		/*BtnView Click*/
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// 1 opens BusinessCardRequestFragment and 2 opens BusinessCardsFragment; no other
				// value gets here, because the button is hidden for it.
				if(BSF == 1){
					parent.addFragment(Constants.FRAGMENT_BUSINESSCARD_REQUEST, new BusinessCardRequestFragment(), true, true);
				}else if(BSF == 2){
					parent.addFragment(Constants.FRAGMENT_BUSINESSCARDS, new BusinessCardsFragment(getResources().getString(R.string.BusinessCards), R.drawable.ic_back_green), true, true);
				}
				delegate_Id = "";
			}
		});


	}

}
