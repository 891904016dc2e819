/*
 * Matches an utterance against the RADIO templates in a single turn, keeping no dialogue state
 * between calls, and builds the local result envelope. cmd comes from the action slot and radio
 * from the name slot, while an FM or AM modulation adds key and frequency. A match scores 1; no
 * match scores -1 with a null JSON result. The same DomainResult instance is updated and returned
 * on each call.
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
 * a domain can handle Radio Activity
 *
 */
public class RadioDomain implements Domain {

    private static final String TAG = "RadioDomain_dmnlp_Eltanix";
    private List<Template> templates = Templates.getFocusTemplates("RADIO");
    private DomainResult domainResult = new DomainResult("RADIO");


    @Override
    public DomainResult run(NLPContext context) {

        Log.d(TAG, "**********************text = " + context.getText() + "templates's number=" + (templates == null ? "  templates=null" : ("   " + templates.size())));

        Map<String, String> map = context.matchTemplate(context.getText(), templates);
        if (map != null) {
            Log.d(TAG, "RadioDomain matched mapResult=" + map);
            domainResult.setScore(1);
            // 模板字段: action, name, modulation, frequency
            try {
                JSONObject cloudNLPResult = new JSONObject();
                cloudNLPResult.put("code", "0");
                cloudNLPResult.put("message", "成功");
                cloudNLPResult.put("from", "local");
                cloudNLPResult.put("rawtext", context.getText());
                JSONObject dataObj = new JSONObject();
                dataObj.put("answer", "收音机");
                dataObj.put("intention", "RADIO");
                dataObj.put("status", 0);
                JSONObject detailObj = new JSONObject();
               /* cmd */
                String action = map.get("action");
                // A template without an action slot is treated as a query.
                if (action == null) {
                    action = "query";
                }
                detailObj.put("cmd", action);
                // A null name slot leaves the radio key out, since Android's JSONObject.put drops
                // null values.
                detailObj.put("radio", map.get("name"));

              /* key */
                String modulation = map.get("modulation");
                String frequency = map.get("frequency");
                // A recognized modulation overrides the action with query. For example, action
                // "play", modulation "fm" and frequency "97.4" give cmd "query", key "FM" and
                // frequency "97.4". Any other modulation adds no key.
                if ("FM".equals(modulation) || "调频".equals(modulation) || "fm".equals(modulation)) {
                    detailObj.put("key", "FM");
                    detailObj.put("frequency", frequency);
                    detailObj.put("cmd", "query");
                } else if ("AM".equals(modulation) || "调幅".equals(modulation) || "am".equals(modulation)) {
                    detailObj.put("key", "AM");
                    detailObj.put("frequency", frequency);
                    detailObj.put("cmd", "query");
                }
                dataObj.put("detail", detailObj);
                cloudNLPResult.put("data",dataObj);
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
