/*
 * Binds a list of ListNotification items to ListView rows. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. It then sets the message, a reformatted date, a background that
 * alternates by position, and the row font. formatDate turns stored "yyyy-MM-dd HH:mm:ss" text
 * into "dd/MM/yyyy hh:mm a".
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.serializers.ListNotification;
import com.pritatix.utils.GenericView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ListNotification> mListNotification;

    public NotificationsAdapter(Context mContext, List<ListNotification> mListNotification) {
        this.mContext = mContext;
        this.mListNotification = mListNotification;
    }

    @Override
    public int getCount() {
        return mListNotification.size();
    }

    @Override
    public Object getItem(int i) {
        return mListNotification.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only a fresh row is inflated and given a holder; a recycled row already carries one in
        // its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_notification, null);
            view.setTag(new ViewHolder(view));
        }
        NotificationsAdapter.ViewHolder holder = (NotificationsAdapter.ViewHolder) view.getTag();
        ListNotification listNotification = (ListNotification) getItem(i);
        holder.txtMessage.setText(listNotification.getMessage());
        String date = formatDate(listNotification.getDate());
        holder.txtDate.setText(date);
        // The colour is set on every bind, in both branches, because a recycled row keeps the
        // colour from its previous position. Even positions get one colour and odd positions the
        // other.
        if(i%2 == 0){
            holder.ll_notification.setBackgroundColor(Color.parseColor("#ffffff"));
        }else {
            holder.ll_notification.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        holder.txtMessage.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        holder.txtDate.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));

        return view;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(String date) {
        // Stays empty when the input is null or does not match the pattern, since the exception is
        // caught, so the row shows a blank date.
        String strDate = "";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final Date date1 = sdf.parse(date);
            // Switches from 24-hour time to 12-hour time with an AM/PM marker, so a time of
            // 14:05:00 is shown as 02:05 PM.
            final SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            strDate = sdf1.format(date1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Holds the three row views, looked up once per inflated row.
     */
    public class ViewHolder {
        public ViewHolder(View view) {

            txtMessage = GenericView.findViewById(view, R.id.txtMessage);
            txtDate = GenericView.findViewById(view, R.id.txtDate);
            ll_notification = GenericView.findViewById(view, R.id.ll_notification);


        }
        LinearLayout ll_notification;
        TextView txtMessage, txtDate;
    }
}
