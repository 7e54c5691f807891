/*
 * Picks a platform drawable for a file from the MIME type of its extension, using one icon for
 * images, one for audio or video and a generic icon for everything else.
 */
package com.syrenor.calendar.clean.impl.filemanager;

import android.content.Context;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

/**
 * File icons by extension: pictures, audio/video, and any other file.
 */
public class FileIconHelper {

    public FileIconHelper(Context context) {
    }

    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame) {
        String name = fileInfo.fileName;
        // The extension is whatever follows the last dot. For example, "clip.MP4" gives "MP4",
        // while a null name or a name without a dot gives "".
        int dot = name == null ? -1 : name.lastIndexOf('.');
        fileImage.setImageResource(getFileIcon(dot < 0 ? "" : name.substring(dot + 1)));
        // The frame view is always hidden, so only the type icon shows.
        fileImageFrame.setVisibility(View.GONE);
    }

    /**
     * Returns a drawable id for the extension (without the dot).
     */
    public static int getFileIcon(String extension) {
        // The extension is lowercased so "JPG" and "jpg" match alike, and an unknown or empty
        // extension gives null and ends at the generic icon.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mime != null && mime.startsWith("image/")) {
            return android.R.drawable.ic_menu_gallery;
        }
        if (mime != null && (mime.startsWith("audio/") || mime.startsWith("video/"))) {
            return android.R.drawable.ic_media_play;
        }
        return android.R.drawable.ic_menu_agenda;
    }
}
