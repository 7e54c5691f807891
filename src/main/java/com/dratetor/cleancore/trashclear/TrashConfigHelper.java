/*
 * Wraps a RegRuleProvider. The rule lists it returns for a path are checked against the storage
 * roots through TrashClearUtils, and only rules with at least one existing match are returned,
 * carrying the matched paths relative to their root in multiPathList. setInstalledApkList goes
 * straight to the provider, while setDbHelper only stores its helper. A null provider list is
 * passed on as null, while rules with no hits give an empty list, so callers can tell "no rules"
 * from "no matches".
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描规则(addata)的查询入口，把规则中的正则/前缀路径展开为各存储设备上的相对路径
 */
public class TrashConfigHelper {
    private final IRegRuleOper mRegRule;
    private TrashClearDatabaseHelper mDbHelper;

    public TrashConfigHelper(Context context) {
        mRegRule = new RegRuleProvider(context);
    }

    public void setDbHelper(TrashClearDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public void setInstalledApkList(List<String> pkgList) {
        mRegRule.setInstalledApkList(pkgList);
    }

    // 按包名正则和包名前缀规则查找路径所属的已安装应用
    public String matchRegularPkg(String lowerPath) {
        // Regex rules are tried before prefix rules, and the first package a rule resolves to
        // wins; a rule whose lookup throws is skipped.
        for (int type : new int[]{RegRuleProvider.MATCH_REG, RegRuleProvider.MATCH_PRE}) {
            List<String> rules = mRegRule.getPkgListByMatchType(lowerPath, type);
            if (rules == null) {
                continue;
            }
            for (String rule : rules) {
                try {
                    String pkg = mRegRule.getMatchedPkg(rule, type);
                    if (pkg != null) {
                        return pkg;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    // 根目录通配规则：路径在某个存储设备上存在时才返回
    public List<RegRuleInfo> getRegRootTrashInfo(ArrayList<String> roots) {
        Map<String, List<RegRuleInfo>> map = mRegRule.getRootPathEmbedRegPkg();
        if (map == null) {
            return null;
        }
        List<RegRuleInfo> result = new ArrayList<RegRuleInfo>();
        for (List<RegRuleInfo> rules : map.values()) {
            for (RegRuleInfo rule : rules) {
                // A rule with a sub path is searched as path/subPath, one level deeper than its
                // own path.
                String path = TextUtils.isEmpty(rule.subPath) ? rule.path : rule.path + File.separator + rule.subPath;
                ArrayList<String> paths = findPaths(roots, path, false);
                if (!paths.isEmpty()) {
                    // multiPathList is set on the rule object taken from the map, and the same
                    // object is put in the result.
                    rule.multiPathList = paths;
                    result.add(rule);
                }
            }
        }
        return result;
    }

    public List<TrashInfoDex> matchSubPathEmbedPkg(String path, TrashInfoDex item) {
        List<TrashInfoDex> list = mRegRule.getSubPathEmbedPkgList(path);
        // The outer list is new, so the caller can add or remove entries without changing the
        // provider's list; the items themselves are shared.
        return list == null ? null : new ArrayList<TrashInfoDex>(list);
    }

    public List<TrashInfoDex> matchRegularSubPath(String path, ArrayList<String> roots, TrashInfoDex item) {
        return expand(mRegRule.getSubPathRegList(path), path, roots, false);
    }

    public List<TrashInfoDex> matchPreSubfixSubPath(String path, ArrayList<String> roots, TrashInfoDex item) {
        return expand(mRegRule.getPrefixPathList(path), path, roots, true);
    }

    public List<RegRuleProvider.DatePathFolder> getDatePathList(String path) {
        return mRegRule.getDatePathList(path);
    }

    public List<TrashScanItemFileCache.FileCacheRule> getFileCacheRuleList() {
        return mRegRule.getFileCacheRuleList();
    }

    // 每条规则的子路径在各设备上展开，有匹配的规则复制一份，multiPathList为匹配到的相对路径
    private static List<TrashInfoDex> expand(List<TrashInfoDex> rules, String path, ArrayList<String> roots, boolean prefix) {
        if (rules == null) {
            return null;
        }
        List<TrashInfoDex> result = new ArrayList<TrashInfoDex>();
        for (TrashInfoDex rule : rules) {
            // The rule's path is joined to the scanned path, e.g. "tencent" and "mm/cache" are
            // searched as "tencent/mm/cache" under every root.
            ArrayList<String> paths = findPaths(roots, path + File.separator + rule.path, prefix);
            if (paths.isEmpty()) {
                continue;
            }
            try {
                // Each hit gets a clone, so the rule keeps its pattern in path; Object.clone is
                // shallow, so the clone's other list fields stay shared with the rule. path takes
                // the first match found, and multiPathList takes all of them.
                TrashInfoDex dex = rule.clone();
                dex.path = paths.get(0);
                dex.multiPathList = paths;
                result.add(dex);
            } catch (CloneNotSupportedException e) {
            }
        }
        return result;
    }

    // prefix为true时最后一段是目录名前缀(可带"<")，否则每段是目录名正则
    private static ArrayList<String> findPaths(ArrayList<String> roots, String path, boolean prefix) {
        ArrayList<String> result = new ArrayList<String>();
        if (roots == null) {
            return result;
        }
        for (String root : roots) {
            List<String> found;
            if (prefix) {
                // Example: "tencent/MicroMsg/<Log" lists root/tencent/MicroMsg for the prefix
                // "log", since the leading "<" is dropped after lowercasing; with no separator i
                // is -1, the whole path is the name and the root itself is listed.
                int i = path.lastIndexOf(File.separatorChar);
                String name = path.substring(i + 1).toLowerCase();
                found = TrashClearUtils.getPreSubPathList(root + File.separator + path.substring(0, Math.max(i, 0)),
                        name.startsWith("<") ? name.substring(1) : name);
            } else {
                found = TrashClearUtils.getRegularPathList(root, path);
            }
            for (String p : found) {
                // Cuts the root and its separator, e.g. "/sdcard/tencent/mm" under root "/sdcard"
                // gives "tencent/mm", which assumes every hit lies under its root; a path found
                // under two roots is kept once.
                String rel = p.substring(root.length() + 1);
                if (!result.contains(rel)) {
                    result.add(rel);
                }
            }
        }
        return result;
    }
}
