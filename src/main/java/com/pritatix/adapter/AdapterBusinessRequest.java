/*
 * Feeds a list view with request cards held as JSON objects. Each row shows name, designation,
 * organisation and country, plus accept and delete controls. Rows reuse inflated views through
 * ViewHolder tags, and the context must be an Activity because its inflater builds each row. A
 * total count passed in separately lets the last loaded row show a footer when the total exceeds
 * the number of cards loaded.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterBusinessRequest extends BaseAdapter {
    /**
     * Total number of cards, which may exceed listCards.size(); it is used only to decide whether
     * the footer shows.
     */
    private int TOTAL_COUNT;
    private Context mContext;
    private ArrayList<JSONObject> listCards;


    public AdapterBusinessRequest(Context c, ArrayList<JSONObject> listCards, int count) {
        mContext = c;
        this.listCards = listCards;
        TOTAL_COUNT = count;
    }

    /**
     * Swaps in a new list and total without calling notifyDataSetChanged, so the view redraws only
     * when something else notifies it.
     */
    public void setListItem(ArrayList<JSONObject> listCards, int count) {
        this.listCards = listCards;
        TOTAL_COUNT = count;
    }

    public int getCount() {
        return listCards.size();
    }

    public Object getItem(int position) {
        return listCards.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_business_request, parent, false);
            holder = new ViewHolder();
            holder.lin_footer = convertView.findViewById(R.id.lin_footer);

            holder.txtRequestName = convertView.findViewById(R.id.txtRequestName);
            holder.txtRequestDesignation = convertView.findViewById(R.id.txtRequestDesignation);
            holder.txtrequestCompanyName=convertView.findViewById(R.id.txtrequestCompanyName);
            holder.txtrequestCountryName= convertView.findViewById(R.id.txtrequestCountryName);
            holder.ll_accept=convertView.findViewById(R.id.ll_accept);
            holder.ll_CardDelete=convertView.findViewById(R.id.ll_CardDelete);

            // Fonts are set once at inflation, so recycled rows keep them without another lookup.
            holder.ll_accept.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            holder.txtRequestName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            holder.txtRequestDesignation.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            holder.txtrequestCompanyName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            holder.txtrequestCountryName.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject object = (JSONObject) getItem(position);
            // Both controls carry their row position as a tag, so whatever handles their clicks
            // can find the card through getItem.
            holder.ll_accept.setTag(position);
            holder.ll_CardDelete.setTag(position);

            // org.json's getString turns a JSON null into the text null, so that string is hidden
            // like an empty one; a missing key throws instead and skips the rest of the row's
            // binding.
            if (object.getString("Name") != null && object.getString("Name").length() > 0 && !object.getString("Name").equals("null")) {
                holder.txtRequestName.setVisibility(View.VISIBLE);
                holder.txtRequestName.setText(object.getString("Name"));
            } else {
                holder.txtRequestName.setVisibility(View.GONE);
            }
            if (object.getString("Designation") != null && object.getString("Designation").length() > 0 && !object.getString("Designation").equals("null")) {
                holder.txtRequestDesignation.setVisibility(View.VISIBLE);
                holder.txtRequestDesignation.setText(object.getString("Designation"));
            } else {
                holder.txtRequestDesignation.setVisibility(View.GONE);
            }
            if (object.getString("Organisation") != null && object.getString("Organisation").length() > 0 && !object.getString("Organisation").equals("null")) {
                holder.txtrequestCompanyName.setVisibility(View.VISIBLE);
                holder.txtrequestCompanyName.setText(object.getString("Organisation"));
            } else {
                holder.txtrequestCompanyName.setVisibility(View.GONE);
            }
            if (object.getString("Country") != null && object.getString("Country").length() > 0 && !object.getString("Country").equals("null")) {
                holder.txtrequestCountryName.setVisibility(View.VISIBLE);
                holder.txtrequestCountryName.setText(object.getString("Country"));
            } else {
                holder.txtrequestCountryName.setVisibility(View.GONE);
            }

            // The footer shows only on the last loaded row while more cards exist. With 10 loaded
            // and a total of 25, position 9 equals 9 and is below 24, so it shows; with a total of
            // 10, 9 is not below 9, so it hides.
            if (position == getCount() - 1 && position < TOTAL_COUNT - 1) {
                holder.lin_footer.setVisibility(View.VISIBLE);
            } else {
                holder.lin_footer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout lin_footer;
        TextView txtRequestName,txtRequestDesignation;
        TextView txtrequestCompanyName,txtrequestCountryName;
        Button ll_accept;
        LinearLayout ll_CardDelete;
    }


    /**
     * Unlike setListItem, this keeps the old total and refreshes the view at once.
     */
    public void setList(ArrayList<JSONObject> list) {
        this.listCards = list;
        notifyDataSetChanged();
    }
}
