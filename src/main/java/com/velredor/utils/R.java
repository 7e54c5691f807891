package com.velredor.utils;

public final class R {

    private R() {
        /* no-op */
    }
}
