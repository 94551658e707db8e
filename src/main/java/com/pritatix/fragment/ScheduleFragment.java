/*
 * Loads the event schedule from the server into a list and lets each row set or cancel a reminder
 * one hour before its start. scheduleAPI starts the request, and OnTaskComplete gets the reply,
 * keeps the result array and builds the adapter. A row click with imgAddToAlarm reads the row's
 * position from the view's tag. It turns that row's Date into milliseconds and schedules or
 * cancels an AlarmManager broadcast. It then adds or removes the row's Id in a JSON list kept
 * under PrefHelper.ScheduleIdArray, and asks the adapter to redraw.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.AlarmReceiver;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdapterSchedule;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends GlobalFragment {

    ListView listSchedule;
    View mainView;
    AdapterSchedule adapter;

    /**
     * Stays null until a successful response; before then getIds and getDate catch the resulting
     * exception and return 0.
     */
    JSONArray arrayScheduleList = null;

    /**
     * Written by getDate(int) and read by setAlarm for its toast, so the position lookup must run
     * before setAlarm.
     */
    String alarmDate = "";
    int alarmSet = 0;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.frag_schedule, null);

        // Views are found first so listSchedule exists when OnTaskComplete later attaches the
        // adapter.
        init();
        setHeader();
        scheduleAPI();

        return mainView;
    }

    private void init() {
        listSchedule = mainView.findViewById(R.id.listSchedule);
        alarmSet = PrefHelper.getInstance().getInt(PrefHelper.AlarmSetCancel, 0);

    }

    public void setHeader() {
        try {
            TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);

            txtTitle.setText(getResources().getString(R.string.lblSchedule));
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtTitle.setSelected(true);

            ImageView imageViewMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
            // The menu icon becomes a back arrow here, which matches onClickEvent sending
            // iv_imgMenu to onBackPressed rather than opening a menu.
            imageViewMenu.setImageResource(R.drawable.ic_back_green);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleAPI() {
        // This fragment is passed as the callback, so the reply arrives in OnTaskComplete tagged
        // with Constants.SCHEDULE_URL_ID.
        new HttpHelper(parent, "Loading..", null, Constants.SCHEDULE_URL_ID, this, true).
                execute(HttpHelper.REQUEST_GET,
                        "https://www.events.example/MobileAPI/schedule.php");
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        Utils.ButtonClickEffect(v);
        switch (v.getId()) {
            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;

            case R.id.iv_imgNotification:
                parent.mImgNotificaiton.performClick();
                break;

            case R.id.btnOkPopup:
                CustomDialog.getInstance().hide();
                break;

            case R.id.imgAddToAlarm:
                try {
                    ImageView add_to_alarm = v.findViewById(R.id.imgAddToAlarm);

                    // The tag is parsed as JSON holding "position" and "isAlarmSet"; with no tag
                    // the click does nothing.
                    if (add_to_alarm.getTag() != null) {
                        JSONObject objectTag = new JSONObject(add_to_alarm.getTag().toString());
                        int position = objectTag.getInt("position");

                        // Besides returning the start time, this call stores the raw date string
                        // in alarmDate for the toast in setAlarm.
                        long mTime = getDate(position);

                        if (!objectTag.getBoolean("isAlarmSet")) {
                            // One hour is 1 * 60 * 60 * 1000 = 3,600,000 ms, so an event starting
                            // at 10:00:00 rings at 09:00:00.
                            setAlarm(mTime - 1 * 60 * 60 * 1000);
                            int mTempId = getIds(position);

                            storeScheduleId(mTempId);

                        } else {

                            // The same one-hour offset must be used here, because the cancel only
                            // finds the alarm if it rebuilds the same request code from the same
                            // time.
                            cancelAlarm(mTime - 1 * 60 * 60 * 1000);

                            // Takes the position, not the Id, and looks the Id up itself.
                            removeScheduleId(position);

                        }

                        // Runs after either branch so the row icons reflect the updated preference
                        // list.
                        adapter.setAlarmPreference();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Appends {"ID": id} to the stored array, starting a new array when nothing is stored. No
     * check for an existing entry is made, so tapping twice can store the same ID twice.
     */
    private void storeScheduleId(int mTempId) {
        try {
            String str = PrefHelper.getInstance().getString(PrefHelper.ScheduleIdArray, "");
            JSONArray jsonArray;
            if (str.length() > 0)
                jsonArray = new JSONArray(str);
            else
                jsonArray = new JSONArray();

            JSONObject objectTemp = new JSONObject();
            objectTemp.put("ID", mTempId);

            jsonArray.put(objectTemp);

            PrefHelper.getInstance().setString(PrefHelper.ScheduleIdArray, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeScheduleId(int position) {
        String str = PrefHelper.getInstance().getString(PrefHelper.ScheduleIdArray, "");
        try {
            // Uses the same "Id" field that getIds reads, so it matches what storeScheduleId wrote
            // under "ID".
            int mTempId = arrayScheduleList.getJSONObject(position).getInt("Id");

            ArrayList<JSONObject> arrayList = new ArrayList<>();
            // When nothing is stored, parsing the empty string throws a JSONException, which is
            // caught, and nothing is written.
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.getJSONObject(i));
            }

            if (arrayList.size() > 0) {

                // Only the first entry with a matching ID is removed; a duplicate stays.
                for (int j = 0; j < arrayList.size(); j++) {
                    if (mTempId == arrayList.get(j).getInt("ID")) {
                        arrayList.remove(j);
                        break;
                    }
                }

                // ArrayList.toString prints "[a, b]" with each JSONObject in its JSON form, so the
                // stored text still parses as a JSON array in storeScheduleId.
                PrefHelper.getInstance().setString(PrefHelper.ScheduleIdArray, arrayList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row's "Id", or 0 if the list or field is missing.
     */
    private int getIds(int position) {
        int mTempId = 0;
        try {
            mTempId = arrayScheduleList.getJSONObject(position).getInt("Id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTempId;
    }

    /**
     * Returns the row's start time in epoch milliseconds, or 0 if the lookup or parse fails.
     */
    private long getDate(int position) {
        long mTime = 0;
        try {
            alarmDate = arrayScheduleList.getJSONObject(position).getString("Date");
            mTime = convertDateToMillis(alarmDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTime;
    }

    @SuppressLint("SimpleDateFormat")
    private long convertDateToMillis(String uTime) {
        long time = 0;
        try {
            // The pattern must match the API's "Date" field exactly. Parsing uses the device's
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(uTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void setAlarm(long timeInMillis) {

        Intent alarmIntent = new Intent(parent, AlarmReceiver.class);
        alarmIntent.putExtra("GlobalMeet", "Tamil Nadu Global investors Meet 2019");
        alarmIntent.setAction("com.pritatix.alarm.ACTION");

        AlarmManager alarmManager = (AlarmManager) parent.getSystemService(Context.ALARM_SERVICE);
        // The request code comes from the time, as in cancelAlarm, so each reminder is one of its
        // own and its cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(parent, Utils.getReqCode(timeInMillis), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP measures wall-clock time and wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);

        String strDate = getDate(alarmDate);
        Toast.makeText(getActivity(), "Alarm is set 1 hour before " + strDate, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("SimpleDateFormat")
    public String getDate(String date) {
        SimpleDateFormat displayFormat = null;
        try {
            SimpleDateFormat fromAPI = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            displayFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            return displayFormat.format(fromAPI.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void cancelAlarm(long time) {
        // Extras are left out because PendingIntent matching ignores them. The component, action
        // and request code must equal those in setAlarm.
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.setAction("com.pritatix.alarm.ACTION");

        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), Utils.getReqCode(time), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) parent.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent too stops any later use of it, beyond removing it from
        // AlarmManager.
        sender.cancel();

        Toast.makeText(getActivity(), "Alarm Cancelled", Toast.LENGTH_LONG).show();
    }


    @Override
    public void OnTaskComplete(String response, int task_id) {
        // The helper reports no connection by sending this string in place of a body, so it is
        // checked before any JSON parsing.
        if (response.equals(getResources().getString(R.string.internet_not_available))) {
            CustomDialog.getInstance().showAlert(parent, response);
        } else {
            if (task_id == Constants.SCHEDULE_URL_ID) {
                try {
                    LinearLayout ll_noRecord = mainView.findViewById(R.id.ll_noRecord);

                    Log.v("TAG", "SCHEDULE LIST RESPONSE " + response);

                    JSONObject jsonObject = new JSONObject(response);

                    // The list shows only when status is "success" (any case) and result is
                    // non-empty; every other case shows the no-record layout. A parse exception
                    // leaves both views as they were.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        arrayScheduleList = jsonObject.getJSONArray("result");

                        if (arrayScheduleList.length() > 0) {
                            adapter = new AdapterSchedule(getActivity(), arrayScheduleList);
                            listSchedule.setAdapter(adapter);

                            ll_noRecord.setVisibility(View.GONE);
                            listSchedule.setVisibility(View.VISIBLE);
                        } else {
                            ll_noRecord.setVisibility(View.VISIBLE);
                            listSchedule.setVisibility(View.GONE);
                        }
                    } else {
                        ll_noRecord.setVisibility(View.VISIBLE);
                        listSchedule.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
