/*
 * Binds a list of Menu entries to tiles in a RecyclerView, each tile showing an icon and an
 * HTML-formatted title through the item_home data binding. onCreateViewHolder inflates the binding
 * and wraps it in ViewHolder. onBindViewHolder tags the tile with its Menu, hands the icon URL to
 * display and sets the title. display loads the icon through the application's shared image loader
 * with options built once in initLoader.
 */
package com.pritatix.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.databinding.ItemHomeBinding;
import com.pritatix.serializers.Menu;

import java.util.List;

public class HomeDataAdapter extends RecyclerView.Adapter<HomeDataAdapter.ViewHolder> {

    private List<Menu> menuList;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public HomeDataAdapter(Context context, List<Menu> menuList) {
        this.context = context;
        this.menuList = menuList;
        initLoader();
    }

    /**
     * Called from the constructor so the options exist before the first bind. inSampleSize 4
     * decodes at a quarter of each dimension, for example 400x400 to 100x100, in RGB_565 with a
     * zero-length fade.
     */
    private void initLoader() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;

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
    public int getItemCount() {
        // The list is read live, so menuList must be non-null and any change to it needs a notify
        // call on this adapter.
        return menuList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the context's system service, so any Context works here, unlike
        // the Activity casts in the list adapters.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ItemHomeBinding itemHomeBinding = DataBindingUtil.inflate(inflater, R.layout.item_home, parent, false);

        return new ViewHolder(itemHomeBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Menu menu = menuList.get(position);

        // The tile's container carries its Menu, so code that reads the tag can act on the tapped
        // entry.
        holder.itemHomeBinding.linHomeItem.setTag(menu);

        // An empty icon goes to the loader too, which shows no_image for it, and an empty title
        // clears the text, so a recycled holder keeps nothing of the previous tile.
        display(holder, menu.getImgIcon());

        // Html.fromHtml renders the markup in the title; the medium font is set only in this
        // branch, so an empty title leaves the holder's earlier typeface.
        if (!TextUtils.isEmpty(menu.getTitle())) {
            holder.itemHomeBinding.txtHomeItem.setText(Html.fromHtml(menu.getTitle()));
            holder.itemHomeBinding.txtHomeItem.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
        } else {
            holder.itemHomeBinding.txtHomeItem.setText("");
        }
    }

    private void display(final ViewHolder holder, String url) {
        imageLoader.displayImage(url, holder.itemHomeBinding.imgHomeItem, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                        // Only failure needs handling, with the tile falling back to no_image;
                        // start, completion and cancellation leave the loader's own result.
                        holder.itemHomeBinding.imgHomeItem.setImageResource(R.drawable.no_image);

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


    /**
     * Keeps the binding so the bind code reaches the tile's views through its generated fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ItemHomeBinding itemHomeBinding;

        ViewHolder(ItemHomeBinding itemHomeBinding) {
            super(itemHomeBinding.getRoot());
            this.itemHomeBinding = itemHomeBinding;
        }
    }
}
