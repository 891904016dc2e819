/*
 * Turns an utterance into a navigation request through a small dialogue state machine kept across
 * calls in mCurrentState. A fresh dialogue starts by matching the NAVI templates. A match that
 * names a destination moves to a confirm/select scene, and one without a destination waits for the
 * destination. In the confirm/select scene the text is tried first as a confirmation, then as a
 * choice, then fuzzily against the candidate addresses in the context's selects, and last as a new
 * navigation request. Each outcome is written into one reused DomainResult as a score and a JSON
 * string.
 */
package com.eltanix.NLPFramework.domain;

import android.util.Log;

import com.eltanix.NLPFramework.modle.DomainResult;
import com.eltanix.NLPFramework.modle.NLPContext;
import com.eltanix.NLPFramework.templates.Template;
import com.eltanix.NLPFramework.templates.Templates;
import com.eltanix.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navi domain
 * <p/>
 * get keywords like Destination from NLPContext  [context]
 */
public class NaviDomain implements Domain {

    /**
     * Slot-filling templates for the NAVI focus; the two lists below hold the CHOICE and CONFIRM
     * templates, used only in the confirm/select scene.
     */
    private List<Template> templates;
    private List<Template> selectTemplates;
    private List<Template> confirmTemplates;

    private DomainResult domainResult;
    /**
     * Dialogue states. The two RECURRENT states are set just before run calls itself again, so the
     * start branch knows which scene the text came from.
     */
    private final static int STATE_START = 0;
    private final static int STATE_WAIT_DEST = 1;
    private final static int STATE_CONFIRM_SELECT = 2;
    private final static int STATE_RECURRENT_START_FROM_CONFIRMSELECT = 3;
    private final static int STATE_RECURRENT_START_FROM_WAITDEST = 4;

    /**
     * Wall-clock time at which the confirm/select scene was entered; it is stamped onto confirm
     * and choice results through setTime.
     */
    private long confirmSelectSceneTime = 0;
    private int mCurrentState;

    public NaviDomain() {
        templates = Templates.getFocusTemplates("NAVI");
        selectTemplates = Templates.getFocusTemplates("CHOICE");
        confirmTemplates = Templates.getFocusTemplates("CONFIRM");

        mCurrentState = STATE_START;
        // One result object is mutated and returned by every call, so its score and JSON change on
        // the next run.
        domainResult = new DomainResult("NAVI");
    }

