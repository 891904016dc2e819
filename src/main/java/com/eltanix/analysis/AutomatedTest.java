/*
 * Runs the analyzer over files of expected results and writes, for each input file, one verdict
 * line per utterance and a precision figure per focus. An input file starts with a "sceneID="
 * line, followed by lines of space- or tab-separated key=value pairs that must include rawtext and
 * focus. Each analyzer result, minus message, version and status, must equal the expected map
 * exactly to count as correct. Counters are reset per file, so each report covers one file only.
 */
package com.eltanix.analysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 自动化测试类，可对一个路径下的所有标准解析结果文件自动测试
 */
public class AutomatedTest {
	
	public static void main(String[] args) {
		// Must come before the next line, whose construction initializes the analyzer field and so
		// reads the templates from this path.
		Analyzer.analysisPath = "src/main/assets";
		AutomatedTest at = new AutomatedTest();
		at.test("G:/sa_answer", "G:/sa_result");
	}
	
	/**
	 * Built directly rather than through getInstance, which reloads the static template set.
	 */
	private Analyzer analyzer = new Analyzer();
	/**
	 * Per focus: [0] lines expecting it, [1] lines predicted as it, [2] correct predictions;
	 * TreeMap keeps the report sorted by focus.
	 */
	private Map<String, int[]> count = new TreeMap<String, int[]>();
	
	/**
	 * 对给定文件或目录进行自动测试，若是文件，则直接对此文件进行测试，若是目录，则对此目录下的所有文件进行测试
	 * @param input  标准解析结果文件或文件目录
	 * @param output	输出结果文件或目录
	 */
	public void test(String input, String output){
		File ifile = new File(input);
		if(ifile.isDirectory())
			testDir(input, output);
		else 
			testFile(input,output);
	}

	/**
	 * 对一个目录下的所有标准解析结果文件进行测试，并将测试结果输出到输出文件中
	 * @param iDir  给定标准解析结果文件所在目录
	 * @param oDir  输出结果目录
	 */
	public void testDir(String iDir, String oDir){
		// A "/" is added unless the path already ends with "/" or "\".
		if(!oDir.endsWith("/") && !oDir.endsWith("\\"))
			oDir += "/";
		File[] files = new File(iDir).listFiles();
		for(File file : files){
			// Each result file takes the input file's name inside oDir.
			testFile(file.getAbsolutePath(), oDir+file.getName());
		}
	}

	/**
	 * 对标准结果文件进行自动测试
	 * @param iFile 标准结果文件
	 * @param oFile 输出结果文件
	 */
	public void testFile(String iFile, String oFile){
		count.clear();
		StandardAnswer sa =new StandardAnswer();
		sa.readFromFile(iFile);
		// a file that could not be read has no scene, and gives no result
		if(sa.sceneID == null)
			return;

		try {
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(oFile), "UTF-8"));
			pw.println("sceneID="+sa.sceneID);
			for(Map<String, String> answer : sa.answers){
				Map<String, String> result = analyzer.analyze(answer.get("rawtext"), "", sa.sceneID);
				// Stripped so the comparison covers only focus, rawtext and slots.
				result.remove("message");
				result.remove("version");
				result.remove("status");
				
				boolean correct = checkEqual(answer, result);
				String tLabel = answer.get("focus");
				String pLabel = result.get("focus");
				if(!count.containsKey(tLabel))
					count.put(tLabel, new int[3]);
				count.get(tLabel)[0]++;
				if(!count.containsKey(pLabel))
					count.put(pLabel, new int[3]);
				count.get(pLabel)[1]++;
				if(correct){
					// A correct result has the same focus as the answer, so [2] counts correct
					// lines under that focus either way.
					count.get(pLabel)[2]++;
					pw.println("R "+result);
				}
				else {
					pw.println("W result="+result+" answer="+answer);	
				}
			}
			pw.println();
			pw.println("Focus\tPrecision");
			for(String key : count.keySet()){
				int nums[] = count.get(key);
				// Precision is correct over predicted, e.g. 3 of 4 gives 0.75; a focus that was
				// expected but never predicted divides 0.0 by 0 and prints NaN.
				pw.println(key + "\t" + 1.0*nums[2]/nums[1]);
			}
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Equal when sizes match and every key of m1 maps to an equal value in m2; m1's values come
	 * from parsed text, so none are null.
	 */
	private boolean checkEqual(Map<String, String> m1, Map<String, String> m2){
		if(m1.size() != m2.size())
			return false;
		for(String key : m1.keySet()){
			if((!m2.containsKey(key)) || !m1.get(key).equals(m2.get(key)))
				return false;
		}
		return true;
	}
	/**
	 * 标准结果类
	 */
	private class StandardAnswer{
		String sceneID;
		List<Map<String,String>> answers = new ArrayList<Map<String,String>>();
		
		public boolean addAnswer(String text){
			Map<String,String> answer = new HashMap<String,String>();
			// Splits on a single space or tab; runs of separators yield empty tokens, which are
			// skipped, and a value may contain "=" since only the first one splits.
			String tokens[] = text.split(" |\\t");
			for(String token : tokens){
				token = token.trim();
				if(token.isEmpty()) continue;
				int idx = token.indexOf('=');
				if(idx == -1){
					return false;
				}else {
					answer.put(token.substring(0, idx), token.substring(idx+1));
				}
			}
			// Lines lacking rawtext or focus are rejected, and readFromFile ignores the return
			// value, so such lines are skipped silently.
			if(answer.isEmpty() || !answer.containsKey("rawtext") || !answer.containsKey("focus"))
				return false;
			answers.add(answer);
			return true;
		}
		
		public void readFromFile(String file){
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				// The first line gives the sceneID, each following line an answer. An empty file
				// gives a null line and throws.
				String line = br.readLine();
				// The scene ID is everything after "sceneID=" on the first line; without it the
				// whole JVM exits with -1.
				if(line.contains("sceneID="))
					sceneID = line.substring(line.indexOf("sceneID=") +"sceneID=".length());
				else {
					System.out.println(file+"未指明场景号！");
					System.exit(-1);
				}
				while ((line = br.readLine()) != null)
					addAnswer(line);
				br.close();
			} catch (IOException e) {
				// After a read error sceneID can stay null, and testFile then writes nothing for
				// this file.
				e.printStackTrace();
			}
		}
	}
}
