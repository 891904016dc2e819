/*
 * Checks that with ServerAudioRecord.isUserThisFunction set, microphone recognition still delivers
 * the words with its 239 and 240 messages. It also checks that no file descriptor of this process
 * still points at Srsolution.pcm once the recording has ended.
 */
package com.eltanix.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltanix.Messages;
import com.eltanix.Speech;
import com.eltanix.server.audioRecord.ServerAudioRecord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrSocketTest {

	@Test
	public void recognitionRecordsThroughTheSocketServer() throws Exception {
		// The flag is static and stays set for any later test in the same JVM.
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
		// the recording's copy is closed as the recording ends, not when it is collected
		long end = System.currentTimeMillis() + 1000;
		// Allows up to 1 s for the close to happen after the result.
		while (isOpen("Srsolution.pcm") && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(isOpen("Srsolution.pcm"));
	}

	/** Whether this process holds a file of the name open. */
	private static boolean isOpen(String name) throws IOException {
		// Each entry under /proc/self/fd is a symbolic link to one file the process holds open.
		// This works on Linux only.
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				try {
					// A descriptor closed between the listing and this read throws and is skipped.
					if (Files.readSymbolicLink(descriptor).endsWith(name)) {
						return true;
					}
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return false;
	}
}