    @Override
    public DomainResult run(NLPContext context) {
        // An utterance flagged new ("1") drops any pending dialogue so the text is parsed as a
        // fresh request.
        if ("1".equals(context.getIsNew())) {
            mCurrentState = STATE_START;
        }
        Log.d(TAG, "**********************" + "text = " + context.getText() + "templates's number=" +
                (templates == null ? "  templates=null" : ("   " + templates.size())) + "   mCurrentState=" + mCurrentState);

        switch (mCurrentState) {
            case STATE_START:
            case STATE_RECURRENT_START_FROM_CONFIRMSELECT:
            case STATE_RECURRENT_START_FROM_WAITDEST:
                // Null means no NAVI template matched; otherwise the map holds the captured slots
                // such as action, origin and destination.
                Map<String, String> mapResult = context.matchTemplate(context.getText(), templates);
                if (mapResult != null) {
                    Log.d(TAG, "NaviDomain matched mapResult=" + mapResult);
                    domainResult.setScore(1.0f);

                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "NAVI");
                        // org.json drops a key whose value is null, so slots the template did not
                        // capture are absent from the JSON.
                        jsonResult.put("action", mapResult.get("action"));
                        jsonResult.put("origin", mapResult.get("origin"));
                        jsonResult.put("destination", mapResult.get("destination"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    domainResult.setJsonResult(jsonResult.toString());
                    // Without a destination, the next utterance is handled as the destination;
                    // with one, the next utterance is read in the confirm/select scene.
                    if (mapResult.get("destination") == null) {
                        mCurrentState = STATE_WAIT_DEST;
                    } else {
                        mCurrentState = STATE_CONFIRM_SELECT;
                        confirmSelectSceneTime = System.currentTimeMillis();
                    }
                    return domainResult;
                }
                // The text came from the confirm/select scene and is not a new request either, so
                // the state returns to that scene with a fresh timestamp and falls through to the
                // -1 result.
                if (mCurrentState == STATE_RECURRENT_START_FROM_CONFIRMSELECT) {
                    Log.d(TAG, "reCurrent start not matched ,reset mCurrent to select scene");
                    mCurrentState = STATE_CONFIRM_SELECT;
                    confirmSelectSceneTime = System.currentTimeMillis();
                } else if (mCurrentState == STATE_RECURRENT_START_FROM_WAITDEST) {

                    // The text came from waiting for a destination, so the whole text becomes the
                    // destination, scored 0.9, which is below the 1.0 of a template match.
                    Log.d(TAG, "reCurrent start not matched ,send the text as a destName");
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
                // The recurrent case never recurses again, so this adds at most one nested call.
                mCurrentState = STATE_RECURRENT_START_FROM_WAITDEST;
                return run(context);


            case STATE_CONFIRM_SELECT:
                // Confirmations are tried before choices; both score 2.0, reset the dialogue to
                // start and carry the time the scene began.
                Map<String, String> mapConfirmResult = context.matchTemplate(context.getText(), confirmTemplates);
                if (mapConfirmResult != null) {
                    Log.d(TAG, "NaviDomain confirm matched mapResult=" + mapConfirmResult);
                    domainResult.setScore(2.0f);
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "CONFIRM");
                        jsonResult.put("domain", "NAVI");
                        jsonResult.put("confirm", mapConfirmResult.get("confirm"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    domainResult.setJsonResult(jsonResult.toString());
                    domainResult.setTime(confirmSelectSceneTime);
                    mCurrentState = STATE_START;
                    return domainResult;
                }

                Map<String, String> mapSelectResult = context.matchTemplate(context.getText(), selectTemplates);
                if (mapSelectResult != null) {
                    Log.d(TAG, "NaviDomain  select matched mapResult=" + mapSelectResult);
                    domainResult.setScore(2.0f);
                    JSONObject jsonResult = new JSONObject();
                    try {
                        jsonResult.put("rawtext", context.getText());
                        jsonResult.put("focus", "CHOICE");
                        jsonResult.put("domain", "NAVI");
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
                // The fuzzy choice needs the context's selects to hold a dests array; a missing
                // dests or address key makes org.json throw, which abandons the fuzzy match and
                // goes to the retry below.
                try {
                    JSONArray choices = null;
                    JSONArray selectList = null;
                    if (context.getSelects() != null) {
                        selectList = context.getSelects().getJSONArray("dests");
                    }

                    if (selectList != null) {
                        choices = new JSONArray();
                        // choiceName starts empty, so the first candidate of two or more
                        // characters always starts a new list.
                        String choiceName = "";
                        // keep the candidates whose address shares the longest common text (at least 2 chars)
                        for (int i = 0; i < selectList.length(); i++) {
                            Log.d(TAG, "selectList 第" + i + "条=" + selectList.get(i));
                            JSONObject sitem = selectList.getJSONObject(i);
                            // Common text between this candidate's address and the utterance; null
                            // or single-character results are skipped.
                            String candidate = StringUtils.similar(sitem.getString("address"), context.getText());

                            if (candidate == null) {
                                continue;
                            } else if ((candidate.length() < 2)) {
                                continue;
                            }


                            // Equal length appends the index and keeps the latest text as
                            // choiceName, while a longer match restarts the list; for example,
                            // lengths 3, 2 and 3 for items 0, 1 and 2 give choices [0,2].
                            if (candidate.length() == choiceName.length()) {
                                choiceName = candidate;
                                choices.put(i);
                            } else if (candidate.length() > choiceName.length()) {
                                choices = new JSONArray();
                                choices.put(i);
                                choiceName = candidate;
                            }
                        }
                        Log.d(TAG, "select choices=" + choices.toString());

                        // A fuzzy choice returns a list of indexes instead of a single choice and
                        // leaves the state in the confirm/select scene, so further replies are
                        // still read as confirm or choice.
                        if (choices.length() > 0) {
                            domainResult.setScore(2.0f);
                            JSONObject jsonResult = new JSONObject();
                            try {
                                jsonResult.put("rawtext", context.getText());
                                jsonResult.put("focus", "CHOICE");
                                jsonResult.put("domain", "NAVI");
                                jsonResult.put("choices", choices);
                                jsonResult.put("choiceName", choiceName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            domainResult.setJsonResult(jsonResult.toString());
                            domainResult.setTime(confirmSelectSceneTime);
                            return domainResult;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Nothing in the scene matched, so the text is retried as a new NAVI request
                // through the recurrent state.
                mCurrentState = STATE_RECURRENT_START_FROM_CONFIRMSELECT;
                return run(context);

            default:
                break;
        }
        // Reached when no template matched from start, or after returning to the select scene; a
        // score of -1 with null JSON marks no result.
        domainResult.setScore(-1.0f);
        domainResult.setJsonResult(null);
        return domainResult;
    }

    private static final String TAG = "NaviDomain_dmnlp_Eltanix";
}
