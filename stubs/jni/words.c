/*
 * Stand-in helper shared by the libDecode and libSetWakeupJni stand-ins (see words.h).
 */
#include <stdlib.h>
#include <string.h>
#include "words.h"

static void words_reserve(words *w, int need) {
    if (w->len + need + 1 <= w->cap) {
        return;
    }
    w->cap = (w->len + need + 1) * 2;
    w->text = realloc(w->text, w->cap);
}

int words_hear(words *w, const jbyte *data, int size) {
    int heard = 0;
    words_reserve(w, size);
    for (int i = 0; i < size; i++) {
        if (data[i] != 0) {
            w->text[w->len++] = (char) data[i];
            heard++;
        }
    }
    w->text[w->len] = 0;
    return heard;
}

void words_set(words *w, const char *text) {
    w->len = 0;
    words_reserve(w, strlen(text));
    strcpy(w->text, text);
    w->len = strlen(text);
}

void words_clear(words *w) {
    words_set(w, "");
}

jstring words_string(JNIEnv *env, const char *text, int len) {
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) text);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

char *words_utf8(JNIEnv *env, jstring s) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    int len = (*env)->GetArrayLength(env, bytes);
    char *text = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) text);
    text[len] = 0;
    return text;
}
