/*
 * Holds one domain's analysis result: the source domain, a score, a time value and the parsed JSON
 * text, filled through setters after it is built with the domain name.
 */
package com.eltanix.NLPFramework.modle;

public class DomainResult {

	private String fromDomain; // 来自哪个意图Domain的分析结果

	private float score;

	private long time;

	private String jsonResult; // 解析得到的json结果

	public DomainResult(String domain) {
		fromDomain = domain;
	}

	@Override
	public String toString() {
		String s = "DomainResult [" + "domain=" + fromDomain + "," + "score="
				+ score + ", time=" + time + ", jsonResult=" + jsonResult + "]";
		// The text is cut to its first 50 characters, so with a long domain name or JSON result
		// only the leading fields show in logs.
		if (s.length() > 50) {
			s = s.substring(0, 50);
		}
		return s;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getJsonResult() {
		return jsonResult;
	}

	public void setJsonResult(String jsonResult) {
		this.jsonResult = jsonResult;
	}

	public String getFromDomain() {
		return fromDomain;
	}

	public void setFromDomain(String domain) {
		this.fromDomain = domain;
	}
}
