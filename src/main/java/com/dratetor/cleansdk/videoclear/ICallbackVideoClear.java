package com.dratetor.cleansdk.videoclear;

public interface ICallbackVideoClear {
    void onStart();

    /** 1 when all were deleted, -1 otherwise. */
    void onFinished(int result);
}
