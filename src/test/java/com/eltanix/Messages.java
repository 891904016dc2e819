package com.eltanix;

import com.eltanix.sr.ISrListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the messages a speech recognition session reports.
 */
public class Messages implements ISrListener {

	private final List<Long> codes = new ArrayList<Long>();
	private final List<String> texts = new ArrayList<String>();
	private boolean heard;

	@Override
	public synchronized void onSrMsgProc(long msg, long param, String text) {
		codes.add(msg);
		texts.add(text);
		// Only a 205 with a positive param sets heard, and it stays true until clear.
		heard |= msg == 205 && param > 0;
	}

	/** Whether a volume message (205) has reported sound, that is, words reached the session. */
	public synchronized boolean heard() {
		return heard;
	}

	public synchronized List<Long> codes() {
		return new ArrayList<Long>(codes);
	}

	public synchronized int count(long code) {
		int n = 0;
		for (Long c : codes) {
			// c is unboxed before the comparison, so values are compared, not Long objects.
			n += c == code ? 1 : 0;
		}
		return n;
	}

	private synchronized String text(long code) {
		// The latest message with the code wins when a session reports the code more than once.
		int i = codes.lastIndexOf(code);
		return i < 0 ? null : texts.get(i);
	}

	/** The text of the latest message with the code, waiting for it; null if none comes. */
	public String await(final long code) throws Exception {
		// The wait gives up after 20 s without throwing, so the text read next can be null.
		Speech.await(() -> text(code) != null);
		return text(code);
	}

	public synchronized void clear() {
		codes.clear();
		texts.clear();
		heard = false;
	}
}
