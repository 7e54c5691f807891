package com.velredor.utils;

import com.syrenor.calendar.clean.MainApplication;

public class ProcessUtils {

    public static String getCurrentProcessName() {
        return MainApplication.getCurrentProcessName();
    }
}
