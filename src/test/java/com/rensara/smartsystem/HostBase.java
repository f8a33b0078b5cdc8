package com.rensara.smartsystem;

import com.rensara.smartsystem.stubs.ServiceStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a new process of the example host, with the stand-in services up. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostBase {
    ServiceStub stub;

    @Before
    public void startServices() throws Exception {
        restart();
        ReportShadow.urls.clear();
        stub = ExampleRun.stub();
    }

    @After
    public void stopServices() {
        stub.stop();
    }

    /** A new process: the SDK's singletons go; preferences and files stay. */
    static void restart() throws Exception {
        for (Class<?> c : new Class<?>[] {MbappSS.class, MbappSL.class, SSprite.class, MBSTPH.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The report URLs of one type. */
    static List<String> reports(String type) {
        List<String> found = new ArrayList<>();
        for (String url : ReportShadow.urls) {
            if (url.contains("?type=" + type + "&")) found.add(url);
        }
        return found;
    }
}
