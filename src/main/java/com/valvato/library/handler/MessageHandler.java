/*
 * Android Handler that forwards each delivered Message to a MessageListener held only through a
 * weak reference, so the handler does not keep the listener reachable; once the listener has been
 * garbage collected, each arriving message is logged and dropped.
 */
package com.valvato.library.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MessageHandler extends Handler {
    /**
     * 声明一个弱引用 Listener
     */
    private final WeakReference<MessageListener> listenerRef;

    public MessageHandler(MessageListener listener) {
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        com.c.log.Logger.verbose("handleMessage>>>>listener="+listener);
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }

    public interface MessageListener {

        void handleMessage(Message msg);
    }
}
