/*
 * Lists direction entries from JSON objects, filling each row's title and address and striping
 * rows in alternating colours. getView reuses inflated rows through RecordHolder tags, and the
 * context must be an Activity because its inflater builds the rows.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterDirections extends BaseAdapter {
    private Context mContext;
    private ArrayList<JSONObject> ListDirection;

    public AdapterDirections(Context c, ArrayList<JSONObject> list) {
        mContext = c;
        ListDirection = list;
    }

    public int getCount() {
        return ListDirection.size();
    }

    public Object getItem(int position) {
        return ListDirection.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;

        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_direction, parent, false);
            holder = new RecordHolder();
            holder.txtDirectionTitle = convertView.findViewById(R.id.txtDirectionTitle);
            holder.txtDirectionAddress = convertView.findViewById(R.id.txtDirectionAddress);
            holder.ll_direction = convertView.findViewById(R.id.ll_direction);

            // Fonts are applied once when a row is inflated and carry over when the row is
            // recycled.
            holder.txtDirectionTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            holder.txtDirectionAddress.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            convertView.setTag(holder);

        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        try {
            JSONObject object = (JSONObject) getItem(position);
            // A missing Title or Address makes getString throw, and the catch prints it. The
            // remaining steps are skipped, including the background, so a recycled row keeps its
            // earlier text and colour.
            holder.txtDirectionTitle.setText(object.getString("Title"));
            holder.txtDirectionAddress.setText(object.getString("Address"));

            // Even positions get white and odd ones light grey; for example, rows 0, 2 and 4 are
            // white while rows 1 and 3 are grey.
            if (position % 2 == 0) {
                holder.ll_direction.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.ll_direction.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class RecordHolder {
        TextView txtDirectionTitle;
        TextView txtDirectionAddress;
        LinearLayout ll_direction;
    }
}
