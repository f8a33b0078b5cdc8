package com.rensara.smartsystem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rensara.smartsystem.example.ExampleHost;
import com.rensara.smartsystem.stubs.ServiceStub;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example host under Robolectric against the stand-in list service and prints the list
 * that the SDK got: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** The stand-in services, answering with stubs/data's lists; the SDK points at them. */
    public static ServiceStub stub() throws IOException {
        ServiceStub stub = new ServiceStub(new File("stubs/data/pic"));
        stub.answer("/list.php", ServiceStub.read("stubs/data/list.xml"));
        stub.answer("/mbstph.php", ServiceStub.read("stubs/data/plist.xml"));
        MbappComm.listUrl = stub.url("/list.php");
        MbappComm.pushUrl = stub.url("/mbstph.php");
        return stub;
    }

    /** Starts the host and waits until the SDK's list fetch has run and been handed on. */
    public static ActivityController<ExampleHost> start() throws InterruptedException {
        ActivityController<ExampleHost> host = Robolectric.buildActivity(ExampleHost.class).setup();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ListFetchThread) thread.join(20000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void run() throws Exception {
        ServiceStub stub = stub();
        ActivityController<ExampleHost> host = start();
        System.out.println("list service received: " + new TreeMap<>(stub.received.get("/list.php")));
        for (SSItem item : MbappSS.getInstance().mSSList) {
            System.out.println("slist " + item.id + " " + item.name + " -> " + item.url);
        }
        for (SSItem item : MbappSL.getInstance().mSSList) {
            System.out.println("llist " + item.id + " " + item.name + " jump " + item.jumpType + " -> " + item.url
                    + (MbappComm.isNewApp(Integer.parseInt(item.id), item.appVersion) ? " (new)" : ""));
        }
        System.out.println("config exit_text: " + MbappSS.getInstance().getConfig(host.get(), "exit_text"));
        System.out.println("sprite shown: " + SSprite.getInstance().isShow + ", new apps: " + MbappComm.getNewNum());
        host.pause().stop().destroy();
        stub.stop();
    }
}
