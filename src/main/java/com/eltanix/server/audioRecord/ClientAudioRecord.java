/*
 * Client for a local recording service on the loopback address, port 7777, which sends one text
 * command per connection, each ended by CRLF. read() runs on a single-thread executor: it sends a
 * start command picked by recordType, then copies every received chunk to a file under
 * /mnt/sdcard/eltanix and to the Listener until the server closes the stream or stop() clears
 * isRecord. requestRecordState, pauseWakeRecord and reSumeWakeRecord each open their own
 * connection on a new thread, send one command, log a single reply line and close. Because the
 * executor has one thread, a second read() queues behind the first and starts only when that
 * session ends.
 */
package com.eltanix.server.audioRecord;

import android.util.Log;

import com.eltanix.common.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientAudioRecord {

	private static final String TAG = "ClientAudioRecord_SocketRecord";

	/**
	 * One worker thread, so read() sessions run one at a time in the order they were submitted.
	 */
	private ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
	/**
	 * Volatile, because stop() is called from another thread than the reader loop.
	 */
	private volatile boolean isRecord;
	private String saveName = "record.pcm";
	private Listener listener;
	/**
	 * Any value other than 0 or 1 leaves the plain "start_record" command in read().
	 */
	private int recordType =0;//0=sr,1=wake

	public ClientAudioRecord(String saveName,int sr_type) {
		this.saveName = saveName;
		recordType = sr_type;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Takes effect only when the next chunk arrives, because the flag is checked after is.read
	 * returns; a blocked read keeps the session open until data comes or the socket closes.
	 */
	public void stop() {
		this.isRecord = false;
	}
	
	/**
	 * Fire-and-forget: the server's reply is only logged and never reaches the caller or the
	 * listener.
	 */
	public void requestRecordState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket("127.0.0.1", 7777);
					String writeData = "request_record_state";
					OutputStream os = socket.getOutputStream();
					os.write((writeData + "\r\n").getBytes());
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Blocks until the server sends a line or closes the connection; if it closes
					// without a reply, state is null.
					String state = br.readLine();
					Log.d(TAG, "get Server return 's state=" + state);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// 关闭socket
						Log.d(TAG, "socket 关闭 socket=" + socket);
						if (socket != null) {
							socket.close();
							socket = null;
							Log.d(TAG, "socket closed");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
	}

	public void read() {

		// Set on the caller's thread before the task is queued; isRecord is shared, so this also
		// clears an earlier stop() for a session that is still running.
		this.isRecord = true;
		threadPoolSingle.execute(new Runnable() {

			@Override
			public void run() {
				Socket socket = null;
				FileOutputStream fileout = null;
				try {
					socket = new Socket("127.0.0.1", 7777);
					String writeData = "start_record";
					// For example, recordType 1 sends "start_record_wake\r\n".
					if (recordType == 0) writeData = "start_record_sr";
					else if (recordType == 1) writeData = "start_record_wake";
					OutputStream os = socket.getOutputStream();
					os.write((writeData + "\r\n").getBytes());
					// START is reported as soon as the command is written, before the server has
					// sent any data.
					if (listener != null)
						listener.onState(Constant.STATE_SPEECH_MSG_RECORD_START, "录音开始");

					InputStream is = socket.getInputStream();
					byte[] buffer = new byte[1024];
					// Overwrites any earlier file with the same saveName. The finally block closes
					// it with the socket.
					fileout = new FileOutputStream(
							new File("/mnt/sdcard/eltanix/" + saveName));
					int len = 0;
					// A return of -1 means the server closed the stream; the loop then ends
					// normally and FINISH is reported.
					while ((len = is.read(buffer)) != -1) {
						// The chunk read when the stop is noticed is dropped: it is neither
						// written to the file nor passed to the listener.
						if (!isRecord)
							break;
						Log.d(TAG, "received a data size=" + len);
						fileout.write(buffer, 0, len);
						// The same buffer is refilled by the next read, so a listener that keeps
						// the data must copy it.
						if (listener != null)
							listener.onRecord(buffer, 0, len);
					}
					// Reached after a stop() break as well as after the server closes, so both
					// report FINISH.
					if (listener != null)
						listener.onState(Constant.STATE_SPEECH_MSG_RECORD_FINISH, "录音结束");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// UnknownHostException is caught first, so only other IOExceptions report
					// FAILED to the listener.
					e.printStackTrace();
					if (listener != null)
						listener.onState(Constant.STATE_SPEECH_MSG_RECORD_FAILED, "录音设备异常");
				} finally {
					try {
						if (fileout != null)
							fileout.close();
						// 关闭socket
						Log.d(TAG, "socket 关闭 socket=" + socket);
						if (socket != null) {
							socket.close();
							socket = null;
							Log.d(TAG, "socket closed");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	/**
	 * Static, so it works without an instance; it follows the same pattern as requestRecordState
	 * with the "pause_wake_record" command.
	 */
	public static void pauseWakeRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket("127.0.0.1", 7777);
					OutputStream os = socket.getOutputStream();
					os.write(("pause_wake_record" + "\r\n").getBytes());
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String state = br.readLine();
					Log.d(TAG, "get Server return 's state=" + state);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// 关闭socket
						Log.d(TAG, "socket 关闭 socket=" + socket);
						if (socket != null) {
							socket.close();
							socket = null;
							Log.d(TAG, "socket closed");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Counterpart of pauseWakeRecord that sends "resume_wake_record".
	 */
	public static void reSumeWakeRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket("127.0.0.1", 7777);
					OutputStream os = socket.getOutputStream();
					os.write(("resume_wake_record" + "\r\n").getBytes());
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String state = br.readLine();
					Log.d(TAG, "get Server return 's state=" + state);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						// 关闭socket
						Log.d(TAG, "socket 关闭 socket=" + socket);
						if (socket != null) {
							socket.close();
							socket = null;
							Log.d(TAG, "socket closed");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}


	/**
	 * Both callbacks run on the executor thread inside read().
	 */
	public interface Listener {
		public void onRecord(byte[] data, int offset, int length);
		
		public void onState(int state, String message);
	}
}
