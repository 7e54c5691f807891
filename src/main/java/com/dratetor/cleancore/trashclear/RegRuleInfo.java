/*
 * A TrashInfoDex with four extra public fields and no behaviour of its own.
 */
package com.dratetor.cleancore.trashclear;

/**
 * addata中根目录通配规则的垃圾项
 */
public class RegRuleInfo extends TrashInfoDex {
    public String patternId;
    public String subPath;
    public String appName;
    public boolean hasMoreSubInfos;
}
