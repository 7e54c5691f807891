/*
 * Builds key strings by passing the results of Utils.plusValue, Utils.lessValue and
 * ByteConvertor.tranKeyInt to ByteConvertor.getKey.
 */
package com.dratetor.cleancore.trashclear;

import com.dratetor.cleancore.opti.utils.ByteConvertor;
import com.dratetor.cleancore.opti.utils.Utils;

/**
 * 生成密钥的类
 */
class DesKeyCreate {
    public static String urlKeyCreate() {
        String key = ByteConvertor.getKey(Utils.plusValue(new int[] {0,0,0}, 0), Utils.lessValue(new char[] {}, 0), ByteConvertor.tranKeyInt(new int[] {0,0}));
        return key;
    }

    /**
     * The arguments match urlKeyCreate exactly, so both keys come from the same inputs.
     */
    public static String desKeyCreate() {
        String key = ByteConvertor.getKey(Utils.plusValue(new int[] {0,0,0}, 0), Utils.lessValue(new char[] {}, 0), ByteConvertor.tranKeyInt(new int[] {0,0}));
        return key;
    }
}
