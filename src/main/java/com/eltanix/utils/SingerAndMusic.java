package com.eltanix.utils;

/**
 * Song and singer names that the analyzer looks for in music requests. Each list is comma-separated
 * and split into two parts; the first part ends with a comma, so joining the parts keeps the
 * entries apart.
 */
public class SingerAndMusic {

	/**
	 * Keep the trailing comma on the first string of each pair; without it the last name of one
	 * part and the first of the other run together.
	 */
	public static String musicNameString1 = "青花瓷,稻香,七里香,月亮代表我的心,甜蜜蜜,";
	public static String musicNameString2 = "童年,光阴的故事,后来,小幸运,传奇";

	public static String singersName1 = "周杰伦,邓丽君,罗大佑,";
	public static String singersName2 = "刘若英,田馥甄,王菲,李健";
}
