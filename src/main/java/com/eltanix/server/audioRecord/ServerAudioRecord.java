package com.eltanix.server.audioRecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Recorder service on the local loopback port 7777, the peer of ClientAudioRecord. Each connection
 * sends one command line: start_record_sr, start_record_wake and start_record stream the
 * microphone's 16 kHz mono 16-bit PCM until the client closes; request_record_state,
 * pause_wake_record and resume_wake_record answer one line.
 */
public class ServerAudioRecord {

	private static final String TAG = "ServerAudioRecord_SocketRecord";
	private static final int SAMPLE_RATE = 16000;

	/**
	 * When true, the solutions record through this service instead of their own AudioRecord.
	 */
	public static boolean isUserThisFunction = false;

	/**
	 * Guarded by the class lock. It is set only after the bind succeeds, so a failed bind lets a
	 * later call try again.
	 */
	private static boolean started = false;
	private static volatile boolean wakePaused = false;
	/**
	 * How many connections are streaming now; request_record_state says recording while this is
	 * above 0.
	 */
	private static volatile int streams = 0;

	/**
	 * Starts the service once per process, however often it is called.
	 */
	public void startServer() {
		final ServerSocket server;
		synchronized (ServerAudioRecord.class) {
			if (started) {
				return;
			}
			try {
				// Bound to loopback only, so only clients on this device can connect; backlog 50.
				server = new ServerSocket(7777, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				Log.e(TAG, "server not started", e);
				return;
			}
			started = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// Each client gets its own thread, so a long stream never blocks a
						// pause_wake_record or state query.
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					}
				} catch (IOException e) {
					Log.e(TAG, "server stopped", e);
				}
			}
		}, "ServerAudioRecord").start();
	}

	private void serve(Socket socket) {
		try {
			// Only the first line is read. An unknown or absent command gets no answer and the
			// socket is closed.
			String command = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			Log.d(TAG, "command=" + command);
			OutputStream os = socket.getOutputStream();
			if ("start_record_sr".equals(command) || "start_record".equals(command)) {
				stream(os, false);
			} else if ("start_record_wake".equals(command)) {
				stream(os, true);
			} else if ("request_record_state".equals(command)) {
				os.write(((streams > 0 ? "recording" : "idle") + (wakePaused ? " wake_paused" : "") + "\r\n").getBytes());
			} else if ("pause_wake_record".equals(command)) {
				wakePaused = true;
				os.write("wake_paused\r\n".getBytes());
			} else if ("resume_wake_record".equals(command)) {
				wakePaused = false;
				os.write("wake_resumed\r\n".getBytes());
			}
		} catch (IOException e) {
			Log.d(TAG, "client gone: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes what the microphone records until a write fails because the client has closed.
	 */
	private void stream(OutputStream os, boolean wake) throws IOException {
		// The platform's smallest buffer for 16 kHz mono 16-bit; each read fills at most this much
		// and is sent as one write.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		byte[] buffer = new byte[bufferSize];
		streams++;
		try {
			record.startRecording();
			int len;
			// A negative read ends the stream. Otherwise the loop ends only when a write throws
			// because the client closed.
			while ((len = record.read(buffer, 0, bufferSize)) >= 0) {
				// While wake is paused, a wake stream keeps reading but drops the audio, so the
				// recorder keeps running and the client gets nothing.
				if (!(wake && wakePaused)) {
					os.write(buffer, 0, len);
				}
			}
		} finally {
			// Runs on the exception that a client's close causes, so the count drops and the
			// microphone is released.
			streams--;
			record.release();
		}
	}
}
