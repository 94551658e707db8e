/*
 * Runs one HTTP request on an AsyncTask. onPreExecute may show a blocking spinner on the UI
 * thread. doInBackground checks connectivity, rewrites the host when needed, sends the form body
 * for POSTPAIR and reads the reply as UTF-8 text. onPostExecute dismisses the spinner and hands
 * the text and the request code to the callback, unless the callback is a fragment that is no
 * longer added.
 */
package com.pritatix.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.pritatix.R;
import com.pritatix.utils.Utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Runs one request to the MobileAPI: execute(method, url). The reply text comes back to
 * {@link ApiCallback#OnTaskComplete} with the request code; it is never null, and without a
 * connection it is the text of R.string.internet_not_available.
 * The system property "api.host" (e.g. http://127.0.0.1:43127), when set, sends every request to
 * that host with the URL's own path and query.
 */
public class HttpHelper extends AsyncTask<String, Void, String> {
    public static final String REQUEST_GET = "GET";
    /**
     * POST with the pairs as a form body, in order; repeated keys such as answer[] are kept.
     */
    public static final String REQUEST_POSTPAIR = "POSTPAIR";

    private Context context;
    private String progressText;
    private List<? extends NameValuePair> params;
    private int requestCode;
    private ApiCallback callback;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private String offlineText;

    public HttpHelper(Context context, String progressText, List<? extends NameValuePair> params, int requestCode,
                      ApiCallback callback, boolean showProgress) {
        this.context = context;
        this.progressText = progressText;
        this.params = params;
        this.requestCode = requestCode;
        this.callback = callback;
        this.showProgress = showProgress;
        // The offline text is resolved once, from the context passed to the constructor.
        offlineText = context.getString(R.string.internet_not_available);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            // The spinner is indeterminate and cannot be cancelled; it stays until onPostExecute.
            progressDialog = ProgressDialog.show(context, null, progressText, true, false);
        }
    }

    @Override
    protected String doInBackground(String... request) {
        // Without a connection no request is made, and the offline text is returned as the reply.
        if (!Utils.checkInternetConnection()) {
            return offlineText;
        }
        try {
            URL url = new URL(request[1]);
            String host = System.getProperty("api.host");
            if (host != null && host.length() > 0) {
                // getFile keeps the path and query, so an address with path /a?b=1 becomes the
                // api.host value followed by /a?b=1.
                url = new URL(host + url.getFile());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A connect taking over 15 seconds or a read taking over 30 seconds throws an
            // IOException, which gives the offline text.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any other method string, REQUEST_GET included, sends no body and uses the
            // connection's default GET.
            if (REQUEST_POSTPAIR.equals(request[0])) {
                StringBuilder body = new StringBuilder();
                if (params != null) {
                    for (NameValuePair pair : params) {
                        // For example, the pairs (a, "x y") and (b, null) give the body a=x+y&b=,
                        // since URLEncoder writes a space as + and null becomes empty.
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                    }
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above is read from the error stream, so the server's error text
            // still reaches the callback.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // A null stream leaves the reply empty, and the loop stops on the first read that
            // returns no bytes.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            connection.disconnect();
            return text.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return offlineText;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismiss is wrapped in a try, since it can throw when the window it belongs to has
        // already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A screen closed before its reply came back is not called any more.
        if (callback instanceof Fragment && !((Fragment) callback).isAdded()) {
            return;
        }
        callback.OnTaskComplete(result, requestCode);
    }
}
