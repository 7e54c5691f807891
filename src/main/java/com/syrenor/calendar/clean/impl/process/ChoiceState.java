/*
 * Keeps a per-package, per-subtype boolean choice in an in-memory map and mirrors that map to a
 * private app file of key=value lines. Keys take the form "pkg(subtype)". Reads consult only the
 * map, while each change to the map is followed by a rewrite of the whole file. Loading and
 * writing both wait up to 15 seconds for a SocketLock under the same name and release it on every
 * exit path. getInstance builds one shared instance and loads the file once; refresh discards the
 * map and rereads the file.
 */
package com.syrenor.calendar.clean.impl.process;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class ChoiceState {
    public static final String ACTION_DATA_REFRESH_NOTIFY = "data_need_refresh";
    /**
     * setChoiceState stores only subtypes 0 to 2. CHOICE_SUBTYPE_MAX is the exclusive bound, which
     * that method checks as the literal 3.
     */
    public static final int CHOICE_SUBTYPE_DEFAULT = 0;
    public static final int CHOICE_SUBTYPE_KEEP = 2;
    public static final int CHOICE_SUBTYPE_KILL = 1;
    public static final int CHOICE_SUBTYPE_MAX = 3;
    private static final boolean DEBUG = false;
    public static final String EXTRA_DATA_REFRESH_TYPE = "refresh_type";
    private static final String FILE_NAME = "choicestate.cfg";
    private static final String LOAD_DATA_LOCK_NAME = "ChoiceState.socklock";
    private static final String TAG = "ChoiceState";
    public static final String TYPE_NAME = "*&%@^*";
    private static ChoiceState mInstance;
    /**
     * Selected flag per key. For example, package a.b with subtype 1 is stored under "a.b(1)".
     */
    private HashMap<String, Boolean> mData = new HashMap();
    private final Context mContext;

    public ChoiceState(Context context) {
        this.mContext = context;
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static ChoiceState getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChoiceState(context);
            // Loading before returning means the first lookup already sees what the file holds.
            mInstance.loadData();
        }
        return mInstance;
    }

    /**
     * The map is rebuilt from the file alone, so a missing or unreadable file leaves it empty.
     */
    public void refresh() {
        loadData();
    }

    public void setChoiceState(String pkgName, int subtype, boolean selected) {
        // An out-of-range subtype is dropped silently, with no change to the map and no write.
        if (subtype >= 0 && subtype < 3) {
            // put replaces any earlier value for the same key before the full rewrite.
            this.mData.put(String.format("%s(%d)", pkgName, subtype), selected);
            commitData();
        }
    }

    /**
     * Returns null when nothing was stored for the key, which callers treat as no recorded choice.
     * Out-of-range subtypes also yield null, since they are never stored.
     */
    public Boolean getChoiceState(String pkgName, int subtype) {
        return this.mData.get(String.format("%s(%d)", pkgName, subtype));
    }

    private void loadData() {
        InputStream is = null;
        // The map is cleared before the context check, so with a null context it ends empty.
        this.mData.clear();
        if (this.mContext != null) {
            SocketLock lock = new SocketLock(LOAD_DATA_LOCK_NAME);
            // Uses the same lock name and 15000 ms wait as commitData.
            lock.timedLock(15000);
            // openFileInput throws FileNotFoundException when the file has not been written yet;
            // that catch leaves the map empty.
            try {
                is = this.mContext.openFileInput(FILE_NAME);
                if (is != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        // Lines that do not split into exactly two parts are skipped. The value is
                        // true only for the text "1", so "a.b(1)=1" gives true, and "a.b(1)=0" or
                        // "a.b(1)=yes" gives false.
                        String[] spilt = line.split("=");
                        if (spilt.length == 2) {
                            this.mData.put(spilt[0], Boolean.valueOf(spilt[1].equals("1")));
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                lock.release();
            } catch (FileNotFoundException e2) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                    }
                }
                lock.release();
            } catch (IOException e4) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e5) {
                    }
                }
                lock.release();
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e6) {
                    }
                }
                lock.release();
                throw th;
            }
        }
    }

    /**
     * Rewrites the file from the full map. When the map is empty the file is left empty.
     */
    private void commitData() {
        OutputStream os = null;
        OutputStreamWriter outputSW = null;
        BufferedWriter bw = null;
        if (this.mContext != null) {
            SocketLock lock = new SocketLock(LOAD_DATA_LOCK_NAME);
            lock.timedLock(15000);
            try {
                // Mode 0 is Context.MODE_PRIVATE, which replaces the file's previous contents.
                os = this.mContext.openFileOutput(FILE_NAME, 0);
                outputSW = new OutputStreamWriter(os);
                bw = new BufferedWriter(outputSW);
                for (String key : this.mData.keySet()) {
                    // Each entry becomes key=1 or key=0, the form loadData parses back. Line order
                    // follows HashMap iteration and carries no meaning.
                    bw.write(String.format("%s=%d\n", new Object[]{key, Integer.valueOf(this.mData.get(key).booleanValue() ? 1 : 0)}));
                }
                // Closing the BufferedWriter first flushes its buffered text to the stream before
                // the lower layers are closed.
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                }
                if (outputSW != null) {
                    try {
                        outputSW.close();
                    } catch (IOException e2) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e3) {
                    }
                }
                lock.release();
            } catch (FileNotFoundException e4) {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e5) {
                    }
                }
                if (outputSW != null) {
                    try {
                        outputSW.close();
                    } catch (IOException e6) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e7) {
                    }
                }
                lock.release();
            } catch (IOException e8) {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e9) {
                    }
                }
                if (outputSW != null) {
                    try {
                        outputSW.close();
                    } catch (IOException e10) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e11) {
                    }
                }
                lock.release();
            } catch (Throwable th) {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e12) {
                    }
                }
                if (outputSW != null) {
                    try {
                        outputSW.close();
                    } catch (IOException e13) {
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e14) {
                    }
                }
                lock.release();
                throw th;
            }
        }
    }

    /**
     * Writes only when the key was present. If this empties the map, commitData leaves the file
     * empty.
     */
    public void remove(String pkgName, int subtype) {
        String key = String.format("%s(%d)", new Object[]{pkgName, Integer.valueOf(subtype)});
        if (this.mData.get(key) != null) {
            this.mData.remove(key);
            commitData();
        }
    }

    /**
     * Clears every key from both the map and the file.
     */
    private void removeAll() {
        this.mData.clear();
        commitData();
    }

    public void testCaseForChoiceState() {
    }
}
