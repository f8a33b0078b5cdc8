/*
 * Tests the push flow that a boot broadcast starts. The started MBSTPHService runs a worker thread
 * that fetches the push list, keeps it in preferences, downloads pictures into the MBSTPH folder
 * on external storage, posts notification 10001 and schedules the next boot alarm. cycle drives
 * one such round. A file in that folder holds the time point before which no next item is posted,
 * and preferences hold the list index and the next fetch time. Each test mounts storage first,
 * before any cycle.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

public class PushTest extends HostBase {
    Application app;
    File dir;

    @Before
    public void mountStorage() {
        // Storage must read as mounted before the service runs, since the push folder is on
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        dir = new File(Environment.getExternalStorageDirectory(), "MBSTPH");
    }

    /** A boot broadcast, the service that it starts, and the clock past the service's delay. */
    void cycle() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast, and its receiver queues the service start that is read
        // back on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the service is built by hand from that
        // intent and run through create and startCommand.
        Robolectric.buildService(MBSTPHService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The fetch runs on a thread of a class nested in MBSTPHService; each one is joined
            // for up to 20 s.
            if (thread.getClass().getEnclosingClass() == MBSTPHService.class) thread.join(20000);
        }
        // The alarm check in the first test subtracts this same 161000 ms from its ten-minute
        // bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(161));
    }

    Notification posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10001);
    }

    View shown() {
        // contentView is a RemoteViews; applying it inflates the real layout, so its views can be
        // checked by id.
        return posted().contentView.apply(app, new FrameLayout(app));
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    long timePoint() {
        // The time point is a count of seconds, kept in a file named by the MD5 of "config" in the
        // push folder.
        return Long.parseLong(FileHelper.readFile(dir + "/", MbappComm.getMD5("config")));
    }

    @Test
    public void bootFetchesThePushListAndPostsItsFirstItem() throws Exception {
        cycle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The next alarm is at least 600000 ms after the service ran; elapsedRealtime has moved
        // 161000 ms since then, so the bound subtracts that.
        assertTrue(alarm.triggerAtTime >= SystemClock.elapsedRealtime() + 600000 - 161000);
        assertEquals(MbappComm.INTENT_HBOOT, shadowOf(alarm.operation).getSavedIntent().getAction());
        Map<String, String> sent = stub.received.get("/mbstph.php");
        // The push request sends the same identity fields as the list request in StartTest.
        assertEquals("com.rensara.smartsystem|46|default|en|US",
                sent.get("p") + "|" + sent.get("v") + "|" + sent.get("m") + "|" + sent.get("hl") + "|" + sent.get("re"));
        assertTrue(MBSTPH.getInstance().getSP(app).getString("plist", "").contains("<plist"));
        // Pictures are stored under the MD5 of their URL.
        assertTrue(new File(dir, MbappComm.getMD5(stub.url("/pic/app1.png"))).length() > 0);

        Notification n = posted();
        // Both flags must be set: a tap removes the notification, but clear-all does not.
        assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR,
                n.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR));
        View view = shown();
        assertEquals("Push\nOne", text(view, R.id.mbstph_title));
        assertEquals("Line one\nLine two", text(view, R.id.mbstph_desc));
        assertEquals("@Ad by Smart System", text(view, R.id.mbstph_soure));
        // The first item shows its download mark and love flag; the second item, in the next test,
        // hides both.
        assertEquals(View.VISIBLE, view.findViewById(R.id.mbstph_download).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.mbstph_love_flag).getVisibility());
        // One showph report per posted notification.
        assertEquals(1, reports("showph").size());
    }

    @Test
    public void nextItemWaitsForTheTimePointAndCachedListServesWhenDown() throws Exception {
        cycle();
        long now = System.currentTimeMillis() / 1000;
        // After an item is posted, the time point moves six hours ahead: with now = 1000 the file
        // holds about 22600, and the check allows a minute.
        assertTrue(Math.abs(timePoint() - (now + 6 * 3600)) < 60);
        SharedPreferences sp = MBSTPH.getInstance().getSP(app);
        // plist_index names the next item to post, so it is 1 after item 0 was shown.
        assertEquals(1, sp.getInt("plist_index", -1));
        cycle();
        // A second cycle before the time point posts nothing and sends no report.
        assertEquals("before the time point nothing new", 1, reports("showph").size());

        // Moving the time point one second into the past makes the next item due.
        FileHelper.editFile(dir + "/", MbappComm.getMD5("config"), "" + (now - 1));
        stub.stop();
        // With the service down and httptime set to 0, a fetch is attempted and fails, and restart
        // drops the singletons, so the item must come from the plist kept in preferences.
        sp.edit().putLong("httptime", 0).commit();
        restart();
        cycle();
        // A failed fetch puts the next fetch two hours ahead: with now = 1000, httptime is about
        // 8200.
        assertTrue(Math.abs(sp.getLong("httptime", 0) - (now + 2 * 3600)) < 60);
        assertEquals(2, reports("showph").size());
        View view = shown();
        assertEquals("Push two", text(view, R.id.mbstph_title));
        assertEquals(View.GONE, view.findViewById(R.id.mbstph_download).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mbstph_love_flag).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mbstph_soure).getVisibility());
        // After the second and last item, the index wraps back to 0.
        assertEquals(0, sp.getInt("plist_index", -1));
    }

    @Test
    public void notificationTapOpensTheItemInANewTaskAndReports() throws Exception {
        cycle();
        // Sending the content intent acts as a tap; the idle lets it start the activity.
        posted().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.org/p1", open.getDataString());
        // The activity starts from the application, not from an Activity, so it carries NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(reports("clickph").get(0).contains("&id=201&jump=2&p="));
    }

    @Test
    public void fileHelperWritesReadsAndAnswersEmptyForWhatIsMissing() throws Exception {
        String path = new File(app.getFilesDir(), "a/b").getPath() + "/";
        // editFile creates the missing folders a and b, and readFile trims the text: " 42\n" reads
        // back as "42".
        assertTrue(FileHelper.editFile(path, "t", " 42\n"));
        assertEquals("42", FileHelper.readFile(path, "t"));
        assertEquals("", FileHelper.readFile(path, "missing"));
        // A missing file or folder reads as "", and an empty path makes editFile fail.
        assertEquals("", FileHelper.readFile(path + "none/", "t"));
        assertFalse(FileHelper.editFile("", "t", "1"));
    }
}
