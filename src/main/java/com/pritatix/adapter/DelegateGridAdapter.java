/*
 * Shows a grid of interest areas, each cell pairing the record's AreaofInterest text with an image
 * loaded from its ImageURL. getView reuses cells through RecordHolder and hands the image to
 * display. display sends it through the application's shared image loader with options fixed in
 * the constructor. The loader's listener hides the image while a real URL loads and reveals it
 * when done. It falls back to the no_image drawable on an empty URL or a failure.
 */
package com.pritatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelegateGridAdapter extends BaseAdapter {

	private JSONArray arrayDelegate;
	Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public DelegateGridAdapter(Context context, JSONArray arrayDelegate) {
		super();
		this.context = context;
		this.arrayDelegate = arrayDelegate;

		// inSampleSize 4 decodes at a quarter of each dimension, so an 800x600 source becomes
		// 200x150, a sixteenth of the pixels; RGB_565 then stores two bytes per pixel.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;

		// Images are cached in memory and on disk, shown with a zero-length fade, and replaced by
		// no_image for an empty or failed URI.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0))
				.decodingOptions(options).build();
		imageLoader = MyApplication.imageLoader;
	}

	@Override
	public int getCount() {
		return arrayDelegate.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return arrayDelegate.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class RecordHolder {
		TextView txtTitle;
		ImageView imageItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecordHolder holder = null;

		if (convertView == null) {

			// The context must be an Activity, since it is cast to get the inflater.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			convertView = inflater.inflate(R.layout.item_grid_delegate, parent,
					false);
			holder = new RecordHolder();

			holder.txtTitle = convertView
					.findViewById(R.id.item_text);
			// The font is set once at inflation, since a recycled cell keeps it.
			holder.txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
			holder.imageItem = convertView
					.findViewById(R.id.item_image);
			convertView.setTag(holder);

		} else {
			holder = (RecordHolder) convertView.getTag();
		}

		try {

			JSONObject json = (JSONObject) getItem(position);

			// getString throws for a missing key, so a record without AreaofInterest also skips
			// its image.
			holder.txtTitle.setText(json.getString("AreaofInterest"));

			display(holder.imageItem, json.getString("ImageURL"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void display(final ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);

						// A non-empty URI hides the view until loading completes, so a recycled
						// cell does not show its previous image meanwhile; an empty one keeps
						// no_image visible.
						if (imageUri != null && imageUri.length() > 0) {

							imageView.setVisibility(View.GONE);

						} else {

							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.no_image);
						}

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (imageUri != null && imageUri.length() > 0) {

							imageView.setVisibility(View.VISIBLE);

						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);

						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.no_image);

					}
				});
	}
}
