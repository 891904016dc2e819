/*
 * Recognises internet-radio requests with a dialogue state machine kept across calls in
 * mCurrentState. A NETRADIO template match that captures a name moves into a confirm/select scene;
 * a match without a name does not change the state. In that scene the text is tried against the
 * CONFIRM templates and then the CHOICE templates, and if neither matches it is retried as a new
 * NETRADIO request. Results go into one reused DomainResult as a score and a JSON string.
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
 * NetRadio domain
 *
 * get keywords like RadioName from NLPContext  [context]
 *
 */
public class NetRadioDomain implements Domain{

    private List<Template> templates;
    private List<Template> selectTemplates;
    private List<Template> confirmTemplates;

    /**
     * The same result object is returned by every call; its score and JSON are overwritten each
     * time.
     */
    private DomainResult domainResult;
    private final static int STATE_START = 0;
    private final static int STATE_WAIT_DEST = 1;
    private final static int STATE_CONFIRM_SELECT = 2;
    private final static int STATE_RECURRENT_START_FROM_CONFIRMSELECT = 3;
    private final static int STATE_RECURRENT_START_FROM_WAITDEST = 4;

    /**
     * Time at which the confirm/select scene was entered; confirm and choice results carry it
     * through setTime.
     */
    private long confirmSelectSceneTime = 0;
    private int mCurrentState;


    public NetRadioDomain(){
        templates = Templates.getFocusTemplates("NETRADIO");
        selectTemplates = Templates.getFocusTemplates("CHOICE");
        confirmTemplates = Templates.getFocusTemplates("CONFIRM");
        domainResult = new DomainResult("NETRADIO");
        mCurrentState = STATE_START ;
    }

    @Override
    public DomainResult run(NLPContext context) {
        // The state logged here is the one before the isNew reset below.
        Log.d(TAG, "**********************" + "text = " + context.getText() + "templates's number=" +
                ( templates ==null ? "  templates=null" : ("   " + templates.size()) )+ "   mCurrentState=" + mCurrentState);

        // A new utterance ("1") abandons any pending scene and is parsed from start.
        if("1".equals(context.getIsNew())) {
            mCurrentState = STATE_START ;
        }
        switch(mCurrentState){

            case STATE_START:
            case STATE_RECURRENT_START_FROM_CONFIRMSELECT :
            case STATE_RECURRENT_START_FROM_WAITDEST :

                // Null means no NETRADIO template matched; otherwise the map holds slots such as
                // name and action, and org.json leaves out any that are null.
                Map<String, String> mapResult = context.matchTemplate(context.getText(),templates);
                if (mapResult != null){
                    Log.d(TAG,"NetRadioDomain matched mapResult=" + mapResult);
                    domainResult.setScore(1.0f);

                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "NETRADIO");
                        jsonResult.put("name", mapResult.get("name"));
                        jsonResult.put("action", mapResult.get("action"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    domainResult.setJsonResult(jsonResult.toString());

                    // Only a captured name opens the confirm/select scene; a match without one
                    // leaves mCurrentState unchanged.
                    if(mapResult.get("name") != null){
                        mCurrentState = STATE_CONFIRM_SELECT;
                        confirmSelectSceneTime = System.currentTimeMillis();
                    }
                    return domainResult;
                }else if (mCurrentState == STATE_RECURRENT_START_FROM_CONFIRMSELECT){
                    Log.d(TAG,"reCurrent start not matched ,reset mCurrent to select scene");
                    mCurrentState = STATE_CONFIRM_SELECT ;
                    confirmSelectSceneTime = System.currentTimeMillis();
                } else if (mCurrentState == STATE_RECURRENT_START_FROM_WAITDEST) {


                    // The whole text is reported as a destination at score 0.9, and the select
                    // scene is entered with a fresh time.
                    Log.d(TAG,"reCurrent start not matched ,send the text as a destName");
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "NAVI");
                        jsonResult.put("destination", context.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    domainResult.setScore(0.9f);
                    domainResult.setJsonResult(jsonResult.toString());
                    mCurrentState = STATE_CONFIRM_SELECT;
                    confirmSelectSceneTime = System.currentTimeMillis();
                    return domainResult;
                }
                break;

            case STATE_WAIT_DEST:
                // The recurrent states are handled without recursing, so this re-run nests at most
                // one call.
                mCurrentState = STATE_RECURRENT_START_FROM_WAITDEST;
                return run(context);

            case STATE_CONFIRM_SELECT:

                // Confirm and choice results are tagged with this domain. Both reset the state to
                // start.
                Map<String, String> mapConfirmResult = context.matchTemplate(context.getText(), confirmTemplates);
                if (mapConfirmResult != null) {
                    Log.d(TAG, "NaviDomain confirm matched mapResult=" + mapConfirmResult);
                    domainResult.setScore(2.0f);
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "CONFIRM");
                        jsonResult.put("domain", "NETRADIO");
                        jsonResult.put("confirm", mapConfirmResult.get("confirm"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    domainResult.setJsonResult(jsonResult.toString());
                    domainResult.setTime(confirmSelectSceneTime);
                    mCurrentState = STATE_START;
                    return domainResult;
                }
                // A choice is tried only after confirmation fails; a choice also scores 2.0 and
                // resets the state to start.
                Map<String, String> mapSelectResult = context.matchTemplate(context.getText(), selectTemplates);
                if (mapSelectResult != null) {
                    Log.d(TAG, "NaviDomain  select matched mapResult=" + mapSelectResult);
                    domainResult.setScore(2.0f);
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "CHOICE");
                        jsonResult.put("domain", "NETRADIO");
                        jsonResult.put("choice", mapSelectResult.get("choice"));
                        jsonResult.put("choiceName", mapSelectResult.get("choiceName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    domainResult.setJsonResult(jsonResult.toString());
                    domainResult.setTime(confirmSelectSceneTime);

                    mCurrentState = STATE_START;
                    return domainResult;

                }

                // Neither template set matched, so the text is retried as a new NETRADIO request;
                // if that also fails, the start branch returns the state to the select scene.
                mCurrentState = STATE_RECURRENT_START_FROM_CONFIRMSELECT ;
                return run(context);


            default:
                break;
        }
        // Score -1 with null JSON marks that this domain produced no result for the text.
        domainResult.setScore(-1.0f);
        domainResult.setJsonResult(null);
        return domainResult;
    }
    private static final String TAG = "NetRadioDomain_dmnlp_Eltanix";
}
