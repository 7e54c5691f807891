package com.dratetor.cleansdk.processclear;

/**
 * 扫描的回调接口， 注：入参的put、get方法是给引擎内部调用，说明文档内部不会给出，同样不对外出接口
 */
public interface ICallbackScan {
/**
     * 开始扫描
     */
    void onStart();

    /**
     * 扫描进度
     */
    void onProgress(int leftCount, int totalCount, String pkgName);

    /**
     * 扫描到一个可清理项
     * @param item 可清理项
     */
    void onFoundItem(AppPackageInfo item);

    /**
     * 扫描结束
     * @param result 结果
     */
    void onFinished(int result);
}
