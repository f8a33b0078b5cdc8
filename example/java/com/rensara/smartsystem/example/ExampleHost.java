/*
 * A single Activity that shows one text view and hands its lifecycle to the SDK. It calls MbappSS
 * init on create, MbappSS.onResume and onPause around each visible period, and MbappSS exit in
 * place of the default back action.
 */
package com.rensara.smartsystem.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.rensara.smartsystem.MbappSS;

/**
 * The example app: one Activity that embeds the SDK as an app does.
 */
public class ExampleHost extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example host");
        setContentView(text);
        MbappSS.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MbappSS.onResume(this);
    }

    @Override
    protected void onPause() {
        MbappSS.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back leaves the activity open; ExitTest shows that the exit
        // dialog's first button is what finishes it.
        MbappSS.getInstance().exit(this);
    }
}
