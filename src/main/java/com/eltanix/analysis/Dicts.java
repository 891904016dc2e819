/*
 * Holds keyword tries for lookup, built when the class loads from one-entry-per-line files under
 * Analyzer.analysisPath, so that path must be set before this class is first used. uniqueMatch
 * narrows a trie's hits to one value.
 */
package com.eltanix.analysis;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;
import com.eltanix.utils.Contact;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class Dicts {

	private static AhoCorasickDoubleArrayTrie<String> weatherCities = build(Analyzer.analysisPath
			+ "/analysis/weather_cities.txt");
	private static AhoCorasickDoubleArrayTrie<String> apps = build(Analyzer.analysisPath
			+ "/analysis/apps.txt");
	private static AhoCorasickDoubleArrayTrie<String> contactName;
	private static HashMap<String, Contact> contacts;

	/**
	 * Each line is both key and value, and repeated lines collapse in the map. A read failure
	 * returns null, which the getters then hand out.
	 */
	private static AhoCorasickDoubleArrayTrie<String> build(String fileName) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				map.put(line, line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		AhoCorasickDoubleArrayTrie<String> acdat = new AhoCorasickDoubleArrayTrie<String>();
		acdat.build(map);

		return acdat;
	}

	/**
	 * Scans from the last hit backwards and moves to an earlier hit whenever its span encloses the
	 * current one; with equal spans the earlier hit wins. An empty list gives null.
	 */
	public static String uniqueMatch(List<AhoCorasickDoubleArrayTrie.Hit<String>> list) {
		if (list.isEmpty())
			return null;

		// prefer the hit whose span covers the others
		int idx = list.size() - 1;
		for (int i = list.size() - 2; i >= 0; --i) {
			if (list.get(i).end >= list.get(idx).end
					&& list.get(i).begin <= list.get(idx).begin) {
				idx = i;
			}
		}

		return list.get(idx).value;
	}

	public static AhoCorasickDoubleArrayTrie<String> getWeatherCities() {
		return weatherCities;
	}

	public static AhoCorasickDoubleArrayTrie<String> getApps() {
		return apps;
	}

	public static AhoCorasickDoubleArrayTrie<String> getContactName() {
		return contactName;
	}

	public static HashMap<String, Contact> getContacts() {
		return contacts;
	}
}
