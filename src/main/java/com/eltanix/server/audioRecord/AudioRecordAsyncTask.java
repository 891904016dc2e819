/*
 * Records 16-bit mono microphone audio on an AsyncTask background thread and hands each read
 * buffer to a Listener, while Constant's record failed, start and finish codes travel through
 * publishProgress to onProgressUpdate on the main thread. doInBackground sizes the buffer, creates
 * and starts an AudioRecord, then reads in a loop until stopRecord clears the volatile isRecording
 * flag or more than 480000 bytes have been read. Each failure path releases the recorder, nulls it
 * and publishes RECORD_FAILED; a normal end releases it and publishes RECORD_FINISH.
 */
package com.eltanix.server.audioRecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.utils.DebugFileUtils;

import java.io.FileOutputStream;

public class AudioRecordAsyncTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = "AudioRecordAsyncTask_PASS_Eltanix";
    private static final boolean saveRecordFile = false;
    private static FileOutputStream fos;

    private AudioRecord audioRecord;
    /**
     * Starts true and is only ever set false, by stopRecord; volatile so the background loop sees
     * a stop from another thread when it next checks the flag.
     */
    private volatile boolean isRecording = true;
    private Listener listener;
    /**
     * The same array is refilled by every read and passed to onRecordData on the background
     * thread, so a listener that keeps data beyond the callback must copy it first.
     */
    private byte[] audioBuffer;
    private int sampleDepth = 2;
    private int frequency = 16000;

    private int bufferSize;
    private int totalReadCount = 0;
    private int totalByteSize = 0;
    private AudioRecordAsyncTask() {
    }

    public AudioRecordAsyncTask(Listener listener, int sampleRate) {
        // Zero or negative rates are ignored, keeping the 16000 Hz default.
        if (sampleRate > 0) {
            frequency = sampleRate;
        }
        this.listener = listener;
        totalReadCount = 0;
        totalByteSize = 0;
    }

    /**
     * 创建新的实例
     *
     * @return 新建的录音任务
     */
    public static AudioRecordAsyncTask getInstance() {
        // Uses the private constructor, so the task has no listener and keeps the 16000 Hz
        // default; its data and states are dropped by the null checks.
        return new AudioRecordAsyncTask();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void stopRecord() {
        Log.d(TAG, "  stop record=" + audioRecord + "this=" + this);
        isRecording = false;
    }

    //task运行主方法
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "start to run audiorecord task");
        int audioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioEncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
        int minbufferSize = AudioRecord.getMinBufferSize(frequency,
                audioChannelConfig, audioEncodingBitRate);
        // 10ms 的数据长度，缓冲区大小向上取整到它的整数倍
        int sampleBufferSize = frequency * sampleDepth / 100;
        // This rounds up to whole 10 ms blocks. A minimum of 1300 becomes 1600, while 1280 stays
        // 1280. A negative error result (an unsupported rate) fails the task.
        if (minbufferSize < 0) {
            publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
            return null;
        }
        bufferSize = ((minbufferSize + sampleBufferSize - 1) / sampleBufferSize)
                * sampleBufferSize;
        Log.d(TAG, "MinBufferSize=" + minbufferSize + ",sampleRate:"
                + frequency + ",bufferSize:" + bufferSize);

        audioBuffer = new byte[bufferSize];
        // The recorder gets the rounded size, and each read below asks for exactly that many
        // bytes.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                frequency, audioChannelConfig, audioEncodingBitRate,
                bufferSize);
        Log.d(TAG, "new AudioRecord=" + audioRecord + " this=" + this);
        Log.d(TAG, "audioRecord state:" + audioRecord.getState() + " audioRecord:" + audioRecord);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {// 没有初始化成功
            Log.d(TAG,
                    "audioRecord state is not STate_INITALIZED, record failed,exit");
            publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
            audioRecord.release();
            audioRecord = null;
            closeFileIO();
            return null;
        }

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "audioRecord error,the user can't permit record");
            publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
            audioRecord.release();
            audioRecord = null;
            closeFileIO();
            return null;
        }
        // START is published only after startRecording succeeded, so setup failures produce FAILED
        // without a preceding START.
        publishProgress(Constant.STATE_SPEECH_MSG_RECORD_START);
        // If stopRecord was called before the loop begins, no read happens, yet START and then
        // FINISH are still published.
        while (isRecording) {
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                DebugFileUtils.writeLog("Record error");
                Log.d(TAG, "audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING state=" + audioRecord.getRecordingState());
                publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
                audioRecord.release();
                audioRecord = null;
                closeFileIO();
                return null;
            }

            int count = audioRecord.read(audioBuffer, 0, bufferSize);// 这样每次都会读完缓冲区
            // ERROR_INVALID_OPERATION is checked first only for its own log line; any other
            // negative result takes the same failure path below.
            if (count == AudioRecord.ERROR_INVALID_OPERATION) {
                DebugFileUtils.writeLog("Record ERROR_INVALID_OPERATION");
                Log.d(TAG, "count=-3 mState=" + audioRecord.getState());
                publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
                audioRecord.release();
                audioRecord = null;
                closeFileIO();
                return null;
            }
            if (count < 0) {
                Log.d(TAG, "audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING state=" + audioRecord.getRecordingState());
                publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
                audioRecord.release();
                audioRecord = null;
                closeFileIO();
                return null;
            }
            // A read of zero bytes still counts toward totalReadCount and reaches the listener
            // with len 0.
            totalReadCount++;
            totalByteSize += count;
            if (totalReadCount % 40 == 0) {
                Log.d(TAG, "read count:" + totalReadCount + " AudioRecord:" + audioRecord);
            }
            if(listener != null) {
                listener.onRecordData(audioBuffer, 0, count);
            }
            // At 16000 Hz, 16-bit mono gives 32000 bytes per second, so the limit ends recording
            // after about 15 seconds; at 8000 Hz it takes about 30. Breaking out ends normally
            // with FINISH, not FAILED.
            if (totalByteSize > 480000) {
                // 录音数据超过480000字节时停止录音
                Log.d(TAG, "total Byte size = " + totalByteSize + ",timeout");
                break;
            }
        }
        Log.d(TAG, "speech msg record finish:" + audioRecord + " byte:" + totalByteSize + " obj:" + this);
        audioRecord.release();
        audioRecord = null;
        //关闭文件读写流
        closeFileIO();
        publishProgress(Constant.STATE_SPEECH_MSG_RECORD_FINISH);
        return null;
    }

    private void closeFileIO() {
    }

    //调用此方法，在主UI线程中更新数据
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread; each publishProgress call here passes one state, so only
        // progress[0] is read.
        if (progress.length > 0) {
            if(listener != null) {
                listener.onStateChange(progress[0]);
            }
        }
    }

    public interface Listener {
        void onRecordData(byte[] data, int start, int len);
        void onStateChange(int stateFlag);
    }
}
