/*
 * Lists recent chat partners from JSON records. Each row shows a name, organisation and country,
 * an unread-message badge, and a country image loaded asynchronously through the shared image
 * loader. The row background marks the selected row or alternates between two shades. Rows are
 * recycled through a holder kept in the view's tag, and setList or setListItem replace the records
 * and refresh the list.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdpChatRecent extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> arrayRecord;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * context must be an Activity, because getView casts it for its layout inflater. The display
     * options decode each image at a quarter of its width and height with a 16-bit color format.
     * They cache it in memory and on disk, show no_image for an empty URI or a failed load, and
     * fade in over 0 ms.
     */
    public AdpChatRecent(Context context, ArrayList<JSONObject> arrayRecord) {
        this.arrayRecord = arrayRecord;
        this.context = context;
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inSampleSize = 4;
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).decodingOptions(bfo)
                .build();
        imageLoader = MyApplication.imageLoader;
    }

    @Override
    public int getCount() {
        return arrayRecord.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayRecord.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Same effect as setList: replaces the records and refreshes the list.
     */
    public void setListItem(ArrayList<JSONObject> data) {
        arrayRecord = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_list_chat_recent, parent, false);
            holder = new RecordHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtDelegateName);
            holder.lay_listRecentChat = convertView.findViewById(R.id.lay_listRecentChat);
            holder.txtDelegateDtls = convertView.findViewById(R.id.txtDelegateDtls);
            holder.lin_footer = convertView.findViewById(R.id.lin_footer);
            holder.imgcountry = convertView.findViewById(R.id.imgcountry);
            holder.txtUnreadMsgCount = convertView.findViewById(R.id.txtUnreadMsgCount);

            // Fonts are set only when a row is first inflated; recycled rows keep them.
            holder.txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            holder.txtDelegateDtls.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        try {
            JSONObject jObject = (JSONObject) getItem(position);
            // The row layout carries its JSON record, the image view carries its position, and the
            // title carries the record's JSON text, for code that has only the view to work from.
            holder.lay_listRecentChat.setTag(jObject);
            holder.imgcountry.setTag(position);

            holder.txtTitle.setTag(jObject.toString());
            holder.txtTitle.setText(jObject.getString("Name"));
            String details = jObject.getString("Organisation") + ", " + jObject.getString("Country");
            holder.txtDelegateDtls.setText(details);
            // Every key read with a get method must exist. A missing key throws, the catch prints
            // it, and the remaining fields of the row keep their previous values.
            int TotalUnreadMessage = jObject.getInt("TotalUnreadMessage");
            if (TotalUnreadMessage > 0) {
                holder.txtUnreadMsgCount.setVisibility(View.VISIBLE);
                // Counts are capped for display: 42 shows as 42, 150 shows as 99+, and 0 or less
                // hides the badge.
                if (TotalUnreadMessage > 99) {
                    holder.txtUnreadMsgCount.setText("99+");
                } else {
                    holder.txtUnreadMsgCount.setText(String.valueOf(TotalUnreadMessage));
                }
            } else {
                holder.txtUnreadMsgCount.setVisibility(View.GONE);
            }
            display(holder.imgcountry, jObject.getString("CountryImage"));

            if (jObject.getBoolean("isselected")) {
                holder.lay_listRecentChat.setBackgroundColor(Color.parseColor("#80C2E0FF"));
            } else {
                // Unselected rows alternate by position: positions 0 and 2 are white, positions 1
                // and 3 light grey.
                if (position % 2 == 0) {
                    holder.lay_listRecentChat.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.lay_listRecentChat.setBackgroundColor(Color.parseColor("#F2F2F2"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void display(final ImageView mImgIcon, String image) {
        // On a failed or cancelled load the view is set to no_image directly, in addition to the
        // fallback in the options.
        imageLoader.displayImage(image, mImgIcon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImgIcon.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mImgIcon.setImageResource(R.drawable.no_image);
            }
        });
    }

    public void setList(ArrayList<JSONObject> data) {
        arrayRecord = data;
        notifyDataSetChanged();
    }

    static class RecordHolder {
        TextView txtTitle, txtDelegateDtls, txtUnreadMsgCount;
        LinearLayout lay_listRecentChat, lin_footer;
        ImageView imgcountry;
    }
}
