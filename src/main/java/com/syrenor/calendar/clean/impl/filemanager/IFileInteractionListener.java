/*
 * Callbacks that a file browsing screen gives its helper: navigation and refresh, context and
 * views, conversion between display and real paths, the icon helper, and access to the current
 * file list for reading, sorting and counting.
 */
package com.syrenor.calendar.clean.impl.filemanager;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The screen side of a file browsing session, as FileBrowseInteractionHelper drives it.
 */
public interface IFileInteractionListener {

    void onRefreshFileList(String path);

    boolean onNavigation(String path);

    Context getContext();

    View getViewById(int id);

    void onDataChanged();

    String getDisplayPath(String path);

    String getRealPath(String displayPath);

    FileIconHelper getFileIconHelper();

    FileInfo getItem(int pos);

    void sortCurrentList(Comparator<FileInfo> comparator);

    ArrayList<FileInfo> getAllFiles();

    int getItemCount();

    void finish();
}
