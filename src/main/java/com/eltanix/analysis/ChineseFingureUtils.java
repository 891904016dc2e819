package com.eltanix.analysis;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChineseFingureUtils {
	private static Pattern unitsPattern = Pattern.compile("[十百千万亿]");
	private static Pattern chineseDigitsPattern = Pattern
			.compile("[零一二两三四五六七八九幺]+");
	private static Map<Character, Long> table = new HashMap<Character, Long>();
	static {
		table.put('零', 0L);// 零
		table.put('一', 1L);// 一
		table.put('二', 2L);// 二
		table.put('两', 2L);// 两
		table.put('三', 3L);// 三
		table.put('四', 4L);// 四
		table.put('五', 5L);// 五
		table.put('六', 6L);// 六
		table.put('七', 7L);// 七
		table.put('八', 8L);// 八
		table.put('九', 9L);// 九
		table.put('十', 10L);// 十
		table.put('百', 100L);// 百
		table.put('千', 1000L);// 千
		table.put('万', 10000L);// 万
		table.put('亿', 100000000L);// 亿
		table.put('幺', 1L);// 幺
	}

	/**
	 * Converts numerals with units to digits, scanning from the end; e.g. 三千零五 becomes 5, then
	 * 3*1000, giving "3005". A leading 十 becomes 一十, so 十五 gives "15". Returns "" when the last
	 * char is not in the table.
	 */
	public static String figureToNum(String figure) {
		long result = 0L;
		long maxUnit = 0L;

		if (figure.charAt(0) == '十') {
			figure = "一" + figure;
		}
		int i = figure.length() - 1;

		Long temp = table.get(figure.charAt(i));
		if (temp == null) {
			return "";
		}
		if (temp < 10) {
			result = table.get(figure.charAt(i--));
		}

		// read unit/value pairs from the end towards the start
		while (i > 0) {
			if ("零".equals(String.valueOf(figure.charAt(i)))) {
				i--;
			} else {
				long unit = 0L;
				long value = 0L;

				try {
					unit = table.get(figure.charAt(i--));
				} catch (Exception e) {
					unit = 0L;
				}
				try {
					value = table.get(figure.charAt(i--));
				} catch (Exception e) {
					value = 0L;
				}
				// 零 before a unit stands for one of it (一千零十); a unit before a unit (三千万) is
				// left for the next pair, whose value this unit then scales
				if (figure.charAt(i + 1) == '零') {
					value = 1L;
				} else if (value >= 10 && i >= 0) {
					i++;
					value = 0L;
				}

				// A smaller unit after a larger one multiplies by the larger, so in 三千万 the 三千
				// counts as 3*1000*10000.
				if (maxUnit > unit) {
					result += value * unit * maxUnit;
				} else {
					result += value * unit;
					maxUnit = unit;
				}
			}
		}
		return String.valueOf(result);
	}

	/**
	 * Reads digits one by one, e.g. 幺二零 gives "120". A char missing from the table appends "null".
	 */
	public static String sequenceToNum(String figure) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < figure.length(); i++) {
			sb.append(table.get(figure.charAt(i)));
		}

		return sb.toString();
	}

	private static boolean containsUnit(String text) {
		Matcher matcher = unitsPattern.matcher(text);
		return matcher.find();
	}

	/**
	 * Splits on 点: the integer part may use units, and the fraction part is read digit by digit.
	 * Returns null unless there are exactly two parts.
	 */
	public static String radioFigureToNum(String text) {
		String num = "";

		if (text.contains("点")) {

			String[] tokens = text.split("点");
			if (tokens.length != 2) {
				return null;
			}

			if (containsUnit(tokens[0])) {
				num += figureToNum(tokens[0]);
			} else {
				num += sequenceToNum(tokens[0]);
			}
			num += ".";
			num += sequenceToNum(tokens[1]);
		} else {
			if (containsUnit(text)) {
				num += figureToNum(text);
			} else {
				num += sequenceToNum(text);
			}
		}

		return num;
	}

	public static boolean isChineseDigits(String text) {
		Matcher matcher = chineseDigitsPattern.matcher(text);
		return matcher.matches();
	}

	public static boolean isNum(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void main(String[] args) {
	}

}
