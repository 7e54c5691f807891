/*
 * Rule lookups for trash scanning: per-path lists of TrashInfoDex entries, packages matched by
 * root path and match type, date-named folder rules per package and file-cache rules, plus a
 * setter for the installed package list.
 */
package com.dratetor.cleancore.trashclear;

import java.util.List;
import java.util.Map;

public interface IRegRuleOper
{
	public Map<String, List<RegRuleInfo>> getRootPathEmbedRegPkg();

	public List<TrashInfoDex> getPrefixPathList(String path);

	List<String> getPkgListByMatchType(String rootFullPath, int matchType);

	public String getMatchedPkg(String rootFullPath, int matchType);

	public List<TrashInfoDex> getSubPathEmbedPkgList(String rootFullPath);

	public List<TrashInfoDex> getSubPathRegList(String rootFullPath);

	public List<RegRuleProvider.DatePathFolder> getDatePathList(String pkgName);

	List<TrashScanItemFileCache.FileCacheRule> getFileCacheRuleList();

	public void setInstalledApkList(List<String> newList);
}
