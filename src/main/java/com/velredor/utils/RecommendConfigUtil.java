/*
 * Looks up a device model in the vid_map properties asset and falls back to DeviceUtils.getVid
 * when the key is absent or empty. getProperties never returns null, and a missing or unreadable
 * asset gives an empty Properties, so every lookup then takes the fallback.
 */
package com.velredor.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 从assets下的为指定设备或者国家而写的配置文件
 *
 */

public class RecommendConfigUtil {

    /**
     * 获取针对设备的推荐列表
     */
    public static String getRecommendVid(Context context, String deviceModel) {
        return getValueFromAssetsConf(context, deviceModel);
    }

    /**
     * 从assets中的vid_map读取指定key的值，为空时使用设备默认vid
     */
    private static String getValueFromAssetsConf(Context context, String key) {
        Properties properties = getProperties(context, "vid_map");
        // The empty default sends both a missing key and a key mapped to an empty value to the
        // fallback.
        String list = properties.getProperty(key, "");
        if (TextUtils.isEmpty(list)) {
            list = DeviceUtils.getVid(context);
        }
        return list;
    }

    private static Properties getProperties(Context context, String fileName) {
        Properties prop = new Properties();

        InputStream inStream = null;

        try {
            // Any Exception or Error from open or load is logged, and the Properties object is
            // still returned.
            inStream = context.getResources().getAssets().open(fileName);
            prop.load(inStream);

        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            // inStream stays null if open failed, so close runs only for a stream that was opened,
            // and a close failure is ignored.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // no-op
                }
            }
        }
        return prop;
    }
}
