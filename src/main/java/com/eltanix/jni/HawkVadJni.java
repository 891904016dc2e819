/*
 * Declares native vad functions from the Decode library: vad_new returns a long instance handle,
 * and each other method takes that handle first, so an instance must come from vad_new before the
 * others are called.
 */
package com.eltanix.jni;

public class HawkVadJni {
    static {
        System.loadLibrary("Decode");
    }

    public native long vad_new();

    public native void vad_setParam(long pInst, int nFrequency, int nSilenceTransLength, int nSpeechTransLength,
                                    int nChMaxSpeechDurMs, int nVolumeLeftLevel, int nVolumeRightLevel, int nFrameDurMs, int nSampleRate);

    public native int vad_start(long pInst);

    // 需要boolean值的话，返回值是1为true,0为false
    public native int vad_process_data(long pInst, byte[] buffer, int size);

    public native void vad_free(long pInst);


}
