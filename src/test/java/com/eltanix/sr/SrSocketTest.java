package com.eltanix.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.Messages;
import com.eltanix.Speech;
import com.eltanix.server.audioRecord.ServerAudioRecord;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrSocketTest {

	@Test
	public void recognitionRecordsThroughTheSocketServer() throws Exception {
		ServerAudioRecord.isUserThisFunction = true;
		Messages messages = new Messages();
		SrSession session = SrSession.getInstance(RuntimeEnvironment.getApplication(), messages);
		session.setParam("audio_source", "value_audio_source_mic");
		session.setParam("result_type", "plain");
		Speech.feed("导航到天安门".getBytes(StandardCharsets.UTF_8));
		session.start("all", 2);
		// the words cross the socket after the microphone has spoken them
		assertTrue(Speech.await(messages::heard));
		session.stop();
		assertEquals("导航到天安门", messages.await(206));
		assertTrue(messages.codes().contains(239L) && messages.codes().contains(240L));
	}
}
