/*
 * Relays scan, clear and whitelist-change events from any thread to listeners running on the main
 * thread. The three public forwarding callbacks turn each event into a Message, tagged by what
 * (event kind) and arg1 (source), and post it to a handler bound to the main looper. The handler
 * then calls every listener in the matching list. Registering and unregistering also go through
 * the same queue, so the three lists are only read or changed on the main thread. A listener whose
 * registration is posted before an event therefore receives that event.
 */
package com.syrenor.calendar.clean.trashclear;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class TrashClearCallbackHelper {
    /**
     * Event codes for the what field. The source is carried separately in arg1: 2 for scan, 3 for
     * clear, 1 for expand.
     */
    private static final int MSG_CALLBACK_ON_DATA_UPDATE = 4;
    private static final int MSG_CALLBACK_ON_FINISH = 6;
    private static final int MSG_CALLBACK_ON_PROGRESS_UPDATE = 5;
    private static final int MSG_CALLBACK_ON_START = 3;
    private static final int MSG_CALLBACK_ON_WHITELIST_STATUS_CHANGED = 7;

    /**
     * Registration messages carry the listener in obj and its kind in arg1.
     */
    private static final int MSG_REGISTER_CALLBACK = 1;

    private static final int MSG_UNREGISTER_CALLBACK = 2;
    private static final String TAG = "TrashClearCallbackHelper";
    /**
     * Listener lists, touched only inside handleMessage. The lists allow duplicates, so a listener
     * registered twice is called twice per event.
     */
    private final ArrayList<TrashClearCallback> mClearCallbackList;
    private final ArrayList<TrashClearExpandCallback> mTasksCallbackList;
    private final Handler mUIHandler;
    /**
     * Forwarders to hand to the code that produces events. Calling them only posts a message, so
     * they can be called from any thread.
     */
    public TrashClearCallback mClearCallback;
    public TrashClearExpandCallback mExpandCallback;
    public TrashScanCallback mScanCallback;
    private final ArrayList<TrashScanCallback> mScanCallbackList;

    // Message arg1 selects the callback kind: 1 = expand, 2 = scan, 3 = clear.
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the helper alive. Once it is collected,
         * pending messages are silently dropped.
         */
        private final WeakReference<TrashClearCallbackHelper> mOuter;

        MyHandler(TrashClearCallbackHelper outer) {
            // Bound to the main looper, so every listener runs on the main thread whatever thread
            // called the forwarder.
            super(Looper.getMainLooper());
            this.mOuter = new WeakReference<>(outer);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            TrashClearCallbackHelper outer = this.mOuter.get();
            if (outer != null) {
                int what = msg.what;
                // Casts obj by arg1. An arg1 outside 1 to 3 is ignored, and so is the listener.
                if (what == MSG_REGISTER_CALLBACK) {
                    switch (msg.arg1) {
                        case 1:
                            outer.mTasksCallbackList.add((TrashClearExpandCallback) msg.obj);
                            return;
                        case 2:
                            outer.mScanCallbackList.add((TrashScanCallback) msg.obj);
                            return;
                        case 3:
                            outer.mClearCallbackList.add((TrashClearCallback) msg.obj);
                            return;
                        default:
                            return;
                    }
                } else if (what == MSG_UNREGISTER_CALLBACK) {
                    switch (msg.arg1) {
                        case 1:
                            // remove(Object) drops only the first equal entry. Removing a listener
                            // that was never added does nothing.
                            outer.mTasksCallbackList.remove(msg.obj);
                            return;
                        case 2:
                            outer.mScanCallbackList.remove(msg.obj);
                            return;
                        case 3:
                            outer.mClearCallbackList.remove(msg.obj);
                            return;
                        default:
                            return;
                    }
                } else if (what == MSG_CALLBACK_ON_START) {
                    // Start is routed by arg1: 2 goes to scan listeners, and any other value goes
                    // to clear listeners.
                    if (2 == msg.arg1) {
                        // A listener that unregisters from inside its callback only posts a
                        // message. The list is therefore not changed during this loop, so the
                        // iterator cannot fail.
                        Iterator<TrashScanCallback> it = outer.mScanCallbackList.iterator();
                        while (it.hasNext()) {
                            it.next().onStart();
                        }
                        return;
                    }
                    Iterator<TrashClearCallback> it2 = outer.mClearCallbackList.iterator();
                    while (it2.hasNext()) {
                        it2.next().onStart();
                    }
                } else if (what != MSG_CALLBACK_ON_DATA_UPDATE) {
                    if (what == MSG_CALLBACK_ON_PROGRESS_UPDATE) {
                        Bundle data = msg.getData();
                        int progress = data.getInt("progress");
                        int max = data.getInt("max");
                        // Progress reaches scan listeners only, since clear listeners have no
                        // progress method.
                        if (2 == msg.arg1) {
                            Iterator<TrashScanCallback> it3 = outer.mScanCallbackList.iterator();
                            while (it3.hasNext()) {
                                it3.next().onProgressUpdate(progress, max);
                            }
                        }
                    } else if (what == MSG_CALLBACK_ON_FINISH) {
                        // Read before routing, so that scan and clear listeners get the same flag.
                        boolean isCanceled = msg.getData().getBoolean("isCanceled");
                        if (2 == msg.arg1) {
                            Iterator<TrashScanCallback> it4 = outer.mScanCallbackList.iterator();
                            while (it4.hasNext()) {
                                it4.next().onFinish(isCanceled);
                            }
                            return;
                        }
                        // As with start, any arg1 other than 2 is treated as a clear event.
                        Iterator<TrashClearCallback> it5 = outer.mClearCallbackList.iterator();
                        while (it5.hasNext()) {
                            it5.next().onFinish(isCanceled);
                        }
                    } else if (what == MSG_CALLBACK_ON_WHITELIST_STATUS_CHANGED) {
                        // Whitelist changes go to expand listeners without checking arg1, which
                        // the expand forwarder never sets.
                        Iterator<TrashClearExpandCallback> it6 = outer.mTasksCallbackList.iterator();
                        while (it6.hasNext()) {
                            it6.next().onDataChanged();
                        }
                    }
                } else {
                    // These keys must match the ones written by the scan forwarder's onDataUpdate.
                    // A missing key reads as 0.
                    Bundle data = msg.getData();
                    int type = data.getInt("trashType");
                    long size = data.getLong("length");
                    long checkedSize = data.getLong("checkedLength");
                    // Only scan data updates are delivered. Other arg1 values are dropped.
                    if (2 == msg.arg1) {
                        Iterator<TrashScanCallback> it7 = outer.mScanCallbackList.iterator();
                        while (it7.hasNext()) {
                            it7.next().onDataUpdate(type, size, checkedSize);
                        }
                    }
                }
            }
        }
    }

    public interface TrashScanCallback {
        void onDataUpdate(int trashType, long size, long checkedSize);

        void onFinish(boolean isCanceled);

        void onProgressUpdate(int progress, int max);

        void onStart();
    }

    public interface TrashClearCallback {
        void onFinish(boolean isCanceled);

        void onStart();
    }

    public interface TrashClearExpandCallback {
        void onDataChanged();
    }

    public TrashClearCallbackHelper() {
        MyHandler myHandler = new MyHandler(this);
        this.mUIHandler = myHandler;
        // Initial capacity only; the lists grow as more listeners register.
        this.mScanCallbackList = new ArrayList<>(2);
        this.mClearCallbackList = new ArrayList<>(2);
        this.mTasksCallbackList = new ArrayList<>(2);
        // Each method copies its arguments into the message's data bundle and tags arg1 = 2, so
        // the handler sends the event to scan listeners.
        this.mScanCallback = new TrashScanCallback() {

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashScanCallback
            public void onStart() {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_START);
                message.arg1 = 2;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashScanCallback
            public void onFinish(boolean isCanceled) {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_FINISH);
                // getData creates an empty bundle if the message has none, so putting values into
                // it and setting it back is enough.
                Bundle data = message.getData();
                data.putBoolean("isCanceled", isCanceled);
                message.setData(data);
                message.arg1 = 2;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashScanCallback
            public void onDataUpdate(int trashType, long newlyAddedSize, long checkedSize) {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_DATA_UPDATE);
                Bundle data = message.getData();
                data.putInt("trashType", trashType);
                // The newly added size travels under "length" and reaches listeners as their size
                // argument.
                data.putLong("length", newlyAddedSize);
                data.putLong("checkedLength", checkedSize);
                message.setData(data);
                message.arg1 = 2;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashScanCallback
            public void onProgressUpdate(int progress, int max) {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_PROGRESS_UPDATE);
                Bundle data = message.getData();
                data.putInt("progress", progress);
                data.putInt("max", max);
                message.setData(data);
                message.arg1 = 2;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }
        };
        // Same pattern as the scan forwarder, with arg1 = 3 so that start and finish reach clear
        // listeners.
        this.mClearCallback = new TrashClearCallback() {

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashClearCallback
            public void onStart() {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_START);
                message.arg1 = 3;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashClearCallback
            public void onFinish(boolean isCanceled) {
                Message message = TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_FINISH);
                Bundle data = message.getData();
                data.putBoolean("isCanceled", isCanceled);
                message.setData(data);
                message.arg1 = 3;
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(message);
            }
        };
        this.mExpandCallback = new TrashClearExpandCallback() {

            @Override // com.syrenor.calendar.clean.trashclear.TrashClearCallbackHelper.TrashClearExpandCallback
            public void onDataChanged() {
                // No arg1 and no data are needed, because the handler treats this code as
                // expand-only.
                TrashClearCallbackHelper.this.mUIHandler.sendMessage(TrashClearCallbackHelper.this.mUIHandler.obtainMessage(MSG_CALLBACK_ON_WHITELIST_STATUS_CHANGED));
            }
        };
    }

    /**
     * Null arguments are skipped. Each non-null listener gets its own message, since a Message can
     * be sent only once. For example, registerCallback(s, null, e) posts two messages in order:
     * arg1 2 with s, then arg1 1 with e.
     */
    public void registerCallback(TrashScanCallback scanCallback, TrashClearCallback clearCallback, TrashClearExpandCallback expandCallback) {
        Message message = this.mUIHandler.obtainMessage(MSG_REGISTER_CALLBACK);
        if (scanCallback != null) {
            message.arg1 = 2;
            message.obj = scanCallback;
            this.mUIHandler.sendMessage(message);
        }
        if (clearCallback != null) {
            // A fresh message is needed here because the first one may already be queued.
            Message message2 = this.mUIHandler.obtainMessage(MSG_REGISTER_CALLBACK);
            message2.arg1 = 3;
            message2.obj = clearCallback;
            this.mUIHandler.sendMessage(message2);
        }
        if (expandCallback != null) {
            Message message3 = this.mUIHandler.obtainMessage(MSG_REGISTER_CALLBACK);
            message3.arg1 = 1;
            message3.obj = expandCallback;
            this.mUIHandler.sendMessage(message3);
        }
    }

    /**
     * Mirrors registerCallback. Pass the same instances that were registered, because removal is
     * by equals. Until the message is handled on the main thread, events already queued ahead of
     * it still reach the listener.
     */
    public void unregisterCallback(TrashScanCallback scanCallback, TrashClearCallback clearCallback, TrashClearExpandCallback expandCallback) {
        Message message = this.mUIHandler.obtainMessage(MSG_UNREGISTER_CALLBACK);
        if (scanCallback != null) {
            message.arg1 = 2;
            message.obj = scanCallback;
            this.mUIHandler.sendMessage(message);
        }
        if (clearCallback != null) {
            Message message2 = this.mUIHandler.obtainMessage(MSG_UNREGISTER_CALLBACK);
            message2.arg1 = 3;
            message2.obj = clearCallback;
            this.mUIHandler.sendMessage(message2);
        }
        // The expand listener is removed last, after any scan and clear removals posted just
        // before it.
        if (expandCallback != null) {
            Message message3 = this.mUIHandler.obtainMessage(MSG_UNREGISTER_CALLBACK);
            message3.arg1 = 1;
            message3.obj = expandCallback;
            this.mUIHandler.sendMessage(message3);
        }
    }
}
