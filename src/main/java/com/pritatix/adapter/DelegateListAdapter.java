/*
 * Lists delegates as rows showing a name, an "Organisation, Country" line and a country image.
 * Rows have alternating backgrounds, and the last loaded row shows a footer when TOTAL_COUNT says
 * more records exist. getView reuses rows through ViewHolder, binds the record at the position and
 * sends the image URL to display, which loads it through the application's shared image loader.
 * setListItem replaces only the array; the total set in the constructor stays.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelegateListAdapter extends BaseAdapter {

	private JSONArray arrayRecord;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Overall record count, used only by the footer check.
	 */
	private int TOTAL_COUNT;

	public DelegateListAdapter(Context context, JSONArray arrayRecord,
			int TOTAL_COUNT) {
		super();

		this.arrayRecord = arrayRecord;
		this.context = context;
		this.TOTAL_COUNT = TOTAL_COUNT;

		// Decodes at a quarter of each dimension (inSampleSize 4) in RGB_565, and shows no_image
		// for an empty or failed URI.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;

		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(options).build();
		imageLoader = MyApplication.imageLoader;
	}

	@Override
	public int getCount() {
		return arrayRecord.length();
	}

	@Override
	public JSONObject getItem(int position) {
		try {
			return arrayRecord.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setListItem(JSONArray arrayRecord) {
		// Does not redraw; callers follow it with notifyDataSetChanged.
		this.arrayRecord = arrayRecord;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View view;

		if (convertView == null) {

			holder = new ViewHolder();
			// The context must be an Activity, since it is cast for its inflater.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(R.layout.item_list_delegate, parent, false);

			holder.txtTitle = view.findViewById(R.id.txtDelegateName);
			holder.lay_listDelegateParent = view.findViewById(R.id.lay_listDelegateParent);
			holder.txtDelegateDtls = view.findViewById(R.id.txtDelegateDtls);
			holder.lin_footer = view.findViewById(R.id.lin_footer);
			holder.imgcountry = view.findViewById(R.id.imgcountry);	
			holder.imgChats = view.findViewById(R.id.imgChats);
			
			// Fonts are set only on inflation, because recycled rows already carry them.
			holder.txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
			holder.txtDelegateDtls.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
			
			view.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		try {

			JSONObject json = getItem(position);
			
			// The chat icon carries the whole record and the image carries its position, so code
			// that reads these tags can recover the delegate.
			holder.imgChats.setTag(json);
			holder.imgcountry.setTag(position);
			
			// getString throws for a missing key, and everything below, background and footer
			// included, is then skipped for this row.
			holder.txtTitle.setText(json.getString("Name"));

			// Example: Organisation "X" and Country "Y" give the text "X, Y".
			String details = json.getString("Organisation")+", "+json.getString("Country");
			
			holder.txtDelegateDtls.setText(details);
			
			display(holder.imgcountry,json.getString("CountryImage"));

			// Even positions are white and odd ones light grey, so positions 0, 1, 2 go white,
			// grey, white.
			if (position % 2 == 0) {

				holder.lay_listDelegateParent.setBackgroundColor(Color.parseColor("#ffffff"));

			} else {

				holder.lay_listDelegateParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
			}

			// With 20 of 50 loaded the footer shows on position 19 because 19 < 49; once all 50
			// are loaded it stays hidden.
			if (position == getCount() - 1 && position < TOTAL_COUNT - 1) {

				holder.lin_footer.setVisibility(View.VISIBLE);

			} else {

				holder.lin_footer.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void display(final ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

						// Failure and cancellation both put the placeholder in place; start and
						// completion need no action.
						imageView.setImageResource(R.drawable.no_image);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						imageView.setImageResource(R.drawable.no_image);

					}
				});
	}

	class ViewHolder {
		TextView txtTitle, txtDelegateDtls;
		LinearLayout lin_footer,lay_listDelegateParent;
		ImageView imgcountry,imgChats;
	}

}
