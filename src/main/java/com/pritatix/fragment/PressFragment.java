/*
 * Shows a list of press items in a ListView, or a placeholder layout when the list is null or
 * empty, and opens a WebFragment for the tapped item. The list and title are carried in the
 * fragment's arguments Bundle, with the list stored as Gson JSON, so onCreate can restore both
 * after the fragment is recreated. onCreateView inflates the layout and fills the header and
 * footer through mainView. onActivityCreated then binds the adapter and the item click handler.
 * Header clicks arrive through onClickEvent, and the parent object supplies the sliding menu and
 * the notification view.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.PressAdapter;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Press;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.List;

/**
 * The type Press fragment.
 */
public class PressFragment extends GlobalFragment{

	/**
	 * Kept because setHeader and setFooter run inside onCreateView, before getView() can return
	 * this view.
	 */
	View mainView;
	ListView mLstPress;
	PressAdapter pressAdapter;
	Utils utils;
	/**
	 * Starts empty until the constructor or the argument read in onCreate sets it.
	 */
	String title="";
	/**
	 * Set by the two-argument constructor, which also keeps it in the arguments Bundle; onCreate
	 * reads it back for a fragment rebuilt through the no-argument constructor.
	 */
	private List<Press> pressList;

	/**
	 * Instantiates a new Press fragment.
	 */
	public PressFragment(){

	}

