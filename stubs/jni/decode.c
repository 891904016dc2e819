/*
 * Stand-in for libDecode, the maker's native speech decoder, contact matcher and VAD, which no
 * registry serves. It holds only the members that com.eltanix.jni.AsynDecoder, ContactMatch and
 * HawkVadJni call, and hears audio in the "text in audio" convention of words.h: the words a
 * decode returns are the non-zero bytes it was given. Not the real engine.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "words.h"

/* ---- AsynDecoder: one decoder a process ---- */

static words heard;
static int running;

static void callback(JNIEnv *env, jobject thiz, int status, const char *text) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, cls, "onResultCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, cb, status, words_string(env, text, strlen(text)));
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_AsynDecoder_createDecoder(JNIEnv *env, jobject thiz, jstring conf) {
    char *path = words_utf8(env, conf);
    FILE *f = fopen(path, "r");
    free(path);
    if (f == NULL) {
        callback(env, thiz, 5, "decoder.conf unreadable");
        return 0;
    }
    fclose(f);
    callback(env, thiz, 1, "decoder ready");
    return 1;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_startDecoder(JNIEnv *env, jobject thiz, jstring scene, jint maxTime) {
    words_clear(&heard);
    running = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_processData(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
    if (!running) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    words_hear(&heard, bytes, size);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_stopDecoder(JNIEnv *env, jobject thiz, jint type) {
    if (!running) {
        return -1;
    }
    running = 0;
    if (heard.len > 0) {
        callback(env, thiz, 4, heard.text);
    } else {
        callback(env, thiz, 81, "");
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_addScene(JNIEnv *env, jobject thiz, jstring scene) { return 0; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_setConfidenceLevel(JNIEnv *env, jobject thiz, jfloat level) { return 0; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_setDeviceID(JNIEnv *env, jobject thiz, jstring id) { return 0; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_freeDecoder(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jlong JNICALL Java_com_eltanix_jni_AsynDecoder_createTagInst(JNIEnv *env, jobject thiz, jstring tag, jfloat confidence) { return 1; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_addWord(JNIEnv *env, jobject thiz, jstring word, jfloat confidence, jint index) { return 0; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_updateDict(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_initSignalHandler(JNIEnv *env, jclass cls) { return 0; }

/* -1 for a plain file, whose first byte is '<'; 0 for anything else. */
JNIEXPORT jint JNICALL Java_com_eltanix_jni_AsynDecoder_isEncryptFile(JNIEnv *env, jclass cls, jstring path) {
    char *name = words_utf8(env, path);
    FILE *f = fopen(name, "rb");
    free(name);
    int first = f == NULL ? EOF : fgetc(f);
    if (f != NULL) {
        fclose(f);
    }
    return first == '<' ? -1 : 0;
}

/* No decryption is written: encrypted files are not read. */
JNIEXPORT jstring JNICALL Java_com_eltanix_jni_AsynDecoder_processFile(JNIEnv *env, jclass cls, jstring path) {
    return NULL;
}

/* ---- ContactMatch: entries kept by type ---- */

static char **entries;
static int *entryTypes;
static int entryCount;

JNIEXPORT jint JNICALL Java_com_eltanix_jni_ContactMatch_init(JNIEnv *env, jobject thiz, jstring xml) {
    for (int i = 0; i < entryCount; i++) {
        free(entries[i]);
    }
    entryCount = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_ContactMatch_add(JNIEnv *env, jobject thiz, jstring info, jint type) {
    entries = realloc(entries, (entryCount + 1) * sizeof(char *));
    entryTypes = realloc(entryTypes, (entryCount + 1) * sizeof(int));
    entries[entryCount] = words_utf8(env, info);
    entryTypes[entryCount++] = type;
    return 0;
}

/* The kept entry of that type equal to oldMsg, else the first that contains it, else oldMsg. */
JNIEXPORT jstring JNICALL Java_com_eltanix_jni_ContactMatch_update(JNIEnv *env, jobject thiz, jstring oldMsg, jint type) {
    char *old = words_utf8(env, oldMsg);
    const char *found = NULL;
    for (int i = 0; i < entryCount && found == NULL; i++) {
        if (entryTypes[i] == type && strcmp(entries[i], old) == 0) {
            found = entries[i];
        }
    }
    for (int i = 0; i < entryCount && found == NULL; i++) {
        if (entryTypes[i] == type && strstr(entries[i], old) != NULL) {
            found = entries[i];
        }
    }
    free(old);
    return found == NULL ? oldMsg : words_string(env, found, strlen(found));
}

/* ---- HawkVadJni: a frame with any non-zero sample is voiced ---- */

typedef struct {
    int silenceFrames; /* silent frames in a row that end speech */
    int speechFrames;  /* voiced frames in a row that start speech */
    int voicedRun;
    int silentRun;
    int inSpeech;
} vad;

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_HawkVadJni_vad_1new(JNIEnv *env, jobject thiz) {
    vad *v = calloc(1, sizeof(vad));
    v->silenceFrames = 10;
    v->speechFrames = 7;
    return (jlong) (intptr_t) v;
}

JNIEXPORT void JNICALL Java_com_eltanix_jni_HawkVadJni_vad_1setParam(JNIEnv *env, jobject thiz, jlong inst,
        jint frequency, jint silenceFrames, jint speechFrames, jint chMaxSpeech, jint left, jint right, jint frameMs, jint rate) {
    vad *v = (vad *) (intptr_t) inst;
    v->silenceFrames = silenceFrames;
    v->speechFrames = speechFrames;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkVadJni_vad_1start(JNIEnv *env, jobject thiz, jlong inst) {
    vad *v = (vad *) (intptr_t) inst;
    v->voicedRun = v->silentRun = v->inSpeech = 0;
    return 0;
}

/* 6 speech start, 4 silence start, 3 a voiced frame, 2 a silent one. */
JNIEXPORT jint JNICALL Java_com_eltanix_jni_HawkVadJni_vad_1process_1data(JNIEnv *env, jobject thiz, jlong inst, jbyteArray buffer, jint size) {
    vad *v = (vad *) (intptr_t) inst;
    int voiced = 0;
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    for (int i = 0; i < size && !voiced; i++) {
        voiced = bytes[i] != 0;
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    if (voiced) {
        v->silentRun = 0;
        if (++v->voicedRun == v->speechFrames) {
            v->inSpeech = 1;
            return 6;
        }
        return 3;
    }
    v->voicedRun = 0;
    if (++v->silentRun == v->silenceFrames && v->inSpeech) {
        v->inSpeech = 0;
        return 4;
    }
    return 2;
}

JNIEXPORT void JNICALL Java_com_eltanix_jni_HawkVadJni_vad_1free(JNIEnv *env, jobject thiz, jlong inst) {
    free((vad *) (intptr_t) inst);
}
