/*
 * Binds a list of Navigation items to ListView rows made of a title and an optional image. The
 * isInvestmentData flag, fixed at construction, decides for every row whether the image area is
 * hidden, or shown and filled by an asynchronous load through the shared ImageLoader. Rows are
 * recycled via a ViewHolder in the view tag. display reacts only to failed loads, by showing a
 * placeholder.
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

public class RegisterAdapter extends BaseAdapter {

    private Context mContext;
    private List<Navigation> navigation;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * When true, no image request is made and the image container is hidden for all rows.
     */
    private boolean isInvestmentData;

    public RegisterAdapter(Context mContext, List<Navigation> navigation, boolean isInvestmentData) {
        this.mContext = mContext;
        this.navigation = navigation;
        this.isInvestmentData = isInvestmentData;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Images decode at a quarter of each dimension, so a 400x400 icon becomes 100x100, which
        // is then stored as RGB_565.
        opts.inSampleSize = 4;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(opts).build();
        // Taken from MyApplication at construction, so it must be set up first.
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
        // A row is inflated and given a holder only when there is no recycled row.
        if (null == view) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.item_registration, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        Navigation nav = (Navigation) getItem(i);

        holder.txtRegister.setText(nav.getTitle());
        holder.txtRegister.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        // Visibility is set in both branches because a recycled row keeps whatever state it last
        // had.
        if (isInvestmentData) {
            holder.linRegisterImg.setVisibility(View.GONE);
        } else {
            holder.linRegisterImg.setVisibility(View.VISIBLE);
            // The URL comes from getImgIcon. A null or empty value makes the loader show no_image
            // via showImageForEmptyUri.
            display(holder.imgRegister, nav.getImgIcon());
        }
        return holder.root;
    }

    public class ViewHolder {
        View root;
        private ImageView imgRegister;
        private TextView txtRegister;
        private LinearLayout linRegisterImg;

        public ViewHolder(View view) {

            linRegisterImg = GenericView.findViewById(view, R.id.linRegisterImg);
            txtRegister = GenericView.findViewById(view, R.id.txtRegister);
            imgRegister = GenericView.findViewById(view, R.id.imgRegister);

            this.root = view;
        }
    }

    /**
     * Starts an asynchronous load into the given view. Only failure is handled, by forcing the
     * placeholder image; the other callbacks do nothing.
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
