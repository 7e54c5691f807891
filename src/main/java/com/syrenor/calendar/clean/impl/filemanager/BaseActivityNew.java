package com.syrenor.calendar.clean.impl.filemanager;

import android.app.Activity;

/**
 * Activity base of the file manager screens.
 */
public class BaseActivityNew extends Activity {
}
