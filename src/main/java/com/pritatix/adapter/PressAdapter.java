/*
 * Binds a list of Press items to ListView rows, showing each title as HTML-formatted text. Rows
 * are recycled through a ViewHolder stored in the view tag. Backgrounds alternate by position
 * parity.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.serializers.Press;
import com.pritatix.utils.GenericView;

import java.util.List;

public class PressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Press> pressList;

    public PressAdapter(Context mContext, List<Press> pressList) {
        this.mContext = mContext;
        this.pressList = pressList;
    }

    @Override
    public int getCount() {
        return pressList.size();
    }

    @Override
    public Object getItem(int i) {
        return pressList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.item_press, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        Press press = (Press) getItem(i);

        // fromHtml yields styled text, so tags such as bold in the title are rendered rather than
        // shown.
        holder.txtPressTitle.setText(Html.fromHtml(press.getTitle()));
        holder.txtPressTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        // Both branches set a colour because recycled rows keep their old background.
        if (i % 2 == 0) {
            holder.ll_press.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.ll_press.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        // root is the same view that holds the tag, so this returns either the recycled row or the
        // newly inflated one.
        return holder.root;
    }

    public class ViewHolder {
        final View root;
        TextView txtPressTitle;
        LinearLayout ll_press;

        public ViewHolder(View view) {

            txtPressTitle = GenericView.findViewById(view, R.id.txtPressTitle);
            ll_press = GenericView.findViewById(view, R.id.ll_press);

            this.root = view;
        }
    }
}
