/*
 * Tests SDK start-up in the example host: the list request's identity fields, the list and config
 * kept in preferences, the split into the exit list and the sprite list, the picture cache, and
 * the init report. When the service is down, start-up falls back to the cached list. The last test
 * checks that a clicked item stops counting as new across restarts until the served list gives it
 * a new version.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rensara.smartsystem.stubs.ServiceStub;

import java.util.Map;

import org.junit.Test;

public class StartTest extends HostBase {

    @Test
    public void initFetchesListStoresConfigAndReportsInit() throws Exception {
        Activity host = ExampleRun.start().get();
        Map<String, String> sent = stub.received.get("/list.php");
        assertEquals("com.rensara.smartsystem", sent.get("p"));
        assertEquals("46", sent.get("v"));
        assertEquals("default", sent.get("m"));
        assertEquals("en", sent.get("hl"));
        assertEquals("US", sent.get("re"));
        MbappSS ss = MbappSS.getInstance();
        assertTrue(ss.getSP(host).getString("smartlist", "").contains("<llist"));
        assertEquals("Leave the app?", ss.getConfig(host, "exit_text"));
        // An unknown config key gives an empty string, not null.
        assertEquals("", ss.getConfig(host, "unknown"));
        assertEquals(2, ss.mSSList.size());
        assertEquals(3, MbappSL.getInstance().mSSList.size());
        // The sprite reads the very same list object as MbappSL, so a change to one shows in the
        // other.
        assertSame(MbappSL.getInstance().mSSList, SSprite.getInstance().appInfoList);
        // Pictures are cached under the MD5 of their URL.
        assertTrue(MbappSL.getInstance().mImageCache.containsKey(MbappComm.getMD5(stub.url("/pic/sprite.png"))));
        assertEquals(1, reports("initsdk").size());
        assertTrue(reports("initsdk").get(0).endsWith(
                "/tj.php?type=initsdk&p=com.rensara.smartsystem&v=46&hl=en&re=US&sdk=4.6"));
    }

    @Test
    public void unreachableServiceFallsBackToTheCachedList() throws Exception {
        ExampleRun.start();
        // restart keeps preferences, so with the service stopped the second start parses the
        // cached list.
        restart();
        stub.stop();
        ExampleRun.start();
        assertEquals(3, MbappSL.getInstance().mSSList.size());
        // The init report is sent on each start, even when the fetch fails.
        assertEquals(2, reports("initsdk").size());
    }

    @Test
    public void clickedItemStaysSeenAcrossRestartsUntilItsVersionChanges() throws Exception {
        Activity host = ExampleRun.start().get();
        assertEquals(3, MbappComm.getNewNum());
        // Clicking app 1 at version 3 records it as seen in preferences.
        MbappComm.clickGridApp(host, 1, "3");
        restart();
        ExampleRun.start();
        assertFalse(MbappComm.isNewApp(1, "3"));
        // The record survives the restart, so the new count drops from 3 to 2.
        assertEquals(2, MbappComm.getNewNum());
        // Changing every vs="3" to vs="4" makes app 1 new again, and the count returns to 3.
        stub.answer("/list.php", ServiceStub.read("stubs/data/list.xml").replace("vs=\"3\"", "vs=\"4\""));
        restart();
        ExampleRun.start();
        assertTrue(MbappComm.isNewApp(1, "4"));
        assertEquals(3, MbappComm.getNewNum());
    }
}
