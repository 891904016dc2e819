package com.sinovoice.ejttsplayer;

/**
 * Stand-in for the TTS player of the third-party TTS SDK, which no registry serves. It holds only
 * the members TTSSolutionJ calls and makes no sound: play walks the text on a thread of its own, one
 * character at a steady pace, reporting progress and then completion. Status: 0 before init, 1
 * idle, 2 playing, 3 paused.
 */
public class TTSPlayer {

	private static final long CHARACTER_MS = 40;

	private int status = 0;
	/** Counts plays, so that a stopped or replaced play ends its thread. */
	private int playId = 0;
	private TTSPlayerCompleteListener completeListener;
	private TTSPlayerProgressListener progressListener;
	private TTSPlayerErrorListener errorListener;

	public synchronized int init(String cn, String en, String option) {
		status = 1;
		return 0;
	}

	public void setCompleteListener(TTSPlayerCompleteListener l) {
		completeListener = l;
	}

	public void setProgressListener(TTSPlayerProgressListener l) {
		progressListener = l;
	}

	public void setErrorListener(TTSPlayerErrorListener l) {
		errorListener = l;
	}

	public synchronized int play(int type, final String text) {
		if (status == 0) {
			if (errorListener != null) {
				errorListener.onError(4);
			}
			return 4;
		}
		final int id = ++playId;
		status = 2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				speak(id, text);
			}
		}, "TTSPlayer").start();
		return 0;
	}

	private void speak(int id, String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!awaitPlaying(id)) {
				return;
			}
			if (progressListener != null) {
				progressListener.onProgressChange(i, text.length());
			}
			try {
				Thread.sleep(CHARACTER_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
		synchronized (this) {
			if (!awaitPlaying(id)) {
				return;
			}
			status = 1;
		}
		if (completeListener != null) {
			completeListener.onComplete();
		}
	}

	/** Waits out a pause; false when the play was stopped or replaced. */
	private synchronized boolean awaitPlaying(int id) {
		while (id == playId && status == 3) {
			try {
				wait();
			} catch (InterruptedException e) {
				return false;
			}
		}
		return id == playId && status == 2;
	}

	public synchronized int pause() {
		if (status == 2) {
			status = 3;
		}
		return 0;
	}

	public synchronized int resume() {
		if (status == 3) {
			status = 2;
			notifyAll();
		}
		return 0;
	}

	public synchronized int stop() {
		if (status == 2 || status == 3) {
			status = 1;
			playId++;
			notifyAll();
		}
		return 0;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized int end() {
		stop();
		status = 0;
		return 0;
	}
}
