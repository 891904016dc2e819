/*
 * Captures mono 16-bit PCM from the microphone on its own thread and hands each chunk to a
 * Listener, reporting START, FAILED and FINISH through onStateChange. The constructor works out a
 * read size rounded up to whole 10 ms frames and creates the AudioRecord. run() checks that the
 * recorder initialized, starts recording, reads while isRunning is set, then releases the
 * recorder. stopRecord(), which can be called from any thread, clears isRunning so the loop exits
 * after its current read.
 */
package com.eltanix.server.audioRecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.utils.DebugFileUtils;

import java.io.FileOutputStream;

public class RecordThread extends Thread {
	private final static String TAG = "RecorderThread_HiSpeech_PASS_Eltanix";
	private AudioRecord audioRecord;
	private byte[] audioBuffer;
	private volatile boolean isRunning;
	private Listener listener;
	/**
	 * Replaced by the constructor argument; used both for frame rounding and for the recorder.
	 */
	private int sampleRate = 16000;
	/**
	 * Bytes per sample for 16-bit PCM.
	 */
	private int sampleDepth = 2;
	private int bufferSize;
	private static final boolean saveRecordFile = false;
	private static FileOutputStream fos;
	private boolean isRecordingOver;

	public RecordThread(Context context, Listener listener, int sampleRate) {
		this.listener = listener;
		this.isRunning = true;
		this.sampleRate = sampleRate;
		setName("RecordThread");
		this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// round up to a whole number of 10 ms frames
		int sampleBufferSize = sampleRate * sampleDepth / 100;
		// Example at 16000 Hz: sampleBufferSize = 16000*2/100 = 320 bytes. A minimum of 1280 stays
		// 1280, and a minimum of 1300 becomes 1600.
		bufferSize = sampleBufferSize * ((bufferSize + sampleBufferSize - 1) / sampleBufferSize);
		Log.d(TAG, "MinBufferSize=" + bufferSize + ",sampleRate:" + sampleRate + ",bufferSize:" + bufferSize);

		initRecord();
		// Each read in run() asks for exactly bufferSize bytes, so the array must be at least that
		// size.
		audioBuffer = new byte[bufferSize];
	}

	/**
	 * True only once run() has passed its release step, and only while isRunning is false.
	 */
	public boolean isRecording() {
		if (!isRunning && isRecordingOver)
			return true;
		return false;
	}

	private void initRecord() {

		Log.d(TAG, "initRecord audioRecord=" + audioRecord);
		if (audioRecord == null) {
            		// The recorder's internal buffer is a fixed 80000 bytes, separate from
            		// bufferSize; at 16000 Hz 16-bit mono that holds 2.5 s.
            		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				        AudioFormat.ENCODING_PCM_16BIT, 80000);
		}
		Log.d(TAG, "initaudioRecord ok audioRecord=" + audioRecord);
	}

	/**
	 * Releases the recorder but keeps the reference; a NullPointerException when the recorder was
	 * never created is swallowed.
	 */
	public void stopRecord() {
		Log.d(TAG, " Reord Thread stop record");
		this.isRunning = false;

		try {
			audioRecord.release();
		} catch (NullPointerException e) {
			// Ignored
		}
	}

	@Override
	public void run() {
		isRecordingOver = false;
		Log.d(TAG, "start to record...");
		Log.d(TAG, "[RecordThread:run] start record");

		// Creates a recorder only when the field is null, which is the case after an earlier run()
		// has nulled it.
		initRecord();

		// A recorder whose construction failed stays uninitialized; this reports FAILED without
		// ever sending START.
		if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.d(TAG, "audioRecord state is not STate_INITALIZED, record failed");
			stopRecord();
			listener.onStateChange(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
			return;
		}

		// Setting the flag here overrides a stopRecord() call that arrived before this point.
		this.isRunning = true;
		DebugFileUtils.writeLog("startRecording");
		Log.d(TAG, "start recording ");
		if (audioRecord != null) {
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.d(TAG, "开始录音异常");
			}
		}
		// START is sent even if startRecording threw; the first loop pass then finds the recorder
		// not recording.
		listener.onStateChange(Constant.STATE_SPEECH_MSG_RECORD_START);

		while (isRunning) {
			if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				DebugFileUtils.writeLog("Record error");
				Log.d(TAG, "audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING state="
						+ audioRecord.getRecordingState());
				stopRecord();
				listener.onStateChange(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				continue;
			}
			// Blocks until bufferSize bytes are available or an error occurs.
			int size = audioRecord.read(audioBuffer, 0, bufferSize);
			DebugFileUtils.writeLog("read size=" + size);
			if (size > 0) {
				// Passes only the size bytes this read gave.
				listener.onRecordData(audioBuffer, 0, size);
			} else {
				// an error code, or nothing read at all, ends the recording
				DebugFileUtils.writeLog("Record ERROR_INVALID_OPERATION");
				Log.d(TAG, "count=" + size + " mState=" + audioRecord.getState());
				// Clears isRunning, so this is the last pass; FAILED is sent here and FINISH
				// follows after the loop.
				stopRecord();
				listener.onStateChange(Constant.STATE_SPEECH_MSG_RECORD_FAILED);
			}
		}
		Log.d(TAG, "[RecordThread:run] record end");

		DebugFileUtils.writeLog("Record finish");
		try {
			audioRecord.release();
			audioRecord = null;
		} catch (NullPointerException e) {
			// Ignored
		}
		// Set before the FINISH callback, so the listener already sees isRecording() return true.
		isRecordingOver = true;
		listener.onStateChange(Constant.STATE_SPEECH_MSG_RECORD_FINISH);
	}

	public interface Listener {
		public void onRecordData(byte[] data, int offset, int length);

		public void onStateChange(int state);
	}
}
