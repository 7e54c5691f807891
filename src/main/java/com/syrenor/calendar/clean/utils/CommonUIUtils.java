package com.syrenor.calendar.clean.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Attribute and unit helpers of the common views.
 */
public class CommonUIUtils {

    /**
     * The raw value of the attribute with this name (any namespace), or null when it is absent.
     */
    public static String getValueFromAttrs(Context context, AttributeSet attrs, String attrName) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrName.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * The "text" or "title" attribute, with a string resource reference resolved.
     */
    public static String getTextFromAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("text".equals(name) || "title".equals(name)) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                return resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    public static int dip2px(Context context, int dip) {
        return UIUtils.dip2px(context, dip);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
