/*
 * Holds a named list of items and writes them as one JSON array under that name. a() reports it
 * complete only with a name, at least one item and every item's own a() true.
 */
package com.umeng.analytics.a;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class b implements g {
    public String a;
    public ArrayList<a> b = new ArrayList();

    public b() {
    }

    public boolean a() {
        Iterator iterator;
        a item;
        if((this.a == null) || this.b.size() == 0) {
            return false;
        } else {
            iterator = this.b.iterator();

            do {
                if(!iterator.hasNext()) {
                    return true;
                }

                item = (a)iterator.next();
            } while(item.a());

            return false;
        }
    }

    public void b(JSONObject object) throws Exception {
        JSONArray arr = new JSONArray();
        Iterator iterator = this.b.iterator();

        while(true) {
            while(iterator.hasNext()) {
                a item = (a)iterator.next();
                c sonObj = new c(this, item);
                arr.put(sonObj);
            }

            object.put(this.a, arr);
            return;
        }
    }

    /**
     * Appends without removing duplicates; the other instance's name is ignored.
     */
    public void a(b other) {
        this.b.addAll(other.b);
    }
}
