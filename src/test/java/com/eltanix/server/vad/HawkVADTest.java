/*
 * Counts HawkVAD callbacks on 8 kHz input with the silence timeout set to 0. Each onVolumeLevel
 * call counts as a frame, and each onSpeechData call with null data counts as a silence mark.
 */
package com.eltanix.server.vad;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HawkVADTest {

	/** 10 ms at 8 kHz */
	private static final int FRAME = 160;

	private int frames;
	private int silenceMarks;

	private HawkVAD vad() {
		HawkVAD vad = new HawkVAD(8000, new VADListener() {
			@Override
			public void onVolumeLevel(int level) {
				frames++;
			}

			@Override
			public void onVadState(int state) {
			}

			@Override
			public void onSpeechData(byte[] data, int len) {
				silenceMarks += data == null ? 1 : 0;
			}
		});
		vad.setSilenceTimeout(0);
		return vad;
	}

	@Test
	public void aSilenceLongerThanTheCacheIsDetectedOnceAFrame() {
		HawkVAD vad = vad();
		byte[] silence = new byte[10 * FRAME];
		for (int i = 0; i < 150; i++) {
			vad.processData(silence, silence.length);
		}
		// 150 chunks of 10 frames must give 1500 reports, one for every frame, even deep into a
		// long silence.
		assertEquals(1500, frames);
	}

	@Test
	public void silenceStartingInsideAChunkIsMarked() {
		HawkVAD vad = vad();
		byte[] speech = new byte[10 * FRAME];
		Arrays.fill(speech, (byte) 1);
		vad.processData(speech, speech.length);
		// Ten frames of nonzero bytes, then one chunk of 12 zero frames, must yield exactly one
		// silence mark.
		vad.processData(new byte[12 * FRAME], 12 * FRAME);
		assertEquals(1, silenceMarks);
	}
}
