/*
 * Fragment counterpart of MessageableActivity: bind registers it with EventBusHelper in onCreate,
 * unbind removes it in onDestroy, and sendMessage posts any object, so subclasses with subscriber
 * methods receive messages between those two callbacks.
 */
package com.melnotia.maimai.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventBusHelper;

/**
 * 本地消息
 */

public abstract class MessageableFragment extends Fragment implements EventBinder {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
