/*
 * Supplies the pages for a ViewPager from a fixed pair of URLs. The pager calls instantiateItem to
 * build a page on demand; the page is added to the pager's container and the page view itself is
 * returned as the key. destroyItem removes that same view, and isViewFromObject matches views to
 * keys by identity.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pritatix.R;

/**
 * The two pages of a two-tab home tile (TabsFragment): position 0 shows the first tab's URL,
 * position 1 the second's, each in a WebView with a spinner until the page has loaded.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private String[] urls;

    public ViewPagerAdapter(Context context, String action1, String action2) {
        this.mContext = context;
        // The page count comes from this array, so there are always two pages.
        this.urls = new String[]{action1, action2};
    }

    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        // The page is inflated without a parent and attached to the container further down, once
        // its WebView is set up.
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_social_viewpager, null);
        final ProgressBar progressBar = page.findViewById(R.id.proViewpager);
        WebView webView = page.findViewById(R.id.webViewPager);
        // The spinner is hidden once the WebView reports that the page has finished loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(urls[position]);
        collection.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
