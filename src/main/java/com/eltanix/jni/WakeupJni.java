/*
 * Declares native wakeup functions loaded from the SetWakeupJni library, plus int codes for wakeup
 * and scene-word types. createInst returns a long, yet no other method takes it as an argument, so
 * whatever instance it builds is not passed back from Java.
 */
package com.eltanix.jni;

/**
 * Sdk wakeup wrapper
 *
 */
public class WakeupJni {
    public static final int WAKE_TYPE_SCENE = 4;
    /**
     * 0x00C8 is 200 in decimal.
     */
    public static final int WAKE_TYPE_FIXWORD = 0x00C8;

    public static final int TYPE_SCENE_WORD_NORMAL = 0;
    public static final int TYPE_SCENE_WORD_FIX = 1;
    public static final int TYPE_SCENE_WORD_ALIAS_NAME = 2;

    static {
        System.loadLibrary("SetWakeupJni");
    }

    public native long createInst(String resDir, int sampleRate,
                                  int wakeupType);

    public native int apiStart();

    public native float processData(byte[] samples, int sampleCount);

    public native int apiGenerateModel(String word, String resDir);

    public native int apiUserData(byte[] samples, int sampleCount, int personIndex);


    public native int addSceneWord(String word, float threshold, int type);

    public native int saveSceneWords(String path);

    /**
     * wakeupType passes the caller's wake type along with the samples.
     */
    public native String sceneProcessData(byte[] samples, int dataSize, int wakeupType);
}
