/*
 * Stand-in helper shared by the libDecode and libSetWakeupJni stand-ins: the "text in audio"
 * convention. Zero bytes of the 16-bit PCM are silence; the non-zero bytes, read as UTF-8, are the
 * words heard.
 */
#ifndef WORDS_H
#define WORDS_H

#include <jni.h>

typedef struct {
    char *text; /* NUL-terminated */
    int len;
    int cap;
} words;

/* Appends the non-zero bytes of data; returns how many there were. */
int words_hear(words *w, const jbyte *data, int size);
void words_set(words *w, const char *text);
void words_clear(words *w);
/* A Java String of the words, decoded as UTF-8. */
jstring words_string(JNIEnv *env, const char *text, int len);
/* A C copy of a Java String, as UTF-8; free it with free(). */
char *words_utf8(JNIEnv *env, jstring s);

#endif
