/*
 * Tests the exit dialog that a back press opens. Its second image is an ad that rotates through
 * the two exit-list items, and each tap starts the item and sends a click report. Its close image
 * dismisses the dialog without finishing the host, while its first button finishes the host.
 * NATIVE graphics mode gives real bitmaps, so a recycled picture is detected.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rensara.smartsystem.example.ExampleHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Real pictures, so that a recycled one fails as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest extends HostBase {
    /**
     * A fresh folder per test, so stored pictures from one test never reach another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    static View exitDialog(ExampleHost host) {
        host.onBackPressed();
        // The latest dialog is the one the back press just showed, so each call gives a new
        // dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the ad's picture of a new exit dialog and gives what it opened. */
    static Intent tapAd(ExampleHost host) {
        List<ImageView> images = UiTest.all(exitDialog(host), ImageView.class);
        // The close image comes first in depth-first order, so index 1 is the ad.
        assertEquals("close and the ad", 2, images.size());
        images.get(1).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void adsRotateAndTheirPictureOpensTheItem() throws Exception {
        ExampleHost host = ExampleRun.start().get();
        // The first ad opens by data URI; the second opens through a "url" extra, the way jump
        // type 1 starts Webview; the third is the first ad again.
        assertEquals("http://example.org/ad1", tapAd(host).getDataString());
        assertEquals("http://example.org/ad2", tapAd(host).getStringExtra("url"));
        assertEquals("http://example.org/ad1", tapAd(host).getDataString());
        // One click report per tap, in tap order, so index 1 belongs to the second ad, item 102
        // with jump type 1.
        assertEquals(3, reports("click").size());
        assertTrue(reports("click").get(1).contains("&id=102&jump=1&p="));
    }

    @Test
    public void exitFinishesTheHostAndCloseKeepsIt() throws Exception {
        ExampleHost host = ExampleRun.start().get();
        View content = exitDialog(host);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first image is the close control: it dismisses this dialog but leaves the host
        // running.
        UiTest.all(content, ImageView.class).get(0).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(host.isFinishing());
        // A new dialog is opened because the first one was dismissed; its first button finishes
        // the host.
        UiTest.all(exitDialog(host), Button.class).get(0).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aStoredPictureShownAtItsOwnSizeIsNotRecycled() throws Exception {
        File dir = folder.newFolder();
        // PIC_PATH is set before the host starts, and the pictures are written under each item's
        // picName before the dialog opens, so the dialog finds them there.
        MbappSS.getInstance().PIC_PATH = dir + "/";
        ExampleHost host = ExampleRun.start().get();
        // 320 px wide less the 50 dp margin: a scale of 1
        Bitmap picture = Bitmap.createBitmap(270, 90, Bitmap.Config.ARGB_8888);
        for (SSItem item : MbappSS.getInstance().mSSList) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, item.picName))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        ImageView ad = UiTest.all(exitDialog(host), ImageView.class).get(1);
        // A picture drawn at its own size must still be usable after it is shown.
        assertFalse(((BitmapDrawable) ad.getDrawable()).getBitmap().isRecycled());
    }
}
