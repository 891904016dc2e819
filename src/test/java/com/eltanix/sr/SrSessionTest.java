/*
 * Runs SrSession end to end under Robolectric, with a Messages listener collecting what it
 * reports. The say helper starts a session, writes the words' UTF-8 bytes as stream audio and
 * stops; recognize then waits for the 206 text. setUp reuses the instance from getInstance and
 * waits for the 106 message only once per class. Before each test it resets stream audio, XML
 * results and isNew "1", because tests change them. The testNlp calls skip audio and check the
 * analyzer's output in a given scene.
 */
package com.eltanix.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.Messages;
import com.eltanix.Speech;
import com.eltanix.utils.Contact;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SrSessionTest {

	private final Messages messages = new Messages();
	private SrSession session;
	/** Whether the session's first creation has reported 106, which comes from another thread. */
	private static boolean initialized;

	@Before
	public void setUp() throws Exception {
		session = SrSession.getInstance(RuntimeEnvironment.getApplication(), messages);
		if (!initialized) {
			assertEquals("语音识别初始化完成", messages.await(106));
			initialized = true;
		}
		session.setParam("audio_source", "value_audio_source_stream");
		session.setParam("result_type", "xml");
		// Dialogue tests set isNew to "0", so it is put back here for the next test.
		session.setIsNew("1");
	}

	private void say(String words) {
		// Clearing first makes sure the awaited 206 belongs to this utterance, since await returns
		// the latest message of a code.
		messages.clear();
		session.start("all", 2);
		// 16-bit PCM has an even length
		byte[] speech = Arrays.copyOf(words.getBytes(StandardCharsets.UTF_8), words.length() * 4);
		session.writeAudio(speech, speech.length);
		session.stop();
	}

	private String recognize(String words) throws Exception {
		say(words);
		// Null when no 206 arrives within 20 s.
		return messages.await(206);
	}

	private JSONObject detail(String words) throws Exception {
		// Domain JSON results keep their fields under data.detail.
		return new JSONObject(recognize(words)).getJSONObject("data").getJSONObject("detail");
	}

	private static String date(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		// Today plus the given days, in the same format the weather result uses.
		return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
	}

	@Test
	public void streamGivesTheAnalyzersXml() throws Exception {
		String xml = recognize("导航到天安门");
		assertTrue(xml, xml.contains("<rawtext> 导航到天安门 </rawtext>"));
		assertTrue(xml, xml.contains("<operation>route</operation>"));
		assertTrue(xml, xml.contains("<name>天安门</name>"));
	}

	@Test
	public void streamStoppedWithoutAudioReportsSilenceOnce() {
		messages.clear();
		session.start("all", 2);
		session.stop();
		// Stopping with no audio must report 202 once and nothing else, not even a result.
		assertEquals(Arrays.asList(202L), messages.codes());
	}

	@Test
	public void microphoneRecognitionGivesPlainText() throws Exception {
		session.setParam("audio_source", "value_audio_source_mic");
		session.setParam("result_type", "plain");
		final Speech.Microphone microphone = Speech.feed("打开空调".getBytes(StandardCharsets.UTF_8));
		messages.clear();
		session.start("all", 2);
		// Stop only once the microphone's script has been read, so no words are cut off.
		assertTrue(Speech.await(microphone::spoken));
		session.stop();
		assertEquals("打开空调", messages.await(206));
		// The result must come with 239, the 205 volume messages and 240.
		assertTrue(messages.codes().containsAll(Arrays.asList(239L, 205L, 240L)));
	}

	@Test
	public void microphoneStartedAgainStopsTheFirstRecording() throws Exception {
		session.setParam("audio_source", "value_audio_source_mic");
		session.setParam("result_type", "plain");
		messages.clear();
		session.start("all", 2);
		// A second start before any audio. The check below allows at most two more 205 messages
		// after stop, so the first recording must not keep running.
		session.start("all", 2);
		final Speech.Microphone microphone = Speech.feed("打开空调".getBytes(StandardCharsets.UTF_8));
		assertTrue(Speech.await(microphone::spoken));
		int recorded = messages.count(205);
		session.stop();
		assertEquals("打开空调", messages.await(206));
		assertTrue(messages.count(205) - recorded <= 2);
	}

	@Test
	public void textGivesXmlOrJson() throws Exception {
		String xml = session.testNlp("打开空调", "all");
		// XML by default from setUp. With json the analyzer's fields sit under eltanix.
		assertTrue(xml, xml.contains("<focus> AC </focus>") && xml.contains("<type>open</type>"));
		session.setParam("result_type", "json");
		JSONObject json = new JSONObject(session.testNlp("打开空调", "all")).getJSONObject("eltanix");
		assertEquals("AC", json.getString("focus"));
	}

	@Test
	public void uploadedContactNamesArePhoneResultsNames() throws Exception {
		// The uploaded contact name becomes the phone result's name, though only part of it is
		// spoken.
		session.uploadDict("{\"grm\":[{\"dictname\":\"contact\",\"dictcontent\":[{\"name\":\"张三丰\"}]}]}");
		session.setParam("result_type", "json");
		assertEquals("张三丰", detail("打电话给张三").getString("name"));
	}

	@Test
	public void phoneDialogueAsksWhomThenCalls() throws Exception {
		Contact lisi = new Contact();
		lisi.setName("李四");
		lisi.addPhone("13900000002");
		HashMap<String, Contact> contacts = new HashMap<String, Contact>();
		contacts.put("李四", lisi);
		Contact wangwu = new Contact();
		wangwu.setName("王五");
		wangwu.addPhone("13900000003");
		wangwu.addPhone("13900000004");
		contacts.put("王五", wangwu);
		session.setContacts(contacts);
		session.setNLPParams("1", null);
		session.setParam("result_type", "json");
		JSONObject ask = detail("打电话");
		// flag is 0 while the phone dialogue still needs an answer, and 1 once a number is chosen.
		assertEquals(0, ask.getInt("flag"));
		// isNew "0" makes the next text continue the open dialogue instead of starting one.
		session.setIsNew("0");
		JSONObject call = detail("李四");
		assertEquals(1, call.getInt("flag"));
		assertEquals("13900000002", call.getString("phone"));
		detail("打电话");
		// A contact with two numbers keeps asking. 第三个 is past the list and still gives flag 0;
		// 最后一个 picks the second number.
		assertEquals(0, detail("王五").getInt("flag"));
		assertEquals(0, detail("第三个").getInt("flag"));
		assertEquals("13900000004", detail("最后一个").getString("phone"));
	}

	@Test
	public void domainsAnswerJsonWithTheirDialogueState() throws Exception {
		session.setParam("result_type", "json");
		assertEquals("天安门", new JSONObject(recognize("导航到天安门")).getString("destination"));
		session.setIsNew("0");
		// With isNew "0", 第二个 is read as a choice within the navigation dialogue.
		JSONObject choice = new JSONObject(recognize("第二个"));
		assertEquals("CHOICE", choice.getString("focus"));
		assertEquals("2", choice.getString("choice"));
		assertEquals("up", detail("声音大一点").getString("type"));
		JSONObject radio = detail("调频九十七点五");
		assertEquals("FM", radio.getString("key"));
		recognize("打开网络电台音乐之声");
		// 第一个 after the net radio request answers inside the NETRADIO domain.
		assertEquals("NETRADIO", new JSONObject(recognize("第一个")).getString("domain"));
	}

	@Test
	public void jsonResultOutsideTheDomainsIsTheAnalyzersXmlAsJson() throws Exception {
		session.setParam("result_type", "json");
		JSONObject json = new JSONObject(recognize("打开空调")).getJSONObject("eltanix");
		assertEquals("AC", json.getString("focus"));
		assertEquals("open", json.getJSONObject("slots").getString("type"));
		// A text holding & must end in a 207 failure message.
		say("播放a&b");
		assertEquals("识别失败", messages.await(207));
	}

	@Test
	public void radioFrequencyAndBand() {
		// Chinese and Latin spellings of a frequency both parse. 收音机 gives FM for 105 but AM for
		// 87.
		assertTrue(session.testNlp("调频九十七点五", "all").contains("<type>FM</type>\n    <frequency>97.5</frequency>"));
		assertTrue(session.testNlp("调幅六百三十九", "all").contains("<type>AM</type>\n    <frequency>639</frequency>"));
		assertTrue(session.testNlp("收音机一百零五", "all").contains("<type>FM</type>\n    <frequency>105</frequency>"));
		assertTrue(session.testNlp("调幅一千零十", "all").contains("<frequency>1010</frequency>"));
		assertTrue(session.testNlp("调幅五十万", "all").contains("<frequency>500000</frequency>"));
		assertTrue(session.testNlp("收音机八十七", "all").contains("<type>AM</type>"));
		assertTrue(session.testNlp("fm97.5", "all").contains("<type>FM</type>\n    <frequency>97.5</frequency>"));
	}

	@Test
	public void airConditioningUpDownTo() {
		assertTrue(session.testNlp("温度升高两度", "all").contains("<up>2</up>"));
		assertTrue(session.testNlp("温度降低三度", "all").contains("<down>3</down>"));
		assertTrue(session.testNlp("温度调到二十六度", "all").contains("<number>26</number>"));
		assertTrue(session.testNlp("风速加到三档", "all").contains("<number>3</number>"));
	}

	@Test
	public void choiceOrdinals() {
		// cmd_select is the scene for ordinal choices. 最后一个 becomes the word last, not a number.
		assertTrue(session.testNlp("第三个", "cmd_select").contains("<index>3</index>"));
		assertTrue(session.testNlp("第十二个", "cmd_select").contains("<index>12</index>"));
		assertTrue(session.testNlp("最后一个", "cmd_select").contains("<index>last</index>"));
	}

	@Test
	public void weatherDateAndCity() {
		String province = session.testNlp("明天四川天气", "all");
		assertTrue(province, province.contains("<date>" + date(1) + "</date>\n    <city>成都</city>"));
		String today = session.testNlp("天气怎么样", "all");
		// With no city spoken, the city element holds the text null.
		assertTrue(today, today.contains("<date>" + date(0) + "</date>\n    <city>null</city>"));
	}

	@Test
	public void messageAndPhoneDigits() {
		assertTrue(session.testNlp("发短信给幺三八零零零零零零零一", "all").contains("<number>13800000001</number>"));
		assertTrue(session.testNlp("打电话给幺三八零零零零零零零一", "all").contains("<number>13800000001</number>"));
		// In the contacts scene, spoken digits alone give a number.
		assertTrue(session.testNlp("二五三六", "contacts").contains("<number>2536</number>"));
	}

	@Test
	public void shortTextFailsInTheRootSceneOnly() {
		// A one-char text fails to OTHER in the all scene, yet is a name in the contacts scene.
		assertTrue(session.testNlp("张", "all").contains("<focus> OTHER </focus>"));
		assertTrue(session.testNlp("张", "contacts").contains("<name>张</name>"));
	}
}
