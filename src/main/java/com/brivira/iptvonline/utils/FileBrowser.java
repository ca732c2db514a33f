/*
 * Builds a dialog whose list shows one folder at a time, starting at rootPath. The current folder
 * lives in a one-element array so the click lambda can change it. A tap on a folder refills the
 * list through showFolder; a tap on anything else passes that path to callback. ".." is never
 * shown at the root, so browsing stays at or below it.
 */
package com.brivira.iptvonline.utils;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.brivira.iptvonline.callbacks.MessageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder browser dialog. Tapping a folder opens it; tapping a file sends its absolute path to the
 * callback, which is expected to dismiss the dialog.
 */
public final class FileBrowser {

    public static AlertDialog createDialog(Activity activity, String rootPath, String title, MessageCallback callback) {
        File root = new File(rootPath);
        // An array wrapper is used because a lambda can capture only effectively final locals.
        File[] folder = {root};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        showFolder(adapter, root, root);

        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = adapter.getItem(position);
            // Folder entries carry a trailing "/", which File drops when it builds the path, so
            // picked still names the folder. Example: inside /sdcard, tapping "Music/" yields
            // /sdcard/Music.
            File picked = item.equals("..") ? folder[0].getParentFile() : new File(folder[0], item);
            if (picked.isDirectory()) {
                folder[0] = picked;
                showFolder(adapter, picked, root);
            } else {
                // Anything that is not a directory goes to the callback, including a path that no
                // longer exists.
                callback.onText(picked.getAbsolutePath());
            }
        });

        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(listView)
                .create();
    }

    // Folders (marked with a trailing "/") then files, each sorted by name; ".." goes up except at the root
    private static void showFolder(ArrayAdapter<String> adapter, File folder, File root) {
        List<String> folders = new ArrayList<>();
        List<String> files = new ArrayList<>();
        File[] children = folder.listFiles();
        // null when the folder cannot be read
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory())
                    folders.add(child.getName() + "/");
                else
                    files.add(child.getName());
            }
        }
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);

        // The list is cleared first so entries from the previous folder do not remain.
        adapter.clear();
        // File.equals compares path text. Child paths built with new File(folder, name) and
        // parents reached with getParentFile keep root's spelling, so the comparison is true only
        // at root.
        if (!folder.equals(root))
            adapter.add("..");
        adapter.addAll(folders);
        adapter.addAll(files);
    }
}
