/* Stand-in for the native library libclear.so, which is not available: the JNI natives that Java calls of
 * com.dratetor.cleancore.opti.jni.dex.TrashClearDatabaseNative (folder listing, delete, length, move, rule
 * database open/close/lookups) and com.dratetor.sdk.nativefunction.NativeFuncsUtil (zlib compress/uncompress,
 * rule database create/save/queries). The rule engine and its data are not available either: the database part
 * keeps the file the Java side creates and finds no rule in it. */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zlib.h>

#define TCDN(f) Java_com_dratetor_cleancore_opti_jni_dex_TrashClearDatabaseNative_##f
#define NFU(f) Java_com_dratetor_sdk_nativefunction_NativeFuncsUtil_##f

/* Java string -> standard UTF-8 (file names on disk), malloc'ed. */
static char *utf8(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    unsigned char *o = malloc(n * 3 + 1), *p = o;
    if (!u || !o) {
        if (u) (*env)->ReleaseStringChars(env, s, u);
        free(o);
        return NULL;
    }
    for (jsize i = 0; i < n; i++) {
        unsigned c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
            *p++ = 0xF0 | c >> 18; *p++ = 0x80 | (c >> 12 & 0x3F);
            *p++ = 0x80 | (c >> 6 & 0x3F); *p++ = 0x80 | (c & 0x3F);
        } else if (c < 0x80) {
            *p++ = c;
        } else if (c < 0x800) {
            *p++ = 0xC0 | c >> 6; *p++ = 0x80 | (c & 0x3F);
        } else {
            *p++ = 0xE0 | c >> 12; *p++ = 0x80 | (c >> 6 & 0x3F); *p++ = 0x80 | (c & 0x3F);
        }
    }
    *p = 0;
    (*env)->ReleaseStringChars(env, s, u);
    return (char *) o;
}

/* UTF-8 file name -> the modified UTF-8 that DataInputStream.readUTF reads (supplementary characters
 * as two 3-byte surrogates); -1 for a name that is not valid UTF-8. */
static int to_mutf8(const unsigned char *s, unsigned char *o) {
    int n = 0;
    while (*s) {
        unsigned c = s[0];
        if (c < 0x80) {
            o[n++] = c; s++;
        } else if (c >= 0xC2 && c < 0xE0 && (s[1] & 0xC0) == 0x80) {
            o[n++] = c; o[n++] = s[1]; s += 2;
        } else if ((c & 0xF0) == 0xE0 && (s[1] & 0xC0) == 0x80 && (s[2] & 0xC0) == 0x80
                   && !(c == 0xE0 && s[1] < 0xA0) && !(c == 0xED && s[1] >= 0xA0)) {
            memcpy(o + n, s, 3); n += 3; s += 3;
        } else if (c >= 0xF0 && c <= 0xF4 && (s[1] & 0xC0) == 0x80 && (s[2] & 0xC0) == 0x80 && (s[3] & 0xC0) == 0x80) {
            unsigned cp = (c & 7) << 18 | (s[1] & 0x3F) << 12 | (s[2] & 0x3F) << 6 | (s[3] & 0x3F);
            if (cp < 0x10000 || cp > 0x10FFFF) return -1;
            cp -= 0x10000;
            unsigned sur[2] = {0xD800 + (cp >> 10), 0xDC00 + (cp & 0x3FF)};
            for (int i = 0; i < 2; i++) {
                o[n++] = 0xE0 | sur[i] >> 12; o[n++] = 0x80 | (sur[i] >> 6 & 0x3F); o[n++] = 0x80 | (sur[i] & 0x3F);
            }
            s += 4;
        } else {
            return -1;
        }
    }
    return n;
}

typedef struct { unsigned char *p; size_t len, cap; int err; } buf_t;

static void put(buf_t *b, const void *d, size_t n) {
    if (b->err) return;
    if (b->len + n > b->cap) {
        size_t c = b->cap ? b->cap : 4096;
        while (c < b->len + n) c *= 2;
        unsigned char *q = realloc(b->p, c);
        if (!q) { b->err = 1; return; }
        b->p = q; b->cap = c;
    }
    memcpy(b->p + b->len, d, n);
    b->len += n;
}

static void be(unsigned char *t, unsigned long long v, int n) {
    for (int i = 0; i < n; i++) t[i] = (unsigned char) (v >> (8 * (n - 1 - i)));
}

static void put_be(buf_t *b, unsigned long long v, int n) {
    unsigned char t[8];
    be(t, v, n);
    put(b, t, n);
}

static jbyteArray to_array(JNIEnv *env, const void *d, size_t n) {
    jbyteArray r = (*env)->NewByteArray(env, (jsize) n);
    if (r) (*env)->SetByteArrayRegion(env, r, 0, (jsize) n, (const jbyte *) d);
    return r;
}

