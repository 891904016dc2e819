package com.eltanix.analysis;

import java.util.Map;

/**
 * Runs the analyzer on the templates under a resource folder.
 */
public class NLpHelper {

	public NLpHelper(String resDir) {
		// analysisPath is static, so every helper shares the path the latest one set.
		Analyzer.analysisPath = resDir;
	}

	/**
	 * The analyzer's result map for the text in the scene.
	 */
	public Map<String, String> handle(String text, String sceneId) {
		return Analyzer.getInstance().analyze(text, "", sceneId);
	}
}
