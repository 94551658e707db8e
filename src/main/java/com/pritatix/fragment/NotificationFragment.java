/*
 * Shows a list of notifications under a fixed Notifications header, or a stored empty-state
 * message when there are none. The constructors write the list as Gson JSON under "list" and the
 * icon under "leftIcon" in the arguments Bundle. onCreate reads both back, onCreateView sets the
 * header, and onActivityCreated binds the adapter once the view exists.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.NotificationsAdapter;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.ListNotification;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.List;

public class NotificationFragment extends GlobalFragment {

	private ListView mList;
	String title = "";
	int leftIcon;
	View v;
	private NotificationsAdapter adapter;
	private List<ListNotification> listNotification;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment. The other
	 * constructors also keep the list and the icon in the arguments Bundle, which onCreate reads
	 * back.
	 */
	public NotificationFragment() {
	}

	/**
	 * This form stores no list, so onCreate reads a null string, listNotification becomes null and
	 * the empty-state view is shown.
	 */
	@SuppressLint("ValidFragment")
	public NotificationFragment(String title, int resource) {
		this.title = title;
		this.leftIcon = resource;
		Bundle arguments = new Bundle();
		arguments.putInt("leftIcon", resource);
		setArguments(arguments);
	}

	@SuppressLint("ValidFragment")
	public NotificationFragment(String title, int resource,
			List<ListNotification> list) {
		this.listNotification = list;
		this.title = title;
		this.leftIcon = resource;
		Bundle arguments = new Bundle();
		arguments.putString("list", new Gson().toJson(list));
		arguments.putInt("leftIcon", resource);
		setArguments(arguments);
	}

	/**
	 * This form stores no icon, so leftIcon reads back as 0 in onCreate.
	 */
	@SuppressLint("ValidFragment")
	public NotificationFragment(List<ListNotification> list) {
		this.listNotification = list;
		Bundle arguments = new Bundle();
		arguments.putString("list", new Gson().toJson(list));
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Bundle values override the constructor fields. title is not stored in the Bundle,
			// but setHeader ignores it anyway.
			listNotification = new Gson().fromJson(getArguments().getString("list"), new TypeToken<List<ListNotification>>() {}.getType());
			leftIcon = getArguments().getInt("leftIcon");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_notification, null);
		setHeader(title, leftIcon);

		return v;
	}

	public void setHeader(String title, int resId) {
		try {
			ImageView imgMenu = GenericView.findViewById(v,
					R.id.iv_imgMenu);
			TextView txtTitle = GenericView.findViewById(v,
					R.id.tv_txtTitle);
			ImageView imgNotification = GenericView.findViewById(v,
					R.id.iv_imgNotification);

			// INVISIBLE hides the notification icon while keeping its space in the header layout.
			imgNotification.setVisibility(View.INVISIBLE);
			txtTitle.setText("Notifications");
			txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			txtTitle.setSelected(true);
			imgMenu.setImageResource(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// When animations are disabled, an exit runs its animator at zero duration; other cases
		// use the default.
		if (MyApplication.disableFragmentAnimations && !enter) {
			Animator anim = AnimatorInflater.loadAnimator(getActivity(),
					nextAnim);
			anim.setDuration(0);
			return anim;
		}
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list is looked up through the activity, while the empty-state views come from v,
		// which onCreateView has already set by this point.
		mList = GenericView.findViewById(getActivity(),
				R.id.listNotification);
		LinearLayout ll_Record = v.findViewById(R.id.ll_NoRecord);
		TextView txt_Record = v.findViewById(R.id.txt_NORecord);
			
		// A null or empty list shows the message stored under PrefHelper.NO_NOTIFICATION, or a
		// blank one if none is stored.
		if(listNotification != null && listNotification.size() > 0)
		{
			adapter = new NotificationsAdapter(getActivity(), listNotification);
			mList.setAdapter(adapter);
			ll_Record.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
		else
		{
			txt_Record.setText(PrefHelper.getInstance().getString(PrefHelper.NO_NOTIFICATION, ""));
			ll_Record.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickEvent(View v) {
		super.onClickEvent(v);
		Utils.ButtonClickEffect(v);
		switch (v.getId()) {
		case R.id.iv_imgMenu:
			// The menu icon, drawn from leftIcon, always goes back; other ids are ignored.
			parent.onBackPressed();
			break;
		}
	}
}
