/*
 * Checks TtsSession playback against listener callbacks, each logged as a string in events, in one
 * test. An empty text is refused, and a short text reports begin, one progress step per character
 * and completed. A long text can be paused and resumed through to completion, while a stopped one
 * must never report completed.
 */
package com.eltanix.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.Speech;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsSessionTest {

	private final List<String> events = new ArrayList<String>();

	private final ITtsListener listener = new ITtsListener() {
		@Override
		public void onPlayBegin() {
			add("begin");
		}

		@Override
		public void onPlayCompleted() {
			add("completed");
		}

		@Override
		public void onPlayInterrupted() {
			add("interrupted");
		}

		@Override
		public void onAudioData(int size, short[] data) {
		}

		@Override
		public void onProgressReturn(int start, int end) {
			add(start + "/" + end);
		}

		@Override
		public void onTtsState(int flag, String description) {
			add("state " + flag);
		}
	};

	private void add(String event) {
		synchronized (events) {
			events.add(event);
		}
	}

	private boolean has(String event) {
		synchronized (events) {
			return events.contains(event);
		}
	}

	@Test
	public void speaksPausesResumesAndStops() throws Exception {
		final TtsSession tts = new TtsSession(RuntimeEnvironment.getApplication(), listener);
		// State 400 arrives after construction, so speaking waits for it.
		assertTrue(Speech.await(() -> has("state 400")));
		// Empty text returns 105; the clear drops any events that refusal caused.
		assertEquals(105, tts.startSpeak(""));
		events.clear();
		assertEquals(0, tts.startSpeak("你好世界"));
		assertTrue(Speech.await(() -> has("completed")));
		// Progress is logged as start/end, so four characters give 0/4 up to 3/4 before completed.
		assertEquals("[begin, 0/4, 1/4, 2/4, 3/4, completed]", events.toString());

		events.clear();
		tts.startSpeak("今天天气很好我们出去走走吧看看公园里的花开了没有");
		// Pausing only after isSpecking turns true makes the pause land on a play that has begun.
		assertTrue(Speech.await(() -> tts.isSpecking()));
		tts.pauseSpeak();
		assertTrue(Speech.await(() -> tts.isPaused()));
		tts.resumeSpeak();
		assertTrue(Speech.await(() -> has("completed")));

		events.clear();
		tts.startSpeak("今天天气很好我们出去走走吧看看公园里的花开了没有");
		assertTrue(Speech.await(() -> tts.isSpecking()));
		tts.stopSpeak();
		assertTrue(Speech.await(() -> !tts.isSpecking() && !tts.isPaused()));
		// The 600 ms wait gives a late completed the time to show up before checking that none
		// came.
		Thread.sleep(600);
		assertTrue(!has("completed"));
	}
}
