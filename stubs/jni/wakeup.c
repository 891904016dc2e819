/*
 * Stand-in for libSetWakeupJni, the maker's native wake-up, scene-word and voiceprint engine, which
 * no registry serves. It holds only the members that com.eltanix.jni.WakeupJni calls, and hears
 * audio in the "text in audio" convention of words.h: a word wakes when the non-zero bytes heard
 * hold it. Not the real engine.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "words.h"

#define VOICEPRINT_TYPE 256
#define MAX_VOICEPRINTS 16

static words heard;
static int instType;
static words wakeWord;
static char **sceneWords; /* each "word#type" */
static int sceneCount;
static words voiceprints[MAX_VOICEPRINTS];

static char *joinPath(JNIEnv *env, jstring dir, const char *file) {
    char *d = words_utf8(env, dir);
    char *path = malloc(strlen(d) + strlen(file) + 2);
    sprintf(path, "%s/%s", d, file);
    free(d);
    return path;
}

static void trim(char *line) {
    int n = strlen(line);
    while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r' || line[n - 1] == ' ')) {
        line[--n] = 0;
    }
}

static void addScene(const char *word, int type) {
    sceneWords = realloc(sceneWords, (sceneCount + 1) * sizeof(char *));
    sceneWords[sceneCount] = malloc(strlen(word) + 16);
    sprintf(sceneWords[sceneCount++], "%s#%d", word, type);
}

JNIEXPORT jlong JNICALL Java_com_eltanix_jni_WakeupJni_createInst(JNIEnv *env, jobject thiz, jstring dir, jint rate, jint type) {
    char line[1024];
    instType = type;
    words_clear(&heard);
    if (dir == NULL) {
        return 1;
    }
    char *path = joinPath(env, dir, "wakeup.txt");
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        if (fgets(line, sizeof(line), f) != NULL) {
            trim(line);
            words_set(&wakeWord, line);
        }
        fclose(f);
    }
    free(path);
    path = joinPath(env, dir, "scene.txt");
    f = fopen(path, "r");
    if (f != NULL) {
        for (int i = 0; i < sceneCount; i++) {
            free(sceneWords[i]);
        }
        sceneCount = 0;
        while (fgets(line, sizeof(line), f) != NULL) {
            trim(line);
            char *mark = strrchr(line, '#');
            if (mark != NULL) {
                *mark = 0;
                addScene(line, atoi(mark + 1));
            }
        }
        fclose(f);
    }
    free(path);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_WakeupJni_apiStart(JNIEnv *env, jobject thiz) {
    words_clear(&heard);
    return 0;
}

static void hear(JNIEnv *env, jbyteArray samples, jint count) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, samples, NULL);
    words_hear(&heard, bytes, count);
    (*env)->ReleaseByteArrayElements(env, samples, bytes, JNI_ABORT);
}

/* Voiceprints: id+1 of the one whose words and what was heard hold one another. Else 1 for the wake word. */
JNIEXPORT jfloat JNICALL Java_com_eltanix_jni_WakeupJni_processData(JNIEnv *env, jobject thiz, jbyteArray samples, jint count) {
    hear(env, samples, count);
    if (heard.len == 0) {
        return 0;
    }
    if (instType == VOICEPRINT_TYPE) {
        for (int id = 0; id < MAX_VOICEPRINTS; id++) {
            words *v = &voiceprints[id];
            if (v->len > 0 && (strstr(heard.text, v->text) != NULL || strstr(v->text, heard.text) != NULL)) {
                words_clear(&heard);
                return id + 1;
            }
        }
    } else if (wakeWord.len > 0 && strstr(heard.text, wakeWord.text) != NULL) {
        words_clear(&heard);
        return 1.0f;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_WakeupJni_apiGenerateModel(JNIEnv *env, jobject thiz, jstring word, jstring dir) {
    char *text = words_utf8(env, word);
    words_set(&wakeWord, text);
    free(text);
    char *path = joinPath(env, dir, "wakeup.txt");
    FILE *f = fopen(path, "w");
    free(path);
    if (f == NULL) {
        return -1;
    }
    fprintf(f, "%s\n", wakeWord.text);
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_WakeupJni_apiUserData(JNIEnv *env, jobject thiz, jbyteArray samples, jint count, jint id) {
    if (count == 0 || id < 0 || id >= MAX_VOICEPRINTS) {
        return -1;
    }
    words_clear(&voiceprints[id]);
    jbyte *bytes = (*env)->GetByteArrayElements(env, samples, NULL);
    words_hear(&voiceprints[id], bytes, count);
    (*env)->ReleaseByteArrayElements(env, samples, bytes, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_WakeupJni_addSceneWord(JNIEnv *env, jobject thiz, jstring word, jfloat threshold, jint type) {
    char *text = words_utf8(env, word);
    addScene(text, type);
    free(text);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_eltanix_jni_WakeupJni_saveSceneWords(JNIEnv *env, jobject thiz, jstring dir) {
    char *path = joinPath(env, dir, "scene.txt");
    FILE *f = fopen(path, "w");
    free(path);
    if (f == NULL) {
        return -1;
    }
    for (int i = 0; i < sceneCount; i++) {
        fprintf(f, "%s\n", sceneWords[i]);
    }
    fclose(f);
    return 0;
}

/* "word#type" of the first scene word heard, else null. */
JNIEXPORT jstring JNICALL Java_com_eltanix_jni_WakeupJni_sceneProcessData(JNIEnv *env, jobject thiz, jbyteArray samples, jint count, jint wakeupType) {
    hear(env, samples, count);
    for (int i = 0; i < sceneCount && heard.len > 0; i++) {
        char *word = strdup(sceneWords[i]);
        *strrchr(word, '#') = 0;
        int found = strstr(heard.text, word) != NULL;
        free(word);
        if (found) {
            words_clear(&heard);
            return words_string(env, sceneWords[i], strlen(sceneWords[i]));
        }
    }
    return NULL;
}
