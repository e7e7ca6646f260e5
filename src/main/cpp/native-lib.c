/*
 * native-lib: the core behind com.prirovo.qcore.QcoreJni.
 *
 * A table of key pools (uuid, name, key bytes, version) is kept in qcore.cfg in the app's files
 * directory: QCoreOpen loads it, QCoreClose saves it, QCoreReset starts it empty. Text and files
 * are encrypted by XOR with the pool's key bytes; the output names the pool's uuid, so that
 * decryption finds the pool by itself. Cipher text reads "QC1" + 8 hex digits of the uuid + ":"
 * + 4 hex digits for each UTF-16 unit; a cipher file starts with "QCF1" and the uuid (big endian).
 * QCoreOpen starts a session that holds the table for the calling thread until QCoreClose, as the
 * USB read thread and the UI thread both use the core.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CFG_NAME "/qcore.cfg"
#define STATUS_OK 0
#define STATUS_NO_POOL 2
#define STATUS_NO_KEY 3
#define STATUS_BAD_INPUT 4
#define STATUS_IO 5

typedef struct {
    jint uuid;
    jint version;
    char *name;
    unsigned char *key;
    jint keyLength;
} Pool;

static Pool *pools;
static int poolCount;
static pthread_mutex_t session = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

static void clearPools(void) {
    for (int i = 0; i < poolCount; i++) {
        free(pools[i].name);
        free(pools[i].key);
    }
    free(pools);
    pools = NULL;
    poolCount = 0;
}

static Pool *findPool(jint uuid) {
    for (int i = 0; i < poolCount; i++) {
        if (pools[i].uuid == uuid) {
            return &pools[i];
        }
    }
    return NULL;
}

/* The config file's path, from MyApplication.getInstance().getFilesDir(); 0 when unknown. */
static int cfgPath(JNIEnv *env, char *path, size_t size) {
    jclass app = (*env)->FindClass(env, "prirovo/MyApplication");
    if (app == NULL) return 0;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, app, "getInstance", "()Lprirovo/MyApplication;");
    jobject instance = (*env)->CallStaticObjectMethod(env, app, getInstance);
    if (instance == NULL) return 0;
    jmethodID getFilesDir = (*env)->GetMethodID(env, app, "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, instance, getFilesDir);
    jclass file = (*env)->FindClass(env, "java/io/File");
    jmethodID getPath = (*env)->GetMethodID(env, file, "getAbsolutePath", "()Ljava/lang/String;");
    jstring dirPath = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    const char *chars = (*env)->GetStringUTFChars(env, dirPath, NULL);
    snprintf(path, size, "%s%s", chars, CFG_NAME);
    (*env)->ReleaseStringUTFChars(env, dirPath, chars);
    return 1;
}

static int readInt(FILE *f, jint *value) {
    return fread(value, sizeof(jint), 1, f) == 1;
}

static void loadPools(JNIEnv *env) {
    char path[4096];
    clearPools();
    if (!cfgPath(env, path, sizeof(path))) return;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return;
    char magic[4];
    jint count;
    if (fread(magic, 1, 4, f) == 4 && memcmp(magic, "QCFG", 4) == 0 && readInt(f, &count) && count >= 0) {
        pools = calloc(count > 0 ? count : 1, sizeof(Pool));
        for (int i = 0; i < count; i++) {
            Pool *p = &pools[i];
            jint nameLength;
            if (!readInt(f, &p->uuid) || !readInt(f, &p->version) || !readInt(f, &nameLength) || nameLength < 0) break;
            p->name = calloc(nameLength + 1, 1);
            if (fread(p->name, 1, nameLength, f) != (size_t) nameLength || !readInt(f, &p->keyLength) || p->keyLength < 0) break;
            p->key = malloc(p->keyLength > 0 ? p->keyLength : 1);
            if (fread(p->key, 1, p->keyLength, f) != (size_t) p->keyLength) break;
            poolCount++;
        }
    }
    fclose(f);
}

static void savePools(JNIEnv *env) {
    char path[4096];
    if (!cfgPath(env, path, sizeof(path))) return;
    FILE *f = fopen(path, "wb");
    if (f == NULL) return;
    jint count = poolCount;
    fwrite("QCFG", 1, 4, f);
    fwrite(&count, sizeof(jint), 1, f);
    for (int i = 0; i < poolCount; i++) {
        Pool *p = &pools[i];
        jint nameLength = (jint) strlen(p->name);
        fwrite(&p->uuid, sizeof(jint), 1, f);
        fwrite(&p->version, sizeof(jint), 1, f);
        fwrite(&nameLength, sizeof(jint), 1, f);
        fwrite(p->name, 1, nameLength, f);
        fwrite(&p->keyLength, sizeof(jint), 1, f);
        fwrite(p->key, 1, p->keyLength, f);
    }
    fclose(f);
}

