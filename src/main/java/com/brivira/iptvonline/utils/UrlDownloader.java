/*
 * Fetches a URL over HttpURLConnection on an AsyncTask and writes the response to the app-specific
 * external files folder, showing a progress dialog meanwhile. The constructor both sets up the
 * task and starts it. onPreExecute shows the dialog. doInBackground does the network and file work
 * and records any failure in error. onPostExecute runs back on the UI thread, dismisses the dialog
 * and calls exactly one listener method. The constructor's caller learns the outcome only from the
 * listener.
 */
package com.brivira.iptvonline.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a playlist URL into the app's external files folder, off the UI thread.
 */
public final class UrlDownloader {

    /**
     * Both methods are called on the UI thread. onPathReady is called only when the file was saved.
     */
    public interface UrlDownloadListener {
        void onPathReady(String path);

        void showMessage(String msg);
    }

    /**
     * Starts the download at once. The file is named after the URL's last path segment and an
     * existing file of that name is overwritten. activity hosts the progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public UrlDownloader(Context context, Activity activity, String url, UrlDownloadListener listener) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Downloading...");

        new AsyncTask<Void, Void, String>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes writes
            // done in doInBackground visible there.
            private String error;

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode sends the request. Any status other than 200 ends here with
                    // a message, and no file is written.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "Download failed: HTTP " + connection.getResponseCode();
                        return null;
                    }
                    String name = Uri.parse(url).getLastPathSegment();
                    File file = new File(context.getExternalFilesDir(null),
                            TextUtils.isEmpty(name) ? "playlist.m3u" : name);
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies 8 KB at a time until read returns -1 at end of stream. Both
                        // streams are closed even when the copy fails.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    // Typed-in text can fail in many ways (bad URL, non-http scheme, no network)
                    error = "Download failed: " + e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String path) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null path always comes with error set, because each null return in
                // doInBackground sets error first.
                if (path == null) {
                    listener.showMessage(error);
                } else {
                    listener.onPathReady(path);
                }
            }
        }.execute();
    }
}
