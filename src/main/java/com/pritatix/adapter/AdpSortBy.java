/*
 * Shows a short list of sort options, one text row per string, with an icon chosen by position: 0
 * name, 1 company, 2 country.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.utils.GenericView;

import java.util.ArrayList;

public class AdpSortBy extends BaseAdapter {
    Context mContext;
    private ArrayList<String> arraySort;

    public AdpSortBy(Context mContext, ArrayList<String> arraySort) {
        this.mContext = mContext;
        this.arraySort = arraySort;
    }

    @Override
    public int getCount() {
        return arraySort.size();
    }

    @Override
    public Object getItem(int position) {
        return arraySort.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent; the holder is built once and stored in the view's tag for
            // reuse.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_adp_sort_by, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.txtSortType.setText(arraySort.get(position));
        // Icons follow position, not the text, so the list order must be name, company, country. A
        // row at position 3 or later gets no icon set here and keeps whatever the layout or a
        // recycled row left.
        if (position == 0) {
            holder.imgSortBy.setImageResource(R.drawable.ic_name);
        } else if (position == 1) {
            holder.imgSortBy.setImageResource(R.drawable.ic_company);
        } else if (position == 2) {
            holder.imgSortBy.setImageResource(R.drawable.ic_country);
        }
        return convertView;
    }

    public class ViewHolder {
        final View root;
        ImageView imgSortBy;
        TextView txtSortType;

        public ViewHolder(View view) {
            imgSortBy = GenericView.findViewById(view, R.id.imgSortBy);
            txtSortType = GenericView.findViewById(view, R.id.txtSortType);
            root = view;
        }
    }
}
