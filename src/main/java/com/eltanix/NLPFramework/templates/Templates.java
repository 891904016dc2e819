/*
 * Loads intent templates from an XML file into static maps keyed by scene id and by focus id,
 * which every instance shares. The static initializer loads a fixed sdcard path when the class is
 * first used. Each constructor call reloads from its own file, replacing both maps on success.
 * getTemplates and getFocusTemplates then read whichever load ran last.
 */
package com.eltanix.NLPFramework.templates;

import android.util.Log;

import com.eltanix.jni.AsynDecoder;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Templates {
	private static final String TAG = "Templates_HiSpeech_dmnlp_Eltanix";

	// sceneID 对应 List
	private static Map<String, List<Template>> allTemplates = new HashMap<String, List<Template>>();
	// focusID 对应List
	private static Map<String, List<Template>> focusTemplates = new HashMap<String, List<Template>>();
	private static String version;

	/**
	 * True when the constructor's own load parsed; the static block's result is only logged.
	 */
	public boolean isReadAnalysisOk;

	public Templates(String fileName) {
		isReadAnalysisOk = readFromEncryptFile(fileName);
	}

	static {
		String fileName = "/mnt/sdcard/eltanix/analysis/templates.bin";
		Log.d(TAG,"start to encrypt file ="+fileName);
		if(readFromEncryptFile(fileName)){
			Log.d(TAG,"Encrypt ok");
		}
	}
	private static boolean readFromEncryptFile(String fileName) {
		Document document = null;
		SAXReader reader = new SAXReader();
		Element all = null;

		Log.d(TAG,"start to isEnc");
		int isEnc =AsynDecoder.isEncryptFile(fileName);
		Log.d(TAG,"isEnc ="+isEnc);
		String temp="";
		// An isEncryptFile result of 0 sends the file through AsynDecoder.processFile and parses
		// the returned text; -1 parses the file directly; any other result, or decoded text of 8
		// characters or fewer, returns false.
		if (isEnc==0){
			temp = AsynDecoder.processFile(fileName);
		}
		Log.d(TAG,"encypt processFile over temp="+temp);

		if ( temp != null && temp.length()>8 || isEnc==-1){
			try {
				if(isEnc != 0){
					document = reader.read(new File(fileName));
				}else {
					document = reader.read(new StringReader(temp));
				}
				all = document.getRootElement();
			} catch (DocumentException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			return false;
		}


		version = all.attributeValue("version");
		// a file read again replaces what it gave before
		allTemplates.clear();
		focusTemplates.clear();

		Iterator<Element> sceneIt = all.elementIterator("scene");
		while (sceneIt.hasNext()) {
			Element scene = sceneIt.next();

			String sceneID = scene.attributeValue("id");
			// 记录 sceneID 下全部 template
			List<Template> sceneList = new ArrayList<Template>();

			Iterator<Element> focusIt = scene.elementIterator("focus");
			while (focusIt.hasNext()) {
				Element focus = focusIt.next();
				// 每一个focus id，对应一些Template模版
				String focusID = focus.attributeValue("id");
				// 获取所有focus模版
				List<Template> focusList = new ArrayList<Template>();

				Iterator<Element> templateIt = focus.elementIterator("template");
				while (templateIt.hasNext()) {
					Element template = templateIt.next();
					String text = template.getTextTrim();

					Template t = new Template(text, focusID,
							template.attributeValue("ext"),
							template.attributeValue("inf"),
							template.attributeValue("infe"));
					// A focus id already in focusTemplates, from an earlier scene or an earlier
					// element here, gets the template appended there and not added to this scene's
					// list.
					if (focusTemplates.containsKey(focusID)) {
						// 该 focusID 已加载过，追加到已有列表
						Log.d(TAG,"focus="+focusID+"  template add 1");
						focusTemplates.get(focusID).add(t);
					} else {
						sceneList.add(t);
						focusList.add(t);
					}
				}
				// 对每一个Focus下的所有加载template模版数据，打印记录
				if(focusList.size() !=0){
					Log.d(TAG,"focus="+focusID+"  template="+focusList.size());
					focusTemplates.put(focusID, focusList);
				}
			}
			// A repeated scene id overwrites the earlier scene's list.
			allTemplates.put(sceneID, sceneList);
		}

		return  true;
	}

	public String getVersion() {
		return version;
	}

	public List<Template> getTemplates(String sceneID) {
		return allTemplates.get(sceneID);
	}

	/**
	 * Returns null for a focus id that no load has registered.
	 */
	public static List<Template> getFocusTemplates(String focus) {
		List<Template> list= focusTemplates.get(focus);
		Log.d(TAG,">>>>>>>>>>>>>>>w123456get templates o focus="+focus+((list==null)?" list=null":"  "+list.size()));
		return list;
	}
}
