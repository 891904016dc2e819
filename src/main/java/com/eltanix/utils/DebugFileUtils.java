/*
 * Writes speech-recognition debug output to files: recognized text lines go to a dated text file,
 * and raw audio goes to a per-session .pcm file in FileUtils.getDataDirectory(). All state is
 * static and shared by every caller, and isWrite gates text writing and the name getVoiceName
 * reports. start() picks the session name and opens the audio stream that processData and close
 * then use.
 */
package com.eltanix.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugFileUtils {
	private static String TAG = "DebugFileUtils_TSP";

	private static File dataFile;
	private static File logFile;
	private static File textFile;
	private static File dataNoVadFile;

	private static FileOutputStream dataOut;
	private static FileOutputStream logOut;
	private static FileOutputStream textOut;
	private static FileOutputStream dataNoVadOut;

	private static boolean isWrite = false;

	private static boolean isGenerateFileName;
	private static String name;

	private static SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss_");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd_");
	private static boolean hasClose;


	static {
		// Runs once when the class loads, while isWrite still holds false from its initializer, so
		// this branch opens no stream; setIsWriteAudioData does not re-run it.
		if (isWrite) {
			textFile = new File(FileUtils.getDataDirectory() + "/" + sdfDate.format(new Date()) + "text.txt");
			logFile = new File("/mnt/sdcard/eltanix/" + "log.txt");
			try {
				logOut = new FileOutputStream(logFile, true);
				textOut = new FileOutputStream(textFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		// hasClose is set here and never read.
		hasClose = true;
	}


	/**
	 * 
	 * setIsWriteAudioData:判断是否需要向文件中录制和写入数据. <br/>
	 * 
	 */
	public static void setIsWriteAudioData(boolean _isWrite) {
		
		isWrite = _isWrite;
	}

	/**
	 * 
	 * writeSRText:把语音识别出的文本写入到公有的text文本中,文本中还同时记录了文本生成的时间和名称. <br/>
	 * 
	 */
	public static int writeSRText(String text) {
		// Returns 1 when disabled, -1 without an open text stream, -2 if the write fails and 0 on
		// success; each line is time, session name and text, ended by CRLF.
		if (!isWrite) {
			return 1;
		}
		if (textOut == null) {
			return -1;
		}
		text = sdfTime.format(new Date()) + "," + name + "," + text + "\r\n";
		try {
			textOut.write(text.getBytes());
			textOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		return 0;
	}

	/**
	 * 
	 * writeLog:不写入任何日志,直接返回1 <br/>
	 * 
	 */
	public static int writeLog(String log) {
		return 1;
	}

	public static String getVoiceName() {
		if (!isWrite) {
			return "NotWrite";
		}
		return name + ".wav";
	}

	private static void close(int frequency) {
		// Closes only the audio stream; the text and log streams stay open.
		if (dataOut == null)
			return;
		try {
			dataOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void start() {
		// A preset name is used once and the flag is cleared. Otherwise the name is the current
		// time in milliseconds, shared by the .pcm file and getVoiceName.
		if (isGenerateFileName) {
			isGenerateFileName = false;
		} else {
			name = System.currentTimeMillis() + "";
		}
		dataFile = new File(FileUtils.getDataDirectory() + "/" + name + ".pcm");
		Log.d(TAG, "nlp DebugFileUtils start");
		try {
			// Opens without append, so an existing file of the same name is truncated.
			dataOut = new FileOutputStream(dataFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e){
		    e.printStackTrace();
		    Log.d(TAG, "dataOut new Exception!");
		}
       
	}

	private static int processData(byte[] data, int len) {
		if (dataOut == null)
			return -1;
		try {
			// Null data is skipped yet still returns 0, and each write is flushed at once.
			if (data != null) {
				dataOut.write(data, 0, len);
				dataOut.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}
}
