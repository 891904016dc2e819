/*
 * Wraps one regex template: the constructor compiles the pattern and splits slot names and fixed
 * key=value pairs, and match turns the first hit found anywhere in a text into a slot map tagged
 * with the focus.
 */
package com.eltanix.NLPFramework.templates;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

	private String re;

	private Pattern pattern;

	private String focus;

	private String[] extKeys;

	private String infKey;
	private String infVal;

	private String infeKey;
	private String infeVal;

	/**
	 * ext is space-separated slot names; inf and infe must each contain '=', since indexOf
	 * returning -1 makes substring throw.
	 */
	public Template(String re, String focus, String ext, String inf,
			String infe) {
		this.re = re;
		this.focus = focus;
		if (ext != null) {
			extKeys = ext.split(" ");
		}
		if (inf != null) {
			int idx = inf.indexOf('=');
			infKey = inf.substring(0, idx);
			infVal = inf.substring(idx + 1);
		}
		if (infe != null) {
			int idex = infe.indexOf('=');
			infeKey = infe.substring(0, idex);
			infeVal = infe.substring(idex + 1);
		}
		pattern = Pattern.compile(re);
	}

	public Map<String, String> match(String text) {
		Matcher mat = pattern.matcher(text);
		if (mat.find()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("focus", focus);

			if (extKeys != null) {
				for (int i = 0; i < extKeys.length; i++) {
					// The i-th ext key takes capture group i+1, e.g. pattern "call (\w+) at (\d+)"
					// with ext "name phone" on "call Li at 5" gives name=Li, phone=5; more keys
					// than groups throws.
					map.put(extKeys[i], mat.group(i+1));
				}
			}
			// Fixed pairs go in after the captures, overwriting any capture with the same key.
			if (infKey != null) {
				map.put(infKey, infVal);
			}
			if (infeKey != null) {
				map.put(infeKey, infeVal);
			}
			return map;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Template [re=");
		builder.append(re);
		builder.append(", pattern=");
		builder.append(pattern);
		builder.append(", focus=");
		builder.append(focus);
		builder.append(", extKeys=");
		builder.append(Arrays.toString(extKeys));
		builder.append(", infKey=");
		builder.append(infKey);
		builder.append(", infVal=");
		builder.append(infVal);
		builder.append(", infeKey=");
		builder.append(infeKey);
		builder.append(", infeVal=");
		builder.append(infeVal);
		builder.append("]");
		return builder.toString();
	}

}
