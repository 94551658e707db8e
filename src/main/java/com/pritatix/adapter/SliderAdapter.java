/*
 * Binds a list of Navigation items to drawer rows holding a title and an icon. For each row,
 * getView sets the title and tags it with the item's action. It loads the icon either from a
 * remote URL through the shared ImageLoader or, when no URL is given, from a static drawable. When
 * decreaseSpacing was requested at construction, every row also gets a smaller padding computed
 * from the screen density. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.serializers.Navigation;
import com.pritatix.utils.GenericView;

import java.util.List;

public class SliderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Navigation> navigation;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Fixed for the adapter's lifetime, so every row gets the same padding treatment.
     */
    private boolean decreaseSpacing;

    public SliderAdapter(Context mContext, List<Navigation> navigation, boolean register, boolean decreaseSpacing) {
        this.mContext = mContext;
        this.navigation = navigation;
        this.decreaseSpacing = decreaseSpacing;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoding at a quarter of the width and height cuts a 200x200 icon to 50x50 before
        // caching.
        opts.inSampleSize = 4;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(opts).build();
        imageLoader = MyApplication.imageLoader;
    }

    @Override
    public int getCount() {
        return navigation.size();
    }

    @Override
    public Object getItem(int i) {
        return navigation.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new rows are inflated and given a holder.
        if (null == view) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.drawer_list_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        Navigation nav = (Navigation) getItem(i);

        holder.mTxtMenuTitle.setText(nav.getTitle());
        // The title view carries the item's action as its tag, so code holding only the view can
        // read it.
        holder.mTxtMenuTitle.setTag(nav.getAction());
        holder.mTxtMenuTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        // A non-empty URL takes precedence. For null or an empty string, the icon falls back to
        // the static resource id from getImgIconStatic, so such items need a valid resource.
        if (null != nav.getImgIcon() && nav.getImgIcon().length() > 0) {
            display(holder.imgIcon, nav.getImgIcon());
        } else {
            holder.imgIcon.setImageResource(nav.getImgIconStatic());
        }
        if (decreaseSpacing) {
            // Converts dp to pixels with the display density. At density 2.0, the 5dp left, top
            // and bottom padding become 10px and the 10dp right padding becomes 20px. At density
            // 1.5, 5dp gives 7.5, which the cast truncates to 7.
            float scale = mContext.getResources().getDisplayMetrics().density;
            int padding_in_dp = 5;
            int padding_in_px = (int) (padding_in_dp * scale);
            int padding_right_in_dp = 10;
            int padding_right_in_px = (int) (padding_right_in_dp * scale);
            holder.ll_item_slider.setPadding(padding_in_px, padding_in_px, padding_right_in_px, padding_in_px);
        }
        return holder.root;
    }

    public class ViewHolder {
        View root;
        private TextView mTxtMenuTitle;
        private ImageView imgIcon;
        LinearLayout ll_item_slider;

        public ViewHolder(View view) {
            ll_item_slider = GenericView.findViewById(view, R.id.ll_item_slider);
            mTxtMenuTitle = GenericView.findViewById(view, R.id.title);
            imgIcon = GenericView.findViewById(view, R.id.imgSlide);

            this.root = view;
        }
    }

    /**
     * Only the failure callback acts, by setting the placeholder; the start, complete and cancel
     * callbacks are empty.
     */
    private void display(final ImageView mImgIcon, final String url) {
        imageLoader.displayImage(url, mImgIcon, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        mImgIcon.setImageResource(R.drawable.no_image);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

}
