/*
 * Deletes, creates and writes files on external storage volumes through the system
 * DocumentsContract, reached by reflection, using tree and document content Uris built under the
 * external storage provider authority. initReflects resolves the contract class and its create and
 * delete methods once, and each public provider operation first passes isOsSupport. It then maps a
 * file path to a StorageVolumeItem from a shared volume list and turns the path into a document
 * Uri rooted at that volume's uuid tree. A persistable read-write grant on a volume's root tree
 * Uri is stored by takeSdcardPathUriPermission, looked up by isSdcardPathUriPermissionGranted and
 * dropped by releaseSdcardPathUriPermission. The static state (volume list, reflected methods,
 * init state) is touched mostly from synchronized static methods, but the stream and copy methods
 * are not synchronized.
 */
package com.dratetor.cleancore.trashclear;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.FileUtils;
import com.dratetor.cleancore.opti.utils.ReflectUtils;
import com.dratetor.cleancore.opti.utils.StorageManagerReflects;
import com.dratetor.cleancore.opti.utils.StorageManagerReflects.StorageVolumeItem;
import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DocumentProviderFile 
{

    private static final String                      TAG                                              = "DocumentProviderFile";

    private static final String                      CLSNAME_DOCUMENTSCONTRACT                        = "android.provider.DocumentsContract";
    private static final String                      DOCUMENTSCONTRACT_PROVIDER_INTERFACE             = "android.content.action.DOCUMENTS_PROVIDER";
    private static final String                      DOCUMENTSCONTRACT_COLUMN_DISPLAY_NAME            = "_display_name";
    private static final String                      DOCUMENTSCONTRACT_COLUMN_MIME_TYPE               = "mime_type";
    private static final String                      METHOD_DOCUMENTSCONTRACT_buildDocumentUriUsingTree = "buildDocumentUriUsingTree";
    private static final String                      METHOD_DOCUMENTSCONTRACT_createDocument          = "createDocument";
    private static final String                      METHOD_DOCUMENTSCONTRACT_deleteDocument          = "deleteDocument";
    private static final String                      DOCUMENTSCONTRACT_PATH_TREE                      = "tree";
    private static final String                      DOCUMENTSCONTRACT_PATH_DOCUMENT                  = "document";
    private static final String                      MIME_TYPE_DIR                                   = "vnd.android.document/directory";

    /**
     * Package that initReflects requires to be installed, and the authority used for the tree Uris
     * built in this class.
     */
    private static final String                      EXTERNALSTORAGEPROVIDER_PGKNAME                     = "com.android.externalstorage";
    private static final String                      EXTERNALSTORAGEPROVIDER_AUTHORITY                   = "com.android.externalstorage.documents";

    /**
     * Shared volume list, replaced whenever a caller passes useCache false; only checkSdcardPath
     * and openDocumentFileOutputStream pass true and reuse it.
     */
    private static volatile List<StorageVolumeItem>  sExternalStorageVolumeList;
    
    //0=未初始化。1=初始化失败。2=初始化成功
    private static int sInitReflectsState = 0;
    
    /** 反射相关 */
    private static volatile Class<?> clazz_DocumentsContract;

    /**
     * Set only by initReflects with the signature (ContentResolver, parent Uri, mime type, display
     * name); it stays null when initialization stops early, so callers pass isOsSupport first.
     */
    private static volatile Method method_DocumentsContract_createDocument;
    /**
     * Set by initReflects with the signature (ContentResolver, document Uri); null until
     * initialization gets that far.
     */
    private static volatile Method method_DocumentsContract_deleteDocument;
    private static volatile Method method_DocumentsContract_buildDocumentUriUsingTree;

    /** 系统是否支持通过DocumentsContract操作外置sdcard。*/
    public static synchronized boolean isOsSupport(Context context) {
        // The first call does the reflection lookup and package check; later calls return the
        // stored outcome without retrying.
        return initReflects(context);
    }

    /** 获取外部存储卷列表中的第一个卷。*/
    public static synchronized StorageVolumeItem getPrimaryExternalStoragePath(Context context) {

        if (isOsSupport(context) == false) {
            return null;
        }

        // The list is refreshed (useCache false) before the first entry is taken; null when
        // unsupported or the list is null or empty.
        List<StorageVolumeItem> volumeList = getExternalStorageVolumeList(context, false);
        if(volumeList == null || volumeList.size() == 0) {
            return null;
        }
        return volumeList.get(0);
    }

    public static synchronized boolean isSdcardPathUriPermissionGranted(Context context, String path) {

        final String autharity = EXTERNALSTORAGEPROVIDER_AUTHORITY;
        StorageVolumeItem svi = getDiskStorageVolume(context, path, false);
        if (svi == null) {
            return false;
        }

        try {

            // Equality below is exact, so a grant on a subfolder of the volume does not count;
            // only the root id, uuid plus colon, matches.
            Uri treeUri = buildTreeDocumentUri(autharity, svi.mUuid + ":");

            // UriPermission and getPersistedUriPermissions are reached by reflection, and the
            // returned list is walked through its own size and get methods; any failure lands in
            // the catch and yields false.
            Class<?> clsUriPermission = Class.forName("android.content.UriPermission");
            Method  getUriMethod = clsUriPermission.getMethod("getUri");
            Method  isWriteMethod = clsUriPermission.getMethod("isWritePermission");

            ContentResolver cr = context.getContentResolver();
            Method methodPersistedUriPermissions = cr.getClass().getMethod("getPersistedUriPermissions");
            Object persistedUriPermissions = methodPersistedUriPermissions.invoke(cr);

            Method persistedisMethod = persistedUriPermissions.getClass().getMethod("size");
            Method persistedgetMethod = persistedUriPermissions.getClass().getMethod("get", int.class);

            int size = (Integer) persistedisMethod.invoke(persistedUriPermissions);
            for (int i = 0 ; i < size ; i++) {

                Object uriPermission = persistedgetMethod.invoke(persistedUriPermissions, i);
                Uri uri = (Uri) getUriMethod.invoke(uriPermission);
                Boolean isWritePermission = (Boolean) isWriteMethod.invoke(uriPermission);
                // A read-only grant on the same tree is not enough.
                if (treeUri.equals(uri) && isWritePermission != null && isWritePermission) {
                    return true;
                }
            }

        } catch (Throwable e) {
        }
        return false;
    }

    /** 持久保存用户授权后返回的sdcard Uri权限。*/
    public static synchronized boolean takeSdcardPathUriPermission(Context context, Intent data) {

        if (context == null || data == null) {
            return false;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return false;
        }

        String path = uri.getPath();
        if (path == null) {
            return false;
        }

        // A grant whose tree id is primary: is refused outright.
        if (path.toLowerCase(Locale.US).endsWith("/primary:")) {
            return false;
        }

        // The granted Uri must end with the first volume's root id, compared case-insensitively,
        // e.g. path /tree/1234-ABCD: matches uuid 1234-abcd; a grant on another volume or a
        // subfolder is refused.
        StorageVolumeItem svi = getPrimaryExternalStoragePath(context);
        if (svi == null) {
            return false;
        }

        String strTemp = "/" + svi.mUuid + ":";
        strTemp = strTemp.toLowerCase(Locale.US);
        String path2 = path.toLowerCase(Locale.US);
        if (path2.endsWith(strTemp) == false) {
            return false;
        }

        try {

            ContentResolver cr = context.getContentResolver();
            // Both read and write are persisted through a reflective call; any exception returns
            // false.
            final int takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Method methodTakePersistableUriPermission = cr.getClass().getMethod("takePersistableUriPermission",
                    new Class[]{Uri.class, int.class});
            methodTakePersistableUriPermission.invoke(cr, uri, takeFlags);

            return true;

        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Unlike the lookup above, the volume is found only when path equals a volume root ignoring
     * case; read and write are then released on that root tree Uri, and true means only that the
     * reflective call did not throw.
     */
    public static synchronized boolean releaseSdcardPathUriPermission(Context context, String path) {

        final String autharity = EXTERNALSTORAGEPROVIDER_AUTHORITY;
        StorageVolumeItem svi = getSdcardPathVolume(context, path, false);
        if (svi == null) {
            return false;
        }

        try{

            Uri sdcardUri = buildTreeDocumentUri(autharity, svi.mUuid + ":");
            final int takeFlags = (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            ContentResolver cr = context.getContentResolver();
            Method methodReleasePersistableUriPermission = cr.getClass().getMethod("releasePersistableUriPermission",
                    new Class[]{Uri.class, int.class});
            methodReleasePersistableUriPermission.invoke(cr, sdcardUri, takeFlags);

            return true;

        } catch (Throwable e){
        }

        return false;
    }

    /** 检查指定sdcard路径是否已取得授权，并通过创建和删除一个临时文件来验证。*/
    public static synchronized boolean checkSdcardPath(Context context, String path) {

        // path must itself be a volume root, looked up in the cached list.
        StorageVolumeItem svi = getSdcardPathVolume(context, path, true);
        if (svi == null) {
            return false;
        }

        if (isSdcardPathUriPermissionGranted(context, path) == false) {
            return false;
        }

        try {
            Uri uriSdcardTree = buildTreeDocumentUri(EXTERNALSTORAGEPROVIDER_AUTHORITY, svi.mUuid + ":");
            // The root tree's own id is reused as the parent document, giving
            // .../tree/<uuid>:/document/<uuid>: for the probe file.
            String documentID = getTreeDocumentId(uriSdcardTree);
            Uri uriSdcardDocument = buildDocumentUriUsingTree(uriSdcardTree, documentID);
            
            ContentResolver cr = context.getContentResolver();
            // The name is the current time in milliseconds plus .txt, so it is unlikely to collide
            // with an existing file.
            String strChildFileName = "" + System.currentTimeMillis() + ".txt";

            Uri uriFile = (Uri) ReflectUtils.invokeMethod(
                    method_DocumentsContract_createDocument,
                    clazz_DocumentsContract,
                    cr, uriSdcardDocument, "text/plain", strChildFileName);
            if (uriFile == null) {
                return false;
            }

            // The result is true only when the probe was created and then deleted; a null from the
            // reflective delete counts as failure.
            final Boolean ret = (Boolean)ReflectUtils.invokeMethod(
                    method_DocumentsContract_deleteDocument,
                    clazz_DocumentsContract,
                    cr, uriFile);
            if (ret == null) {
                return false;
            }

            return ret;
        }catch (Throwable e){
        }
        return false;
    }
    
    public static synchronized boolean deleteFolder(Context context, String folderPath, boolean isEmptyCheck) {

        if (context == null || TextUtils.isEmpty(folderPath)) {
            return false;
        }

        if (isOsSupport(context) == false) {
            return false;
        }

        File folder = new File(folderPath);
        if (folder.isDirectory() == false) {
            return false;
        }

        // With isEmptyCheck the folder is left alone when TrashClearUtils.isExistFilesInDirByJni
        // reports files in it.
        if (isEmptyCheck && TrashClearUtils.isExistFilesInDirByJni(folder, 1, 5)) {
            return false;
        }

        return deleteFile(context, folderPath);
    }
	
    /** 调用系统DocumentsContract删除文件或文件夹。*/
    public static synchronized boolean deleteFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        if (isOsSupport(context) == false) {
            return false;
        }

        // The volume is the first whose root is a prefix of the lowercased path; a path outside
        // every listed volume returns false.
        StorageVolumeItem sdcardvi = getDiskStorageVolume(context, filePath, false);
        if (sdcardvi == null) {
            return false;
        }

        try {

            Uri uriDocument = getFilePathDocumentUri(filePath, sdcardvi);

            ContentResolver cr = context.getContentResolver();
            // Exceptions, a null result and a false result all give false.
            final Boolean ret = (Boolean)ReflectUtils.invokeMethod(
                    method_DocumentsContract_deleteDocument,
                    clazz_DocumentsContract,
                    cr, uriDocument);

            if (ret != null && ret) {
                return true;
            }
        } catch (Throwable e){
        }
        return false;
    }

    /** 以指定模式打开文件对应Document的输出流。*/
    public static OutputStream openDocumentFileOutputStream(Context context, File file, String mode) {
        if (context == null || file == null) {
            return null;
        }

        String path = file.getAbsolutePath();
        if (!isOsSupport(context)) {
            return null;
        }

        // Uses the cached volume list and opens the document Uri derived from the path, so no
        // document is created here; any failure returns null.
        StorageVolumeItem sdcardvi = getDiskStorageVolume(context, path, true);
        if (sdcardvi == null) {
            return null;
        }

        try {
            context.getContentResolver();
            Uri documnetUri = getFilePathDocumentUri(file.getAbsolutePath(), sdcardvi);
            // The stream is opened through PluginProviderClient with the plugin context rather
            // than the passed context.
            return PluginProviderClient.openOutputStream(RePlugin.getPluginContext(), documnetUri, mode);
        } catch (Throwable e) {
            return null;
        }
    }

    /** 在父目录下新建Document并返回其输出流，父目录不存在时先逐级创建。*/
    public static OutputStream getDocumentFileOutputStream(Context context, File file) {

        if (context == null || file == null) {
            return null;
        }

        String path = file.getAbsolutePath();
        if (isOsSupport(context) == false) {
            return null;
        }

        StorageVolumeItem sdcardvi = getDiskStorageVolume(context, path, false);
        if (sdcardvi == null) {
            return null;
        }

        // Missing parent directories are created through the provider first; if the parent still
        // is not a directory nothing is created.
        File dir = file.getParentFile();
        if (dir.isDirectory() == false) {
            mkdirs(context, sdcardvi, dir);
        }

        if (dir.isDirectory() == false) {
            return null;
        }

        try {

            ContentResolver cr = context.getContentResolver();
            Uri dirUri = getFilePathDocumentUri(dir.getAbsolutePath(), sdcardvi);
            // createDocument gets an empty mime type, and the Uri it returns, not one built from
            // the path, is the one opened for writing.
            Uri documentUri = (Uri) ReflectUtils.invokeMethod(
                    method_DocumentsContract_createDocument,
                    clazz_DocumentsContract,
                    cr, dirUri, "", file.getName());

            if (documentUri == null) {
                return null;
            }

            return PluginProviderClient.openOutputStream(RePlugin.getPluginContext(), documentUri);

        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean mkdirs(Context context, StorageVolumeItem sdcardvi, File dir) {

        if (dir == null) {
            return false;
        }

        if (dir.isDirectory()) {
            return true;
        }

        //如果有同名的对象，不能创建文件夹
        if (dir.exists()) {
            return false;
        }

        try {

            // Walks up to the nearest existing directory, collecting missing names outermost
            // first, e.g. for /storage/X/a/b/c with only /storage/X/a present the list is [b, c].
            LinkedList<String> list = new LinkedList<String>();
            while (dir.isDirectory() == false) {
                list.addFirst(dir.getName());
                dir = dir.getParentFile();
            }

            ContentResolver cr = context.getContentResolver();

            for (String url : list) {

                // Each level is created under the document Uri of the previous directory; the loop
                // returns false at the first failed create, leaving earlier levels in place.
                Uri createDir = getFilePathDocumentUri(dir.getAbsolutePath(), sdcardvi);
                Uri dirUri = (Uri) ReflectUtils.invokeMethod(
                        method_DocumentsContract_createDocument,
                        clazz_DocumentsContract,
                        cr, createDir, MIME_TYPE_DIR, url);

                if (dirUri == null) {
                    return false;
                }

                dir = new File(dir, url);
            }
            return true;

        } catch (Throwable e) {
        }

        return false;
    }

    /** useCache为true时优先使用缓存的卷列表，否则重新获取。*/
    private static synchronized List<StorageVolumeItem> getExternalStorageVolumeList(Context context, boolean useCache)
    {

        if (sExternalStorageVolumeList == null || !useCache) {
            // The refreshed list replaces the shared cache for every later caller.
            sExternalStorageVolumeList = StorageManagerReflects.getExternalStorageVolumeList(context);
        }
        return sExternalStorageVolumeList;
    }

    /** 获取与指定路径完全一致的sdcard卷。*/
    private static synchronized StorageVolumeItem getSdcardPathVolume(Context context, String path, boolean useCache) {

        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }

        if (isOsSupport(context) == false) {
            return null;
        }

        List<StorageVolumeItem> list = getExternalStorageVolumeList(context, useCache);
        if (list == null || list.size() == 0) {
            return null;
        }

        for (StorageVolumeItem item : list) {
            // Matches the whole root ignoring case, so a path with a trailing separator or a path
            // inside the volume does not match.
            if (item.mPathLower.equalsIgnoreCase(path)) {
                return item;
            }
        }

        return null;
    }

    /** 获取文件所对应的StorageVolumeItem对象。*/
    private static StorageVolumeItem getDiskStorageVolume(Context context, String filePath, boolean useCache) {

        List<StorageVolumeItem> list = getExternalStorageVolumeList(context, useCache);
        if(list == null || list.size() == 0 || TextUtils.isEmpty(filePath)) {
            return null;
        }

        // Only the file path is lowercased before the case-sensitive startsWith against
        // mPathLower, e.g. /Storage/ABCD/DCIM becomes /storage/abcd/dcim/ and matches an entry
        // /storage/abcd once a separator is added to both sides.
        filePath = filePath.toLowerCase(Locale.US);

        if (filePath.endsWith(File.separator) == false) {
            filePath += File.separator;//末尾补分隔符，避免前缀相同的不同目录被误匹配
        }

        StorageVolumeItem svi = null;
        // The first matching volume in list order wins.
        for (StorageVolumeItem item : list) {
            String path = item.mPathLower + File.separator;
            if (filePath.startsWith(path)) {
                svi = item;
                break;
            }
        }

        return svi == null ? null : svi;
    }

    /** 初始化反射，初始化成功返回true；只尝试一次。*/
    private static synchronized boolean initReflects(Context context)
    {
        // Any non-zero state is final: 2 means success and 1 failure, so a failed attempt is never
        // retried.
        if (sInitReflectsState != 0) {
            return sInitReflectsState == 2;
        }

        // Marked failed before the checks so each early return leaves state 1.
        sInitReflectsState = 1;

        // The DocumentsContract tree operations used here need API level 21 or higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        clazz_DocumentsContract = ReflectUtils.getClass(CLSNAME_DOCUMENTSCONTRACT);
        if (clazz_DocumentsContract == null) {
            return false;
        }

        method_DocumentsContract_createDocument = ReflectUtils.getMethod(
                clazz_DocumentsContract,
                METHOD_DOCUMENTSCONTRACT_createDocument, 
                new Class[]{ContentResolver.class, Uri.class, String.class, String.class});
        if (method_DocumentsContract_createDocument == null) {
            return false;
        }

        method_DocumentsContract_deleteDocument = ReflectUtils.getMethod(
                clazz_DocumentsContract,
                METHOD_DOCUMENTSCONTRACT_deleteDocument, 
                new Class[]{ContentResolver.class, Uri.class});
        if (method_DocumentsContract_deleteDocument == null) {
            return false;
        }

        // Support also requires the external storage provider package to be installed.
        boolean isSupport = Utils.isPkgInstalled(context, EXTERNALSTORAGEPROVIDER_PGKNAME);
        if (isSupport == false) {
            return false;
        }

        sInitReflectsState = 2;
        return sInitReflectsState == 2;
    }

    /** 由文件路径和所在存储卷得到对应的Document Uri；路径不长于卷根路径时返回卷根的Document Uri。*/
    private static Uri getFilePathDocumentUri(String filePath, StorageVolumeItem sdcardvi) {

        Uri treeDocumentUri;
        String filePathPrefixTemp = sdcardvi.mPathLower + "/";

        // filePath must lie under the volume root, as getDiskStorageVolume ensures for callers;
        // e.g. mPathLower /storage/abcd gives prefix /storage/abcd/ of 14 characters, and a path
        // of that length or shorter maps to the root document.
        if (filePath.length() <= filePathPrefixTemp.length()) {
            treeDocumentUri = buildTreeDocumentUri(EXTERNALSTORAGEPROVIDER_AUTHORITY, sdcardvi.mUuid + ":");
            return buildDocumentUriUsingTree(treeDocumentUri, getTreeDocumentId(treeDocumentUri));
        }

        // The child part keeps the caller's case, e.g. /storage/abcd/DCIM/x.jpg with uuid ABCD
        // gives id ABCD:DCIM/x.jpg, encoded as one segment ABCD%3ADCIM%2Fx.jpg.
        String childFileName = filePath.substring((sdcardvi.mPathLower + "/").length());
        String childFile = sdcardvi.mUuid + ":" + childFileName;

        treeDocumentUri = buildTreeDocumentUri(EXTERNALSTORAGEPROVIDER_AUTHORITY, sdcardvi.mUuid + ":");
        return buildDocumentUriUsingTree(treeDocumentUri, childFile);
    }

    /*以下工具函数与Android的DocumentsContract中的同名方法一致*/
    
    /** buildTreeDocumentUri */
    private static Uri buildTreeDocumentUri(String authority, String documentId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(DOCUMENTSCONTRACT_PATH_TREE)
                .appendPath(documentId)
                .build();
    }

    /** buildDocumentUri */
    private static Uri buildDocumentUri(String authority, String documentId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath(DOCUMENTSCONTRACT_PATH_DOCUMENT)
                .appendPath(documentId)
                .build();
    }

    /** buildDocumentUriUsingTree */
    private static Uri buildDocumentUriUsingTree(Uri treeUri, String documentId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(treeUri.getAuthority())
                .appendPath(DOCUMENTSCONTRACT_PATH_TREE)
                .appendPath(getTreeDocumentId(treeUri))
                .appendPath(DOCUMENTSCONTRACT_PATH_DOCUMENT)
                .appendPath(documentId)
                .build();
    }

    /** buildDocumentUriMaybeUsingTree */
    private static Uri buildDocumentUriMaybeUsingTree(Uri baseUri, String documentId) {
        // Keeps the tree prefix when baseUri is a tree Uri, otherwise builds a plain document Uri
        // on the same authority.
        if (isTreeUri(baseUri)) {
            return buildDocumentUriUsingTree(baseUri, documentId);
        } else {
            return buildDocumentUri(baseUri.getAuthority(), documentId);
        }
    }

    /** isTreeUri*/
    private static boolean isTreeUri(Uri uri) {
        final List<String> paths = uri.getPathSegments();
        // A tree Uri needs at least two segments with tree first.
        return (paths.size() >= 2 && DOCUMENTSCONTRACT_PATH_TREE.equals(paths.get(0)));
    }

    /** getDocumentId */
    private static String getDocumentId(Uri documentUri) {
        // Accepts both document/<id> and tree/<tree>/document/<id> shapes; any other shape returns
        // an empty string.
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() >= 2 && DOCUMENTSCONTRACT_PATH_DOCUMENT.equals(paths.get(0))) {
            // Document ID is second path segment
            return paths.get(1);
        }
        if (paths.size() >= 4 && DOCUMENTSCONTRACT_PATH_TREE.equals(paths.get(0))
                && DOCUMENTSCONTRACT_PATH_DOCUMENT.equals(paths.get(2))) {
            // Document ID is fourth path segment
            return paths.get(3);
        }
        return "";
    }

    /** getTreeDocumentId*/
    private static String getTreeDocumentId(Uri documentUri) {
        // Returns the decoded second segment of a tree Uri, e.g. ABCD: from .../tree/ABCD%3A.
        final List<String> paths = documentUri.getPathSegments();
        if (paths.size() >= 2 && DOCUMENTSCONTRACT_PATH_TREE.equals(paths.get(0))) {
            return paths.get(1);
        }
        return "";
    }

    /** 验证指定的目录是否可正常操作文件
     * @param dirPath 目录
     * @return true: 可操作  false: 不可操作
     */
    public static boolean isPermissionNormal(String dirPath) {
        // The probe file is named by the current time in milliseconds under dirPath; if such a
        // file exists a successful delete counts, otherwise a successful create counts.
        long timeStamp = System.currentTimeMillis();
        String testPath = dirPath + File.separator + timeStamp ;
        File file = new File(testPath);
        boolean result = false;
        if (file.exists()) { // 先判断是否存在，如果存在判断是否可删除
            try {
                result = file.delete();
            }catch (Exception e) {}

        } else { // 不存在则尝试创建文件
            try {
                result = file.createNewFile();
            }catch (IOException e) {}
            // 创建成功就是有权限，就把刚才创建的文件删除了
            if (result){
                // This delete's result is ignored; only the create decides the answer.
                file.delete();
            }
        }

        return result;
    }

    /** 通过DocumentsContract把源文件拷贝到目标文件，目标文件已存在时先删除。*/
    public static boolean  copyFileByDocument(Context context, File srcFile, File dstFile) {
        InputStream src = null;
        OutputStream dst = null;
        boolean ret = false;
        try {
            if (srcFile.exists() == false) {
                return ret;
            }

            // An existing target is deleted through the provider first, since
            // getDocumentFileOutputStream always creates a new document.
            if (dstFile.exists()) {
                deleteFile(context, dstFile.getAbsolutePath());
            }

            byte[] buffer = new byte[2048];
            int read = 0;
            int total = 0;

            src = new FileInputStream(srcFile);
            dst = getDocumentFileOutputStream(context, dstFile);

            if (dst == null) {
                return ret;
            }

            while ((read = src.read(buffer)) != -1) {
                dst.write(buffer, 0, read);
                total += read;
            }

            dst.flush();

            // ret stays false on a short copy, a missing output stream or any exception; both
            // streams are closed in finally either way.
            if (total == srcFile.length()) {
                ret = true;
            }
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(dst);
            FileUtils.closeQuietly(src);
        }
        return ret;
    }
}
