/*
 * Drives a console voice dialogue: mainFlow reads text forever through ToyInterfaces, has the
 * Analyzer classify it under context code 0000 and passes navigation requests to navigationFlow.
 * That method asks again for a missing destination and looks it up with searchPOI. It then
 * confirms a single result or lets the user pick one of several, each reply analysed under its own
 * context code.
 */
package com.eltanix.analysis;

import java.util.List;
import java.util.Map;

public class Flow {

	private Analyzer analyzer = Analyzer.getInstance();
	private final int maxTry = 3;

	public void mainFlow() {
		while (true) {
			String text = ToyInterfaces.nextText();
			Map<String, String> result = analyzer.analyze(text, "", "0000");

			if (result.get("status").equals("0")) {
				String focus = result.get("focus");
				if (focus.equals("NAVI")) {
					navigationFlow(result);
				} else {
					System.out.println("暂时不支持该流程");
				}
			} else {
				ToyInterfaces.say("未能理解您的意图");
			}
		}
	}

	public void navigationFlow(Map<String, String> result) {
		System.out.println(result);
		int cnt = 1;

		String destination = result.get("destination");
		// cnt starts at 1, so with maxTry 3 the user is asked again at most twice. A NAVI_dest
		// break keeps cnt below maxTry, while two failed tries leave it at 3 and the check below
		// gives up.
		while (destination == null && cnt < maxTry) { // 多次尝试识别目的地
			ToyInterfaces.say("没听清目的地，请说目的地");
			String text = ToyInterfaces.nextText();
			Map<String, String> nRes = analyzer.analyze(text, "", "0101");
			if (nRes.get("status").equals("0")) {
				String focus = nRes.get("focus");

				if (focus.equals("NAVI_dest")) {
					destination = nRes.get("destination");
					break;
				} else if (focus.equals("CANCEL")) {
					ToyInterfaces.say("已取消");
					return;
				}
			}
			cnt++;
		}
		if (cnt >= maxTry) {
			ToyInterfaces.say("抱歉，实在没听清目的地，无法导航");
			return;
		}

		ToyInterfaces.show("正在查询" + destination);
		List<String> destList = ToyInterfaces.searchPOI(destination);

		if (destList.size() == 0) { // 未查询到该地址
			ToyInterfaces.say("未找到该目的地");
		} else if (destList.size() == 1) { // 精确定位到单一地址
			ToyInterfaces.say("是否确认导航到" + destList.get(0));
			String text = ToyInterfaces.nextText();
			Map<String, String> nRes = analyzer.analyze(text, "", "3000"); // 识别确认,取消等
			if (nRes.get("status").equals("0")) {
				String focus = nRes.get("focus");
				if (focus.equals("CONFIRM")) {
					String confirm = nRes.get("confirm");
					// Confirm 0 cancels and 1 starts; any other value, or a focus other than
					// CONFIRM, ends with nothing said.
					if (confirm.equals("0")) {
						ToyInterfaces.say("取消导航");
					} else if (confirm.equals("1")) {
						ToyInterfaces.say("开始导航到" + destList.get(0));
					}
				}
			} else {
				ToyInterfaces.say("无法理解，已取消");
			}
		} else { // 查询到多个地址
			ToyInterfaces.say("查找到以下地点，请选择第几个");
			String choices = "";
			for (int i = 0; i < destList.size(); ++i) {
				// Choices are numbered from 1 to match the 1-based index read back below.
				choices += (i + 1) + ": " + destList.get(i) + "\t\t";
			}
			ToyInterfaces.show(choices);

			String text = ToyInterfaces.nextText();
			Map<String, String> nRes = analyzer.analyze(text, "", "3100"); // 解析选项
			if (nRes.get("status").equals("0")) {
				String focus = nRes.get("focus");
				if (focus.equals("CHOICE")) {
					// The choice is 1-based, or "last"; values outside 1 to the list size are rejected.
					String choice = nRes.get("choice");
					int idx = choice.equals("last") ? destList.size() : Integer.parseInt(choice);
					if (idx < 1 || idx > destList.size()) {
						ToyInterfaces.say("没有这个选项");
						return;
					}
					ToyInterfaces.say("开始导航到" + destList.get(idx - 1));
				} else if (focus.equals("CANCEL")) {
					ToyInterfaces.say("已取消");
				}
			} else {
				ToyInterfaces.say("无法理解，已取消");
				return;
			}
		}
	}

	public static void main(String[] args) {
		// The asset root must be set first, since Dicts builds its tries from this path when its
		// class loads.
		Analyzer.analysisPath = "src/main/assets";
		Flow flow = new Flow();
		flow.mainFlow();
	}
}
