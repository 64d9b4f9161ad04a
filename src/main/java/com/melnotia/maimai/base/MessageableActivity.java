/*
 * Activity that registers itself with EventBusHelper right after super.onCreate and unregisters
 * right after super.onDestroy, so it receives messages for its whole created lifetime; sendMessage
 * posts any object through the same helper.
 */
package com.melnotia.maimai.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;

public class MessageableActivity extends AppCompatActivity implements EventBinder {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbind();
    }

    @Override
    public void bind() {
        EventBusHelper.registerMessageReceiver(this);
    }

    @Override
    public void unbind() {
        EventBusHelper.unregisterMessageReceiver(this);
    }

    @Override
    public void sendMessage(Object msg) {
        EventBusHelper.postMessage(msg);
    }
}
