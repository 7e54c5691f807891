/*
 * Callback that receives a result code when a video scan finishes.
 */
package com.dratetor.cleansdk.videoclear;

public interface ICallbackVideoScan {
    void onFinished(int result);
}