static jint newUuid(void) {
    jint uuid = 0;
    FILE *f = fopen("/dev/urandom", "rb");
    while (uuid == 0 || findPool(uuid) != NULL) {
        if (f == NULL || fread(&uuid, sizeof(uuid), 1, f) != 1) {
            uuid = rand();
        }
    }
    if (f != NULL) fclose(f);
    return uuid;
}

static jobject javaResult(JNIEnv *env, jint status, jint uuid, const char *text) {
    jclass type = (*env)->FindClass(env, "com/prirovo/qcore/JavaResult");
    jobject result = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(II)V"), status, uuid);
    if (text != NULL) {
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, type, "txt", "Ljava/lang/String;"),
                               (*env)->NewStringUTF(env, text));
    }
    return result;
}

static jobject fileResult(JNIEnv *env, jint status, jint uuid, jstring file) {
    jclass type = (*env)->FindClass(env, "com/prirovo/qcore/FileResult");
    jobject result = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, type, "status", "I"), status);
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, type, "uuid", "I"), uuid);
    if (status == STATUS_OK) {
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, type, "file", "Ljava/lang/String;"), file);
    }
    return result;
}

static int hexValue(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Reads n hex digits; -1 when one is not a hex digit. */
static long readHex(const char *s, int n) {
    long value = 0;
    for (int i = 0; i < n; i++) {
        int digit = hexValue(s[i]);
        if (digit < 0) return -1;
        value = value * 16 + digit;
    }
    return value;
}

/* Whether a pool can encrypt: it exists and holds a key. */
static jint poolStatus(const Pool *p) {
    return p == NULL ? STATUS_NO_POOL : p->keyLength == 0 ? STATUS_NO_KEY : STATUS_OK;
}

/* The key bits for the i-th UTF-16 unit of a text. */
static jchar textKey(const Pool *p, jsize i) {
    return (jchar) ((p->key[(2 * i) % p->keyLength] << 8) | p->key[(2 * i + 1) % p->keyLength]);
}

JNIEXPORT jboolean JNICALL Java_com_prirovo_qcore_QcoreJni_existCfgFile(JNIEnv *env, jobject thiz) {
    char path[4096];
    return cfgPath(env, path, sizeof(path)) && access(path, F_OK) == 0;
}

JNIEXPORT void JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreReset(JNIEnv *env, jobject thiz, jint code) {
    pthread_mutex_lock(&session);
    clearPools();
    savePools(env);
    pthread_mutex_unlock(&session);
}

JNIEXPORT void JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreOpen(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&session);
    loadPools(env);
}

