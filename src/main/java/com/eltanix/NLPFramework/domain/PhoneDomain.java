/*
 * Turns recognized utterances into call-phone results over several turns. It keeps a small state
 * machine in instance fields, so one instance must serve the whole dialogue. run dispatches on
 * mCurrentState: the start templates pull out a name or number, a spoken name or digit string is
 * accepted while waiting for a name, an ordinal picks among contacts or numbers while selecting,
 * and a yes or no settles a number while confirming. When a follow-up turn fails its own
 * templates, run sets a RECURRENT_FROM_* state and calls itself once so the start templates get a
 * try; if they fail too, the waiting state is restored. matchContacts fills matchedContactlists,
 * which the select and confirm turns read, and generateNlpResultObj wraps every answer in the same
 * JSON envelope.
 */
package com.eltanix.NLPFramework.domain;

import android.util.Log;

import com.eltanix.NLPFramework.modle.DomainResult;
import com.eltanix.NLPFramework.modle.NLPContext;
import com.eltanix.NLPFramework.templates.Template;
import com.eltanix.NLPFramework.templates.Templates;
import com.eltanix.analysis.CallProcessing;
import com.eltanix.utils.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a domain can handle Call Phone Activity
 *
 */
public class PhoneDomain implements Domain {

    private static final String TAG = "PhoneDomain_dmnlp_Eltanix";
    /**
     * Template lists for the start, confirm and select turns, loaded once per instance by focus
     * name.
     */
    private List<Template> templates = Templates.getFocusTemplates("PHONE");
    private List<Template> confirmTemplates = Templates.getFocusTemplates("CONFIRM");
    private List<Template> selectTemplates = Templates.getFocusTemplates("CHOICE");
    /**
     * A single result object is mutated and returned on every call, so callers always get this
     * same instance back.
     */
    private DomainResult domainResult = new DomainResult("PHONE");
    private static final int STATE_START = 0;
    private static final int STATE_WAIT_NAME = 1;
    private static final int STATE_SELECT = 2;
    /**
     * RECURRENT_FROM_* values mark a re-entry into the start case from a follow-up turn whose own
     * templates did not match; the start case reads them to decide what to do when its templates
     * fail as well.
     */
    private static final int STATE_RECURRENT_FROM_WAITNAME = 3;
    private static final int STATE_RECURRENT_FROM_SELECT = 4;
    private static final int STATE_CONFIRM = 6;
    private static final int STATE_RECURRENT_FROM_CONFIRM = 7;

    /**
     * Stamped only when the select or confirm state is restored after a failed re-entry; confirm
     * results carry it through setTime, and otherwise it keeps its last value, starting at 0.
     */
    private long confirmSelectSceneTime = 0;
    /**
     * Candidates from the last lookup: replaced by matchContacts, narrowed to one contact when a
     * contact with several numbers is chosen, or set to a single phone-only Contact before
     * confirmation.
     */
    private ArrayList<Contact> matchedContactlists = new ArrayList<>();
    private int mCurrentState = STATE_START;


