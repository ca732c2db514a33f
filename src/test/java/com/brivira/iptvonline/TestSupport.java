/*
 * Helpers shared by the Robolectric tests: resetting TvDB's singleton, pumping the main looper
 * until a condition holds, simulating a long press, and finding a view by type. waitFor lets a
 * test see the results of work that finishes through the main looper, such as
 * AsyncTask.onPostExecute. newDatabase must run before an activity is built, as MainActivityTest's
 * setUp does.
 */
package com.brivira.iptvonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivira.iptvonline.db.TvDB;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh database per test, and waiting for the app's AsyncTasks.
 */
public final class TestSupport {

    /**
     * TvDB keeps its instance in a static field, which outlives a test's application: drop it and
     * let TvApp.onCreate build a new TvDB on this test's files, as a new process does.
     */
    public static void newDatabase() throws Exception {
        Field instance = TvDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The old instance is closed so its open database is released before it is dropped.
        TvDB old = (TvDB) instance.get(null);
        if (old != null) {
            old.close();
        }
        instance.set(null, null);
        ((TvApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * Runs the main looper until the condition holds; background tasks run on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 seconds. Each round lets queued main-thread
        // work run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs work posted during the final round before the check. The assertion
        // fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling one second of fake time lets the long-press callback, which the view posts with a
        // delay on ACTION_DOWN, run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the down time, so the view sees a single gesture. The point (1, 1)
        // lies inside any laid-out view of nonzero size.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Checks in preorder: the view itself comes before its children. null means no match in
        // the whole subtree.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
