/*
 * Shows chat messages in a list. Each row is one inflated layout holding both a sent and a
 * received bubble, and only the bubble that matches the message's direction is made visible.
 * getView shows just the time for messages from today and the stored date text otherwise, tints
 * selected rows, and shows a load-more button on the first row while paging is on. setList swaps
 * the data and refreshes the list; setLists swaps it without a refresh.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AdpChatMsgList extends BaseAdapter {
    private Context context;
    private ArrayList<ClassMessage> listMessage;
    /**
     * Only the value 1 turns on the load-more button, and only at position 0; any other value
     * hides it.
     */
    private int isPaging;

    public AdpChatMsgList(Context context, ArrayList<ClassMessage> listMessage, int isPaging) {
        super();
        this.listMessage = listMessage;
        this.context = context;
        this.isPaging = isPaging;
    }

    @Override
    public int getCount() {
        return listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        return listMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the message list and the paging flag, then redraws the list at once.
     */
    public void setList(ArrayList<ClassMessage> listMessage, int isPaging) {
        this.listMessage = listMessage;
        this.isPaging = isPaging;
        this.notifyDataSetChanged();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_message, parent, false);
            holder.llChatParent = convertView.findViewById(R.id.linChatMain);
            holder.mainLaySender = convertView.findViewById(R.id.mainLaySender);
            holder.txtSentMsg = convertView.findViewById(R.id.txtSentMsg);
            holder.txtSentDate = convertView.findViewById(R.id.txtSentDate);
            holder.linChatBackground = convertView.findViewById(R.id.linChatBackground);
            holder.linChatLayoutMain = convertView.findViewById(R.id.linChatLayoutMain);
            holder.mainLayReceiver = convertView.findViewById(R.id.mainLayReceiver);
            holder.txtReceivedMsg = convertView.findViewById(R.id.txtReceivedMsg);
            holder.txtReceivedDate = convertView.findViewById(R.id.txtReceivedDate);
            holder.linReceiver = convertView.findViewById(R.id.linReceiver);
            holder.linReceivedBackground = convertView.findViewById(R.id.linReceivedBackground);
            holder.btnLoadMore = convertView.findViewById(R.id.btnLoadMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassMessage chatMsg = (ClassMessage) getItem(position);
        // Writes the current row index into the message object itself, so the message records
        // where it was last drawn.
        chatMsg.position = position;
        try {
            String strToday = currentDate();
            String strDate;

            if (chatMsg.msgBehavior == ClassMessage.MessageBehavior.RECEIVED) {
                // The message's JSON text is stored as the tag of the row and of the bubble text,
                // so code holding only the view can recover the message.
                holder.llChatParent.setTag(chatMsg.toJson().toString());
                holder.linChatLayoutMain.setVisibility(View.GONE);
                holder.linReceiver.setVisibility(View.VISIBLE);
                holder.linReceiver.setGravity(Gravity.START);
                holder.txtReceivedMsg.setTag(chatMsg.toJson().toString());
                holder.txtReceivedMsg.setText(chatMsg.message);

                // A null or empty date skips parsing and leaves strDate empty, which never equals
                // today, so the raw date is shown.
                strDate = ((chatMsg.date != null) && (chatMsg.date.length() > 0)) ? getMsgDate(chatMsg.date) : "";
                // A stored date in dd MMM yyyy HH:mm form that falls on today at 14:30 reduces to
                // today's dd MMM yyyy text, matches, and is shown as 14:30; a date from any other
                // day keeps its full stored text.
                if (strToday.equalsIgnoreCase(strDate)) {
                    Log.v("TAG", "Date from server to receiver " + chatMsg.date);
                    strDate = getDate(chatMsg.date);
                    holder.txtReceivedDate.setText(strDate);
                } else {
                    holder.txtReceivedDate.setText(chatMsg.date);
                }

            } else {
                holder.llChatParent.setTag(chatMsg.toJson().toString());
                holder.linChatLayoutMain.setGravity(Gravity.END);
                holder.linChatLayoutMain.setVisibility(View.VISIBLE);
                holder.linReceiver.setVisibility(View.GONE);
                holder.txtSentMsg.setTag(chatMsg.toJson().toString());
                holder.txtSentMsg.setText(chatMsg.message);
                // No null check here; getMsgDate's catch turns a null or unparsable date into an
                // empty string, so the full stored text is shown.
                strDate = getMsgDate(chatMsg.date);

                if (strToday.equalsIgnoreCase(strDate)) {
                    strDate = getDate(chatMsg.date);
                    holder.txtSentDate.setText(strDate);
                } else {
                    holder.txtSentDate.setText(chatMsg.date);
                }
            }
            // Both backgrounds are set on every call, because a recycled view may still carry the
            // highlight of the message it showed before.
            if (chatMsg.isSelected) {
                holder.mainLaySender.setBackgroundColor(Color.parseColor("#80C2E0FF"));
                holder.mainLayReceiver.setBackgroundColor(Color.parseColor("#80C2E0FF"));
            } else {
                holder.mainLaySender.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                holder.mainLayReceiver.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            if (position == 0 && isPaging == 1) {
                holder.btnLoadMore.setVisibility(View.VISIBLE);
            } else {
                holder.btnLoadMore.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @SuppressLint("SimpleDateFormat")
    private String getMsgDate(String strDate) {
        try {
            SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("dd MMM yyyy HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            Date date = simpleDateFormatServer.parse(strDate);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String strDate) {
        try {
            SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("dd MMM yyyy HH:mm");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            Date date = simpleDateFormatServer.parse(strDate);
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String currentDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the
     * adapter before the list shows the new data.
     */
    public void setLists(ArrayList<ClassMessage> data) {
        listMessage = data;
    }

    /**
     * Non-static inner class holding every view of both bubbles, looked up once per inflated row.
     */
    class ViewHolder {
        LinearLayout llChatParent, linChatBackground, linChatLayoutMain, linReceiver, linReceivedBackground, mainLaySender, mainLayReceiver;
        TextView txtSentMsg, txtSentDate, txtReceivedMsg, txtReceivedDate;
        Button btnLoadMore;
    }
}
