/*
 * Matches a spoken contact name or a dialled number against an address book keyed by name, then
 * falls back to a built-in table of service and emergency numbers. treatment drives the search: it
 * turns each key and the spoken name into toneless pinyin with converterToSpell and tests them
 * with pinyinTreatment for syllables in order. Exact pinyin matches displace the fuzzy ones. A
 * phone match ends the scan, and commonContact is consulted only when nothing matched.
 */
package com.eltanix.analysis;

import android.util.Log;

import com.eltanix.utils.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CallProcessing {
	public static void main(String[] args) {
		HashMap<String, Contact> temp = new HashMap<String, Contact>();

		ArrayList<String> array = new ArrayList<String>();
		array.add("13800000001");
		array.add("13900000002");

		ArrayList<String> array2 = new ArrayList<String>();
		array2.add("152");
		array2.add("137");

		Contact c1 = new Contact();
		c1.setName("王");
		c1.setPhones(array);
		temp.put("王", c1);

		Contact c2 = new Contact();
		c2.setName("小王");
		c2.setPhones(array);
		temp.put("小王", c2);

		Contact c3 = new Contact();
		c3.setName("华联周平");
		c3.setPhones(array);
		temp.put("华联周平", c3);

		Contact c4 = new Contact();
		c4.setName("王");
		c4.setPhones(array2);
		// HashMap.put replaces c1 here, so key 王 now maps to the contact holding array2.
		temp.put("王", c4);

		Contact c5 = new Contact();
		c5.setName("赵明远");
		c5.setPhones(array);
		temp.put("赵明远", c5);

		Contact c6 = new Contact();
		c6.setName("汪精卫");
		c6.setPhones(array);
		temp.put("汪精卫", c6);

		Contact c7 = new Contact();
		c7.setName("东北旺");
		c7.setPhones(array);
		// Matching reads the map key rather than the contact's name, so this entry is searched as
		// april.
		temp.put("april", c7);

		System.out.println(treatment("王", null, temp));
		System.out.println(treatment("招商银行", null, temp));
		System.out.println(treatment(null, "", temp));
		System.out.println(treatment("", "13800000001", temp));
		System.out.println(treatment("", "1380000000", temp));
		System.out.println(treatment("", "110", temp));
	}

	private static HashMap<String, String> commonContacts = new HashMap<String, String>();
	static {
		commonContacts.put("中国移动客服热线", "10086");
		commonContacts.put("中国联通客服热线", "10010");
		commonContacts.put("中国电信综合服务", "10000");
		commonContacts.put("农业银行", "95599");
		commonContacts.put("中国银行", "95566");
		commonContacts.put("建设银行", "95533");
		commonContacts.put("兴业银行", "95561");
		commonContacts.put("招商银行", "95555");
		commonContacts.put("交通银行", "95559");
		commonContacts.put("华夏银行", "95577");
		commonContacts.put("报警电话", "110");
		commonContacts.put("火警电话", "119");
		commonContacts.put("急救电话", "120");
	}

	public static ArrayList<Contact> treatment(String name, String phone,
			HashMap<String, Contact> contacts) {

		ArrayList<Contact> likeContacts = new ArrayList<Contact>();

		if (name == null)
			name = "";
		if (phone == null)
			phone = "";
		// With neither a name nor a phone there is nothing to match, so an empty list returns
		// before the fallback table is tried.
		if (name.length() == 0 && phone.length() == 0)
			return likeContacts;
		if (contacts == null)
			contacts = new HashMap<String, Contact>();
		// Drops one leading 把, 给 or 打, so 给小王 is matched as 小王.
		if (name.startsWith("把") || name.startsWith("给") || name.startsWith("打")) {
			name = name.substring(1, name.length());
		}

		// Contacts whose key has exactly the spoken name's pinyin; homophones count, so a spoken 汪
		// matches the key 王.
		ArrayList<Contact> perfectMatchName = new ArrayList<Contact>();
		// 遍历hashMap
		Iterator<Map.Entry<String, Contact>> iter = contacts.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Contact> entry = iter.next();
			String conntactName = entry.getKey();
			Contact contact = entry.getValue();
			if (name.length() > 0) {

				String[] conntactNamePY = converterToSpell(conntactName);
				String[] voiceNamePY = converterToSpell(name);
				if (conntactNamePY.length == voiceNamePY.length) {
					if (Arrays.equals(conntactNamePY, voiceNamePY)) {
						Log.d("zwh", "conntactName = " + conntactName);
						perfectMatchName.add(contacts.get(conntactName));
					}
				}

				// Every spoken syllable must appear in the key's pinyin in order, so 周平 matches
				// 华联周平. The same contact may be added again by the rules below.
				if (pinyinTreatment(conntactNamePY, converterToSpell(name))) {
					likeContacts.add(contacts.get(conntactName));
				}

				/* 小张，老王，王先生，王小姐匹配 */
				if (name.length() == 2
						&& (name.startsWith("小") || (name.startsWith("老")
								&& !name.equals("老师") && !name.equals("老板")))) {
					// 姓
					String[] familyNamePY = converterToSpell(name.substring(1,
							2));
					// For 小 or 老 plus one character only the family name is matched, so 小王 gives
					// wang and matches 王, 小王 and 汪精卫. A family name read shi, as in 老施, is
					// skipped.
					if (pinyinTreatment(converterToSpell("师"), familyNamePY)) {
						;
					} else {
						if (pinyinTreatment(conntactNamePY, familyNamePY)) {
							likeContacts.add(contacts.get(conntactName));
						}
					}
				}
				// 王先生 or 王小姐 is matched on its first character alone.
				if (name.length() == 3
						&& (name.endsWith("先生") || name.endsWith("小姐"))) {
					if (pinyinTreatment(conntactNamePY,
							converterToSpell(name.substring(0, 1)))) {
						likeContacts.add(contacts.get(conntactName));
					}
				}

			}

			// Runs after every entry, so once any exact match exists the fuzzy matches gathered so
			// far are replaced by the exact ones.
			if (perfectMatchName.size() > 0) {
				likeContacts.clear();
				for (Contact contactName : perfectMatchName) {
					likeContacts.add(contactName);
				}
			}
			/* 匹配电话号码 */
			if (phone == null || phone.length() <= 0
					|| (!contact.getPhones().contains(phone))) {
				continue;
			} else {
				// The result carries only the dialled number, not the whole phone list, and the
				// first key holding it ends the scan.
				Contact newcontact = new Contact();
				ArrayList<String> p = new ArrayList<String>();
				p.add(phone);
				newcontact.setPhones(p);
				newcontact.setName(contact.getName());
				likeContacts.add(newcontact);
				break;
			}
		}

		// The fallback gets the name after prefix stripping; with the demo book, 招商银行 finds no
		// contact and gets 95555 here.
		if (likeContacts.isEmpty()) {
			likeContacts = commonContact(name, phone);
		}
		return likeContacts;
	}

	/**
	 * Adds a contact for each table entry whose name equals name exactly, or else whose number
	 * equals phone; phone 110 yields 报警电话.
	 */
	public static ArrayList<Contact> commonContact(String name, String phone) {
		ArrayList<Contact> likeContacts = new ArrayList<Contact>();

		Iterator<Map.Entry<String, String>> iter = commonContacts.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (key.equals(name)) {

				Contact newcontact = new Contact();
				ArrayList<String> phoneList = new ArrayList<String>();
				phoneList.add(value);
				newcontact.setPhones(phoneList);
				newcontact.setName(name);
				likeContacts.add(newcontact);
			} else if (value.equals(phone)) {
				Contact newcontact = new Contact();
				ArrayList<String> phoneList = new ArrayList<String>();
				phoneList.add(phone);
				newcontact.setPhones(phoneList);
				newcontact.setName(key);
				likeContacts.add(newcontact);
			}

		}
		return likeContacts;

	}

	/**
	 * Greedy in-order test: i walks contact and j advances only on a match. Contact [hua, lian,
	 * zhou, ping] with name [zhou, ping] reaches sum 2, so true; name [ping, zhou] matches only
	 * ping, so false. A contact shorter than name skips the loop and fails unless name is empty.
	 */
	public static boolean pinyinTreatment(String[] contact, String[] name) {
		int i = 0, j = 0, sum = 0;
		while (!(contact.length < name.length)) {
			if (!(j < name.length)) {
				break;
			}
			if (!(i < contact.length)) {
				break;
			}
			String namePY = name[j];
			String contactPY = contact[i];
			if (namePY.equals(contactPY)) {
				i++;
				j++;
				sum++;
				continue;
			} else {
				i++;
				continue;
			}
		}
		if (sum == name.length)
			return true;
		else
			return false;
	}

	/**
	 * One entry per char: ideographs in the range below get pinyin4j's first reading, lower case
	 * without tone, so 王 and 汪 both give wang; other chars stay as themselves in lower case. If
	 * the format is rejected, the entry stays null.
	 */
	public static String[] converterToSpell(String chines) {
		char[] nameChar = chines.toCharArray();
		String[] pinyinName = new String[nameChar.length];
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// CJK unified ideographs are converted to pinyin
			if (nameChar[i] >= '\u4e00' && nameChar[i] <= '\u9fa5') {
				try {
					pinyinName[i] = PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].toLowerCase();
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {

				pinyinName[i] = nameChar[i] + "";
				pinyinName[i] = pinyinName[i].toLowerCase();

			}
		}
		return pinyinName;

	}
}
