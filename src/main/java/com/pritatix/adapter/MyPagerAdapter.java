/*
 * Turns a JSON array of question objects into ViewPager pages. For each position, instantiateItem
 * inflates the question layout and reads the object's Image, QTitle and ContactDetails fields. It
 * starts an asynchronous image load through the shared ImageLoader, with a progress bar on that
 * page, and attaches the page to the container. The returned page view is itself the key object
 * that isViewFromObject and destroyItem rely on. Every instantiateItem call rewrites the view
 * fields, so they only point at the most recently built page.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.activities.TamilActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPagerAdapter extends PagerAdapter {

    /**
     * Backing data, one JSONObject per page, indexed by pager position.
     */
    private JSONArray JArray;

    private Context activity;
    /**
     * These are shared across pages. Each instantiateItem call overwrites them with the views of
     * the page it just built, so once the pager has inflated neighbouring pages they refer to the
     * last page created, not necessarily the one on screen.
     */
    View layout;
    TextView txtQuestions, txtQ1, txtQ2, txtQ3, txtContactDetails, mainText;
    Button btnYes, btnNo, btnSkip;
    ImageView imgQuestions;
    ViewPager mPager;
    ProgressBar progrssbarImg;
    Dialog dialog;
    TamilActivity parent;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LinearLayout ll_1;

    public MyPagerAdapter(Context activity, JSONArray jarray, ViewPager vp, TamilActivity parent,
                          Dialog dialog) {

        this.JArray = jarray;
        this.activity = activity;
        this.mPager = vp;
        this.parent = parent;
        this.dialog = dialog;

        // Images decode at a quarter of the width and height, so a 1200x800 image becomes 300x200,
        // a sixteenth of the pixels. RGB_565 then stores 2 bytes per pixel instead of 4. These
        // options are built once and reused for every page.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .decodingOptions(opts).build();
        // The loader is read once here, so MyApplication.imageLoader must already be set when the
        // adapter is constructed.
        imageLoader = MyApplication.imageLoader;
    }

    @Override
    public int getCount() {
        // An empty array gives a pager with no pages.
        return JArray.length();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == (object);

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the inflated layout that instantiateItem returned.
        container.removeView((View) object);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        /** Getting the inflater object (using activity's getSystemService method)
         * and inflating the question page layout from it
         * */
        LayoutInflater mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because container.addView attaches it below. With
        // a null root, the layout_* attributes of the layout's root are not applied.
        layout = mLayoutInflater.inflate(R.layout.item_questions, null);
        progrssbarImg = layout.findViewById(R.id.progrssbarImg);
        imgQuestions = layout.findViewById(R.id.imgQuestions);
        ll_1 = layout.findViewById(R.id.ll_1);
        txtQuestions = layout.findViewById(R.id.txtQuestion);
        mainText = layout.findViewById(R.id.mainText);
        txtContactDetails = layout.findViewById(R.id.txtContactDetails);
        txtQuestions.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        txtContactDetails.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_regular.ttf"));
        btnYes = layout.findViewById(R.id.btnYes);
        btnNo = layout.findViewById(R.id.btnNo);
        btnSkip = layout.findViewById(R.id.btnSkip);
        txtQ1 = layout.findViewById(R.id.txtQ1);
        txtQ2 = layout.findViewById(R.id.txtQ2);
        txtQ3 = layout.findViewById(R.id.txtQ3);


        // The page index is stored as a boxed Integer tag on the page and on its text and button
        // views.
        layout.setTag(position);
        txtQ1.setTag(position);
        txtQ2.setTag(position);
        txtQ3.setTag(position);
        layout.setTag(position);
        btnYes.setTag(position);
        btnNo.setTag(position);
        btnSkip.setTag(position);
        // Any failure inside, such as a missing key or a null item, stops filling at that point,
        // but the page is still added below. For example, a missing QTitle leaves the image load
        // already started and both texts at their layout defaults.
        try {
            // getItem returns null for an index the array cannot supply, and the next getString
            // then throws inside this try.
            final JSONObject object = getItem(position);
            display(imgQuestions, object.getString("Image"), progrssbarImg);
            // Html.fromHtml followed by toString keeps the text and drops the markup, so a
            // bold-tagged title shows as plain text.
            String qtitle = Html.fromHtml(object.getString("QTitle")).toString();
            if (position == 2) {
                txtQuestions.setText(qtitle);
            } else {
                txtQuestions.setText(qtitle);
            }
            txtContactDetails.setText(object.getString("ContactDetails"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        /** Adding the page to the ViewPager */
        container.addView(layout, 0);
        // This view is the key object the pager later passes to isViewFromObject and destroyItem.
        return layout;
    }

    /**
     * Returns null instead of throwing when the index is out of range or the entry is not an
     * object, so callers must handle null.
     */
    private JSONObject getItem(int position) {

        try {
            return JArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The progress bar is shown when loading starts and hidden on every outcome: complete, failed
     * or cancelled. The listener captures this page's views through the final parameters rather
     * than the shared fields, so building a later page does not redirect it.
     */
    private void display(final ImageView mImgIcon, final String url, final ProgressBar progrssbarImg) {
        imageLoader.displayImage(url, mImgIcon, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

                progrssbarImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                progrssbarImg.setVisibility(View.GONE);
                // Sets the placeholder directly, in addition to showImageOnFail in the options.
                mImgIcon.setImageResource(R.drawable.no_image);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                progrssbarImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progrssbarImg.setVisibility(View.GONE);
            }
        });
    }

}
