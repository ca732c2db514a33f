/*
 * Robolectric run that launches the app, optionally answers its picker with a file, and reports
 * the resulting screen. After setup it takes the picker intent if one was started and feeds it the
 * file. It then pumps the main looper until the channel list has an adapter. Finally it prints the
 * tabs, channels and drawer profiles, and renders the decor view to a PNG. The order matters
 * because the list and the drawer are filled only after the picked file has been handled.
 */
package com.brivira.iptvonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivira.iptvonline.activities.MainActivity;
import com.brivira.iptvonline.adapters.ChannelAdapter;
import com.brivira.iptvonline.drawer.DrawerHelper;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Starts the app as a device would, with Robolectric as its host: the manifest's TvApp, then the
 * launcher MainActivity. With -Dplaylist=FILE it answers the picker that MainActivity opens with
 * that file, as a user picking it would. Prints what the main screen shows and writes the window to
 * -Dpng (main-screen.png). Run: mvn test -Dtest=AppStart -Dplaylist=example/channels.m3u
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so a picker launched during
        // startup is already recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is null when nothing was started for a result, as on a start where a current
        // playlist is already stored. In that case no file is fed.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        String playlist = System.getProperty("playlist");
        if (picker != null) {
            System.out.println("Opened: " + picker.intent.getComponent().getShortClassName());
            if (playlist != null) {
                // The path is made absolute, so a relative -Dplaylist resolves against the test's
                // working directory before MainActivity sees it.
                shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                        new Intent().putExtra("file_path", new java.io.File(playlist).getAbsolutePath()));
            }
        }
        RecyclerView list = main.findViewById(R.id.channel_recycler);
        // The playlist is parsed and the channels read off the main thread: wait for their list.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        // Printing is skipped when the list holds another adapter type or none.
        if (list.getAdapter() instanceof ChannelAdapter) {
            for (var channel : ((ChannelAdapter) list.getAdapter()).getChannels()) {
                System.out.println("Channel: " + channel.channelName);
            }
        }
        // drawerHelper is private in MainActivity, so it is read by reflection. A renamed field
        // fails here with NoSuchFieldException.
        Field helper = MainActivity.class.getDeclaredField("drawerHelper");
        helper.setAccessible(true);
        for (IProfile profile : ((DrawerHelper) helper.get(main)).playlistSelector.getProfiles()) {
            System.out.println("Drawer: " + profile.getName().getText());
        }

        View window = main.getWindow().getDecorView();
        // createBitmap throws if the decor view's width or height is zero, so the window must be
        // laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png);
    }
}