/* Listing layout read by JniFile, big-endian: long total length of the listed files, long number of
 * listed folders, int count, then per entry readUTF name, int type (1 file, 2 folder, 0 other, e.g. a
 * symbolic link, which is not followed), long length (0 unless a file), long modification time in ms.
 * At most max entries when max > 0; null when the folder cannot be opened. */
static jbyteArray list_dir(JNIEnv *env, jstring jpath, int max) {
    char *path = utf8(env, jpath);
    DIR *d = path ? opendir(path) : NULL;
    if (!d) { free(path); return NULL; }
    size_t plen = strlen(path);
    char *full = malloc(plen + 2 + 256);
    unsigned char name[1024], head[20] = {0};
    buf_t b = {0};
    long long total = 0, dirs = 0;
    int count = 0;
    struct dirent *e;
    struct stat st;
    put(&b, head, sizeof(head));
    while (full && (max <= 0 || count < max) && (e = readdir(d)) != NULL) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        int n = to_mutf8((const unsigned char *) e->d_name, name);
        if (n < 0) continue;
        snprintf(full, plen + 2 + 256, "%s/%s", path, e->d_name);
        if (lstat(full, &st)) continue;
        int type = S_ISREG(st.st_mode) ? 1 : S_ISDIR(st.st_mode) ? 2 : 0;
        long long len = type == 1 ? (long long) st.st_size : 0;
        if (type == 1) total += len;
        if (type == 2) dirs++;
        put_be(&b, n, 2);
        put(&b, name, n);
        put_be(&b, type, 4);
        put_be(&b, len, 8);
        put_be(&b, (long long) st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000, 8);
        count++;
    }
    closedir(d);
    jbyteArray r = NULL;
    if (full && !b.err) {
        be(b.p, total, 8);
        be(b.p + 8, dirs, 8);
        be(b.p + 16, count, 4);
        r = to_array(env, b.p, b.len);
    }
    free(full);
    free(path);
    free(b.p);
    return r;
}

JNIEXPORT jbyteArray JNICALL TCDN(f16)(JNIEnv *env, jclass c, jstring path, jint max) {
    return list_dir(env, path, max);
}

JNIEXPORT jbyteArray JNICALL TCDN(f17)(JNIEnv *env, jclass c, jstring path) {
    return list_dir(env, path, 0);
}

/* delete a file or an empty folder */
JNIEXPORT jboolean JNICALL TCDN(f18)(JNIEnv *env, jclass c, jstring jpath) {
    char *path = utf8(env, jpath);
    jboolean r = path && remove(path) == 0;
    free(path);
    return r;
}

/* length in bytes, 0 on failure */
JNIEXPORT jlong JNICALL TCDN(f19)(JNIEnv *env, jclass c, jstring jpath) {
    char *path = utf8(env, jpath);
    struct stat st;
    jlong r = path && stat(path, &st) == 0 ? st.st_size : 0;
    free(path);
    return r;
}

/* move src to dest (dest first, as JniFile.move passes them): 0 on success, -1 on failure */
JNIEXPORT jint JNICALL TCDN(f30)(JNIEnv *env, jclass c, jstring jdest, jstring jsrc) {
    char *dest = utf8(env, jdest), *src = utf8(env, jsrc);
    jint r = dest && src ? rename(src, dest) : -1;
    free(dest);
    free(src);
    return r;
}

/* zlib stream of b[off, off+len); the enc flag has no counterpart here and is ignored */
JNIEXPORT jbyteArray JNICALL NFU(f10000)(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len, jboolean enc) {
    if (!b || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, b)) return NULL;
    uLongf n = compressBound(len);
    Bytef *out = malloc(n);
    jbyte *in = (*env)->GetByteArrayElements(env, b, NULL);
    jbyteArray r = NULL;
    if (out && in && compress2(out, &n, (const Bytef *) in + off, len, Z_DEFAULT_COMPRESSION) == Z_OK)
        r = to_array(env, out, n);
    if (in) (*env)->ReleaseByteArrayElements(env, b, in, JNI_ABORT);
    free(out);
    return r;
}

/* inflate the zlib stream in b[off, off+len); limit is the first output buffer size, which grows as
 * needed; the enc flag is ignored as in f10000; null for a damaged or truncated stream */
JNIEXPORT jbyteArray JNICALL NFU(f10001)(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len, jint limit,
                                         jboolean enc) {
    if (!b || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, b)) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, b, NULL);
    if (!in) return NULL;
    z_stream z;
    memset(&z, 0, sizeof(z));
    z.next_in = (Bytef *) in + off;
    z.avail_in = len;
    size_t cap = limit > 0 ? (size_t) limit : 4096;
    unsigned char *out = NULL;
    jbyteArray r = NULL;
    if (inflateInit(&z) == Z_OK) {
        for (;;) {
            if (!out || z.total_out == cap) {
                if (out) cap *= 2;
                unsigned char *q = realloc(out, cap);
                if (!q) break;
                out = q;
            }
            z.next_out = out + z.total_out;
            z.avail_out = cap - z.total_out;
            int rc = inflate(&z, Z_NO_FLUSH);
            if (rc == Z_STREAM_END) {
                r = to_array(env, out, z.total_out);
                break;
            }
            if (rc != Z_OK && !(rc == Z_BUF_ERROR && z.avail_out == 0)) break;
        }
        inflateEnd(&z);
    }
    (*env)->ReleaseByteArrayElements(env, b, in, JNI_ABORT);
    free(out);
    return r;
}

