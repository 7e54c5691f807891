/*
 * Integer codes for the four display modes, default, video/image, list and audio, numbered 0 to 3.
 */
package com.dratetor.cleansdk.professionalclear;

public class ProfessionalEnv {

    public static final int VIEW_TYPE_DEFAULT = 0;

    public static final int VIEW_TYPE_VIDEO_IMAGE = 1;

    public static final int VIEW_TYPE_LIST = 2;

    public static final int VIEW_TYPE_AUDIO = 3;
}
