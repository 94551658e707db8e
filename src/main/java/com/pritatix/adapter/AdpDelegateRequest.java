/*
 * Shows delegate contact cards from a JSON array, one inflated card per element. Each of name,
 * country, organisation, designation, address, mobile and email is shown only when it holds real
 * text, and hidden otherwise. The mobile and email values are also stored as tags on their text
 * views and on the call and email buttons, reset to an empty string when absent, so they can be
 * read back from those views. Card views are recycled through a ViewHolder kept in the view's tag.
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
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.utils.GenericView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdpDelegateRequest extends BaseAdapter {
    Context mContext;
    private JSONArray arrayDelegateCards;

    public AdpDelegateRequest(Context mContext, JSONArray arrayDelegateCards) {
        super();
        this.mContext = mContext;
        this.arrayDelegateCards = arrayDelegateCards;
    }

    @Override
    public int getCount() {
        // The count follows the array's current length, so changes made to the same array appear
        // after the list is next refreshed.
        return arrayDelegateCards.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // getJSONObject throws when the element is missing or is not an object, and the catch
            // turns that into null.
            return arrayDelegateCards.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure. getView then shows the row empty.
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the XML root's layout parameters are not applied here;
            // the list view supplies its own when it adds the view.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_delegate_request, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Fonts are applied on every call, to new and recycled cards alike.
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
            JSONObject jObject = (JSONObject) getItem(position);
            // With an empty object, every optString below returns an empty string, so all fields
            // are hidden and both buttons get empty tags.
            if (jObject == null) {
                jObject = new JSONObject();
            }

            // The website view gets the row position as its tag, though the view is hidden at the
            // end of this block.
            holder.txtWebsite.setTag(position);
            // Every field uses the same test, non-empty and not the text null: a Name of "" or
            // "null" hides the view, and any other text shows it.
            if (jObject.optString("Name") != null && jObject.optString("Name").length() > 0 && !jObject.optString("Name").equals("null")) {
                holder.txtDelegateName.setVisibility(View.VISIBLE);
                holder.txtDelegateName.setText(jObject.optString("Name"));
            } else {
                holder.txtDelegateName.setVisibility(View.GONE);
            }

            // optString returns a JSON null as the text "null", so that text is treated as empty,
            // like a missing key.
            if (jObject.optString("Country") != null && jObject.optString("Country").length() > 0 && !jObject.optString("Country").equals("null")) {
                holder.txtCountry.setVisibility(View.VISIBLE);
                holder.txtCountry.setText(jObject.optString("Country"));
            } else {
                holder.txtCountry.setVisibility(View.GONE);
            }

            if (jObject.optString("Organisation") != null && jObject.optString("Organisation").length() > 0 && !jObject.optString("Organisation").equals("null")) {
                holder.txtcompanyName.setVisibility(View.VISIBLE);
                holder.txtcompanyName.setText(jObject.optString("Organisation"));
            } else {
                holder.txtcompanyName.setVisibility(View.GONE);
            }
            if (jObject.optString("Designation") != null && jObject.optString("Designation").length() > 0 && !jObject.optString("Designation").equals("null")) {
                holder.textDesignation.setVisibility(View.VISIBLE);
                holder.textDesignation.setText(jObject.optString("Designation"));
            } else {
                holder.textDesignation.setVisibility(View.GONE);
            }

            if (jObject.optString("Address") != null && jObject.optString("Address").length() > 0 && !jObject.optString("Address").equals("null")) {
                holder.txtAddress.setVisibility(View.VISIBLE);
                holder.txtAddress.setText(jObject.optString("Address"));
            } else {
                holder.txtAddress.setVisibility(View.GONE);
            }

            // With a mobile value, the text view and the call button both carry it as their tag.
            // Without one, both tags become empty strings, so a recycled card does not keep the
            // previous card's number.
            if (jObject.optString("Mobile") != null && jObject.optString("Mobile").length() > 0 && !jObject.optString("Mobile").equals("null")) {
                holder.txtPhone.setVisibility(View.VISIBLE);
                holder.txtPhone.setText(jObject.optString("Mobile"));
                holder.txtPhone.setTag(jObject.optString("Mobile"));
                holder.btnCall.setTag(jObject.optString("Mobile"));
            } else {
                holder.txtPhone.setVisibility(View.GONE);
                holder.txtPhone.setTag("");
                holder.btnCall.setTag("");
            }

            // Email follows the same tag pattern as mobile, with the email button.
            if (jObject.optString("Email") != null && jObject.optString("Email").length() > 0 && !jObject.optString("Email").equals("null")) {
                holder.txtEmail.setVisibility(View.VISIBLE);
                holder.txtEmail.setText(jObject.optString("Email"));
                holder.txtEmail.setTag(jObject.optString("Email"));
                holder.btnEmail.setTag(jObject.optString("Email"));
            } else {
                holder.txtEmail.setVisibility(View.GONE);
                holder.txtEmail.setTag("");
                holder.btnEmail.setTag("");
            }
            holder.txtWebsite.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the card's child views so getView looks them up only when the card is first inflated.
     */
    public class ViewHolder {
        final View root;
        ImageView imgCountry;
        TextView txtPhone, txtEmail, txtWebsite, txtDelegateName, textDesignation, txtcompanyName, txtAddress, txtCountry;
        Button btnCall, btnEmail;

        /**
         * Looks up each child view by id inside the given card once, and keeps the inflated root.
         */
        public ViewHolder(View view) {
            txtPhone = GenericView.findViewById(view, R.id.txtPhone);
            txtEmail = GenericView.findViewById(view, R.id.txtEmail);
            txtWebsite = GenericView.findViewById(view, R.id.txtWebsite);
            txtDelegateName = GenericView.findViewById(view, R.id.txtDelegateNames);
            textDesignation = GenericView.findViewById(view, R.id.txtDesignations);
            txtcompanyName = GenericView.findViewById(view, R.id.txtcompanyName);
            txtAddress = GenericView.findViewById(view, R.id.txtAddress);
            txtCountry = GenericView.findViewById(view, R.id.txtCountry);
            btnCall = GenericView.findViewById(view, R.id.btnCall);
            btnEmail = GenericView.findViewById(view, R.id.btnEmail);
            imgCountry = GenericView.findViewById(view, R.id.countryImg);
            root = view;
        }
    }
}
