/*
 * Tests the SDK's on-screen parts in the example host. These are the floating sprite window with
 * its new-item badge, and a tap on it that opens either the grid Activity or the list dialog,
 * chosen by the served list's ltype. MbappComm.onClick opens an item according to its jump type
 * and the installed packages. Helpers send raw touch events, walk view trees depth first and read
 * the windows added through the window manager. list rewrites the served list, so it must run
 * before ExampleRun.start.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.smartsystem.example.ExampleHost;
import com.rensara.smartsystem.stubs.ServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class UiTest extends HostBase {

    static void touch(View view, int action, float x, float y) {
        // Events go straight to the view with down and event time 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The up lands 2 px and 1 px from the down; the SDK counts this as a tap, while the 30 by
        // 50 px move in the drag test opens nothing.
        touch(view, MotionEvent.ACTION_UP, 52, 51);
        // Idling lets the work posted by the tap run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of a type under root, depth first. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Parent before children, so index 0 is the first match in layout order; the tests rely on
        // these indexes, such as the close image coming first.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static List<View> windows(Activity activity) {
        // Each view added through the window manager is its own entry here, which is how the
        // sprite's frame is found.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    static void list(String ltype, ServiceStub stub) throws Exception {
        // Every ltype="101" is replaced; in these tests 111 makes a tap open the grid and 100
        // opens the list dialog.
        stub.answer("/list.php", ServiceStub.read("stubs/data/list.xml").replace("ltype=\"101\"", "ltype=\"" + ltype + "\""));
    }

    @Test
    public void spriteShowsWithItsBadgeLeavesOnPauseAndDrags() throws Exception {
        ActivityController<ExampleHost> host = ExampleRun.start();
        SSprite sprite = SSprite.getInstance();
        assertTrue(windows(host.get()).contains(sprite.frameLayout));
        // The badge shows the count of unseen items, 3 at first start.
        assertEquals("3", sprite.mNewNum.getText().toString());
        assertEquals(View.VISIBLE, sprite.mNewNum.getVisibility());
        assertTrue(sprite.mSpriteIcon.getDrawable() != null);
        host.pause();
        // Pause removes the sprite window and resume adds it back, following the host's calls to
        // MbappSS.onPause and onResume.
        assertFalse(windows(host.get()).contains(sprite.frameLayout));
        host.resume();
        assertTrue(windows(host.get()).contains(sprite.frameLayout));
        int x = sprite.winParams.x, y = sprite.winParams.y;
        touch(sprite.frameLayout, MotionEvent.ACTION_DOWN, 100, 100);
        touch(sprite.frameLayout, MotionEvent.ACTION_MOVE, 130, 150);
        touch(sprite.frameLayout, MotionEvent.ACTION_UP, 130, 150);
        assertEquals(x + 30, sprite.winParams.x);
        // The window moves by the same amount as the finger: a move from (100, 100) to (130, 150)
        // gives x + 30 and y + 50.
        assertEquals(y + 50, sprite.winParams.y);
        assertNull("a drag is no tap", shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void tapOpensTheGridWhoseCellOpensItsItem() throws Exception {
        list("111", stub);
        Activity host = ExampleRun.start().get();
        tap(SSprite.getInstance().frameLayout);
        assertFalse("bit 2 hides the sprite after a tap", windows(host).contains(SSprite.getInstance().frameLayout));
        Intent open = shadowOf(host).getNextStartedActivity();
        // The grid is an Activity started from the host; building it from that intent runs it as
        // the system would.
        AppGridView grid = Robolectric.buildActivity(AppGridView.class, open).setup().get();
        View content = grid.findViewById(android.R.id.content);
        GridView cells = all(content, GridView.class).get(0);
        assertEquals(3, cells.getAdapter().getCount());
        assertEquals("Top Free", all(content, TextView.class).get(0).getText().toString());
        List<TextView> texts = all(content, TextView.class);
        assertTrue(texts.get(texts.size() - 1).getText().toString().startsWith("Tips"));
        // An unseen cell shows two images, its icon and a new mark; after the click it shows only
        // one.
        assertEquals(2, all(cells.getAdapter().getView(0, null, cells), ImageView.class).size());
        assertEquals(1, reports("showgrid").size());
        // Cell 0 is item 1 with jump type 1, so it opens Webview with its URL as an extra.
        cells.performItemClick(null, 0, 0);
        Intent page = shadowOf(grid).getNextStartedActivity();
        assertEquals(Webview.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.org/puzzle", page.getStringExtra("url"));
        assertTrue(reports("clickgrid").get(0).contains("&id=1&jump=1&p="));
        assertEquals(1, all(cells.getAdapter().getView(0, null, cells), ImageView.class).size());
        // Seen items are stored as id_version: item 1 at version 3 gives "1_3".
        assertEquals("1_3", MbappSS.getInstance().getSP(grid).getString("click_id_list", ""));
        all(content, ImageView.class).get(0).performClick();
        // The first image of the grid's content is its close control, which finishes the grid.
        assertTrue(grid.isFinishing());
    }

    @Test
    public void tapOpensTheListDialogWhoseRowOpensItsItem() throws Exception {
        list("100", stub);
        Activity host = ExampleRun.start().get();
        tap(SSprite.getInstance().frameLayout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        ListView rows = all(content, ListView.class).get(0);
        assertEquals(3, rows.getAdapter().getCount());
        // icon, new point, love, download, goto, cut line; then icon, new point, goto, cut line
        assertEquals(6, all(rows.getAdapter().getView(0, null, rows), ImageView.class).size());
        assertEquals(4, all(rows.getAdapter().getView(2, null, rows), ImageView.class).size());
        assertEquals(1, reports("showlist").size());
        // Row 1 is item 2 with jump type 2, opened by ACTION_VIEW on its URL; the row's listener
        // sends a clicklist report and marks the item seen.
        rows.performItemClick(null, 1, 1);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.org/runner", page.getDataString());
        assertTrue(reports("clicklist").get(0).contains("&id=2&jump=2&p="));
        assertFalse(MbappComm.isNewApp(2, "5"));
        List<ImageView> images = all(content, ImageView.class);
        images.get(images.size() - 1).performClick();
        assertFalse(dialog.isShowing());
        // The last image of the dialog is its close control; it dismisses only the dialog and
        // leaves the host running.
        assertFalse(host.isFinishing());
    }

    static void install(ShadowPackageManager pm, String pkg, String action, String scheme) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(action.equals(Intent.ACTION_MAIN) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        // Registers an activity for pkg that answers action: a launcher entry for ACTION_MAIN, or
        // a default-category filter with the given scheme, so intent resolution finds it.
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void itemsOpenByJumpTypeAndMarketRules() throws Exception {
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, "org.example.puzzle", Intent.ACTION_MAIN, null);
        install(pm, "com.android.browser", Intent.ACTION_MAIN, null);
        install(pm, "com.android.vending", Intent.ACTION_MAIN, null);
        // The installed puzzle app drops its item from the list, and the browser and the market
        // app with its market: VIEW filter give the other items somewhere to open.
        install(pm, "com.android.vending", Intent.ACTION_VIEW, "market");
        Activity host = ExampleRun.start().get();
        List<SSItem> items = MbappSL.getInstance().mSSList;
        assertEquals("an installed app is left out", 2, items.size());
        SSItem runner = items.get(0);
        assertEquals("4", runner.jumpType);
        assertEquals("market://details?id=org.example.runner", runner.url);

        MbappComm.onClick(host, runner);
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals(runner.url, market.getDataString());
        // A market link is aimed at the market package explicitly.
        assertEquals("com.android.vending", market.getPackage());

        MbappComm.onClick(host, items.get(1));
        // The other item opens in the browser, named by component.
        assertEquals("com.android.browser", shadowOf(host).getNextStartedActivity().getComponent().getPackageName());

        SSItem item = new SSItem();
        item.url = "http://example.org/x";
        item.jumpType = "2";
        MbappComm.onClick(host, item);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Jump type 2 is a plain VIEW intent with no component, left for the system to resolve.
        assertNull(view.getComponent());

        item.jumpType = "1";
        MbappComm.onClick(host, item);
        Robolectric.buildActivity(Webview.class, shadowOf(host).getNextStartedActivity()).setup();
        // Jump type 1 starts Webview, and building that activity loads the URL, which ReportShadow
        // records.
        assertTrue(ReportShadow.urls.contains("http://example.org/x"));

        item.jumpType = "7";
        MbappComm.onClick(host, item);
        // An unknown jump type such as 7 starts nothing.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
