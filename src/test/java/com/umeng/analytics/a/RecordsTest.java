/*
 * Robolectric tests that build records, write them into JSONObject instances and read them back,
 * checking the JSON keys, the field values and the validity flags the records report. The launch
 * test seeds the shadow LocationManager before it builds its record.
 */
package com.umeng.analytics.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void keyedListIsOneArrayValidOnlyWhenKeyedAndFilledAndMerges() throws Exception {
        b list = new b();
        list.b.add(new a());
        // The test expects a list that holds an item but has no key yet to report invalid.
        assertFalse("no key", list.a());
        list.a = "events";
        b other = new b();
        other.b.add(new a());
        // Merging adds the other list's single item, so the array written below holds two entries.
        list.a(other);
        assertTrue(list.a());
        JSONObject out = new JSONObject();
        list.b(out);
        JSONArray arr = out.getJSONArray("events");
        assertEquals(2, arr.length());
        // The date is expected as four digits, dash, two digits, dash, two digits.
        assertTrue(arr.getJSONObject(1).getString("date").matches("\\d{4}-\\d\\d-\\d\\d"));
        // Nulling one item's h field must make the whole list report invalid again.
        list.b.get(0).h = null;
        assertFalse("an item without time", list.a());
    }

    @Test
    public void errorRecordCarriesTheTraceAndReadsBack() throws Exception {
        // The nested cause lets the test check that both messages reach the "context" string.
        d record = new d(new IllegalStateException("outer", new RuntimeException("inner")));
        assertTrue(record.a());
        JSONObject out = new j(new i(), record);
        assertTrue(out.getString("context").contains("outer"));
        assertTrue(out.getString("context").contains("inner"));
        d back = new d();
        back.a(out);
        assertEquals(record.a, back.a);
        assertEquals(record.h, back.h);
        // A null throwable is expected to give an invalid record.
        assertFalse(new d(null).a());
    }

    @Test
    public void launchRecordTakesTheLastLocationAndReadsBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(48.5);
        loc.setLongitude(2.25);
        loc.setTime(System.currentTimeMillis());
        // The longitude set above, 2.25, is checked again after the read-back.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        h launch = new h(ctx, "key1");
        assertTrue(launch.a());
        JSONObject out = new JSONObject();
        launch.b(out);
        h back = new h();
        back.a(out);
        assertEquals("key1", back.e);
        assertEquals(2.25, back.a.lng, 0);
        // Writing the read-back record through j must give exactly the same JSON text as the
        // original.
        assertEquals(out.toString(), new j(new i(), back).toString());
        h none = new h();
        // JSON holding only date, time and appkey is expected to leave the location field null.
        none.a(new JSONObject().put("date", "d").put("time", "t").put("appkey", "k"));
        assertNull(none.a);
    }
}
