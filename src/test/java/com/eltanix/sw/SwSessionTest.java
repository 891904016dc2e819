/*
 * Drives SwSession under Robolectric by feeding scripted microphone audio through Speech and
 * checking what the listener receives. The listener stores wakeup scores and status codes in
 * lists, each guarded by its own lock, so the test thread can read them while callbacks add to
 * them. Each check counts status 240 first, starts the session, waits with Speech.await, then
 * stops and waits for one more 240 before anything starts again. hears wraps that cycle and tells
 * whether a new wakeup arrived during it.
 */
package com.eltanix.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.Speech;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwSessionTest {

	/** 16 kHz: seven 320-byte frames start speech; 8 kHz needs half. */
	private static final int SPEECH = 4000;

	private final List<Float> wakeups = new ArrayList<Float>();
	private final List<Integer> states = new ArrayList<Integer>();
	private final List<String> sceneWords = new ArrayList<String>();

	private final ISwListener listener = new ISwListener() {
		@Override
		public void onSwWakeup(float score) {
			synchronized (wakeups) {
				wakeups.add(score);
			}
		}

		@Override
		public void onSwStatus(int code, String msg) {
			synchronized (states) {
				states.add(code);
			}
		}

		@Override
		public void onVolumeLevel(int level) {
		}
	};

	private int wakeupCount() {
		synchronized (wakeups) {
			return wakeups.size();
		}
	}

	/** Stops, and waits for the recording to end (240) before the session starts again. */
	private void stop(SwSession session, final int ended) throws Exception {
		session.stop();
		// ended is the count taken before start, so this wait passes only once a new 240 has
		// arrived, not on one left from an earlier cycle.
		assertTrue(Speech.await(() -> count(240) > ended));
	}

	private int count(int state) {
		synchronized (states) {
			int n = 0;
			for (int s : states) {
				n += s == state ? 1 : 0;
			}
			return n;
		}
	}

	/** Records the words, then silence; true when they woke the session. */
	private boolean hears(SwSession session, String words) throws Exception {
		int before = wakeupCount();
		// 3200 bytes is 10 frames of lead silence and 9600 bytes is 30 frames of trailing silence,
		// both in 320-byte frames.
		Speech.Microphone microphone = Speech.feed(Speech.silence(3200), Speech.words(words, SPEECH), Speech.silence(9600));
		int ended = count(240);
		session.start();
		// Ends on a wakeup or once microphone.spoken() is true, so a phrase that never wakes still
		// ends the wait.
		assertTrue(Speech.await(() -> wakeupCount() > before || microphone.spoken()));
		stop(session, ended);
		return wakeupCount() > before;
	}

	@Test
	public void wakeWordWakes() throws Exception {
		SwSession session = SwSession.getInstance(RuntimeEnvironment.getApplication(), listener);
		// Status 300 is already reported by getInstance, before any start, and stop before start
		// returns -2.
		assertTrue(states.contains(300));
		assertEquals(-2, session.stop());
		session.setThreshold(0.5f);
		assertTrue(hears(session, "你好小易"));
		// The first recorded score must exceed the 0.5 threshold set above.
		assertTrue(wakeups.get(0) > 0.5f);
		assertTrue(!hears(session, "今天天气很好"));
	}

	@Test
	public void updatedWordWakesInsteadOfTheOld() throws Exception {
		SwSession session = new SwSession(RuntimeEnvironment.getApplication(), listener, null, 200);
		session.updateWord("小白同学");
		assertTrue(!hears(session, "你好小易"));
		assertTrue(hears(session, "小白同学"));
	}

	@Test
	public void sceneWordsAndAliases() throws Exception {
		// The file goes first because File.delete removes a directory only when it is empty;
		// neither call throws when the path is absent.
		new File("/mnt/sdcard/eltanix/scene/scene.txt").delete();
		new File("/mnt/sdcard/eltanix/scene").delete();
		SwSession session = new SwSession(RuntimeEnvironment.getApplication(), listener, null, 4);
		session.setSceneSwListener(new ISceneSwListener() {
			@Override
			public void onWakeup(String word) {
				synchronized (sceneWords) {
					sceneWords.add(word);
				}
			}
		});
		// No lead silence here; the await below watches the scene listener, not the wakeup list.
		Speech.feed(Speech.words("打开车窗", SPEECH), Speech.silence(4800));
		int ended = count(240);
		session.start();
		assertTrue(Speech.await(() -> {
			synchronized (sceneWords) {
				return sceneWords.contains("打开车窗");
			}
		}));
		stop(session, ended);
		session.updateSceneWakeupWord("小白");
		assertTrue(hears(session, "你好小白"));
		// The wakeup raised by the updated scene word reports a score of 0.2, within 0.001.
		assertEquals(0.2f, wakeups.get(wakeups.size() - 1), 0.001f);
	}
}
