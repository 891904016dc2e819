package com.eltanix.example;

import com.eltanix.sr.ISrListener;
import com.eltanix.sr.SrSession;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app uses it, not a test: recognition of streamed audio with an XML result, which it
 * prints. Robolectric is its Android host. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class SrStreamExample {

	@Test
	public void run() throws InterruptedException {
		final CountDownLatch result = new CountDownLatch(1);
		SrSession session = SrSession.getInstance(RuntimeEnvironment.getApplication(), new ISrListener() {
			@Override
			public void onSrMsgProc(long msg, long param, String text) {
				// 206 is the message that carries the result text.
				if (msg == 206) {
					System.out.println(text);
					result.countDown();
				}
			}
		});
		// With the stream source, audio comes only from writeAudio, not the microphone.
		session.setParam("audio_source", "value_audio_source_stream");
		session.setParam("result_type", "xml");
		session.start("all", 2);
		// the stand-in engine hears the UTF-8 bytes of the words (README: text in audio)
		byte[] speech = "导航到天安门".getBytes(StandardCharsets.UTF_8);
		session.writeAudio(speech, speech.length);
		// The result follows stop on another thread, hence the latch.
		session.stop();
		// The return value is ignored: after 10 s the example ends, printing nothing.
		result.await(10, TimeUnit.SECONDS);
	}
}
