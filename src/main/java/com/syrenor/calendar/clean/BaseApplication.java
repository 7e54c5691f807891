package com.syrenor.calendar.clean;

import android.app.Application;

/**
 * Application base of the app; MainApplication does the set-up.
 */
public class BaseApplication extends Application {
}