    /**
     * Score is -1 when the text is not taken, 2 for select answers and 1 for the rest. The detail
     * flag is 0 when another turn is needed, -1 when a name matched no contact, -2 for a not-found
     * name or a cancel, and 1 for the call answers.
     */
    @Override
    public DomainResult run(NLPContext context) {
        //如果是一个新的意图，重新设置状态,清空联系人列表
        if (context.getIsNew().equals("1")) {
            // A new intent drops any pending state, so a stale list cannot be picked from by an
            // ordinal.
            mCurrentState = STATE_START;
            matchedContactlists.clear();
        }

        Log.d(TAG, "**********************text = " + context.getText() + "templates's number=" + (templates == null ? "  templates=null" : ("   " + templates.size())) + "   mCurrentState=" + mCurrentState);
        // Preset so any path that ends without building a result reports -1.
        domainResult.setScore(-1);
        switch (mCurrentState) {
            // Re-entry states share the start handling, so a follow-up utterance can also begin a
            // fresh call request.
            case STATE_START:
            case STATE_RECURRENT_FROM_WAITNAME:
            case STATE_RECURRENT_FROM_SELECT:
            case STATE_RECURRENT_FROM_CONFIRM:
                Map<String, String> map = context.matchTemplate(context.getText(), templates);
                if (map != null) {
                    // Placeholder only; every branch below assigns its own flag.
                    int flag = -2;
                    String phoneNum = map.get("phone");
                    String name = map.get("name");

                    Log.d(TAG, "PhoneDomain matched mapResult=" + map);
                    String answerText = "打电话";
                    JSONArray contactsAry = new JSONArray();
                    // Neither slot filled: ask who to call and wait for a name on the next turn.
                    if (map.get("phone") == null && map.get("name") == null) {
                        flag = 0;
                        mCurrentState = STATE_WAIT_NAME;

                        answerText = "请问您要打给谁？";
                    } else if (map.get("phone") != null) {
                        phoneNum = map.get("phone");
                        flag = 0;
                        mCurrentState = STATE_CONFIRM;
                        matchedContactlists.clear();
                        Contact p = new Contact();
                        p.addPhone(map.get("phone"));
                        matchedContactlists.add(p);
                        answerText = "即将为您呼叫" + phoneNum + "请说确认或取消?";
                    } else {
                        //匹配联系人
                        contactsAry = matchContacts(map.get("name"), map.get("phone"), context);
                        // No candidate: flag -1 with the default answer, and the dialogue goes
                        // back to start.
                        if (matchedContactlists.size() == 0) {
                            //没匹配到联系人
                            flag = -1;
                            mCurrentState = STATE_START;
                        } else if (matchedContactlists.size() == 1) {
                            Contact p = matchedContactlists.get(0);
                            int phoneNumCount = p.getPhoneNum();
                            // One number dials at once. Several numbers move to the select turn,
                            // where the ordinal is counted against this contact's numbers.
                            if (phoneNumCount == 1) {
                                flag = 1;
                                mCurrentState = STATE_START;
                                phoneNum = p.getPhones().get(0);
                                answerText = "即将为您呼叫" + p.getName();
                            } else {
                                answerText = p.getName() + "在通讯录中有多个号码，请选择第几个？";
                                mCurrentState = STATE_SELECT;
                                flag = 0;
                            }
                        } else if (matchedContactlists.size() > 1) {
                            answerText = "找到多个联系人，请选择第几个？";
                            mCurrentState = STATE_SELECT;
                            flag = 0;
                        }
                    }
                    // name and phoneNum come from the template slots, except that a single-number
                    // contact supplies phoneNum.
                    JSONObject nlpresult = generateNlpResultObj(context.getText(), flag, answerText, name, phoneNum, contactsAry);
                    if (nlpresult != null) {
                        domainResult.setScore(1);
                        domainResult.setJsonResult(nlpresult.toString());
                    } else {
                        domainResult.setScore(-1);

                    }
                    return domainResult;
                } else {
                    //没有匹配到模板，根据递归调用的来源处理
                    if (mCurrentState == STATE_RECURRENT_FROM_WAITNAME) {
                        Log.d(TAG, "reCurrent start not matched ,send the text as a contactname");
                        int flag = -2;
                        String answerText = "在通讯录中没有找到联系人" + context.getText();
                        JSONArray contactsAry = null;
                        String name = null;
                        String phoneNum = null;
                        JSONObject nlpresult = generateNlpResultObj(context.getText(), flag, answerText, name, phoneNum, contactsAry);
                        if (nlpresult != null) {
                            domainResult.setScore(1);
                            domainResult.setJsonResult(nlpresult.toString());
                            mCurrentState = STATE_START;
                        } else {
                            domainResult.setScore(-1);
                            mCurrentState = STATE_START;

                        }
                        return domainResult;
                    } else if (mCurrentState == STATE_RECURRENT_FROM_SELECT) {
                        Log.d(TAG, "reCurrent to start not matched ,reset mCurrent to select scene");
                        mCurrentState = STATE_SELECT;
                        confirmSelectSceneTime = System.currentTimeMillis();
                    } else if (mCurrentState == STATE_RECURRENT_FROM_CONFIRM) {
                        Log.d(TAG, "reCurrent to start not matched,reset mCurrent to confirm scene");
                        mCurrentState = STATE_CONFIRM;
                        confirmSelectSceneTime = System.currentTimeMillis();
                    }
                }
                break;
            case STATE_WAIT_NAME:
                // Exact key lookup in the contact map; a partial or differently written name falls
                // through to the number test.
                if (context.getContacts() != null && context.getContacts().containsKey(context.getText())) {
                    int flag = 1;
                    String phoneNum = "";
                    String name = "";
                    String answerText = "";
                    // The output name stays empty even on a match; candidates reach the client
                    // through contactsAry.
                    JSONArray contactsAry = matchContacts(context.getText(), phoneNum, context);
                    if (matchedContactlists.size() == 0) {
                        flag = -1;
                        mCurrentState = STATE_START;
                    } else if (matchedContactlists.size() == 1) {
                        Contact p = matchedContactlists.get(0);
                        int phoneNumCount = p.getPhoneNum();
                        if (phoneNumCount == 1) {
                            flag = 1;
                            mCurrentState = STATE_START;
                            phoneNum = p.getPhones().get(0);
                            answerText = "即将为您呼叫" + p.getName();
                        } else {
                            answerText = p.getName() + "在通讯录中有多个号码，请选择第几个？";
                            mCurrentState = STATE_SELECT;
                            flag = 0;
                        }
                    } else if (matchedContactlists.size() > 1) {
                        answerText = "找到多个联系人，请选择第几个？";
                        mCurrentState = STATE_SELECT;
                        flag = 0;
                    }
                    JSONObject nlpresult = generateNlpResultObj(context.getText(), flag, answerText, name, phoneNum, contactsAry);
                    if (nlpresult != null) {
                        domainResult.setScore(1);
                        domainResult.setJsonResult(nlpresult.toString());
                    } else {
                        domainResult.setScore(-1);

                    }
                    return domainResult;
                } else {
                    // 也可能是直接说出的号码
                    try {
                        // Chinese digit words become digits. Long.parseLong only checks that the
                        // rest is a number that fits in a long. Its value is discarded, so the
                        // string keeps leading zeros: "幺三八零零" becomes "13800". Any other
                        // character, or an empty text, throws and lands in the catch.
                        String numText = context.getText();
                        numText = numText.replace("幺", "1");numText = numText.replace("零", "0");numText = numText.replace("一", "1");
                        numText = numText.replace("二", "2");numText = numText.replace("三", "3");numText = numText.replace("四", "4");
                        numText = numText.replace("五", "5");numText = numText.replace("六", "6");numText = numText.replace("七", "7");
                        numText = numText.replace("八", "8");numText = numText.replace("九", "9");
                        Long.parseLong(numText);
                        String name = "";
                        String answerText = "正在为您呼叫" + numText;
                        JSONArray contactsAry = null;
                        int flag = 1;
                        JSONObject nlpresult = generateNlpResultObj(context.getText(), flag, answerText, name, numText, contactsAry);
                        if (nlpresult != null) {
                            domainResult.setJsonResult(nlpresult.toString());
                            domainResult.setScore(1);
                            mCurrentState = STATE_START;
                        } else {
                            mCurrentState = STATE_START;
                            domainResult.setScore(-1);
                        }
                        return domainResult;
                    } catch (Exception e) {
                        // Not a number: retry the start templates. If they fail as well, the text
                        // is reported as an unknown contact.
                        mCurrentState = STATE_RECURRENT_FROM_WAITNAME;
                        return run(context);
                    }

                }
            case STATE_SELECT:
                Log.d(TAG, "into STATE_SELECT mathedcontactLists.size=" + matchedContactlists.size());
                // Only the select templates are tried here; their "choice" slot holds the ordinal.
                Map<String, String> selectMap = context.matchTemplate(context.getText(), selectTemplates);
                if (selectMap != null) {

                    Log.d(TAG, "PhoneDomain select scene matched mapResult=" + selectMap);
                    String choice = selectMap.get("choice");
                    // "choice" is a 1-based ordinal, or "last". "2" picks index 1. count is the
                    // number of contacts, or of the single contact's numbers.
                    int count = matchedContactlists.size() > 1 ? matchedContactlists.size() : matchedContactlists.get(0).getPhoneNum();
                    // With one contact holding two numbers, "last" gives count 2 and picks phones
                    // index 1. With three contacts, "last" gives 3 and picks contact index 2.
                    int selectChoice = "last".equals(choice) ? count : Integer.parseInt(choice);
                    int flag = -2;
                    String phoneNum = "";
                    String name = "";
                    String answerText = "打电话";
                    JSONArray contactsAry = new JSONArray();
                    // Several contacts: the choice picks a contact. Otherwise the single contact
                    // is kept and the choice picks one of its numbers. An ordinal past them asks again.
                    if (selectChoice < 1 || selectChoice > count) {
                        flag = 0;
                        answerText = "没有这个选项，请选择第几个？";
                    } else if (matchedContactlists.size() > 1) {
                        Contact p = matchedContactlists.get(selectChoice - 1);
                        int phoneNums = p.getPhoneNum();
                        if (phoneNums == 1) {
                            phoneNum = p.getPhones().get(0);
                            name = p.getName();
                            flag = 1;
                            mCurrentState = STATE_START;
                            answerText = "正在为您呼叫" + phoneNum;
                            // 直接打电话
                        } else {
                            // The list is narrowed to this contact, so on the next turn count
                            // becomes its number count. For example, picking the second of three
                            // contacts, who has three numbers, then saying "3" dials that
                            // contact's third number.
                            flag = 0;
                            mCurrentState = STATE_SELECT;
                            answerText = p.getName() + "有多个号码，请选择第几个？";
                            // 对指定联系人匹配号码
                            matchedContactlists.clear();
                            matchedContactlists.add(p);
                            //转成json
                            JSONObject nameObj = new JSONObject();
                            try {
                                nameObj.put("name", p.getName());
                                JSONArray nums = new JSONArray();
                                for (String num : p.getPhones()) {
                                    nums.put(num);
                                }
                                nameObj.put("nums", nums);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            contactsAry.put(nameObj);
                        }
                    } else {
                        // Single contact: the choice indexes its numbers directly.
                        phoneNum = matchedContactlists.get(0).getPhones().get(selectChoice - 1);
                        name = matchedContactlists.get(0).getName();
                        mCurrentState = STATE_START;
                        answerText = "正在为您呼叫" + phoneNum;
                        flag = 1;
                    }
                    JSONObject nlpresultObj = generateNlpResultObj(context.getText(), flag, answerText, name, phoneNum, contactsAry);
                    if (nlpresultObj != null) {
                        // Select answers score 2, while every other built result scores 1.
                        domainResult.setScore(2);
                        domainResult.setJsonResult(nlpresultObj.toString());

                    } else {
                        domainResult.setScore(-1);
                    }
                    return domainResult;
                }
                else {
                    // Not an ordinal: retry the start templates. If they fail too, the select
                    // state is restored.
                    mCurrentState = STATE_RECURRENT_FROM_SELECT;
                    return run(context);
                }

            case STATE_CONFIRM:
                // Only the confirm templates are tried; their "confirm" slot is "1" for yes and
                // "0" for no.
                Map<String, String> confirmResult = context.matchTemplate(context.getText(), confirmTemplates);
                if (confirmResult != null) {
                    Log.d(TAG, "PhoneDomain matched mapResult=" + confirmResult);
                    String confirm = confirmResult.get("confirm");
                    int flag = 1;
                    String answerText = "打电话";
                    String name = "";
                    String phoneNum = "";
                    JSONArray contactArray = null;

                    // Yes dials the first number of the first entry, which is the phone-only
                    // Contact built in the start case.
                    if ("1".equals(confirm)) {
                        flag = 1;
                        mCurrentState = STATE_START;
                        name = matchedContactlists.get(0).getName();
                        phoneNum = matchedContactlists.get(0).getPhones().get(0);
                        answerText = "即将为您呼叫" + phoneNum;
                    } else if ("0".equals(confirm)) {
                        flag = -2;
                        mCurrentState = STATE_START;
                        answerText = "已经取消了";
                    }
                    JSONObject nlpresult = generateNlpResultObj(context.getText(), flag, answerText, name, phoneNum, contactArray);
                    if (nlpresult != null) {
                        domainResult.setJsonResult(nlpresult.toString());
                        // This time is only refreshed when the confirm state was restored after a
                        // failed re-entry.
                        domainResult.setTime(confirmSelectSceneTime);
                        // Every built confirm result returns the dialogue to start, whatever the
                        // confirm value was.
                        mCurrentState = STATE_START;
                        domainResult.setScore(1);
                    } else
                        domainResult.setScore(-1);
                    return domainResult;
                } else {
                    // Not yes or no: retry the start templates. If they fail too, the confirm
                    // state is restored.
                    mCurrentState = STATE_RECURRENT_FROM_CONFIRM;
                    return run(context);
                }
            default:
                break;
        }
        // Reached only after a select or confirm state was restored, with the score still -1.
        return domainResult;
    }

    private void handleSearchName() {


    }

    /**
     * 匹配联系人，并将结果封装为json
     */
    private JSONArray matchContacts(String name, String phone, NLPContext context) {
        JSONArray contactsAry = new JSONArray();
        matchedContactlists = CallProcessing.treatment(name, phone, context.getContacts());
        Log.d(TAG, "callprocessing lists=" + matchedContactlists.size() + "total contacts=" + context.getContacts().size());
        //根据mathcontactlist封装json
        try {
            if (matchedContactlists.size() != 0) {
                for (Contact p : matchedContactlists) {
                    JSONObject contactObj = new JSONObject();
                    List<String> phones = p.getPhones();
                    contactObj.put("name", p.getName());
                    // 加入号码
                    JSONArray numbsAry = new JSONArray();
                    for (String num : phones) {
                        numbsAry.put(num);
                    }
                    contactObj.put("nums", numbsAry);
                    contactsAry.put(contactObj);
                }
            }
            return contactsAry;
        } catch (JSONException e) {
            Log.d(TAG, "parse json exception+" + e);
        }
        return contactsAry;
    }
    /**
     * Builds the local envelope: code "0", from "local", intention CALL_PHONE, and a detail
     * holding cmd "call", flag, name, phone and result.contactsResults. Android's JSONObject.put
     * removes a key whose value is null, so a null name, phone or array leaves that key out.
     * Returns null only if a put throws.
     */
    private JSONObject generateNlpResultObj(String rawtext, int flag, String answer, String name, String phone, JSONArray contactResults) {
        JSONObject cloudNLPResult = null;
        try {
            cloudNLPResult = new JSONObject();
            cloudNLPResult.put("code", "0");
            cloudNLPResult.put("message", "成功");
            cloudNLPResult.put("from", "local");
            cloudNLPResult.put("rawtext", rawtext);
            JSONObject dataObj = new JSONObject();
            dataObj.put("answer", answer);
            dataObj.put("intention", "CALL_PHONE");
            dataObj.put("status", 0);
            JSONObject detailObj = new JSONObject();
            detailObj.put("cmd", "call");
            detailObj.put("flag", flag);
            detailObj.put("name", name);
            detailObj.put("phone", phone);
            JSONObject resultObj = new JSONObject();
            resultObj.put("contactsResults", contactResults);
            detailObj.put("result", resultObj);
            dataObj.put("detail", detailObj);
            cloudNLPResult.put("data", dataObj);
            return cloudNLPResult;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
}
