/*
 * Tests VocalSwSession registration and verification by feeding audio through Speech and logging
 * each listener callback as a string in events. setUp builds a fresh session for each test and
 * requires init to return 0. awaitEvent waits until the newest event starts with a prefix, then
 * returns and clears everything gathered so far. Each assertion therefore sees just the events of
 * one step, in order.
 */
package com.eltanix.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.Speech;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VocalSwSessionTest {

	private final List<String> events = new ArrayList<String>();
	private VocalSwSession session;

	@Before
	public void setUp() {
		session = new VocalSwSession(RuntimeEnvironment.getApplication(), new IVocalSwListener() {
			@Override
			public void onRegist(boolean result, int index) {
				add("regist " + result + " " + index);
			}

			@Override
			public void onVerify(int personId) {
				add("verify " + personId);
			}

			@Override
			public void onVolumeLevel(int level) {
			}

			@Override
			public void onState(int code, String state) {
				add("state " + code);
			}
		});
		assertEquals(0, session.init());
	}

	private void add(String event) {
		synchronized (events) {
			events.add(event);
		}
	}

	/** The events up to the one awaited, which starts with the prefix. */
	private List<String> awaitEvent(final String prefix) throws Exception {
		// The await result is not asserted, so on a timeout the events gathered so far are still
		// returned, and the caller's comparison of their text is what fails.
		Speech.await(() -> {
			synchronized (events) {
				return !events.isEmpty() && events.get(events.size() - 1).startsWith(prefix);
			}
		});
		synchronized (events) {
			List<String> got = new ArrayList<String>(events);
			events.clear();
			return got;
		}
	}

	/** Speech, then the half second of silence that ends it at 8 kHz. */
	private static void speak(String words) {
		// 1600 bytes of lead silence, 2400 bytes of words (about half of the 4000 used at 16 kHz)
		// and 12000 bytes of trailing silence.
		Speech.feed(Speech.silence(1600), Speech.words(words, 2400), Speech.silence(12000));
	}

	@Test
	public void registrationEndsWithTheSpeech() throws Exception {
		speak("我是张三");
		session.startRegist(1);
		List<String> got = awaitEvent("regist");
		// State 204 comes before the registration result, which echoes the index passed to
		// startRegist.
		assertEquals("[state 204, regist true 1]", got.toString());
	}

	@Test
	public void registrationNumbersOutsideOneToFiveRecordNothing() throws Exception {
		// No silence around the words, since nothing should read them.
		Speech.Microphone microphone = Speech.feed(Speech.words("我是张三", 2400));
		session.startRegist(6);
		// There is no event to await here, so a fixed 300 ms pause stands in for one.
		Thread.sleep(300);
		assertTrue(!microphone.spoken() && events.isEmpty());
	}

	@Test
	public void verificationNamesTheRegisteredSpeaker() throws Exception {
		speak("我是李四");
		session.startRegist(2);
		// Clearing by awaitEvent leaves the verify step's events on their own.
		awaitEvent("regist");
		speak("我是李四");
		session.startVerify();
		// The same voice verifies as 2, the index it was registered under; a different voice gives
		// 0.
		assertEquals("[state 204, verify 2]", awaitEvent("verify").toString());
		speak("我是王五");
		session.startVerify();
		assertEquals("[state 204, verify 0]", awaitEvent("verify").toString());
		session.stopVerify();
	}
}
