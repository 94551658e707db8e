/*
 * Shows schedule entries from a JSONArray, each row with a title, a formatted date, an HTML
 * description in a WebView and an alarm icon. Saved alarm IDs come from the ScheduleIdArray
 * preference as a JSON array of objects with an ID field. A row whose Id appears there gets the
 * delete icon instead of the add-alarm one. Each bind writes position and isAlarmSet into the
 * entry and stores its JSON text on the icon's tag. setAlarmPreference reloads the saved IDs but
 * does not redraw, so rows change only on the next notify.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.helper.PrefHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterSchedule extends BaseAdapter {
    private Context mContext;
    private JSONArray arraySchedule;
    private JSONArray arrayId;
    private String ScheduleIds;

    public AdapterSchedule(Context c, JSONArray ArraySchedule) {
        mContext = c;
        arraySchedule = ArraySchedule;
        try {
            ScheduleIds = PrefHelper.getInstance().getString(PrefHelper.ScheduleIdArray, "");
            // An empty preference leaves arrayId null, and then no row is marked as having an
            // alarm.
            if (ScheduleIds.length() > 0) {
                arrayId = new JSONArray(ScheduleIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return arraySchedule.length();
    }

    public Object getItem(int position) {
        try {
            return arraySchedule.getJSONObject(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_schedule, parent, false);
            holder = new ViewHolder();
            holder.web_txtDesc = convertView.findViewById(R.id.web_txtDesc);
            holder.ll_schedule = convertView.findViewById(R.id.ll_schedule);
            holder.imgAddAlarm = convertView.findViewById(R.id.imgAddToAlarm);
            holder.txtScheduleTitle = convertView.findViewById(R.id.txtScheduleTitle);
            holder.txtScheduleDate = convertView.findViewById(R.id.txtScheduleDate);
            holder.txtScheduleDesc = convertView.findViewById(R.id.txtScheduleDesc);

            holder.txtScheduleTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject object = (JSONObject) getItem(position);
            // These puts change the entry inside arraySchedule itself; isAlarmSet starts false on
            // every bind, so a removed alarm is not reported as set.
            object.put("position", position);
            object.put("isAlarmSet", false);
            int ScheduleId = object.getInt("Id");

            holder.txtScheduleTitle.setText(object.getString("Title"));
            // getDate returns an empty string when the Date text does not match yyyy-MM-dd
            // HH:mm:ss.
            String date = getDate(object.getString("Date"));

            // A non-empty DateText is appended after a spaced dash.
            if (object.has("DateText") && !TextUtils.isEmpty(object.getString("DateText"))) {
                date += " - " + object.getString("DateText");
                holder.txtScheduleDate.setText(date);
            } else {
                holder.txtScheduleDate.setText(date);
            }

            holder.web_txtDesc.setLayerType(View.LAYER_TYPE_NONE, null);
            holder.web_txtDesc.getSettings();
            // The description is loaded fresh each time without cache, and the transparent
            // background lets the row's stripe colour show through the WebView.
            holder.web_txtDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            holder.web_txtDesc.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            holder.web_txtDesc.setBackgroundColor(Color.TRANSPARENT);
            holder.web_txtDesc.loadData(object.getString("Description"), "text/html", "utf-8");

            // The icon is reset to add-alarm first because a recycled row may still show the
            // delete icon from another entry.
            holder.imgAddAlarm.setImageResource(R.drawable.ic_add_alarm);
            if (position % 2 == 0) {
                holder.ll_schedule.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.ll_schedule.setBackgroundColor(Color.parseColor("#F2F2F2"));
            }

            if (arrayId != null && arrayId.length() > 0) {
                try {
                    // A linear scan stops at the first match. With saved IDs 3 and 7, a row with
                    // Id 7 gets the delete icon and isAlarmSet true, while a row with Id 5 keeps
                    // the add icon.
                    for (int i = 0; i < arrayId.length(); i++) {
                        int iId = arrayId.getJSONObject(i).getInt("ID");
                        if (iId == ScheduleId) {
                            holder.imgAddAlarm.setImageResource(R.drawable.ic_card_delete);
                            object.put("isAlarmSet", true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The tag holds a snapshot string of the entry, so whoever reads it gets the Id,
            // position and alarm state as of this bind.
            holder.imgAddAlarm.setTag(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout ll_schedule;
        WebView web_txtDesc;
        TextView txtScheduleTitle;
        TextView txtScheduleDate;
        TextView txtScheduleDesc;
        ImageView imgAddAlarm;
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String inputdate) {
        String strDate = "";
        try {
            String inputFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat(inputFormat);
            Date dates = inputSimpleDateFormat.parse(inputdate);
            // Dates come out day first, as dd-MM-yyyy.
            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd-MM-yyyy");
            strDate = desiredFormat.format(dates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    public void setAlarmPreference() {
        try {
            ScheduleIds = PrefHelper.getInstance().getString(PrefHelper.ScheduleIdArray, "");
            if (ScheduleIds.length() > 0) {
                arrayId = new JSONArray(ScheduleIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
