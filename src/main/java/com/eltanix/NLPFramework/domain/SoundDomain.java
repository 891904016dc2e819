/*
 * Matches an utterance against the SOUND templates and, on a match, returns a CONTROL intention
 * with cmd volumecotrol and the action slot as its type. No state is kept between calls. A match
 * scores 1 and no match scores -1 with a null JSON result, and the same DomainResult instance is
 * reused.
 */
package com.eltanix.NLPFramework.domain;

import android.util.Log;

import com.eltanix.NLPFramework.modle.DomainResult;
import com.eltanix.NLPFramework.modle.NLPContext;
import com.eltanix.NLPFramework.templates.Template;
import com.eltanix.NLPFramework.templates.Templates;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a domain can handle set sound Activity
 *
 */
public class SoundDomain implements Domain {

    private static final String TAG = "SoundDomain_PASS_dmnlp_Eltanix";
    private List<Template> templates = Templates.getFocusTemplates("SOUND");
    private DomainResult domainResult = new DomainResult("SOUND");

    @Override
    public DomainResult run(NLPContext context) {


        Log.d(TAG, "**********************text = " + context.getText() + "templates's number=" + (templates == null ? "  templates=null" : ("   " + templates.size())));

        Map<String, String> result = context.matchTemplate(context.getText(), templates);
        if (result != null) {
            Log.d(TAG, "SountDomain matched mapResult=" + result);
            domainResult.setScore(1);
            try {
                JSONObject cloudNLPResult = new JSONObject();
                cloudNLPResult.put("code", "0");
                cloudNLPResult.put("message", "成功");
                cloudNLPResult.put("from", "local");
                cloudNLPResult.put("rawtext", context.getText());
                JSONObject dataObj = new JSONObject();
                dataObj.put("answer", "已为您操控音量");
                dataObj.put("intention", "CONTROL");
                dataObj.put("status", 0);
                JSONObject detailObj = new JSONObject();
                detailObj.put("cmd", "volumecotrol");
                // The action slot is passed through unchanged; without one, the type key is left
                // out because Android's JSONObject.put drops null values.
                detailObj.put("type", result.get("action"));
                dataObj.put("detail", detailObj);
                cloudNLPResult.put("data", dataObj);
                domainResult.setJsonResult(cloudNLPResult.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return domainResult;
        } else {
            domainResult.setScore(-1);
            // Cleared because the result object is reused, so an earlier match's JSON is not
            // reported again.
            domainResult.setJsonResult(null);
            return domainResult;
        }
    }
}