/* Rule database: a handle (1..MAX_DB) holds the bytes of the opened file. */
#define MAX_DB 16
static struct { unsigned char *data; size_t len; int used; } dbs[MAX_DB];
static pthread_mutex_t db_lock = PTHREAD_MUTEX_INITIALIZER;

static int write_file(const char *path, const void *d, size_t n) {
    FILE *f = path ? fopen(path, "wb") : NULL;
    if (!f) return 0;
    int ok = fwrite(d, 1, n, f) == n;
    return fclose(f) == 0 && ok;
}

/* open folder/name; handle, 0 when the file cannot be read */
JNIEXPORT jint JNICALL TCDN(f1)(JNIEnv *env, jclass c, jstring jdir, jstring jname) {
    char *dir = utf8(env, jdir), *name = utf8(env, jname), *path = NULL;
    FILE *f = NULL;
    buf_t b = {0};
    jint h = 0;
    if (dir && name && (path = malloc(strlen(dir) + strlen(name) + 2)) != NULL) {
        sprintf(path, "%s/%s", dir, name);
        f = fopen(path, "rb");
    }
    if (f) {
        unsigned char t[8192];
        size_t n;
        while ((n = fread(t, 1, sizeof(t), f)) > 0) put(&b, t, n);
        if (!ferror(f) && !b.err) {
            pthread_mutex_lock(&db_lock);
            for (int i = 0; i < MAX_DB && !h; i++) {
                if (!dbs[i].used) {
                    dbs[i].used = 1; dbs[i].data = b.p; dbs[i].len = b.len;
                    b.p = NULL;
                    h = i + 1;
                }
            }
            pthread_mutex_unlock(&db_lock);
        }
        fclose(f);
    }
    free(b.p);
    free(path);
    free(dir);
    free(name);
    return h;
}

/* close */
JNIEXPORT void JNICALL TCDN(f2)(JNIEnv *env, jclass c, jint h) {
    pthread_mutex_lock(&db_lock);
    if (h >= 1 && h <= MAX_DB && dbs[h - 1].used) {
        free(dbs[h - 1].data);
        dbs[h - 1].data = NULL;
        dbs[h - 1].used = 0;
    }
    pthread_mutex_unlock(&db_lock);
}

/* create the database file from the serialized CacheDbData */
JNIEXPORT jboolean JNICALL NFU(f20003)(JNIEnv *env, jclass c, jstring jpath, jbyteArray data) {
    char *path = utf8(env, jpath);
    jbyte *d = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    jboolean r = d && write_file(path, d, (*env)->GetArrayLength(env, data));
    if (d) (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    free(path);
    return r;
}

/* save the opened database to path */
JNIEXPORT jboolean JNICALL NFU(f20004)(JNIEnv *env, jclass c, jint h, jstring jpath) {
    char *path = utf8(env, jpath);
    jboolean r = JNI_FALSE;
    pthread_mutex_lock(&db_lock);
    if (h >= 1 && h <= MAX_DB && dbs[h - 1].used) r = write_file(path, dbs[h - 1].data, dbs[h - 1].len);
    pthread_mutex_unlock(&db_lock);
    free(path);
    return r;
}

/* is-empty: no database holds a rule here */
JNIEXPORT jboolean JNICALL NFU(f20019)(JNIEnv *env, jclass c, jint h) {
    return JNI_TRUE;
}

/* build the query indexes: nothing to index */
JNIEXPORT void JNICALL NFU(f20018)(JNIEnv *env, jclass c, jint h) {
}

/* lookups (package app type; root ids by path MD5 / package; download roots; root data; type table):
 * no rule, so null */
JNIEXPORT jbyteArray JNICALL NFU(f20010)(JNIEnv *env, jclass c, jint h, jstring k) { return NULL; }
JNIEXPORT jbyteArray JNICALL TCDN(f5)(JNIEnv *env, jclass c, jint h, jbyteArray b) { return NULL; }
JNIEXPORT jbyteArray JNICALL TCDN(f3)(JNIEnv *env, jclass c, jint h, jstring k) { return NULL; }
JNIEXPORT jbyteArray JNICALL TCDN(f6)(JNIEnv *env, jclass c, jint h) { return NULL; }
JNIEXPORT jbyteArray JNICALL TCDN(f4)(JNIEnv *env, jclass c, jint h, jint s) { return NULL; }
JNIEXPORT jbyteArray JNICALL TCDN(f7)(JNIEnv *env, jclass c, jint h) { return NULL; }
