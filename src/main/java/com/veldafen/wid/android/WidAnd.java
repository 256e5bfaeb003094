package com.veldafen.wid.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Start of the app: opening it creates (or upgrades) the event store.
 */
public class WidAnd extends Activity {

    public static final String DEVICE_NAME = Build.MODEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Wid WidAnd" , "onCreate");
        new WidDbHelper(this).getWritableDatabase().close();
    }

}
