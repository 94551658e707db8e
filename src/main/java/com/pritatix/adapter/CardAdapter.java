/*
 * Turns a JSONArray of delegate contact records into business-card rows for a list view, with
 * TOTAL_COUNT telling it whether more records exist beyond the loaded ones. getView reuses rows
 * through ViewHolder, applies fonts, then fills each text field from the record at that position
 * or hides it. It also stores the phone and email strings as tags on the call and email buttons.
 * setListItem swaps in a new array and total, after which the list has to be told that the data
 * changed.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.utils.GenericView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardAdapter extends BaseAdapter {
	/**
	 * Backing data, read directly by getCount and getItem, so its length is the number of rows
	 * shown.
	 */
	private JSONArray arrayDelegateCards;
	Context mContext;
	/**
	 * Total number of records expected overall, not the number loaded; only the footer check in
	 * getView reads it.
	 */
	private int TOTAL_COUNT;
	
	public CardAdapter(Context mContext, JSONArray arrayDelegateCards, int TOTAL_COUNT) {
		super();
		this.mContext = mContext;
		this.arrayDelegateCards = arrayDelegateCards;
		this.TOTAL_COUNT = TOTAL_COUNT;
	}

	@Override
	public int getCount() {
		return arrayDelegateCards.length();
	}
	
	@Override
	public Object getItem(int position) {
		// getJSONObject throws when the position is out of range or the element is not an object;
		// both cases are logged and yield null.
		try {
			return arrayDelegateCards.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Replaces both the data and the total without redrawing; callers follow it with
	 * notifyDataSetChanged so the list picks up the new count and footer state.
	 */
	public void setListItem(JSONArray arrayDelegateCards,int TOTAL_COUNT) {
		this.arrayDelegateCards = arrayDelegateCards;
		this.TOTAL_COUNT = TOTAL_COUNT;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject json = null;

		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater mainInflater = LayoutInflater.from(mContext);

			// A null root means the layout's own root layout_ attributes have no parent to resolve
			// against; the InflateParams suppression silences the lint warning about that.
			convertView = mainInflater.inflate(R.layout.item_business_card, null);
			
			holder = new ViewHolder(convertView);
			
			// The holder is kept as the row's tag so a recycled convertView skips the view lookups
			// in the ViewHolder constructor.
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Fonts are looked up by asset path in the application-wide map and reapplied on every
		// bind, whether the row is new or recycled.
		holder.txtDelegateName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		holder.textDesignation.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		holder.txtcompanyName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		holder.txtAddress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		holder.txtPhone.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		holder.txtEmail.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		holder.txtCountry.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
		
		holder.btnCall.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		holder.btnEmail.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		
		try {
			
			json = (JSONObject) getItem(position);
			
			// The row position is stored on these views so code that reads the tag can fetch the
			// record again through getItem.
			holder.ll_chats.setTag(position);
			holder.txtWebsite.setTag(position);
			
			// optString gives null for a missing key, and a JSON null comes back as the text "null",
			// hence the literal comparison. Each field is hidden when it is missing, empty or "null",
			// so a recycled row does not keep the old text.
			if (json.optString("Name", null) != null && json.getString("Name").length() > 0
					&& !json.getString("Name").equals("null")) {
				holder.txtDelegateName.setVisibility(View.VISIBLE);
				holder.txtDelegateName.setText(json.getString("Name"));
			} else {
				holder.txtDelegateName.setVisibility(View.GONE);
			}
			
			if (json.optString("Country", null) != null && json.getString("Country").length() > 0
					&& !json.getString("Country").equals("null")) {
				
				holder.txtCountry.setVisibility(View.VISIBLE);
				holder.txtCountry.setText(json.getString("Country"));

			} else {

				holder.txtCountry.setVisibility(View.GONE);
			}
			
			if (json.optString("Organisation", null) != null && json.getString("Organisation").length() > 0
					&& !json.getString("Organisation").equals("null")) {

				holder.txtcompanyName.setVisibility(View.VISIBLE);
				holder.txtcompanyName.setText(json.getString("Organisation"));
				
			} else {
				holder.txtcompanyName.setVisibility(View.GONE);
			}
			
			if (json.optString("Designation", null) != null && json.getString("Designation").length() > 0
					&& !json.getString("Designation").equals("null")) {

				holder.textDesignation.setVisibility(View.VISIBLE);
				holder.textDesignation.setText(json.getString("Designation"));
				
			} else {

				holder.textDesignation.setVisibility(View.GONE);
				
			}
			
			if (json.optString("Mobile", null) != null && json.getString("Mobile").length() > 0
					&& !json.getString("Mobile").equals("null")) {
				holder.txtPhone.setVisibility(View.VISIBLE);
				holder.txtPhone.setText(json.getString("Mobile"));
				// The number goes into the tags as well as the text; the else branch resets both
				// tags to an empty string so a recycled row's call button never carries the
				// previous card's number.
				holder.txtPhone.setTag(json.getString("Mobile"));
				holder.btnCall.setTag(json.getString("Mobile"));
				
			} else {
				holder.txtPhone.setVisibility(View.GONE);
				holder.txtPhone.setTag("");
				holder.btnCall.setTag("");
			}
			
			if (json.optString("Email", null) != null && json.getString("Email").length() > 0
					&& !json.getString("Email").equals("null")) {
				
				holder.txtEmail.setVisibility(View.VISIBLE);
				holder.txtEmail.setText(json.getString("Email"));
				// Same pattern as the phone: the email is shown and tagged on both views, and the
				// tags are reset to an empty string when it is absent.
				holder.txtEmail.setTag(json.getString("Email"));
				holder.btnEmail.setTag(json.getString("Email"));
				
			} else {
				holder.txtEmail.setVisibility(View.GONE);
				holder.txtEmail.setTag("");
				holder.btnEmail.setTag("");
			}

			if (json.optString("address", null) != null && json.getString("address").length() > 0
					&& !json.getString("address").equals("null")) {

				holder.txtAddress.setVisibility(View.VISIBLE);
				holder.txtAddress.setText(json.getString("address"));
				
			} else {
				holder.txtAddress.setVisibility(View.GONE);
			}

			// The website field is hidden on every row whatever the record holds.
			holder.txtWebsite.setVisibility(View.GONE);
			
		} catch (Exception e) {
			// Any exception, such as a null record from getItem, is logged and binding stops
			// there, while the footer check below still runs.
			e.printStackTrace();
		}

		// Footer marks that more records are available to load
		if (position == getCount() - 1 && position < TOTAL_COUNT - 1) {
			holder.lin_footer.setVisibility(View.VISIBLE);
		} else {
			holder.lin_footer.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches the row's child views, looked up once from the inflated item_business_card layout.
	 */
	public class ViewHolder {
		
		private final View root;
		LinearLayout lin_footer;
		TextView txtDelegateName, txtCountry, txtcompanyName, textDesignation, txtAddress, txtPhone, txtEmail, txtWebsite;
		Button btnCall, btnEmail;
		ImageView imgCountry;
		RelativeLayout ll_chats;
		
		public ViewHolder(final View root) {
			
			this.lin_footer = GenericView.findViewById(root, R.id.lin_footer);
			this.txtPhone = GenericView.findViewById(root, R.id.txtPhone);
			this.txtEmail = GenericView.findViewById(root, R.id.txtEmail);
			this.txtWebsite = GenericView.findViewById(root, R.id.txtWebsite);
			this.txtDelegateName = GenericView.findViewById(root, R.id.txtDelegateNames);
			this.textDesignation = GenericView.findViewById(root, R.id.txtDesignations);
			this.txtcompanyName = GenericView.findViewById(root, R.id.txtcompanyName);
			this.txtAddress = GenericView.findViewById(root, R.id.txtAddress);
			this.txtCountry = GenericView.findViewById(root, R.id.txtCountry);
			
			this.btnCall = GenericView.findViewById(root, R.id.btnCall);
			this.btnEmail = GenericView.findViewById(root, R.id.btnEmail);
			this.imgCountry = GenericView.findViewById(root, R.id.countryImg);
			this.ll_chats = GenericView.findViewById(root, R.id.ll_chats);
			
			this.root = root;
		}
	}
	
}
