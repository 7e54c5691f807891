/*
 * Kills the app's own process after a delay once the app has been left, unless an activity
 * lifecycle event cancels the pending kill first. setCheck must be called before anything else: it
 * stores the Check and fixes sIsEnable, and every other public method does nothing while that flag
 * is false. Handler work is posted through ThreadUtils.runOnUiThread, and a single sHandler
 * carries one kind of message. delayKillSelf queues a kill message, reset removes it, and when the
 * message is delivered Check.isKill decides whether all activities are finished and the process is
 * killed.
 */
package com.velredor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.velredor.utils.thread.ThreadUtils;

public class KillSelfHelper {

    public static final String TAG = "KillSelfHelper";
    public static final boolean DEBUG = LogUtils.isDebug();

    public static final long DELAY_TIME_BACK = 5000L;
    public static final long DELAY_TIME_TASK = 180000L; // 三分钟
    /**
     * Used by the home-key path, so 60 s after a short Home press the kill fires unless an
     * activity is created, started or resumed first.
     */
    private static final long DELAY_TIME_HOME = 60 * 1000L; // 一分钟

    private static final int MSG_WHAT = 1;

    private static boolean sIsEnable;

    private static Check sCheck;

    private static Handler sHandler;


    /**
     * isEnable is read once in setCheck, while isKill is read only when a queued kill message is
     * delivered, so it can reflect the state at that moment.
     */
    public interface Check {
        boolean isEnable();

        boolean isKill();
    }


    /**
     * Calling this again replaces sCheck and recomputes sIsEnable; when enabled, it registers
     * another set of lifecycle callbacks without removing any earlier ones.
     */
    public static void setCheck(final Application application, Check check) {
        sCheck = check;
        sIsEnable = sCheck != null && sCheck.isEnable();

        if (sIsEnable) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Activity lifecycle callbacks exist from API 14; below that level no activity
                    // event ever cancels a pending kill.
                    if (Build.VERSION.SDK_INT >= 14) { // Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        application.registerActivityLifecycleCallbacks(
                                new Application.ActivityLifecycleCallbacks() {

                                    @Override
                                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                        // Creating, starting or resuming any activity means the
                                        // app is in use again, so each of these events cancels a
                                        // queued kill.
                                        KillSelfHelper.reset(activity + ".onActivityCreated");
                                    }

                                    @Override
                                    public void onActivityDestroyed(Activity activity) {

                                    }

                                    @Override
                                    public void onActivityPaused(Activity activity) {

                                    }

                                    @Override
                                    public void onActivityResumed(Activity activity) {
                                        KillSelfHelper.reset(activity + ".onActivityResumed");
                                    }

                                    @Override
                                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                                    }

                                    @Override
                                    public void onActivityStarted(Activity activity) {
                                        KillSelfHelper.reset(activity + ".onActivityStarted");
                                    }

                                    @Override
                                    public void onActivityStopped(Activity activity) {

                                    }
                                });
                    }
                }
            });
        }
    }


    /**
     * The first call only creates the handler, since nothing can be queued before it exists; later
     * calls remove any pending kill message. The tag is used only for debug logging.
     */
    public static void reset(final String tag) {
        if (sIsEnable) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        LogUtils.d(TAG, "reset.tag = " + tag);
                    }

                    if (sHandler == null) {
                        sHandler = new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == MSG_WHAT) {
                                    Object[] object = (Object[]) msg.obj;
                                    // The payload is the two-element array built in delayKillSelf,
                                    // holding the tag and the Boolean activity-check flag.
                                    if (object == null || object.length < 2) {
                                        return;
                                    }

                                    String tag = (String) object[0];
                                    Boolean isCheckActivitiesEmpty = (Boolean) object[1];

                                    // Starts as true so that when the caller skipped the activity
                                    // check, the kill depends only on Check.isKill.
                                    boolean activitiesEmpty = true;

                                    if (isCheckActivitiesEmpty) {
                                        activitiesEmpty = AndroidUtilsCompat.isActivitiesEmpty();

                                        if (DEBUG) {
                                            LogUtils.d(TAG, "delayKillSelf.handleMessage.tag = " + tag + ", isActivitiesEmpty = " + activitiesEmpty);
                                        }
                                    }

                                    if (activitiesEmpty) {
                                        boolean isKill = sCheck.isKill();
                                        if (isKill) {
                                            AndroidUtilsCompat.finishAllActivity();

                                            if (DEBUG) {
                                                LogUtils.d(TAG, "delayKillSelf.handleMessage.tag = " + tag + ", killProcess.myPid = " + Process.myPid());
                                            }

                                            Process.killProcess(Process.myPid());
                                        }
                                    }
                                }
                            }
                        };
                    } else if (sHandler.hasMessages(MSG_WHAT)) {
                        sHandler.removeMessages(MSG_WHAT);
                    }
                }
            });

        }
    }

    /**
     * Arms a one-shot receiver for ACTION_CLOSE_SYSTEM_DIALOGS; each call registers a new
     * receiver, which removes itself on the first broadcast it receives.
     */
    public static void receiveHomeKey() {
        if (sIsEnable) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (DEBUG) {
                        LogUtils.d(TAG, "receiveHomeKey");
                    }

                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                        final String SYSTEM_DIALOG_REASON_KEY = "reason";
                        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
                        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Unregistering before anything else makes the receiver act at most
                            // once, whatever reason the broadcast carries.
                            ContextUtils.getApplicationContext().unregisterReceiver(this);

                            if (DEBUG) {
                                LogUtils.d(TAG, "reset.onReceive.intent = " + LogUtils.intentToString(intent));
                            }

                            String action = intent.getAction();
                            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                                // A short Home press queues a kill after DELAY_TIME_HOME with no
                                // activity check; for example, Home at time 0 with nothing
                                // reopened kills the process at 60 s if isKill returns true. The
                                // recentapps reason queues nothing.
                                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                                    // 短按Home键
                                    KillSelfHelper.delayKillSelf("KillSelfHelper.receiveHomeKey.onReceive", DELAY_TIME_HOME, false);

                                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                                    // 长按Home键：不做处理
                                }
                            }
                        }
                    };

                    IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    ContextUtils.getApplicationContext().registerReceiver(broadcastReceiver, filter);
                }
            });
        }

    }

    /**
     * delay is in milliseconds. With isCheckActivitiesEmpty true, the process is killed only if
     * AndroidUtilsCompat reports no activities at delivery time and isKill also returns true.
     */
    public static void delayKillSelf(final String tag, final long delay, final boolean isCheckActivitiesEmpty) {
        if (sIsEnable) {
            // reset runs first so that any earlier kill is removed, leaving at most one pending,
            // and so that the handler exists before the runnable below checks it; this relies on
            // runOnUiThread keeping the order of the two posts.
            reset("delayKillSelf.tag = " + tag);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (DEBUG) {
                        LogUtils.d(TAG, "delayKillSelf.tag = " + tag + ", delay = " + delay + ", isCheckActivitiesEmpty = " + isCheckActivitiesEmpty);
                    }

                    // While sHandler is null, no message is queued and the request has no effect.
                    if (sHandler != null) {
                        Message msg = sHandler.obtainMessage();
                        msg.what = MSG_WHAT;

                        Object[] object = new Object[2];
                        object[0] = tag;
                        object[1] = isCheckActivitiesEmpty;

                        msg.obj = object;

                        sHandler.sendMessageDelayed(msg, delay);
                    }
                }
            });

        }
    }

}
