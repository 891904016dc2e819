/*
 * Carries the recognised text and related request state (selects, isNew, contacts, Android
 * context, device id) and applies regex templates to the text: matchTemplate walks a template list
 * and hands the first match to afterProccess, which rewrites CHOICE and PHONE slots before the map
 * is returned.
 */
package com.eltanix.NLPFramework.modle;

import android.content.Context;
import android.util.Log;

import com.eltanix.NLPFramework.templates.Template;
import com.eltanix.jni.ContactMatch;
import com.eltanix.server.solution.SRSolution;
import com.eltanix.utils.ChineseFingureUtils;
import com.eltanix.utils.Contact;
import com.eltanix.utils.NetUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class NLPContext {


    public static final String TAG = "NLPContext_PASS_Eltanix";

    private JSONObject selects;
    private String text;
    private String isNew;

    private static String sessionId = UUID.randomUUID().toString();
    private String deviceId;

    private HashMap<String, Contact> contacts = new HashMap<String, Contact>();

    private Context context;

    /**
     * Gives the device id, so the session and device values are the same string.
     */
    public String getSessionId() {
        return getDeviceId();
    }

    public String getDeviceId() {
        // Fetched from NetUtils on first use; a value set earlier through setDeviceId is kept, and
        // a null result is fetched again on the next call.
        if (deviceId == null) {
            deviceId = NetUtils.getDeviceID();
        }
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<String, Contact> getContacts() {
        return contacts;
    }

    public void setContacts(HashMap<String, Contact> contacts) {
        this.contacts = contacts;
    }

    public JSONObject getSelects() {
        return selects;
    }

    public void setSelects(JSONObject selects) {
        this.selects = selects;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }


    /**
     * Templates are tried in list order and the first non-null match wins, so later ones are never
     * tried; null text, a null list or no match gives null.
     */
    public Map<String, String> matchTemplate(String text, List<Template> templates) {
        if (text == null || templates == null) {
            return null;
        }
        for (Template t : templates) {
            Map<String, String> result = t.match(text);
            if (result != null) {
                return afterProccess(result);
            }
        }
        return null;
    }

    /**
     * Adjusts slot values in place and returns the same map; foci other than CHOICE and PHONE pass
     * through unchanged.
     */
    private Map<String, String> afterProccess(Map<String, String> result) {
        String focus = result.get("focus");
        if ("CHOICE".equals(focus)) {
            if (result.containsKey("choice")) {
                String choice = result.get("choice");
                // Values already numeric or equal to "last" are kept; anything else, such as a
                // Chinese numeral, goes through figureToNum.
                if (!ChineseFingureUtils.isNum(choice) && !choice.equals("last")) {
                    // 中文转换为阿拉伯数字
                    choice = ChineseFingureUtils.figureToNum(choice);
                    result.put("choice", choice);
                }
            }
        } else if ("PHONE".equals(focus)) {
            if(result.get("name") != null) {
                String namestr = result.get("name");
                // Chinese digit characters, including 幺 as a spoken 1, are mapped to ASCII on a
                // copy, e.g. 幺三八 becomes 138; the copy only decides which branch runs.
                namestr = namestr.replace("零","0");
                namestr = namestr.replace("幺","1");
                namestr = namestr.replace("一","1");
                namestr = namestr.replace("二","2");
                namestr = namestr.replace("三","3");
                namestr = namestr.replace("四","4");
                namestr = namestr.replace("五","5");
                namestr = namestr.replace("六","6");
                namestr = namestr.replace("七","7");
                namestr = namestr.replace("八","8");
                namestr = namestr.replace("九","9");

                if (ChineseFingureUtils.isNum(namestr)) {
                    // 识别结果类似电话号码
                    result.put("phone", result.get("name"));
                    result.remove("name");
                } else {
                    Log.d(TAG,"name befor Contactmatch name="+result.get("name"));
                    // Otherwise the name is replaced by the result of the shared
                    // SRSolution.contactMatch lookup for contacts.
                    result.put("name", SRSolution.contactMatch.update(result.get("name"), ContactMatch.TYPE_CONTACT));
                    Log.d(TAG,"name After Contactmatch name="+result.get("name"));

                }
            }
        }
        return result;
    }
    @Override
    public String toString() {
        return "NLPContext [" + "text=" + text + ", isNew=" + isNew + "]";
    }
}
