package com.syrenor.calendar.clean;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.syrenor.calendar.clean.proxy.MainView;
import com.syrenor.calendar.clean.trashclear.TrashClearHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreCTest {
    static void write(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[bytes]); }
    }
    @Test
    public void dump() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write("Download/old.apk", 5000);
        write("x/a.log", 3000);
        write("Movies/big.mp4", 11 * 1024 * 1024);
        write("DCIM/.thumbnails/t.jpg", 4000);
        write("android/data/com.syrenor.calendar.clean/cache/c.tmp", 6000);
        write("android/data/com.syrenor.calendar.clean/cache/p.jpg", 6000);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.home_clean_bg).performClick();
        long deadline = System.currentTimeMillis() + 30000;
        while (activity.findViewById(R.id.clear_btn).getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Object p = MainView.mMainView.getScanLayoutManager().mTrashClearPresenter;
        java.lang.reflect.Field f = p.getClass().getDeclaredField("mOptiOneKeyHelper"); f.setAccessible(true);
        TrashClearHelper h = (TrashClearHelper) f.get(p);
        StringBuilder sb = new StringBuilder();
        for (int dt : new int[]{12, 13}) for (int t : new int[]{32, 36, 33, 323, 34, 35, 37, 38}) {
            TrashCategory c = h.getTrashClearCategory(dt, t);
            if (c == null) continue;
            sb.append(dt).append('/').append(t).append(" count=").append(c.count).append('\n');
            for (TrashInfo i : c.trashInfoList) { dumpInfo(sb, i, "  ");
                ArrayList<TrashInfo> sub = i.bundle.getParcelableArrayList("subList");
                if (sub != null) for (TrashInfo s : sub) dumpInfo(sb, s, "    ");
            }
        }
        System.out.println("DUMP\n" + sb);
    }
    static void dumpInfo(StringBuilder sb, TrashInfo i, String ind) {
        sb.append(ind).append("type=").append(i.type).append(" ct=").append(i.clearType).append(" sel=").append(i.isSelected)
          .append(" dt=").append(i.dataType).append(" size=").append(i.size).append(" desc=").append(i.desc).append(" path=").append(i.path).append('\n');
    }
}
