/*
 * Each method hands its arguments unchanged to dispatch, so callbacks registered with a Handler
 * receive them posted to that Handler, and the others are called on the caller's thread, in
 * registration order.
 */
package com.dratetor.cleansdk;

import com.dratetor.cleansdk.trashclear.TrashInfo;

/**
 * Forwards clear callbacks to every registered callback.
 */
class CallbackClearHelper extends CallbackDispatcher<IClear.ICallbackClear> implements IClear.ICallbackClear {
    @Override
    public void onStart() {
        dispatch(cb -> cb.onStart());
    }

    @Override
    public void onProgressUpdate(int percent, int allCount, TrashInfo info) {
        dispatch(cb -> cb.onProgressUpdate(percent, allCount, info));
    }

    @Override
    public void onFinish(boolean isCanceled) {
        dispatch(cb -> cb.onFinish(isCanceled));
    }
}
