/*
 * Turns a map of recognizer results into one XML reply string. mapToXml resets the static element
 * strings, fills rawtext and focus, then passes control to makeXMLByFocus, which picks a branch by
 * the focus value and overwrites operation, slots and sometimes focus. The NAVI, POI, AC and ALONG
 * branches go through parse helpers that leave a bare operation word for the caller to wrap. Every
 * path ends in finishXML, which joins whatever the static fields hold at that moment. The fields
 * are shared by all calls, so the resets at the start of mapToXml are what keep one reply's values
 * out of the next.
 */
package com.eltanix.analysis;

import android.text.TextUtils;
import android.util.Log;

import com.eltanix.utils.NaviTools;

import java.util.Map;

/**
 * Builds the XML reply from a map of recognizer results. The reply always has the same element
 * order: rawtext, focus, operation, slots, message, version, status and dt, all inside the eltanix
 * root.
 */
public class Map2XML {
	/**
	 * Holds no state; every member is static, so a reply can be built without an instance.
	 */
	public Map2XML(){
		
	}
	private static final String TAG="Map2XML_HiSpeech";
	private static final String prolog =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	private final static String root_start ="<eltanix>\n";
	private final static String root_end = "</eltanix>\n";
	/**
	 * These starting values matter only before the first call, since mapToXml overwrites rawtext,
	 * focus, operation, slots, message and dt every time, and it sets message to error rather than
	 * ok.
	 */
	private static String rawtext     = "<rawtext>  </rawtext>";
	private static String focus       = "<focus>  </focus>";
	private static String operation   = "<operation>  </operation>";
	private static String slots       = "<slots>  </slots>";
	private static String message     = "<message> ok </message>";
	/**
	 * version and status are final and never reassigned, so every reply carries them unchanged.
	 */
	private static final String version   = "<version> 0.1 </version>";
	private static final String status    = "<status> 0 </status>";
	private static String dt    = "<dt> 0 </dt>";
	
	/**
	 * Returns a complete reply for any input, including null. A null map gives blank rawtext and
	 * focus, message error and dt null. A map without a non-empty focus gives the same apart from
	 * rawtext. The map may be changed: the PHONE branch puts an entry into it.
	 */
	public static String mapToXml(Map<String,String> map){
		Log.d(TAG,"map= "+map);
		rawtext     = "<rawtext>  </rawtext>";
		focus       = "<focus>  </focus>";
		// operation and slots carry their own indent and newline because finishXML appends them as
		// they are, while rawtext, focus and message go through wrapper.
		operation   = "<operation>  </operation>\n";
		slots       = "<slots>  </slots>\n";
		message     = "<message> error </message>";
		// dt is set before the null check, and string concatenation turns a missing decoderType or
		// a null map into the text null inside the element.
		dt    = "<dt>"+(map == null ? null : map.get("decoderType"))+"</dt>";
		StringBuilder sb = new StringBuilder();
		if(map == null){
			return finishXML(sb);
		}
		String str = map.get("rawtext");
		// Uppercase markers are removed before toLowerCase and lowercase ones after it, so
		// "M_Call_M" becomes "call".
		if(str != null)
		{
			// strip the recognizer's markers from the raw text
			str    = str.replace("M_", "").replace("_M", "")
							.replace("S_", "").replace("_S", "")
							.replace("N_", "").replace("_N", "")
							.replace("A_", "").replace("_A", "")
							.toLowerCase()
							.replace("_starts_", "").replace("_ends_", "")
							.replace("_startm_", "").replace("_endm_", "")
							.replace("_starta_", "").replace("_enda_", "");
		}
		// A missing rawtext entry leaves str null, which prints as "<rawtext> null </rawtext>".
		rawtext    = "<rawtext> "+str+" </rawtext>";
		str = map.get("focus");
		// An empty or missing focus returns here with message still error and operation and slots
		// left at their defaults.
		if(str == null||str.isEmpty())
		{
			return finishXML(sb);
		}
		focus      = "<focus> "+str+" </focus>";
		// message turns ok before dispatch, so even an unknown focus that reaches the final else
		// replies ok.
		message  = "<message> ok </message>";
		return makeXMLByFocus(map, sb, str);
	}


