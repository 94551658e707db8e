/*
 * Shows social feed pages as WebViews inside a ViewPager. instantiateItem inflates a page with a
 * progress bar and a WebView and configures JavaScript, zoom, software rendering and cache-first
 * loading. It then loads the Facebook URL for position 0, the Twitter URL for position 1 and the
 * Instagram URL otherwise. Each WebView gets its own myWebClient, which holds that page's progress
 * bar and hides it when a page finishes; an error override shows the error text as a toast.
 * getCount is fixed at 2, and saveState keeps nothing.
 */
package com.pritatix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pritatix.R;
import com.pritatix.utils.GenericView;

public class SocialPagerAdapter extends PagerAdapter {

    /**
     * Overwritten by each instantiateItem call, so it refers to the last WebView created;
     * progressBar below behaves the same way.
     */
    private WebView mWebView = null;
    private Context mContext;
    ProgressBar progressBar;
    private String facebookUrl, instagramUrl, twitterUrl;

    public SocialPagerAdapter(Context context, String facebookUrl, String twitterUrl, String instagramUrl) {
        this.mContext = context;
        this.facebookUrl = facebookUrl;
        this.instagramUrl = instagramUrl;
        this.twitterUrl = twitterUrl;
    }

    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    @NonNull
    @Override
    public Object instantiateItem(@NonNull View collection, int position) {
        View webViewPager = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            webViewPager = inflater.inflate(R.layout.item_social_viewpager, null);
            progressBar = webViewPager.findViewById(R.id.proViewpager);
            mWebView = GenericView.findViewById(webViewPager, R.id.webViewPager);
            // The client is given this page's own bar, so finishing one page does not hide another
            // page's bar even though the field is shared.
            mWebView.setWebViewClient(new myWebClient(progressBar) {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(mContext, description, Toast.LENGTH_SHORT).show();
                }
            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            // Renders the WebView in software rather than on a hardware layer.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Uses a cached copy whenever one exists, even an expired one, and goes to the network
            // only when nothing is cached.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setAppCacheEnabled(true);
            String url = "";
            if (position == 0) {
                url = facebookUrl;
            } else if (position == 1) {
                url = twitterUrl;
            } else {
                url = instagramUrl;
            }
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ViewPager) collection).addView(webViewPager, 0);
        return webViewPager;
    }

    @Override
    public void destroyItem(@NonNull View collection, int position, @NonNull Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        // A fixed count, independent of which URLs were passed in.
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state to restore.
        return null;
    }

    public class myWebClient extends WebViewClient {
        private ProgressBar myProgress;

        /**
         * The constructor is private, so only this adapter can create the client, here through an
         * anonymous subclass.
         */
        private myWebClient(ProgressBar myProgress) {
            this.myProgress = myProgress;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("TAG", "onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link inside the same WebView and returns true to mark the
            // navigation as handled here.
            view.loadUrl(url);
            Log.i("TAG", "shouldOverrideUrlLoading");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides this page's bar when a page load ends.
            myProgress.setVisibility(View.GONE);
            Log.i("TAG", "onPageFinished");
        }
    }
}
