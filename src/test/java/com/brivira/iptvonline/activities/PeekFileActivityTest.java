/*
 * Robolectric tests that drive PeekFileActivity through its own UI and check what it hands back to
 * the caller. Each test picks a playlist in one of three ways: through the storage picker dialog,
 * by typing a URL that is downloaded from a local HttpServer, or by tapping a row of the saved
 * playlist list. Success means the activity is finishing with RESULT_OK and a "file_path" or
 * "file_obj" extra. Failure means no result and, where shown, a toast. Every test starts from the
 * fresh database that setUp creates, so the only playlists present are the ones the test inserts.
 */
package com.brivira.iptvonline.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.brivira.iptvonline.TestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TestSupport;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.models.PlayListFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeekFileActivityTest {

    /**
     * A one-channel playlist used both as the body served at /list.m3u and as a file on disk; the
     * download test compares the saved bytes against it exactly.
     */
    private static final String M3U = "#EXTM3U\n#EXTINF:-1,News\nhttp://127.0.0.1/news\n";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so saved playlists and row counts never carry over from one test
        // to the next.
        TestSupport.newDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume, so menu clicks, dialogs and the
     * RecyclerView all work right after this returns.
     */
    private static PeekFileActivity start() {
        return Robolectric.buildActivity(PeekFileActivity.class).setup().get();
    }

    @Test
    public void browsingIntoAFolderAndTappingAFileReturnsItsPath() throws Exception {
        // Both storage permissions are granted before the activity starts, so the menu item opens
        // the picker at once; refusedStoragePermissionShowsAMessage covers the path where they are
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "lists");
        // mkdirs returns false if the folder already exists, so this assertion also shows that
        // external storage is empty at the start of the test.
        assertTrue(folder.mkdirs());
        File file = new File(folder, "tv.m3u");
        Files.write(file.toPath(), M3U.getBytes(UTF_8));
        PeekFileActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_select_file);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        tap(list, "lists/");
        tap(list, "..");          // back at the root, which has no ".." row
        // Folders are listed with a trailing slash, and the root gets no ".." row, so going up
        // lands back on the single entry "lists/".
        assertEquals(List.of("lists/"), rows(list));
        tap(list, "lists/");
        // Inside a folder, ".." comes first and is followed by the file names.
        assertEquals(List.of("..", "tv.m3u"), rows(list));
        tap(list, "tv.m3u");

        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra carries the absolute path of the tapped file, which matches the file written
        // above.
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("file_path"));
    }

    @Test
    public void downloadingAUrlReturnsTheSavedFile() throws Exception {
        // The server listens on a free port chosen by the system, so the URL is built from the
        // port it actually got.
        HttpServer server = serve();
        try {
            PeekFileActivity activity = start();
            enterUrl(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
            // The download runs off the main thread, so the test polls until the activity starts
            // finishing instead of idling the looper once.
            TestSupport.waitFor(activity::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            File saved = new File(shadowOf(activity).getResultIntent().getStringExtra("file_path"));
            // The saved file takes the last path segment of the URL as its name, so "/list.m3u"
            // gives "list.m3u".
            assertEquals("list.m3u", saved.getName());
            assertEquals(M3U, new String(Files.readAllBytes(saved.toPath()), UTF_8));
            // The newest dialog is the progress dialog shown during the download, and it must be
            // dismissed before the activity returns.
            assertFalse("progress dialog left showing", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void emptyOrFailingUrlShowsNoResult() throws Exception {
        HttpServer server = serve();
        int closedPort;
        // Binds a loopback socket on a free port and closes it again in try-with-resources, which
        // gives a port number that nothing is listening on when the third URL is tried.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            PeekFileActivity activity = start();

            Dialog urlDialog = enterUrl(activity, "");
            // Runs any work posted to the main looper. The newest dialog is still the URL dialog,
            // which shows that an empty URL opened no progress dialog and showed no toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame("a download started", urlDialog, ShadowDialog.getLatestDialog());
            assertNull(ShadowToast.getTextOfLatestToast());

            enterUrl(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.m3u");
            // shownToastCount counts every toast shown during the test, so waiting for 1 here and
            // 2 below tells the two failures apart.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
            assertEquals("Download failed: HTTP 404", ShadowToast.getTextOfLatestToast());

            enterUrl(activity, "http://127.0.0.1:" + closedPort + "/list.m3u");
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
            // Only the prefix is checked because the text for a refused connection comes from the
            // exception rather than from an HTTP status.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));

            // None of the three attempts ends the activity or sets a result intent.
            assertFalse(activity.isFinishing());
            assertNull(shadowOf(activity).getResultIntent());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tappingASavedPlaylistReturnsIt() {
        insertTwoPlaylists();
        PeekFileActivity activity = start();
        RecyclerView recycler = activity.findViewById(R.id.play_list_rec);
        // Idling lets the RecyclerView lay out its rows, so that findViewHolderForAdapterPosition
        // returns a holder rather than null.
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 is the second playlist inserted, "two.m3u".
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The whole PlayListFile is returned serialized under "file_obj"; comparing pId with the
        // stored second row shows it is the database row, with the id the database assigned.
        PlayListFile returned = (PlayListFile) shadowOf(activity).getResultIntent().getSerializableExtra("file_obj");
        PlayListFile second = TvApp.getDatabase().getAllPlaylists().get(1);
        assertEquals(second.pId, returned.pId);
        assertEquals("two.m3u", returned.name);
    }

    @Test
    public void deletingFromARowsOptionsRemovesThePlaylist() {
        insertTwoPlaylists();
        TvApp.getDatabase().insertPlaylist(new PlayListFile("three.m3u", "/sdcard/three.m3u", 3L, 33));
        PeekFileActivity activity = start();
        RecyclerView recycler = activity.findViewById(R.id.play_list_rec);
        shadowOf(Looper.getMainLooper()).idle();

        // Delete the first row from its icon, then, with a long press, the row that moved up.
        for (int left = 2; left >= 1; left--) {
            View row = recycler.findViewHolderForAdapterPosition(0).itemView;
            if (left == 2) {
                row.findViewById(R.id.file_options).performClick();
            } else {
                TestSupport.longPress(row);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The popup is added as its own window, so it is found as the newest view in the
            // window manager rather than in the activity's layout.
            ListView popup = find(lastWindow(activity), ListView.class);
            popup.performItemClick(null, 1, popup.getItemIdAtPosition(1)); // open, delete
            shadowOf(Looper.getMainLooper()).idle();

            // The database count, the adapter count and the number of laid-out children must all
            // drop together, which shows the list was refreshed and not only the data.
            assertEquals(left, TvApp.getDatabase().getPlaylistCount());
            assertEquals(left, recycler.getAdapter().getItemCount());
            assertEquals(left, recycler.getChildCount());
        }
        // After one.m3u and then two.m3u are deleted, three.m3u is the only row left, in the
        // database and on screen.
        assertEquals("three.m3u", TvApp.getDatabase().getAllPlaylists().get(0).name);
        assertEquals("three.m3u", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_file_name)).getText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedStoragePermissionShowsAMessage() {
        PeekFileActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_select_file);

        // Without permissions, the menu click asks for WRITE and then READ external storage with
        // request code 282, and no picker dialog is shown yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(282, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull("picker opened without permission", ShadowDialog.getLatestDialog());

        // The result is fed in by hand: a grant shows no toast, while a denial shows the message.
        activity.onRequestPermissionsResult(282, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(282, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("Please accept permission to select iptv file", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inserted in this order, so that getAllPlaylists().get(1) and adapter position 1 both refer
     * to "two.m3u".
     */
    private static void insertTwoPlaylists() {
        TvApp.getDatabase().insertPlaylist(new PlayListFile("one.m3u", "/sdcard/one.m3u", 1L, 11));
        TvApp.getDatabase().insertPlaylist(new PlayListFile("two.m3u", "/sdcard/two.m3u", 2L, 22));
    }

    private static HttpServer serve() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers 200 with the M3U body
        // only for the path /list.m3u, and 404 for every other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = M3U.getBytes(UTF_8);
            boolean found = exchange.getRequestURI().getPath().equals("/list.m3u");
            // A length of -1 tells HttpServer that the response has no body, so the 404 sends
            // headers only.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Opens the URL dialog from the menu, types the text and presses Download. */
    private static Dialog enterUrl(PeekFileActivity activity, String url) {
        shadowOf(activity).clickMenuItem(R.id.action_url);
        // The cast to AlertDialog gives access to the positive button. The dialog is returned so
        // that callers can check by identity whether a newer dialog replaced it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void tap(ListView list, String row) {
        // Rows are found by their text rather than by index, so a change in row order does not
        // break the taps; a missing row fails with its name in the message.
        int position = rows(list).indexOf(row);
        assertTrue("no row " + row, position >= 0);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The cast assumes the picker's adapter holds Strings; any other item type would throw
        // ClassCastException here.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static View lastWindow(Activity activity) {
        // Robolectric's window manager shadow records every view added as a window, and the last
        // one is the most recent, such as an open popup. With no windows at all this would throw
        // IndexOutOfBoundsException.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        return views.get(views.size() - 1);
    }
}