	/**
	 * Compares str, the focus value, against exact case-sensitive names; each branch sets
	 * operation and usually slots, then returns finishXML. An unknown name keeps the mapToXml
	 * defaults.
	 */
	private static String makeXMLByFocus(Map<String, String> map,
			StringBuilder sb, String str) {
		
		if(str.equals("REDIAL")){
			// wrapper adds another indent and newline to this already padded focus, giving "
			// <focus> PHONE </focus>" followed by a blank line.
			focus = "  <focus> PHONE </focus>\n";
			operation = operationWrapper("redial");
			return finishXML(sb);
		}else if(str.equals("PHONE") || str.equals("PHONE_name")){			
			Log.d(TAG,map.toString());
			if (str.equals("PHONE_name"))
				focus = "<focus> PHONE </focus>";
			String txt = map.get("tab");
			// tab takes precedence over action, name and phone; it chooses between calllog and
			// addresslist by comparing to one fixed label, and any other value gives addresslist.
			if (txt != null) {
				operation = operationWrapper("open");
				if (txt.equals("通话记录")) 
					slots = "  <slots>\n    <type>calllog</type>\n  </slots>\n";
				else                     
					slots = "  <slots>\n    <type>addresslist</type>\n  </slots>\n";
				return finishXML(sb);
			} 
			// TextUtils.isEmpty treats null and "" alike, so an empty action falls through to the
			// call case.
			if(!TextUtils.isEmpty(map.get("action"))){
				operation = operationWrapper(map.get("action"));
				return finishXML(sb);
			}
			operation = operationWrapper("call");
			String name = map.get("name");
			// A name that ChineseFingureUtils.isNum accepts is written into the map's phone entry
			// and reported as a number instead of a name.
			if(ChineseFingureUtils.isNum(name)){
				map.put("phone",name);
				name = null;
			}
			// name wins over phone; with neither, slots keep the empty default.
			if(name != null) {
				slots = "  <slots>\n"+"    <name>"+name+"</name>\n" + "  </slots>\n";
			} else {
				String number = map.get("phone");
				if (number != null) {
					slots = "  <slots>\n"+"    <number>"+number+"</number>\n" + "  </slots>\n";
				}
			}
			return finishXML(sb);
		}else if(str.equals("MESSAGE")){
			String action = map.get("action");
			// Only the exact value read reads; null or any other action sends.
			if(action != null && action.equals("read")){
				operation = operationWrapper("read");
			}else{
				operation = operationWrapper("send");
				String name = map.get("name");
				String content = map.get("content");
				// The slots element is built even when name, phone and content are all missing,
				// giving empty slots.
				slots = "  <slots>\n";
				if(name != null){
					slots += "    <name>"+name+"</name>\n";
				}else{
					String number = map.get("phone");
					if(number != null){
						slots += "    <number>"+number+"</number>\n";
					}
				}
				if(content != null){
					slots += "    <content>"+content+"</content>\n";
				}
				slots += "  </slots>\n";
			}
			return finishXML(sb);
		}else if(str.equals("NAVI") || str.equals("NAVI_dest")){
			// Both NAVI and NAVI_dest are reported with focus NAVI.
			parseNaviForMap(map);
			focus = "<focus> NAVI </focus>";
			// The parse helpers below store the bare operation word, and this line wraps it in the
			// element. If no helper branch matched, operation keeps the already-wrapped default
			// from mapToXml.
			operation = operationWrapper(operation);
			return finishXML(sb);
		}else if(str.equals("POI")){
			// parsePoiForMap always sets operation to query, so the wrapper below always receives
			// a bare word.
			parsePoiForMap(map);
			operation = operationWrapper(operation);
			return finishXML(sb);
		}else if(str.equals("AC")){
			// If none of the keys parseAcForMap checks is present, operation and slots stay at
			// their defaults.
			parseAcForMap(map);
			operation = operationWrapper(operation);
			return finishXML(sb);
		}else if(str.equals("RADIO")){
			String action = map.get("action");
			// change is checked first and sends no slots.
			if("change".equals(action)){
				operation = operationWrapper("change");
				return finishXML(sb);
			}else if("open".equals(action)||"up".equals(action)||"down".equals(action)
					||"play".equals(action)||"close".equals(action)||"back".equals(action)
					||"forword".equals(action)||"prev".equals(action)||"next".equals(action)){
				// The operation is the literal word action and the real action goes in the type
				// slot, so action next gives "<operation>action</operation>" and
				// "<type>next</type>".
				operation = operationWrapper("action");
				String type = action;
				slots = "  <slots>\n"+"    <type>"+type+"</type>\n" + "  </slots>\n";
				return finishXML(sb);
			}
			String modulation = map.get("modulation");
			String name = map.get("name");
			String frequency = map.get("frequency");
			// Each modulation accepts a Latin name or one fixed alternate label; a missing
			// frequency prints as null.
			if("FM".equals(modulation)||"调频".equals(modulation)){
				operation = operationWrapper("module");
				String type="FM";
				slots = "  <slots>\n"+"    <type>"+type+"</type>\n"
						+ "    <frequency>"+frequency+"</frequency>\n"
								+ "  </slots>\n";
				return finishXML(sb);
			}else if("AM".equals(modulation)||"调幅".equals(modulation)){
				operation = operationWrapper("module");
				String type="AM";
				slots = "  <slots>\n"+"    <type>"+type+"</type>\n"
						+ "    <frequency>"+frequency+"</frequency>\n"
								+ "  </slots>\n";
				return finishXML(sb);
			}
			// name is used only when no action or modulation matched; otherwise the defaults are
			// kept.
			if(name != null){
				operation = operationWrapper("query");
				slots = "  <slots>\n"
						+"    <name>"+name+"</name>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}
			return finishXML(sb);
		}else if(str.equals("MUSIC")){
			String action = map.get("action");
			// Each action maps to a fixed storage name; open and play variants differ only in the
			// operation word.
			if("open".equals(action)){
				operation = operationWrapper("open");
				String name="音乐";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("close".equals(action)){
				operation = operationWrapper("close");
				String name="音乐";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("play".equals(action)){
				operation = operationWrapper("play");
				String name="音乐";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("openipod".equals(action)){
				operation = operationWrapper("open");
				String name="ipod";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("playipod".equals(action)){
				operation = operationWrapper("play");
				String name="ipod";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("openusb".equals(action)){
				operation = operationWrapper("open");
				String name="usb";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("playusb".equals(action)){
				operation = operationWrapper("play");
				String name="usb";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("openBluetooth".equals(action)){
				operation = operationWrapper("open");
				String name="蓝牙";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("playBluetooth".equals(action)){
				operation = operationWrapper("play");
				String name="蓝牙";
				slots = "  <slots>\n"+"    <storage>"+name+"</storage>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}else if("up".equals(action)){
				// up and down become a mode operation with types last and next.
				operation = operationWrapper("mode");
				String name="last";
				slots = "  <slots>\n"+"    <type>"+name+"</type>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}
			else if("down".equals(action)){
				operation = operationWrapper("mode");
				String name="next";
				slots = "  <slots>\n"+"    <type>"+name+"</type>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}

			// mode is checked only after every action, and before singer and song.
			String mode = map.get("mode");
			if(mode!= null){
				operation = operationWrapper("mode");
				String name = mode;
				slots = "  <slots>\n"+"    <type>"+name+"</type>\n" + "  </slots>\n";
				return finishXML(sb);
			}

			String name = map.get("singer");
			String song = map.get("song");
			// Either singer or song is enough; the missing one prints as null.
			if(name != null || song != null) {
				operation = operationWrapper("play");
				slots = "  <slots>\n"
						+ "    <song>" + song + "</song>\n"
						+ "    <artist>" + name + "</artist>\n"
						+ "  </slots>\n";
				return finishXML(sb);
			}
			return finishXML(sb);
		}else if(str.equals("STOCK")){
			operation = operationWrapper("query");
			String name = map.get("name");
			// A missing name prints as null.
			slots = "  <slots>\n"+"    <name>"+name+"</name>\n" + "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("NEWS")){
			// NEWS ignores the map and always reports type hot.
			operation = operationWrapper("read");
			String type="hot";
			slots = "  <slots>\n"+"    <type>"+type+"</type>\n" + "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("WEATHER")){
			operation = operationWrapper("query");
			String date = map.get("date");
			String city = map.get("city");
			// A missing date or city prints as null.
			slots = "  <slots>\n"
					+ "    <date>"+date+"</date>\n"
					+ "    <city>"+city+"</city>\n"
					+ "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("APP")){
			operation = operationWrapper("action");
			// The action value becomes the type slot while the operation stays the fixed word
			// action.
			String type = map.get("action");
			String name = map.get("name");
			slots = "  <slots>\n"
					+ "    <type>"+type+"</type>\n"
					+ "    <name>"+name+"</name>\n"
					+ "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("CANCEL")){
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("cancel");
			// The slots element holds the literal text null on its own line.
			slots = "  <slots>\nnull  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("CONFIRM")){
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("confirm");
			String xstr="no";
			// Only the string "1" gives yes; a missing or other value gives no.
			if("1".equals(map.get("confirm")))
				xstr="yes";
			slots = "  <slots>\n"+"    <type>"+xstr+"</type>\n"
							+ "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("CHOICE")){
			focus = "<focus> COMMAND </focus>";
			operation = operationWrapper("choice");
			// containsKey decides, so a choiceName key mapped to null still wins and prints null.
			if(map.containsKey("choiceName"))
				slots = "  <slots>\n"
						+ "    <choiceName>" + map.get("choiceName")
						+ "</choiceName>\n" + "  </slots>\n";
			else
				slots = "  <slots>\n"
						+ "    <index>" + map.get("choice")
						+ "</index>\n" + "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("ACTION")){
			focus = "<focus> ACTION </focus>";
			operation = operationWrapper("confirm");
			// Unlike CONFIRM, the confirm value is passed through unchanged.
			slots = "  <slots>\n"
					+ "    <type>" + map.get("confirm")
					+ "</type>\n" + "  </slots>\n";
			return finishXML(sb);
		}else if(str.equals("HELP")){
			operation = operationWrapper("action");
			String type = map.get("mode");
			// Only new is renamed to news; other modes, null included, pass through.
			if("new".equals(type))
				type="news";
			slots = "  <slots>\n"+"    <type>"+type+"</type>\n" + "  </slots>\n";
			return finishXML(sb);
		} else if(str.equals("ALONG")){
			// parseAlongForMap sets operation only when region or query is non-empty; otherwise
			// the wrapped default stays.
			parseAlongForMap(map);
			operation = operationWrapper(operation);
			return finishXML(sb);
		} else if(str.equals("SEARCH")) {
			operation = operationWrapper("region");
			String region = map.get("region");
			slots = "  <slots>\n";
			// region is not checked here before going to NaviTools.getDetailAddress; a result
			// equal to "" is left out.
			String temp = NaviTools.getDetailAddress(region);
			if(!"".equals(temp))
				slots += temp;
			slots += "  </slots>\n";
			return finishXML(sb);
		} else if(str.equals("SOUND")){
			String action = map.get("action");
			// A missing action prints as "<operation>null</operation>" because operationWrapper
			// passes only non-null values starting with "<" through untouched.
			operation =  operationWrapper(action);
			return finishXML(sb);
		} else {
			return finishXML(sb);
		}
	}

	/**
	 * sb is always new and empty when it arrives here. Slots from the AC helper and the NAVI
	 * action case end without a newline, so the message element follows on the same line.
	 */
	private static String finishXML(StringBuilder sb) {
		sb.append(prolog);

		sb.append(root_start);
		sb.append(wrapper(rawtext));
		sb.append(wrapper(focus));
		sb.append(operation);
		sb.append(slots);
		sb.append(wrapper(message));
		sb.append(wrapper(version));
		sb.append(wrapper(status));
		sb.append(wrapper(dt));
		sb.append(root_end);
		return sb.toString();
	}
	/**
	 * An operation that is already an element, such as the default from mapToXml, stays as it is.
	 */
	private static String operationWrapper(String xstr){
		// A null value is not passed through; concatenation below renders it as null.
		if(xstr != null && xstr.startsWith("<"))
			return xstr;
		 return "  <operation>"+xstr+"</operation>\n";
	}
	
	private static String wrapper(String xstr){
		return "  "+xstr+"\n";
	}
	/**
	 * query becomes a name element and the region details go inside a region element; that
	 * element's close tag has no newline, so </slots> follows on the same line.
	 */
	private static void parsePoiForMap(Map<String, String> map){
		operation = "query";
		slots = "  <slots>\n";
		String query = map.get("query");
		if (query != null && !"".equals(query))
			slots += ("    <name>"+query+"</name>\n");
		String region = map.get("region");
		if (region != null && !"".equals(region)){
			slots += "    <region>";
			String temp = NaviTools.getDetailAddress(region);
			if(!"".equals(temp))
				slots += temp;
			slots += "    </region>";
		}
		slots += "  </slots>\n";
	}
	
	/**
	 * query is checked after region, so when both are present operation ends as query while slots
	 * hold both.
	 */
	private static void parseAlongForMap(Map<String, String> map) {
		slots = "  <slots>\n";
		String region = map.get("region");
		if (region != null && !"".equals(region)){
			operation = "region";
			String temp = NaviTools.getDetailAddress(region);
			if(!"".equals(temp))
				slots += temp;
		}
		String query = map.get("query");
		if (query != null && !"".equals(query)){
			operation = "query";
			slots += ("    <name>"+query+"</name>\n");
		}
		slots += "  </slots>\n";
	}
	
	/**
	 * Checks action, then destination, then pass; when none is present, operation and slots keep
	 * the mapToXml defaults.
	 */
	private static void parseNaviForMap(Map<String, String> map){
		if(map.get("action") != null){
			operation = "action";
			slots = "<slots>\n\t<type>"+map.get("action")+"</type>\n</slots>";
		}else if(map.get("destination")!=null){
			operation = "route";
			slots = "  <slots>\n";
			// origin is passed on even when absent; the origin element is added only if the
			// returned text is not "".
			String temp = NaviTools.getDetailAddress(map.get("origin"));
			if(!"".equals(temp))
				slots += "   <origin>\n"+temp+"\n    </origin>\n";
			temp = NaviTools.getDetailAddress(map.get("destination"));
			if(!"".equals(temp))
				slots += "   <destination>\n"+temp+"\n    </destination>\n";
			slots += "  </slots>\n";
		}else if(map.get("pass") != null){
			operation = "pass";
			slots = "  <slots>\n";
			String temp = NaviTools.getDetailAddress(map.get("origin"));
			if(!"".equals(temp))
				slots += "   <origin>\n"+temp+"\n    </origin>\n";
			// The pass value is written inside a destination element.
			temp = NaviTools.getDetailAddress(map.get("pass"));
			if(!"".equals(temp))
				slots += "   <destination>\n"+temp+"\n    </destination>\n";
			slots += "  </slots>\n";
		}
	}
	
	/**
	 * Checks action, then temperature, then speed, then mode; only the first present key is used.
	 */
	private static void parseAcForMap(Map<String, String> map) {
		
		if(map.get("action") != null){
			operation = "action";
			slots = "<slots><type>"+map.get("action")+"</type></slots>";
		}
		else
			
		if(map.get("temperature") != null){
			operation = "temperature";
			String temperature = map.get("temperature");
			// The prefix picks the element: "-2" gives "<down>2</down>", "+2" gives "<up>2</up>",
			// "to24" gives "<number>24</number>", and anything else is a level holding the whole
			// value.
			if(temperature.startsWith("-")){
				String xtemperature = temperature.substring(1);
				slots = "<slots><down>"+xtemperature+"</down></slots>";
			}else if(temperature.startsWith("+")){
				String xtemperature = temperature.substring(1);
				slots = "<slots><up>"+xtemperature+"</up></slots>";
			}else if(temperature.startsWith("to")){
				String xtemperature = temperature.substring(2);
				slots = "<slots><number>"+xtemperature+"</number></slots>";
			}
			else{ 
				slots = "<slots><level>"+temperature+"</level></slots>";
			}
		}else if(map.get("speed") != null){
			operation = "speed";
			String speed = map.get("speed");
			// Same prefix rules as temperature; here the level element keeps a space before the
			// value.
			if(speed.startsWith("-")){
				String xspeed = speed.substring(1);
				slots = "<slots><down>"+xspeed+"</down></slots>";
			}else if(speed.startsWith("+")){
				String xspeed = speed.substring(1);
				slots = "<slots><up>"+xspeed+"</up></slots>";
			}else if(speed.startsWith("to")){
				String xspeed = speed.substring(2);
				slots = "<slots><number>"+xspeed+"</number></slots>";
			}
			else{
				slots = "<slots><level> "+speed+"</level></slots>";
			}
		}else if(map.get("mode") != null){
			String xmode=null;
			String mode=map.get("mode");
			// RearDefrost and afterDefrost both give afterDefrost, inner and outer become
			// insideloop and outsideloop, and any mode ending in automatic or auto gives auto;
			// anything unmatched gives UnSupport.
			if (mode.equals("face"))
				xmode="face";
			else if (mode.equals("foot"))
				xmode="foot";
			else if (mode.equals("defrost"))
				xmode="defrost";
			else if (mode.equals("BeforeDefrost"))
				xmode="beforeDefrost";
			else if (mode.equals("RearDefrost"))
				xmode="afterDefrost";
			else if(mode.equals("afterDefrost"))
				xmode="afterDefrost";
			else if (mode.equals("fwindow"))
				xmode="fwindow";
			else if (mode.equals("inner"))
				xmode="insideloop";
			else if(mode.equals("outer"))
				xmode="outsideloop";
			else if(mode.endsWith("automatic"))
				xmode="auto";
			else if(mode.endsWith("auto"))
				xmode="auto";
			else if(mode.equals("facefoot"))
				xmode="facefoot";
			else if(mode.equals("footface"))
				xmode="footface";
			else
				xmode="UnSupport";
			operation = "mode";
			slots = "<slots><type>"+xmode+"</type></slots>";
		}
		
		
	}
}