	/**
	 * Instantiates a new Press fragment.
	 *
	 * @param pressList the press list
	 * @param title     the title
	 */
	@SuppressLint("ValidFragment")
	public PressFragment(List<Press> pressList,String title) {
		this.pressList = pressList;
		this.title=title;
		Bundle arguments = new Bundle();
		// Stored as a JSON string so that onCreate can rebuild the list from the Bundle alone.
		arguments.putString("pressList", new Gson().toJson(pressList));
		arguments.putString("title", title);
		setArguments(arguments);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.freeMemory();
		if (getArguments() != null) {
			// The anonymous TypeToken subclass keeps the generic type List<Press> at runtime, so
			// Gson builds Press elements rather than plain maps. This replaces the list set by the
			// constructor with a freshly parsed one.
			pressList = new Gson().fromJson(getArguments().getString("pressList"), new TypeToken<List<Press>>() {}.getType());
			title = getArguments().getString("title");
		}
	}

	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without a parent, so layout parameters on the XML root are not applied here.
		mainView = inflater.inflate(R.layout.frag_press,null);
		// Header and footer can only be filled after inflation, because both look up views inside
		// mainView.
		setHeader(title);
		setFooter();
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);



		// By this point getView() returns the mainView inflated in onCreateView, so both lookups
		// search the same hierarchy.
		mLstPress = GenericView.findViewById(getView(), R.id.listPress);
		final LinearLayout llNoRecord = mainView.findViewById(R.id.ll_NoRecordPress);


		// A null or empty list shows the no-record layout and hides the list; otherwise the
		// adapter is attached and the list is shown. Exactly one of the two views is visible.
		if (pressList != null && pressList.size() >= 1) {
			pressAdapter = new PressAdapter(getActivity(), pressList);
			mLstPress.setAdapter(pressAdapter);
			llNoRecord.setVisibility(View.GONE);
			mLstPress.setVisibility(View.VISIBLE);
		} else {
			llNoRecord.setVisibility(View.VISIBLE);
			mLstPress.setVisibility(View.GONE);
		}

		// The listener is attached in both branches, but on the empty branch the list is GONE and
		// gets no taps.
		mLstPress.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The cast relies on PressAdapter returning the Press at this position from
				// getItem.
				Press data = (Press)parent.getItemAtPosition(position);

				// PressFragment.this.parent is needed because the listener's AdapterView argument,
				// also named parent, hides the fragment's field. The item's action and title open
				// a new WebFragment with the green back icon.
				PressFragment.this.parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(data.getAction(),false,data.getTitle(),R.drawable.ic_back_green,false,
						false,false),true,true);

			}
		});

	}

	@Override
	public void onClickEvent(View v) {
		super.onClickEvent(v);
		Utils.ButtonClickEffect(v);


		switch (v.getId()) {
			// The menu icon opens or closes the sliding menu. The notification icon replays a
			// click on the parent's notification view, so that view's own handler runs.
			case R.id.iv_imgMenu:
				parent.slidingMenu.toggle(true);
				break;

			case R.id.iv_imgNotification:
				parent.mImgNotificaiton.performClick();
				break;
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

		// When the application-wide flag is set, exit transitions still load the requested
		// animator but give it zero duration, so the leaving fragment vanishes at once. Enter
		// transitions are left untouched.
		if (MyApplication.disableFragmentAnimations && !enter) {
			Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
			animator.setDuration(0);
			return animator;
		}
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	/**
	 * Sets header.
	 *
	 * @param title the title
	 */
	public void setHeader(String title)
	{
		try {
			// Any failed lookup is caught and printed, leaving the header partly set instead of
			// breaking view creation.
			TextView tvTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
			tvTitle.setText(title);
			tvTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			// Selection is what lets a marquee-ellipsized TextView scroll its text.
			tvTitle.setSelected(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Sets footer.
	 */
	public void setFooter()
	{
		try
		{
			ImageView mImgTabHome=GenericView.findViewById(mainView,R.id.imgTabHome);
			ImageView mImgTabPress=GenericView.findViewById(mainView,R.id.imgTabPress);
			ImageView mImgTabContact=GenericView.findViewById(mainView,R.id.imgTabContact);
			ImageView mImgTabSocial=GenericView.findViewById(mainView,R.id.imgTabSocial);
			ImageView mImgTabLive=GenericView.findViewById(mainView,R.id.imgTabLive);

			TextView mTxtTabHome=GenericView.findViewById(mainView,R.id.txtTabHome);
			TextView mTxtTabPress=GenericView.findViewById(mainView,R.id.txtTabPress);
			TextView mTxtTabContact=GenericView.findViewById(mainView,R.id.txtTabContact);
			TextView mTxtTabSocial=GenericView.findViewById(mainView,R.id.txtTabSocial);
			TextView mTxtTabLive=GenericView.findViewById(mainView,R.id.txtTabLive);
			TextView mTxtTabLogout=GenericView.findViewById(mainView,R.id.txtTabLogout);

			// Only the Press tab gets the selected icon, the regular font and the selected colour.
			// Every other tab is reset to its unselected look.
			mImgTabHome.setImageResource(R.drawable.ic_menu_home);
			mImgTabPress.setImageResource(R.drawable.ic_menu_press_selected);
			mImgTabContact.setImageResource(R.drawable.ic_menu_contact);
			mImgTabSocial.setImageResource(R.drawable.ic_menu_social);
			mImgTabLive.setImageResource(R.drawable.ic_menu_live);

			mTxtTabHome.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
			mTxtTabPress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
			mTxtTabContact.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
			mTxtTabSocial.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
			mTxtTabLive.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));
			mTxtTabLogout.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_light.ttf"));

			mTxtTabHome.setTextColor(ContextCompat.getColor(parent,R.color.unSelectedColor));
			mTxtTabPress.setTextColor(ContextCompat.getColor(parent,R.color.selectedColor));
			mTxtTabContact.setTextColor(ContextCompat.getColor(parent,R.color.unSelectedColor));
			mTxtTabSocial.setTextColor(ContextCompat.getColor(parent,R.color.unSelectedColor));
			mTxtTabLive.setTextColor(ContextCompat.getColor(parent,R.color.unSelectedColor));

			View mViewLine=GenericView.findViewById(mainView,R.id.viewLayout);
			LinearLayout mLinearRelative_Logout=GenericView.findViewById(mainView,R.id.rl_relative_logout);

			// A missing user id reads as 0, so the divider and logout row appear only when the
			// stored id is above 0.
			int UserId= PrefHelper.getInstance().getInt(PrefHelper.UserId,0);
			if(UserId>0)
			{
				mViewLine.setVisibility(View.VISIBLE);
				mLinearRelative_Logout.setVisibility(View.VISIBLE);
			}else
			{
				mViewLine.setVisibility(View.GONE);
				mLinearRelative_Logout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
