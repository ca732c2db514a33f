/*
 * Lets the user choose a playlist for MainActivity and returns it as this activity's result.
 * Tapping a saved playlist returns it under file_obj, while the options menu offers a URL download
 * and a local file browser, whose chosen path is returned under file_path; the floating button
 * only opens that menu. Picking a local file needs storage permission on Android 6.0 and later: it
 * is requested with code 282, and after a grant the user must pick the menu item again.
 */
package com.brivira.iptvonline.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.adapters.PlayListAdapter;
import com.brivira.iptvonline.callbacks.MessageCallback;
import com.brivira.iptvonline.models.PlayListFile;
import com.brivira.iptvonline.utils.FileBrowser;
import com.brivira.iptvonline.utils.UrlDownloader;
import com.brivira.iptvonline.utils.UrlDownloader.UrlDownloadListener;

public class PeekFileActivity extends AppCompatActivity implements MessageCallback, UrlDownloadListener {

    private void onFabClicked(View view) {
        openOptionsMenu();
    }

    private AlertDialog fileDialog;

    /**
     * An empty URL starts nothing; otherwise this activity is passed for each callback argument,
     * so the downloaded file's path comes back through onPathReady. The positive button closes the
     * dialog either way.
     */
    private void downloadFromUrl(EditText text, DialogInterface dialogInterface, int i) {
        String url = text.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            dialogInterface.dismiss();
            new UrlDownloader(this, this, url, this);
        }
    }

    /**
     * Serves as the list adapter's click callback; the PlayListFile travels as a Serializable
     * extra, read back in MainActivity with getSerializableExtra.
     */
    public void returnPlaylist(PlayListFile drawerPlaylist) {
        setResult(RESULT_OK, new Intent()
                .putExtra("file_obj", drawerPlaylist));
        finish();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onText(String filePath) {
        if (fileDialog != null && fileDialog.isShowing()) {
            fileDialog.dismiss();
        }

        setResult(RESULT_OK, new Intent()
                .putExtra("file_path", filePath));
        finish();
    }

    @Override
    public void onPathReady(String filePath) {
        setResult(RESULT_OK, new Intent()
                .putExtra("file_path", filePath));
        finish();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private AdView bannerAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peek_file);

        bannerAdView = findViewById(R.id.adViewBanner);

        // request for banner ad
        AdRequest bannerAdViewRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(bannerAdViewRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> onFabClicked(view));

        RecyclerView recyclerView = findViewById(R.id.play_list_rec);
        // Lists every saved playlist from the database, with returnPlaylist as the item click
        // handler.
        PlayListAdapter playListAdapter = new PlayListAdapter(this, TvApp.getDatabase().getAllPlaylists(), this::returnPlaylist);
        recyclerView.setAdapter(playListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_peek_file, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null)
            return false;

        int itemId = item.getItemId();
        if (itemId == R.id.action_url) {
            EditText urlEditText = new EditText(this);
            urlEditText.setHint("https://exmaple.com/file.m3u");
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(urlEditText)
                    .setTitle("Download IPTV files");

            builder.setMessage("Input IPTV File Url :");

            builder.setPositiveButton("Download", (dialogInterface, i) -> downloadFromUrl(urlEditText, dialogInterface, i));

            builder.setNegativeButton("Cancel", (dialogInterface, i) -> dismissDialog(dialogInterface, i));

            builder.create().show();

            return true;
        }

        if (itemId == R.id.action_select_file) {
            boolean selectFile = true;
            // Before Android 6.0, permissions are granted at install, so selectFile stays true;
            // from 6.0 only write access is checked, while the request asks for both write and
            // read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectFile = (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }

            if (!selectFile) {

                ActivityCompat.requestPermissions(PeekFileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 282);
            } else {

                // The browser opens at the external storage root.
                fileDialog = FileBrowser.createDialog(this, Environment.getExternalStorageDirectory().getPath(), "IPtv", this);
                fileDialog.show();
            }

            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 282) {
            // Both results must be granted, in the order they were requested: write, then read.
            // Granting does not reopen the browser.
            boolean selectFile = (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED);

            if (!selectFile) {
                Toast.makeText(this, "Please accept permission to select iptv file", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
