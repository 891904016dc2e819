/*
 * Drives the desktop tools through their main methods by swapping System.in and System.out, then
 * checks the printed text or the files written. Two tests skip main and call
 * CallProcessing.treatment directly to check contact matching. The run helper feeds a UTF-8 input,
 * captures UTF-8 output, takes NoSuchElementException as the end of input and restores System.out
 * before returning. System.in is left replaced. The contacts helper gives each contact one number,
 * "10" followed by how many contacts came before it.
 */
package com.eltanix.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.common.Version;
import com.eltanix.utils.Contact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The desktop tools, each through its main, as run from the repository's root.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopToolsTest {

	/**
	 * Lets a lambda that calls a main method throw checked exceptions, which Runnable would not
	 * allow.
	 */
	private interface Main {
		void run() throws Exception;
	}

	/** What the main prints for the input; it ends when the input does. */
	private static String run(String input, Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} catch (NoSuchElementException endOfInput) {
			// Flow reads until the input ends
		} finally {
			// System.out comes back even when main throws. System.in keeps pointing at the used-up
			// input until the next run call replaces it.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void flowAsksForTheDestinationAndSearchesIt() throws Exception {
		// The search offers two or more places one time in two: all 20 dialogues miss a list in about one run in a million.
		String printed = run("导航\n天安门\n第一个\n" + "导航到颐和园\n最后一个\n".repeat(20),
				() -> Flow.main(new String[0]));
		assertTrue(printed, printed.contains("语音-> 没听清目的地，请说目的地"));
		assertTrue(printed, printed.contains("显示-> 正在查询天安门"));
		assertTrue(printed, printed.contains("未找到该目的地") || printed.contains("是否确认导航到模拟地点1")
				|| printed.contains("开始导航到模拟地点1"));
		// Only lines after the first 颐和园 query are scanned, so the 天安门 dialogue cannot count as a
		// list.
		String[] lines = printed.substring(printed.indexOf("正在查询颐和园")).split("\n");
		int lists = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("显示-> 1: ")) {
				// The name after the line's last ": " is the list's final entry, since the input
				// answers 最后一个; for "显示-> 1: A 2: B" it is "B", and the next line must announce
				// navigation to it.
				String last = lines[i].substring(lines[i].lastIndexOf(": ") + 2).trim();
				assertEquals("语音-> 开始导航到" + last, lines[i + 1]);
				lists++;
			}
		}
		// At least one of the 20 dialogues must have offered a list, or the check above never ran.
		assertTrue(printed, lists > 0);
	}

	@Test
	public void automatedTestWritesRightAndWrongAnswersAndPrecision() throws Exception {
		// A user's answer files live in these folders: the test removes only what it made.
		File root = new File("G:");
		File answers = new File(root, "sa_answer");
		File results = new File(root, "sa_result");
		// madeRoot is taken before mkdirs creates the root, and mkdirs answers false for a folder
		// that already existed. Each flag is therefore true only for a folder this test created,
		// and only those are removed.
		boolean madeRoot = !root.exists();
		boolean madeAnswers = answers.mkdirs();
		boolean madeResults = results.mkdirs();
		String name = "DesktopToolsTest.txt";
		try {
			// A scene line, then three raw texts with the focus and slots each should get. The
			// last one is expected to be judged wrong.
			Files.write(new File(answers, name).toPath(), Arrays.asList("sceneID=0000",
					"rawtext=导航到天安门 focus=NAVI destination=天安门", "rawtext=打开空调 focus=AC action=open",
					"rawtext=随便说说 focus=NAVI"), StandardCharsets.UTF_8);
			run("", () -> AutomatedTest.main(new String[0]));
			List<String> lines = Files.readAllLines(new File(results, name).toPath(), StandardCharsets.UTF_8);
			assertEquals("sceneID=0000", lines.get(0));
			assertTrue(lines.get(1), lines.get(1).startsWith("R "));
			assertTrue(lines.get(2), lines.get(2).startsWith("R "));
			assertTrue(lines.get(3), lines.get(3).startsWith("W "));
			// After a blank line and a header come one row per focus, as listed. OTHER shows 0.0
			// because the one wrong answer counts there.
			assertEquals(Arrays.asList("", "Focus\tPrecision", "AC\t1.0", "NAVI\t1.0", "OTHER\t0.0"),
					lines.subList(4, lines.size()));
		} finally {
			// Only this test's own file is deleted. A folder that still holds a user's files fails
			// File.delete and stays.
			new File(answers, name).delete();
			new File(results, name).delete();
			if (madeAnswers) {
				answers.delete();
			}
			if (madeResults) {
				results.delete();
			}
			if (madeRoot) {
				root.delete();
			}
		}
	}

	@Test
	public void callDemoPrintsItsMatches() throws Exception {
		String printed = run("", () -> CallProcessing.main(new String[0]));
		// One line per fixed demo input. "[]" means no contact or service number matched.
		assertEquals(Arrays.asList("[王[152, 137]]", "[招商银行[95555]]", "[]", "[汪精卫[13800000001]]", "[]",
				"[报警电话[110]]"), Arrays.asList(printed.split("\n")));
	}

	private static HashMap<String, Contact> contacts(String... names) {
		HashMap<String, Contact> contacts = new HashMap<String, Contact>();
		for (String name : names) {
			Contact contact = new Contact();
			contact.setName(name);
			// The numbers come out as 100, 101, 102 in insertion order, so each contact's number
			// differs.
			contact.addPhone("10" + contacts.size());
			contacts.put(name, contact);
		}
		return contacts;
	}

	private static List<String> names(ArrayList<Contact> matches) {
		List<String> names = new ArrayList<String>();
		for (Contact contact : matches) {
			names.add(contact.getName());
		}
		return names;
	}

	@Test
	public void callMatchingByPinyinSurnameAndTitle() {
		// Each call names a contact by a sound-alike surname, a 小 or 老 prefix, a title suffix, or
		// the title alone, and expects exactly one match.
		HashMap<String, Contact> contacts = contacts("汪洋", "张伟", "李老师");
		assertEquals(Arrays.asList("汪洋"), names(CallProcessing.treatment("王洋", null, contacts)));
		assertEquals(Arrays.asList("张伟"), names(CallProcessing.treatment("小张", null, contacts)));
		assertEquals(Arrays.asList("张伟"), names(CallProcessing.treatment("老张", null, contacts)));
		assertEquals(Arrays.asList("张伟"), names(CallProcessing.treatment("张先生", null, contacts)));
		assertEquals(Arrays.asList("李老师"), names(CallProcessing.treatment("老师", null, contacts)));
	}

	@Test
	public void exactMatchBeatsFuzzyAndServiceNumbersFillIn() {
		HashMap<String, Contact> contacts = contacts("王", "汪精卫");
		// An exact name returns only that contact, even though the other contact could also match
		// loosely.
		assertEquals(Arrays.asList("王"), names(CallProcessing.treatment("王", null, contacts)));
		assertEquals("[招商银行[95555]]", CallProcessing.treatment("招商银行", null, contacts).toString());
		// An empty name with the number 110 yields a service entry. A null name with an empty
		// number yields an empty list.
		assertEquals("[报警电话[110]]", CallProcessing.treatment("", "110", contacts).toString());
		assertEquals("[]", CallProcessing.treatment(null, "", contacts).toString());
	}

	@Test
	public void versionPrintsTheVersionLine() throws Exception {
		// The whole output must be the one version line and its newline.
		assertEquals("Version-2.0.0-20170121\n", run("", () -> Version.main(new String[0])));
	}
}
