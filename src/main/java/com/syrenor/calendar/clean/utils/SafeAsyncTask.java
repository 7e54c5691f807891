package com.syrenor.calendar.clean.utils;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
