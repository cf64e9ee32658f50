// Stand-in for the AppLog collector receiver (com.bytedance.applog.collector.Collector): events that
// other processes broadcast under "K_DATA" are handed to the main process's event pipeline.
package com.bytedance.applog.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.register.EventDispatcher;

public class Collector extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String[] data = intent.getStringArrayExtra("K_DATA");
        EventDispatcher dispatcher = EventDispatcher.instance;
        if (data != null && dispatcher != null) {
            dispatcher.dispatchHandler.obtainMessage(4, data).sendToTarget();
        }
    }
}
