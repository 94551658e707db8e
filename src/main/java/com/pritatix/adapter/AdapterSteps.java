/*
 * Fills a list with route steps, one row per element of a JSON array, each showing a step's HTML
 * instruction text and a "distance (duration)" line. getView recycles rows through a holder kept
 * in the view's tag and reads each element through getItem.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritatix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterSteps extends BaseAdapter {

    private Context mContext;
    private JSONArray jArraySteps;

    /**
     * mContext must be an Activity, since getView casts it to get a layout inflater.
     */
    public AdapterSteps(Context mContext, JSONArray jArraySteps) {
        this.mContext = mContext;
        this.jArraySteps = jArraySteps;
    }

    @Override
    public int getCount() {
        return jArraySteps.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // A failed lookup returns an empty string; getView's cast of it then throws, and the
            // catch leaves the row's text views as they were.
            return jArraySteps.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.liststep, parent, false);
            holder = new RecordHolder();
            holder.txtStep = convertView.findViewById(R.id.txtStep);
            holder.txtDuration = convertView.findViewById(R.id.txtDuration);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        try {
            JSONObject jObject = ((JSONObject) getItem(position));
            // getString yields the nested value's JSON text whether it is stored as an object or
            // as a string, and the constructor parses it back; a distance text of 1.2 km and a
            // duration text of 4 mins give "1.2 km (4 mins)".
            JSONObject jDuration = new JSONObject(jObject.getString("duration"));
            JSONObject jDistance = new JSONObject(jObject.getString("distance"));
            holder.txtStep.setText(Html.fromHtml(jObject.getString("html_instructions")));
            String strDurDis = jDistance.getString("text") + " (" + jDuration.getString("text") + ")";
            holder.txtDuration.setText(strDurDis);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class RecordHolder {
        TextView txtStep, txtDuration;
    }
}