JNIEXPORT void JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreClose(JNIEnv *env, jobject thiz) {
    savePools(env);
    clearPools();
    pthread_mutex_unlock(&session);
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_CreatePool(JNIEnv *env, jobject thiz, jint uuid, jstring name) {
    if (uuid == 0) {
        uuid = newUuid();
    }
    if (findPool(uuid) == NULL) {
        pools = realloc(pools, (poolCount + 1) * sizeof(Pool));
        Pool *p = &pools[poolCount++];
        const char *chars = name == NULL ? "" : (*env)->GetStringUTFChars(env, name, NULL);
        p->uuid = uuid;
        p->version = 0;
        p->name = strdup(chars);
        p->key = NULL;
        p->keyLength = 0;
        if (name != NULL) (*env)->ReleaseStringUTFChars(env, name, chars);
    }
    return javaResult(env, STATUS_OK, uuid, NULL);
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_GetPoolByUUID(JNIEnv *env, jobject thiz, jint uuid) {
    Pool *p = findPool(uuid);
    if (p == NULL) return NULL;
    jclass type = (*env)->FindClass(env, "com/prirovo/qcore/PoolCfg");
    jobject cfg = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    (*env)->SetIntField(env, cfg, (*env)->GetFieldID(env, type, "uuid", "I"), p->uuid);
    (*env)->SetIntField(env, cfg, (*env)->GetFieldID(env, type, "version", "I"), p->version);
    (*env)->SetObjectField(env, cfg, (*env)->GetFieldID(env, type, "name", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, p->name));
    return cfg;
}

JNIEXPORT jint JNICALL Java_com_prirovo_qcore_QcoreJni_UpdatePool(JNIEnv *env, jobject thiz, jint uuid, jboolean flag, jstring key) {
    Pool *p = findPool(uuid);
    if (p == NULL) return STATUS_NO_POOL;
    if (key == NULL) return STATUS_BAD_INPUT;
    jsize length = (*env)->GetStringUTFLength(env, key);
    free(p->key);
    p->key = malloc(length + 1);
    (*env)->GetStringUTFRegion(env, key, 0, (*env)->GetStringLength(env, key), (char *) p->key);
    p->keyLength = length;
    p->version++;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_prirovo_qcore_QcoreJni_RemovePool(JNIEnv *env, jobject thiz, jint uuid) {
    Pool *p = findPool(uuid);
    if (p == NULL) return STATUS_NO_POOL;
    free(p->name);
    free(p->key);
    *p = pools[--poolCount];
    return STATUS_OK;
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreEncryptText(JNIEnv *env, jobject thiz, jstring text, jint uuid) {
    Pool *p = findPool(uuid);
    if (poolStatus(p) != STATUS_OK) return javaResult(env, poolStatus(p), uuid, NULL);
    if (text == NULL) return javaResult(env, STATUS_BAD_INPUT, uuid, NULL);
    jsize length = (*env)->GetStringLength(env, text);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    char *out = malloc(13 + 4 * (size_t) length);
    int n = sprintf(out, "QC1%08x:", (unsigned int) uuid);
    for (jsize i = 0; i < length; i++) {
        n += sprintf(out + n, "%04x", (unsigned int) (jchar) (chars[i] ^ textKey(p, i)));
    }
    (*env)->ReleaseStringChars(env, text, chars);
    jobject result = javaResult(env, STATUS_OK, uuid, out);
    free(out);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreDecryptText(JNIEnv *env, jobject thiz, jstring text) {
    if (text == NULL) return javaResult(env, STATUS_BAD_INPUT, 0, NULL);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(chars);
    long uuid = length >= 12 ? readHex(chars + 3, 8) : -1;
    if (uuid < 0 || strncmp(chars, "QC1", 3) != 0 || chars[11] != ':' || (length - 12) % 4 != 0) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
        return javaResult(env, STATUS_BAD_INPUT, 0, NULL);
    }
    Pool *p = findPool((jint) uuid);
    jint status = poolStatus(p);
    jsize units = (jsize) ((length - 12) / 4);
    jchar *plain = malloc(sizeof(jchar) * (units > 0 ? units : 1));
    for (jsize i = 0; i < units && status == STATUS_OK; i++) {
        long unit = readHex(chars + 12 + 4 * i, 4);
        if (unit < 0) status = STATUS_BAD_INPUT;
        else plain[i] = (jchar) (unit ^ textKey(p, i));
    }
    (*env)->ReleaseStringUTFChars(env, text, chars);
    jobject result = javaResult(env, status, (jint) uuid, NULL);
    if (status == STATUS_OK) {
        jclass type = (*env)->GetObjectClass(env, result);
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, type, "txt", "Ljava/lang/String;"),
                               (*env)->NewString(env, plain, units));
    }
    free(plain);
    return result;
}

/* Copies in to out, XORing each byte with the pool's key. */
static int xorCopy(FILE *in, FILE *out, const Pool *p) {
    unsigned char buffer[8192];
    size_t read;
    long offset = 0;
    while ((read = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        for (size_t i = 0; i < read; i++, offset++) {
            buffer[i] ^= p->key[offset % p->keyLength];
        }
        if (fwrite(buffer, 1, read, out) != read) return STATUS_IO;
    }
    return ferror(in) ? STATUS_IO : STATUS_OK;
}

static jint cryptFile(JNIEnv *env, jstring inputPath, jstring outputPath, int encrypt, jint *uuid) {
    if (inputPath == NULL || outputPath == NULL) return STATUS_BAD_INPUT;
    const char *inPath = (*env)->GetStringUTFChars(env, inputPath, NULL);
    FILE *in = fopen(inPath, "rb");
    (*env)->ReleaseStringUTFChars(env, inputPath, inPath);
    if (in == NULL) return STATUS_IO;
    unsigned char header[8];
    if (!encrypt) {
        if (fread(header, 1, 8, in) != 8 || memcmp(header, "QCF1", 4) != 0) {
            fclose(in);
            return STATUS_BAD_INPUT;
        }
        *uuid = (jint) (((unsigned) header[4] << 24) | (header[5] << 16) | (header[6] << 8) | header[7]);
    }
    Pool *p = findPool(*uuid);
    jint status = poolStatus(p);
    if (status == STATUS_OK) {
        const char *outPath = (*env)->GetStringUTFChars(env, outputPath, NULL);
        FILE *out = fopen(outPath, "wb");
        (*env)->ReleaseStringUTFChars(env, outputPath, outPath);
        if (out == NULL) {
            status = STATUS_IO;
        } else {
            if (encrypt) {
                unsigned int u = (unsigned int) *uuid;
                unsigned char head[8] = {'Q', 'C', 'F', '1', u >> 24, u >> 16, u >> 8, u};
                fwrite(head, 1, 8, out);
            }
            status = xorCopy(in, out, p);
            if (fclose(out) != 0) status = STATUS_IO;
        }
    }
    fclose(in);
    return status;
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreEncryptFile(JNIEnv *env, jobject thiz, jint uuid, jstring inputPath, jstring outputPath) {
    jint status = cryptFile(env, inputPath, outputPath, 1, &uuid);
    return fileResult(env, status, uuid, outputPath);
}

JNIEXPORT jobject JNICALL Java_com_prirovo_qcore_QcoreJni_QCoreDecryptFile(JNIEnv *env, jobject thiz, jstring inputPath, jstring outputPath) {
    jint uuid = 0;
    jint status = cryptFile(env, inputPath, outputPath, 0, &uuid);
    return fileResult(env, status, uuid, outputPath);
}
