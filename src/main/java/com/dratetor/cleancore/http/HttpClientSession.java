/*
 * Runs blocking HTTP and HTTPS requests off the main thread through HttpURLConnection, using a
 * header map kept per session and applied to each request. Each request method checks the thread
 * and builds a connection through createConnection. That step picks a proxy from the Wi-Fi state
 * and the preferred APN. When certificate hashes were given, it also hands HTTPS connections to
 * CustomX509TrustManager. The method then copies the stored headers, sets the HTTP method and
 * timeouts, connects, reads or writes, and disconnects in a finally block. Static helpers build a
 * cached User-Agent, resolve the proxy and copy streams.
 */
package com.dratetor.cleancore.http;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClientSession {
    private static final String DTAG = "UrlDownloadToStream";

    public static final boolean DEBUG = false;
    
    /**
     * Both timeouts are in milliseconds, so 20000 is 20 seconds; postOctetData takes its own
     * timeout value instead.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 20000;
    public static final int DEFAULT_READ_TIMEOUT = 20000;
    
    /**
     * Negative result codes; UrlDownloadToStream returns one of these or a byte count of zero or
     * more, so callers can test the sign.
     */
    public static final int ERR_DOWNLOAD_INVALID_DATA = -9;
    public static final int ERR_DOWNLOAD_IO_ERROR = -10;
    public static final int ERR_URL_FORMAT_ERROR = -14;
    public static final int ERR_PROTOCOL_ERROR = -14;
    public static final int ERR_OTHER_SERVER_ERROR = -13;
    public static final int ERR_CANCELLED = -15;
    public static final int ERR_FATAL_ERROR = -16;

    private static final String TAG = HttpClientSession.class.getSimpleName();

    /**
     * Host and port pair taken from the APN table or the system default proxy; getProxy turns it
     * into an HTTP-type java.net.Proxy.
     */
    public static class ProxyInfo {
        public String mProxyHost;
        public int mProxyPort;
    }
    
    /**
     * Callbacks for customGet and customPost. beforeConnect runs after the session headers, method
     * and timeouts are set, so it can change them. write sends the body (POST only) and read
     * consumes the response; a false from write skips read.
     */
    public interface CustomIoHandler {
        void beforeConnect(HttpURLConnection conn);
        boolean write(HttpURLConnection conn);
        boolean read(HttpURLConnection conn);
    }

    /**
     * Result of getResponseData; statusCode stays -1 and body stays null when getResponseCode
     * throws.
     */
    public static class ResponseData {
        public int statusCode = -1;
        public byte[] body = null;
        public Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();

        public ResponseData() {
        }

        /**
         * Decodes body in the given charset; returns an empty string when body is null or the
         * charset name cannot be used.
         */
        public String getBodyText(String textEncoding) {
            String result = "";
            try {
                if (body != null) {
                    result = new String(body, textEncoding);
                }
            } catch (Throwable t) {
            }
            return result;
        }
    }

    /**
     * Stores a header for every later request from this session. An empty name or value is
     * ignored, and without overwrite an existing entry is kept. Headers reach a connection only
     * through fillRequestHeaders.
     */
    public void addRequestHeader(String name, String value, boolean overwrite) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
            return;
        if (overwrite || !mRequestHeaders.containsKey(name)) {
            mRequestHeaders.put(name, value);
        }
    }

    public void SetUrlAuthInfo(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            return;
        // Basic credentials are the Base64 of "user:password" with NO_WRAP, so no line break lands
        // inside the header value. getBytes uses the platform default charset. The header stays
        // for all later requests.
        String encoded = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        addRequestHeader("Authorization", "Basic " + encoded, true);
    }

    public void setProxyAuthInfo(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            return;
        String encoded = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        // Same encoding as SetUrlAuthInfo, sent as Proxy-Authorization for the proxy chosen in
        // createConnection.
        addRequestHeader("Proxy-Authorization", "Basic " + encoded, true);
    }

    /**
     * Posts raw octet data and returns the response body on HTTP 200.
     * @param timeout connect and read timeout
     * @param networkError if not null, element 0 is set to true when the request failed
     *                     after the connection was set up
     * @return the response body, or null on failure
     */
    public byte[] postOctetData(String url, byte[] postContent, int timeout, boolean[] networkError) {
        // Cleared first so an early return never leaves a true value from an earlier call.
        if (networkError != null) {
            networkError[0] = false;
        }
        // Main-thread calls and a null body return null before any connection is made, with
        // networkError left false.
        if (!checkValidThread() || postContent == null) {
            return null;
        }

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        boolean connecting = false;
        try {
            conn = createConnection(url);
            if (conn == null)
                return null;
            // Written into the shared header map, so later requests on this session also carry
            // this Content-Type.
            addRequestHeader("Content-Type", "application/octet-stream", true);
            fillRequestHeaders(conn);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Fixed-length mode sends a Content-Length equal to the array length and streams the
            // body without buffering it.
            conn.setFixedLengthStreamingMode(postContent.length);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // From here on, a thrown failure counts as a network error; failures in
            // createConnection or the setters above leave networkError false.
            connecting = true;
            conn.connect();
            os = conn.getOutputStream();
            os.write(postContent);
            // Any status other than 200 falls through to return null, with networkError still
            // false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                return getNetworkInputBytes(is);
            }
        } catch (Throwable t) {
            if (connecting && networkError != null) {
                networkError[0] = true;
            }
        } finally {
            closeSilently(os);
            closeSilently(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Download to the specified stream
     * @param os
     * @param offset
     * @param maxLen <= 0 will ignore this limitation
     * @param expectLen <= 0 will ignore this limitation
     * @param retDateStr if not null, element 0 receives the "Date" response header
     * @return >= 0 means download ok and the return value means the download bytes, < 0 means failure, ERR_URL_FORMAT_ERROR, or etc.
     */
    public int UrlDownloadToStream(String dataUrl, OutputStream os, long offset, long maxLen, long expectLen, String[] retDateStr) {
        // Requests from the main thread are refused before any header or connection is touched.
        if (!checkValidThread()) {
            return ERR_FATAL_ERROR;
        }

        HttpURLConnection urlConn = null;
        InputStream zin = null;
        // Starts as invalid data, so a status outside 200..299 returns -9 without reading the
        // body.
        int result = ERR_DOWNLOAD_INVALID_DATA;

        if (offset > 0) {
            // For offset 1024 this sends "Range: bytes=1024-". The entry is removed in finally so
            // it is not sent with later requests.
            addRequestHeader("Range", String.format("bytes=%d-", offset), true);
        }

        try {
            urlConn = createConnection(dataUrl);

            if (urlConn == null) {
                return ERR_URL_FORMAT_ERROR;
            }

            fillRequestHeaders(urlConn);
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);

            urlConn.connect();

            int responseCode = urlConn.getResponseCode();
            // Any 2xx status is accepted, which includes 206 Partial Content returned for a Range
            // request.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                if (retDateStr != null)
                    retDateStr[0] = urlConn.getHeaderField("Date");

                // Chunked responses carry no Content-Length, so the up-front length checks are
                // skipped and only the byte counting below applies.
                boolean chunkedEncoding = "chunked".equalsIgnoreCase(urlConn.getHeaderField("Transfer-Encoding"));
                // The do-while(false) lets each failed check break straight to cleanup with result
                // already set.
                do {
                    if (!chunkedEncoding) {
                        // getContentLength returns -1 when the length is unknown, which passes
                        // both checks. With maxLen 1000 and a declared 1500, the first check
                        // fails; with expectLen 500 and a declared 480, the second fails.
                        long contentLength = urlConn.getContentLength();
                        if (maxLen > 0 && contentLength > maxLen) {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                            break;
                        }
                        if (expectLen > 0 && contentLength > 0 && contentLength != expectLen) {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                            break;
                        }
                    }

                    // Only gzip, identity or no encoding are accepted, matching the default
                    // Accept-Encoding. gzip is unwrapped here, so the counts below are of decoded
                    // bytes.
                    String contentEncoding = urlConn.getHeaderField("Content-Encoding");
                    if (!TextUtils.isEmpty(contentEncoding)) {
                        if ("gzip".equalsIgnoreCase(contentEncoding)) {
                            zin = new GZIPInputStream(urlConn.getInputStream());
                        } else if ("identity".equalsIgnoreCase(contentEncoding)) {
                            zin = urlConn.getInputStream();
                        } else {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                            break;
                        }
                    } else {
                        zin = urlConn.getInputStream();
                    }

                    byte buffer[] = new byte[8192];
                    int length = 0;
                    int contentLength = 0;

                    // Each buffer is written before the limits are checked, so os may already hold
                    // up to 8192 bytes past the limit when the error is returned.
                    while ((length = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                        contentLength += length;
                        if (maxLen > 0 && contentLength > maxLen) {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                            break;
                        }
                        if (expectLen > 0 && contentLength > expectLen) {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                            break;
                        }
                    }

                    // length is still positive only after a break from the loop, which keeps the
                    // error result. At end of stream with expectLen 500, reading 480 bytes gives
                    // -9 and reading 500 gives 500.
                    if (length <= 0) {
                        // Read to the end of content
                        if (expectLen > 0 && contentLength != expectLen) {
                            result = ERR_DOWNLOAD_INVALID_DATA;
                        } else
                            result = contentLength;
                    }
                } while (false);
            }
        } catch (Throwable t) {
            // Any throwable, including an IOException while reading or writing to os, maps to
            // ERR_FATAL_ERROR.
            result = ERR_FATAL_ERROR;
        } finally {
            closeSilently(zin);
            if (offset > 0) {
                mRequestHeaders.remove("Range");
            }
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Throwable t) {
                }
            }
        }

        return result;
    }

    /**
     * Sends HEAD and returns the declared Content-Length of a 200 response. Returns 0 on the main
     * thread, a bad URL, another status, chunked transfer or any exception, and -1 when the server
     * sends no length.
     */
    public long getUrlContentLength(String dataUrl) {
        if (!checkValidThread()) {
            return 0;
        }

        HttpURLConnection urlConn = null;
        long result = 0;

        try {
            urlConn = createConnection(dataUrl);

            if (urlConn == null) {
                return 0;
            }

            fillRequestHeaders(urlConn);
            urlConn.setRequestMethod("HEAD");
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConn.connect();

            int responseCode = urlConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (!"chunked".equalsIgnoreCase(urlConn.getHeaderField("Transfer-Encoding"))) {
                    long contentLength = urlConn.getContentLength();
                    result = contentLength;
                }
            }
        } catch (Throwable t) {
        } finally {
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Throwable t) {
                }
            }
        }

        return result;
    }

    /**
     * Takes a connection prepared by the caller; getResponseCode sends the request if it has not
     * been sent. A 200 body is decoded as in UrlDownloadToStream, and other statuses read the
     * error stream, whose null leaves body null. An unknown Content-Encoding throws, is caught,
     * and keeps status and headers with a null body. The connection is not disconnected here.
     */
    public ResponseData getResponseData(HttpURLConnection urlConn) {
        ResponseData result = new ResponseData();
        InputStream zin = null;

        try {
            int responseCode = urlConn.getResponseCode();
            result.statusCode = responseCode;
            result.responseHeaders = urlConn.getHeaderFields();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String contentEncoding = urlConn.getHeaderField("Content-Encoding");
                if (!TextUtils.isEmpty(contentEncoding)) {
                    if ("gzip".equalsIgnoreCase(contentEncoding)) {
                        zin = new GZIPInputStream(urlConn.getInputStream());
                    } else if ("identity".equalsIgnoreCase(contentEncoding)) {
                        zin = urlConn.getInputStream();
                    } else {
                        throw new RuntimeException("invalid Content-Encoding: [" + contentEncoding + "]");
                    }
                } else {
                    zin = urlConn.getInputStream();
                }
                result.body = getNetworkInputBytes(zin);
            } else {
                zin = urlConn.getErrorStream();
                result.body = getNetworkInputBytes(zin);
            }
        } catch (Throwable t) {
        } finally {
            closeSilently(zin);
        }

        return result;
    }

    /**
     * Returns whatever handler.read returns. Returns false for a null handler, the main thread, a
     * bad URL or any exception from setup or the handler.
     */
    public boolean customGet(String dataUrl, CustomIoHandler handler) {
        if (handler == null) {
            return false;
        }

        boolean result = false;
        if (!checkValidThread()) {
            return result;
        }

        HttpURLConnection urlConn = null;

        try {
            urlConn = createConnection(dataUrl);

            if (urlConn == null) {
                return result;
            }

            fillRequestHeaders(urlConn);
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConn.setDoOutput(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);

            // Runs after fillRequestHeaders and the setters, so values the handler sets replace
            // the session defaults.
            handler.beforeConnect(urlConn);

            urlConn.connect();

            result = handler.read(urlConn);
        } catch (Throwable t) {
        } finally {
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Throwable t) {
                }
            }
        }

        return result;
    }

    public boolean customPost(String dataUrl, CustomIoHandler handler) {
        if (handler == null) {
            return false;
        }

        boolean result = false;
        if (!checkValidThread()) {
            return result;
        }

        HttpURLConnection urlConn = null;

        try {
            urlConn = createConnection(dataUrl);

            if (urlConn == null) {
                return result;
            }

            fillRequestHeaders(urlConn);
            urlConn.setRequestMethod("POST");
            urlConn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            urlConn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);

            handler.beforeConnect(urlConn);

            urlConn.connect();

            // The response is read only when write reports success; otherwise the result stays
            // false.
            if (handler.write(urlConn)) {
                result = handler.read(urlConn);
            }
        } catch (Throwable t) {
        } finally {
            if (urlConn != null) {
                try {
                    urlConn.disconnect();
                } catch (Throwable t) {
                }
            }
        }

        return result;
    }

    /**
     * Without a keystore and hashes, HTTPS connections keep the platform's default certificate
     * handling.
     */
    public HttpClientSession(Context context) {
        mContext = context;
        initDefaultRequestHeaders();
    }

    /**
     * With a non-null cert_hash, each HTTPS connection from this session is passed, with the
     * keystore and hashes, to CustomX509TrustManager.allowAllSSL.
     */
    public HttpClientSession(Context context, KeyStore keystore, byte cert_hash[][]) {
        mContext = context;
        mKeystore = keystore;
        mCertHash = cert_hash;
        initDefaultRequestHeaders();
    }

    private void fillRequestHeaders(HttpURLConnection con) {
        // Copies each stored header; setRequestProperty replaces any value already set under the
        // same name on this connection.
        for (Map.Entry<String, String> entry : mRequestHeaders.entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns null for a malformed URL, a scheme other than http or https, or any failure while
     * opening; callers map null to their failure result.
     */
    private HttpURLConnection createConnection(String dataUrl) {
        URL url = null;
        boolean isHttps = false;
        try {
            url = new URL(dataUrl);
            if ("https".equalsIgnoreCase(url.getProtocol())) {
                isHttps = true;
            } else if ("http".equalsIgnoreCase(url.getProtocol())) {
                isHttps = false;
            } else {
                return null;
            }
            // Overwritten in the shared map on each call, so the map holds the host of the most
            // recent URL.
            addRequestHeader("Host", url.getHost(), true);
            HttpURLConnection url_conn = null;
            // The proxy is looked up for each connection, so a switch between Wi-Fi and mobile
            // data applies on the next request.
            Proxy proxy = getProxy(mContext);
            if (proxy == null) {
                url_conn = (HttpURLConnection) url.openConnection();
            } else {
                url_conn = (HttpURLConnection) url.openConnection(proxy);
            }
            url_conn.setAllowUserInteraction(false);
            if (isHttps) {
                if (mCertHash != null) {
                    CustomX509TrustManager.allowAllSSL((HttpsURLConnection) url_conn, mKeystore, mCertHash);
                }
            }
            return url_conn;
        } catch (Throwable t) {
        }
        return null;
    }

    private void initDefaultRequestHeaders() {
        // Called from both constructors on an empty map, so these become the session defaults;
        // addRequestHeader with overwrite can replace them later.
        addRequestHeader("User-Agent", getCurrentUserAgent(), false);
        addRequestHeader("Connection", "Keep-Alive", false);
        addRequestHeader("Accept", "*/*", false);
        addRequestHeader("Accept-Charset", "utf-8", false);
        addRequestHeader("Accept-Encoding", "gzip,identity", false);
        addRequestHeader("Cache-Control", "no-cache", false);
        addRequestHeader("Pragma", "no-cache", false);
    }

    // Network requests are refused on the main thread
    private boolean checkValidThread() {
        // Compares the current thread id with the main looper's thread id; the request methods
        // that call this return their failure value there.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            return false;
        }

        return true;
    }

    /**
     * A plain HashMap without locking that requests also change (Host, Range, Content-Type).
     */
    private Map<String, String> mRequestHeaders = new HashMap<String, String>();
    private Context mContext;
    private KeyStore mKeystore = null;
    private byte[][] mCertHash = null;

    /**
     * Builds the agent once and caches it in userAgentString; synchronized so concurrent first
     * calls see one value. An empty build result falls back to a fixed default string.
     */
    public static synchronized String getCurrentUserAgent() {
        if (TextUtils.isEmpty(userAgentString)) {
            userAgentString = getCurrentUserAgentImpl();
            if (TextUtils.isEmpty(userAgentString)) {
                userAgentString = TextUtils.isEmpty(userAgentString) ? "360_clear_sdk" : userAgentString;
            }

        }

        return userAgentString;
    }

    public static Proxy getProxy(Context context) {
        ProxyInfo pi = getDefaultProxy(context);
        if (pi != null) {
            Proxy.Type type = Proxy.Type.HTTP;
            // Creating an InetSocketAddress from a host name resolves the name here; the proxy is
            // always of HTTP type.
            InetSocketAddress sa = new InetSocketAddress(pi.mProxyHost, pi.mProxyPort);
            return new Proxy(type, sa);
        }

        return null;
    }

    /**
     * Copies in 4 KB steps until read returns a non-positive count, then flushes os. The total is
     * an int, and neither stream is closed.
     */
    public static int copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        int length, total;
        for (length = 0, total = 0; (length = is.read(buffer)) > 0; total += length) {
            os.write(buffer, 0, length);
        }
        os.flush();
        return total;
    }

    /**
     * Reads the whole stream into memory. Returns null for a null stream or on an IOException;
     * closing the input stream is left to the caller.
     */
    public static byte[] getNetworkInputBytes(InputStream is) {
        ByteArrayOutputStream os = null;

        try {
            if (is == null)
                return null;
            os = new ByteArrayOutputStream(1024);
            copyStream(is, os);
            return os.toByteArray();
        } catch (IOException e) {
        } finally {
            closeSilently(os);
        }
        return null;
    }

    /**
     * Returns false when the connectivity query throws or no Wi-Fi info exists; only TYPE_WIFI is
     * checked.
     */
    public static boolean isWifiConnected(Context context) {
        boolean suc = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = null;
        try {
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Throwable t) {
        }
        suc = ni == null ? false : ni.isConnected();
        return suc;
    }

    private static String userAgentString = null;
    private static final Object sLockForLocaleSettings = new Object();
    private static Locale sLocale = null;

    private static String getCurrentUserAgentImpl() {
        Locale locale;
        // The locale is captured on first use and reused, so later changes to the default locale
        // do not affect it.
        synchronized (sLockForLocaleSettings) {
            if (sLocale == null) {
                sLocale = Locale.getDefault();
            }
            locale = sLocale;
        }

        String sysAgent = null;
        try {
            // A non-empty http.agent system property is returned as is, skipping both the built
            // string and the ASCII filter.
            sysAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(sysAgent))
                return sysAgent;
        } catch (Throwable t) {
        }

        // Builds "model; release; display; language-region", using "1.0" when the release string
        // is empty.
        StringBuilder aebuf = new StringBuilder();
        String mod = Build.MODEL;
        if (mod.length() > 0)
            aebuf.append(mod);

        aebuf.append("; ");

        String rele = Build.VERSION.RELEASE;
        if (rele.length() > 0) {
            aebuf.append(rele);
        } else {
            aebuf.append("1.0");
        }

        aebuf.append("; ");
        String deffmt = Build.DISPLAY;
        if (deffmt.length() > 0) {
            // A display string of 60 characters becomes its first 48 characters followed by "...".
            if (deffmt.length() > 48) {
                aebuf.append(deffmt.substring(0, 48));
                aebuf.append("...");
            } else {
                aebuf.append(deffmt);
            }
        }
        aebuf.append("; ");
        String language = locale.getLanguage();
        if (language != null) {
            aebuf.append(language.toLowerCase());
            String region = locale.getCountry();
            if (region != null) {
                aebuf.append("-");
                aebuf.append(region.toLowerCase());
            }
        } else {
            aebuf.append("en");
        }

        String rstr = aebuf.toString();
        // Removes characters outside printable ASCII so the value can go into an HTTP header.
        rstr = filterNonAsciiString(rstr);

        return rstr;
    }

    private static String filterNonAsciiString(String origStr) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < origStr.length(); ++i) {
            char ch = origStr.charAt(i);
            // Keeps codes 32 (space) through 126 (tilde); tabs, newlines and all non-ASCII
            // characters are dropped.
            if (ch >= 32 && ch <= 126) {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    /**
     * On Wi-Fi the connection is direct; otherwise the APN decides.
     */
    private static ProxyInfo getDefaultProxy(Context context) {
        if (isWifiConnected(context))
            return null;

        return getOverridedApnProxy(context);
    }

    /**
     * Reads the system default proxy host and port; an empty or null host means no proxy.
     */
    private static ProxyInfo getApnProxy() {
        String proxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();
        if (proxyHost != null && proxyHost.length() > 0) {
            ProxyInfo oRet = new ProxyInfo();
            oRet.mProxyHost = proxyHost;
            oRet.mProxyPort = proxyPort;
            return oRet;
        }
        return null;
    }

    private static Map<String, String> sConfigApns = null;
    private static final String NO_PROXY_STR = "<none>";

    private static ProxyInfo getOverridedApnProxy(Context context) {
        String apn = getApnName(context);
        String addr = null;
        synchronized (sLockForLocaleSettings) {
            if (sConfigApns == null) {
                sConfigApns = new HashMap<String, String>();
                sConfigApns.put("cmwap", "10.0.0.172:80");
                sConfigApns.put("cmnet", NO_PROXY_STR);
                sConfigApns.put("uniwap", "10.0.0.172:80");
                sConfigApns.put("uninet", NO_PROXY_STR);
                sConfigApns.put("ctwap", "10.0.0.200:80");
                sConfigApns.put("ctnet", NO_PROXY_STR);
                sConfigApns.put("3gwap", "10.0.0.172:80");
                sConfigApns.put("3gnet", NO_PROXY_STR);
            }
            addr = sConfigApns.get(apn);
        }

        if (TextUtils.isEmpty(addr)) {
            return getApnProxy();
        }

        if (NO_PROXY_STR.equals(addr))
            return null;

        String[] addrarr = addr.split(":", 2);
        if (addrarr != null && addrarr.length == 2) {
            try {
                ProxyInfo pi = new ProxyInfo();
                pi.mProxyHost = addrarr[0];
                pi.mProxyPort = Integer.parseInt(addrarr[1]);
                return pi;
            } catch (Throwable t) {
            }
        }
        return null;
    }

    private static String getApnName(Context context) {
        // Reads the apn column of the preferred carrier row through the plugin provider client and
        // lowercases it to match the table keys. Returns "UNKNOWN" when there is no row or name,
        // or the query throws.
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        Cursor cursor = null;
        String result = "UNKNOWN";
        try {
            context.getContentResolver();
            cursor = PluginProviderClient.query(RePlugin.getPluginContext(), uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("apn"));
                if (!TextUtils.isEmpty(name)) {
                    result = name.toLowerCase();
                }
            }
        } catch (Throwable t) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                }
            }
        }
        return result;
    }

    /**
     * Ignores null and swallows any close failure, so cleanup in finally blocks does not throw.
     */
    private static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            // do nothing
        }
    }
}
