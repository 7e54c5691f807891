/*
 * Plain public holder pairing two path strings with two int lengths.
 */
package com.dratetor.cleancore.opti.utils;

public class StorageDevicePath {
    public int sdcardSmallLen;
    public String sdcardSmallLenPath;
    public int sdcardMaxLen;
    public String sdcardMaxLenPath;
}
