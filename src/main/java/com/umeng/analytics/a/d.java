/*
 * Carries a text body, often a throwable's stack trace, and reads or writes it, with inherited
 * fields, under the keys date, time and context.
 */
package com.umeng.analytics.a;

import com.umeng.common.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public final class d extends n implements g {
    private final String b = "context";
    public String a;

    public d() {
    }

    public d(Throwable e) {
        this.a = a(e);
    }

    /**
     * Prints the throwable's trace, then each cause's trace in turn, into one string; returns null
     * for a null throwable or if writing fails.
     */
    private static String a(Throwable e) {
        String result = null;
        if(e != null) {
            try {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);

                for(Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    cause.printStackTrace(printWriter);
                }

                StringBuffer buffer = stringWriter.getBuffer();
                result = buffer.toString();
                printWriter.close();
                stringWriter.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A missing body fails validation with a log; otherwise the superclass decides.
     */
    public boolean a() {
        if(this.a == null) {
            Log.b("MobclickAgent", "mContent is not initialized");
            return false;
        } else {
            return super.a();
        }
    }

    /**
     * getString throws on a missing key, so fields read before the failure keep their new values
     * and the rest stay unchanged.
     */
    public void a(JSONObject jsonObj) {
        if(jsonObj != null) {
            try {
                g_2 = jsonObj.getString("date");
                h = jsonObj.getString("time");
                this.a = jsonObj.getString("context");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void b(JSONObject jsonObj) throws Exception {
        jsonObj.put("date", g_2);
        jsonObj.put("time", h);
        jsonObj.put("context", this.a);
    }
}
