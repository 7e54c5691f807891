/*
 * Loads a rule file and turns each of its semicolon-separated lines into either a lowercased
 * camera path or a VideoRule. A caller constructs the parser with a Context, calls parse(), then
 * reads getVideoRule() and getCamaraPath(); both lists start empty and stay empty when the file
 * cannot be opened or its wrapped stream is null. parse() gets its lines through getConfigLines,
 * which reads the stream V5FileUtils.openLatestInputFile returns for VIDEO_FILENAME after wrapping
 * it with Utils.getDESDecryptInputStream. The first field picks the record kind: "0" is a camera
 * path, "1" to "14" each store a different VideoManager type constant in a rule with the same
 * seven common fields, and some kinds also split an eighth field into match entries. A malformed
 * line is dropped on its own without stopping the rest.
 */
package com.dratetor.cleancore.videoclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoConfigParse
{
    private static final String TAG = "VideoConfigParse";
    private static final boolean DEBUG = false;

    /**
     * Name passed to V5FileUtils.openLatestInputFile; being public, other code can refer to the
     * same rule file name.
     */
    public static final String VIDEO_FILENAME = "o_c_vdo.dat";

    /**
     * Read only by parse(), which hands it to getConfigLines.
     */
    private final Context mContext;
    /**
     * Filled by parse() in file order, one VideoRule per accepted line with codes 1 to 14; never
     * cleared, so a second parse() call appends the same rules again.
     */
    private final List<VideoRule> mVideoRuleList = new ArrayList<VideoRule>();
    /**
     * Lowercased second fields of lines whose first field is exactly "0"; like the rule list it
     * only grows.
     */
    private final List<String> mCamaraPath = new ArrayList<String>();

    public VideoConfigParse(Context context)
    {
        mContext = context;
    }

    /**
     * Returns the live list rather than a copy, so it is empty before parse() runs and any change
     * a caller makes alters the parser's own state.
     */
    public List<VideoRule> getVideoRule()
    {
        return mVideoRuleList;
    }

    /**
     * Same live-list behaviour as getVideoRule(); entries are already lowercased with Locale.US.
     */
    public List<String> getCamaraPath()
    {
        return mCamaraPath;
    }

    /**
     * Returns null when the file stream or its wrapper is null, which parse() treats as having no
     * configuration; otherwise it returns the line list from Utils.parseConfigFile.
     */
    private List<String> getConfigLines(Context context)
    {
        InputStream is = V5FileUtils.openLatestInputFile(context, VIDEO_FILENAME);
        if (is == null)
        {
            return null;
        }

        // Lines are read from this wrapped stream, not the raw one, using the key from
        // MobilesafeClearDexUtils.getDesKey; a null wrapper ends the load.
        InputStream dis = Utils.getDESDecryptInputStream(is, MobilesafeClearDexUtils.getDesKey(context));
        if (dis == null)
        {
            return null;
        }

        // No charset is given, so the reader uses the platform default charset.
        InputStreamReader isr = new InputStreamReader(dis);

        return Utils.parseConfigFile(isr);
    }

    /**
     * The field layout after splitting on ';' is
     * code;src;appId;isCamera;isDelFile;rootPath;subPath, plus a '|'-separated match field for
     * codes 1 to 7 and 14. Lines with an unknown code or fewer than two fields add nothing.
     */
    public void parse()
    {
        List<String> lines = new ArrayList<String>();
        lines = getConfigLines(mContext);
        // A missing file leaves both lists unchanged rather than throwing.
        if (lines == null)
        {
            return;
        }
        for (String line : lines)
        {
            // The try wraps each line separately, so a bad number or a missing field skips only
            // that line; each rule is added only after all its fields are set, so no half-filled
            // VideoRule is stored.
            try
            {
                if (TextUtils.isEmpty(line))
                {
                    continue;
                }
                // String.split drops trailing empty fields, so "1;a;2;0;0;r;s;" gives seven
                // elements and array[7] throws, skipping the line, while an empty field in the
                // middle stays as "".
                String array[] = line.split(";");
                // Two fields are enough for a camera path; rule codes need at least seven and the
                // match-bearing codes eight, which the exception handler enforces rather than this
                // check.
                if (array == null || array.length < 2)
                {
                    continue;
                }
                // Codes are compared as exact strings, so " 0" or "00" falls through every branch
                // and the line is ignored.
                if (array[0].equals("0"))
                {
                    // Locale.US keeps lowercasing independent of the device language, for example
                    // of the Turkish dotless i.
                    mCamaraPath.add(array[1].toLowerCase(Locale.US));
                }
                else if (array[0].equals("1"))
                {
                    // Example: "1;app;12;1;0;/Movies;Clips;<vid_|.tmp>" gives mAppID 12, mIsCamera
                    // true, mIsDelFile false, mRootPath "/movies", mSubPath "clips" and two match
                    // entries.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_PRE_FILTER;
                    vr.mSRC = array[1];       //app name
                    vr.mAppID = Integer.parseInt(array[2]);     //id
                    // Integer.parseInt throws NumberFormatException on non-numeric text; each flag
                    // is true only for the value 1, so "2" or "-1" means false.
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;     //是否是手机拍的。1
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;    //是否删除文件
                    // Root and sub paths are lowercased, but mSRC and the match strings keep their
                    // case.
                    vr.mRootPath = array[5].toLowerCase(Locale.US);      //根路径。
                    vr.mSubPath = array[6].toLowerCase(Locale.US);     //包含的子目录
                    // "<xxx" 为前缀匹配，"xxx>" 为后缀匹配
                    String[] array2 = array[7].split("\\|");
                    // A field of just "|" splits into an empty array and leaves mMultiMatch null,
                    // while an empty field yields one empty token.
                    if (array2.length > 0)
                    {
                        vr.mMultiMatch = new ArrayList<VideoManager.MultiFileMatch>(5);
                        for (String string : array2)
                        {
                            VideoManager.MultiFileMatch mfm = new VideoManager.MultiFileMatch();
                            // The prefix test runs first, so "<abc>" becomes prefix "abc>";
                            // "<vid_" gives "vid_" with mIsPre true and ".tmp>" gives ".tmp" with
                            // mIsPre false.
                            if (string.startsWith("<"))
                            {
                                mfm.mFileMatch = string.substring(1);
                                mfm.mIsPre = true;
                            }
                            else if (string.endsWith(">"))
                            {
                                mfm.mFileMatch = string.substring(0, string.length() - 1);
                                mfm.mIsPre = false;
                            }
                            vr.mMultiMatch.add(mfm);
                        }
                    }
                    // Added only after the whole eighth field is processed.
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("2"))
                {
                    // Code 2 shares the common fields but keeps the '|'-split tokens verbatim in
                    // mMultiRuleMatch, with no '<' or '>' removed; codes 5 and 7 use the same
                    // shape.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_RULE_MATCH;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        // The capacity of 2 is only an initial size; more tokens simply grow the
                        // list.
                        vr.mMultiRuleMatch = new ArrayList<String>(2);
                        for (String string : array2)
                        {
                            vr.mMultiRuleMatch.add(string);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("3"))
                {
                    // Code 3 parses exactly like code 1 and differs only in the type constant it
                    // stores, as do codes 4, 6 and 14.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_PRE_FILTER_COMBINE_PATH;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiMatch = new ArrayList<VideoManager.MultiFileMatch>(5);
                        for (String string : array2)
                        {
                            VideoManager.MultiFileMatch mfm = new VideoManager.MultiFileMatch();
                            if (string.startsWith("<"))
                            {
                                mfm.mFileMatch = string.substring(1);
                                mfm.mIsPre = true;
                            }
                            else if (string.endsWith(">"))
                            {
                                mfm.mFileMatch = string.substring(0, string.length() - 1);
                                mfm.mIsPre = false;
                            }
                            vr.mMultiMatch.add(mfm);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("4"))
                {
                    // Same eight-field layout and marker handling as code 1, under its own type
                    // constant.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_PRE_FILTER_COMBINE_FILE;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiMatch = new ArrayList<VideoManager.MultiFileMatch>(5);
                        for (String string : array2)
                        {
                            VideoManager.MultiFileMatch mfm = new VideoManager.MultiFileMatch();
                            if (string.startsWith("<"))
                            {
                                mfm.mFileMatch = string.substring(1);
                                mfm.mIsPre = true;
                            }
                            else if (string.endsWith(">"))
                            {
                                mfm.mFileMatch = string.substring(0, string.length() - 1);
                                mfm.mIsPre = false;
                            }
                            vr.mMultiMatch.add(mfm);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("5"))
                {
                    // Same verbatim token list as code 2, stored with its own type constant.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_VIDEO_YOUKU;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiRuleMatch = new ArrayList<String>(2);
                        for (String string : array2)
                        {
                            vr.mMultiRuleMatch.add(string);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("6"))
                {
                    // Marker-based matches built the same way as for code 1.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_VIDEO_TUDOU;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiMatch = new ArrayList<VideoManager.MultiFileMatch>(5);
                        for (String string : array2)
                        {
                            VideoManager.MultiFileMatch mfm = new VideoManager.MultiFileMatch();
                            if (string.startsWith("<"))
                            {
                                mfm.mFileMatch = string.substring(1);
                                mfm.mIsPre = true;
                            }
                            else if (string.endsWith(">"))
                            {
                                mfm.mFileMatch = string.substring(0, string.length() - 1);
                                mfm.mIsPre = false;
                            }
                            vr.mMultiMatch.add(mfm);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("7"))
                {
                    // Verbatim token list, as for code 2.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_VIDEO_SOHU;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiRuleMatch = new ArrayList<String>(2);
                        for (String string : array2)
                        {
                            vr.mMultiRuleMatch.add(string);
                        }
                    }
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("8"))
                {
                    VideoRule vr = new VideoRule();
                    // Codes 8 through 13 read only the seven common fields, so a seven-field line
                    // is accepted and any eighth field is ignored.
                    vr.mType = VideoManager.TYPE_VIDEO_KANPIAN;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("9"))
                {
                    VideoRule vr = new VideoRule();
                    // Same seven-field layout as code 8, differing only in the type constant.
                    vr.mType = VideoManager.TYPE_VIDEO_QIYI;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("10"))
                {
                    VideoRule vr = new VideoRule();
                    // Seven-field layout; neither match list is set for this code.
                    vr.mType = VideoManager.TYPE_360_VIDEO;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("11"))
                {
                    VideoRule vr = new VideoRule();
                    // Seven-field layout like codes 8 to 10.
                    vr.mType = VideoManager.TYPE_VIDEO_TENCENT_QQLIVE;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("12"))
                {
                    VideoRule vr = new VideoRule();
                    // Seven-field layout; match lists stay null.
                    vr.mType = VideoManager.TYPE_VIDEO_BAOFENG;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("13"))
                {
                    VideoRule vr = new VideoRule();
                    // Last of the seven-field codes.
                    vr.mType = VideoManager.TYPE_VIDEO_BILI;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    mVideoRuleList.add(vr);
                }
                else if (array[0].equals("14"))
                {
                    // Code 14 returns to the eight-field layout with '<' and '>' markers, the same
                    // as code 1.
                    VideoRule vr = new VideoRule();
                    vr.mType = VideoManager.TYPE_VIDEO_WEIXIN;
                    vr.mSRC = array[1];
                    vr.mAppID = Integer.parseInt(array[2]);
                    vr.mIsCamera = Integer.parseInt(array[3]) == 1;
                    vr.mIsDelFile = Integer.parseInt(array[4]) == 1;
                    vr.mRootPath = array[5].toLowerCase(Locale.US);
                    vr.mSubPath = array[6].toLowerCase(Locale.US);
                    String[] array2 = array[7].split("\\|");
                    if (array2.length > 0)
                    {
                        vr.mMultiMatch = new ArrayList<VideoManager.MultiFileMatch>(5);
                        for (String string : array2)
                        {
                            VideoManager.MultiFileMatch mfm = new VideoManager.MultiFileMatch();
                            if (string.startsWith("<"))
                            {
                                mfm.mFileMatch = string.substring(1);
                                mfm.mIsPre = true;
                            }
                            else if (string.endsWith(">"))
                            {
                                mfm.mFileMatch = string.substring(0, string.length() - 1);
                                mfm.mIsPre = false;
                            }
                            vr.mMultiMatch.add(mfm);
                        }
                    }
                    // Reached only when every field parsed; a thrown exception skips this add, and
                    // the silent catch records nothing about the dropped line.
                    mVideoRuleList.add(vr);
                }
            }
            catch (Exception e)
            {
                // 格式错误的行直接跳过
            }
        }
    }

}
