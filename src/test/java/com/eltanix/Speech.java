package com.eltanix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Speech in the "text in audio" convention (zero bytes are silence, the others UTF-8 words), fed to
 * Robolectric's microphone, and a wait that keeps the main looper running.
 */
public final class Speech {

	/** The words' UTF-8 bytes, repeated to at least the given length, so that a VAD hears them. */
	public static byte[] words(String words, int atLeast) {
		byte[] one = words.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only whole copies are added, so the result can exceed atLeast: 12 bytes of words with
		// atLeast 30 give 36.
		while (out.size() < atLeast) {
			out.write(one, 0, one.length);
		}
		return out.toByteArray();
	}

	public static byte[] silence(int length) {
		// A new array is all zeros, which is silence in this convention.
		return new byte[length];
	}

	/** Feeds the microphone the parts in turn, then silence for ever. */
	public static Microphone feed(byte[]... parts) {
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			script.write(part, 0, part.length);
		}
		Microphone microphone = new Microphone(script.toByteArray());
		// The source is set on the shadow class, so it replaces any earlier feed.
		ShadowAudioRecord.setSource(microphone);
		return microphone;
	}

	/** Runs the main looper until the condition holds; false after 20 s. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling delivers what was posted to the main looper, which the condition may depend
			// on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final byte[] script;
		private int position;

		Microphone(byte[] script) {
			this.script = script;
		}

		/**
		 * True once the whole script has been read out.
		 */
		public synchronized boolean spoken() {
			return position >= script.length;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Each read waits 5 ms, so the script is used up over time instead of at once.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return 0;
			}
			synchronized (this) {
				// With 100 script bytes left and size 640, n is 100 and the other 540 bytes are
				// zeros; once the script is spent, n is 0.
				int n = Math.min(size, script.length - position);
				System.arraycopy(script, position, data, offset, n);
				Arrays.fill(data, offset + n, offset + size, (byte) 0);
				position += n;
			}
			// Always reports a full read, so a reader never sees the audio end.
			return size;
		}
	}
}
