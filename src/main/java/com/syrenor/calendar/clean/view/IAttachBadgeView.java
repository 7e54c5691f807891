package com.syrenor.calendar.clean.view;

/**
 * A view that can show a badge with text content and a colour.
 */
public interface IAttachBadgeView {
    /**
     *  显示或隐藏Badge
     *
     * @param shown true时显示，false为隐藏
     * */
    void setBadgeShown(boolean shown);

    /**
     * @param text 显示的内容
     * */
    void setBadgeContent(String text);

    void setBadgeColor(int color);

    boolean isBadgeShown();
}
