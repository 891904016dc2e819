/*
 * Maps an utterance to a point-of-interest search with one stateless template match. A POI
 * template hit gives score 1.0 and a JSON object with the query and region slots; anything else
 * gives -1 and null JSON, both in one reused DomainResult.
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
 *
 * POI domain
 *
 * get keywords like POI Name from NLPContext  [context]
 *
 */
public class POIDomain implements Domain {

    private List<Template> templates;
    private DomainResult domainResult;


    public POIDomain(){
        templates = Templates.getFocusTemplates("POI");
        domainResult = new DomainResult("POI");
    }

    @Override
    public DomainResult run(NLPContext context) {
        Log.d(TAG, "**********************" + "text = " + context.getText() + "templates's number=" +
                ( templates ==null ? "  templates=null" : ("   " + templates.size()) ));
        // Null means no POI template matched; slots that were not captured are left out of the
        // JSON because org.json drops null values.
        Map<String, String> mapResult = context.matchTemplate(context.getText(),templates);
        if (mapResult != null){
            Log.d(TAG,"POIDomain matched mapResult=" + mapResult);
            domainResult.setScore(1.0f);
            JSONObject jsonResult = new JSONObject();
            try {
                jsonResult.put("rawtext", context.getText());
                jsonResult.put("focus", "POI");
                jsonResult.put("query", mapResult.get("query"));
                jsonResult.put("region",mapResult.get("region"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            domainResult.setJsonResult(jsonResult.toString());
            return domainResult;

        }
        // The shared result is cleared so the JSON of a previous match is not returned again.
        domainResult.setScore(-1.0f);
        domainResult.setJsonResult(null);
        return domainResult;
    }
    private static final String TAG = "POIDomain_dmnlp_Eltanix";
}
