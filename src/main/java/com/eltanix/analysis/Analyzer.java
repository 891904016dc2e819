/*
 * Turns recognized speech text into a key/value result by trying the templates of the given scene
 * in order and accepting the first match that postProcess does not reject. postProcess rewrites
 * slots in place according to the result's "focus" value, for example turning Chinese digit
 * strings into numbers, provinces into capital cities or adding signs to temperature changes.
 * Every returned map carries "version" and "rawtext", plus status "0" and message "ok" on success,
 * or status "1", message "none match" and focus "OTHER" on failure. Templates are read into a
 * static field whenever an Analyzer is constructed, so analysisPath must be set before that.
 */
package com.eltanix.analysis;

import android.util.Log;

import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;
import com.eltanix.NLPFramework.templates.Template;
import com.eltanix.NLPFramework.templates.Templates;
import com.eltanix.utils.SingerAndMusic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语义解析类，采用模版匹配的方法进行语义解析
 */
public class Analyzer{
	/**
	 * Static, so each constructor call replaces the template set seen by every instance, including
	 * the one getInstance hands out.
	 */
	private static Templates templates;  //模版集合
	/**
	 * The constructor appends "/analysis/templates.bin" to this, so it must hold the asset root
	 * before the first Analyzer is built.
	 */
	public static String analysisPath;
	private static final String TAG = "Analyzer_Hybrid_TSP_Eltanix";
	private static Analyzer analyzer = null;
	/**
	 * Builds the shared instance, and so loads the templates, on the first call only; later calls
	 * return that same instance.
	 */
	public static Analyzer getInstance(){
		if(analyzer==null)
			analyzer = new Analyzer();
		return analyzer;
	}
	/**
	 * 解析类构造函数，读取模版数据
	 */
	public Analyzer(){
			// With analysisPath "src/main/assets" this reads
			// "src/main/assets/analysis/templates.bin"; analyze checks isReadAnalysisOk before
			// using the set.
			templates = new Templates(analysisPath+"/analysis/templates.bin");
	}
	

	/**
	 * 解析文本，根据文本和场景ID对其进行解析，对识别结果进行后处理，识别文本过短或空则直接返回解析失败
	 * @param rawText 识别文本
	 * @param uuid 未使用
	 * @param sceneID 场景ID
	 * @return 解析结果
	 */
	public Map<String, String> analyze(String rawText, String uuid, String sceneID){
		/* 读模版数据过程初始化没完成直接返回解析失败 */
		if(!templates.isReadAnalysisOk){
			// When loading did not finish, every text gets the failure result, still stamped with
			// rawtext and version.
			Log.d(TAG, "Analysis read templates failed ,so retrun analysis failed");
			 
			Map<String, String> result = new HashMap<String, String>();
			putBasicInf(result, rawText, templates.getVersion());
			putFailureInf(result, "none match");
			return result;
		}
		
		/* 空文本或太短的文本（场景"0000"下），直接返回解析失败 */
		rawText = rawText.trim();
		// The length limit applies only in scene "0000": there a trimmed text of one character or
		// an empty one fails, while other scenes pass such text on to their templates.
		if(rawText==null || (rawText.length()<2 && sceneID.equals("0000")) ){
			Log.d(TAG,"解析失败");
			Map<String, String> result = new HashMap<String, String>();
			putBasicInf(result, rawText, templates.getVersion());
			putFailureInf(result, "none match");
			return result;
		}
		
			// Templates and postProcess see only the upper-cased text, while the reported rawtext
			// keeps the trimmed original casing.
			String text = rawText.toUpperCase();
			/* 识别场景匹配规则 */
			List<Template> tList = templates.getTemplates(sceneID);
			// A scene with no template list falls straight through to the failure result.
			if(tList!=null){
				for(Template template : tList){
					// Templates are tried in list order, so an earlier template wins when several
					// would match.
					Map<String, String> result = template.match(text);  //若匹配成功，这返回结果，否则为null
					if(result == null)
						continue;
					Log.d(TAG,"匹配成功，后处理"+"text = "+text+"result = "+result);
					// postProcess returns false only when a RADIO frequency cannot be parsed, the
					// one case where a matched result is dropped and the next template is tried.
					if(postProcess(text, result)){
						// Added after postProcess, so "version" and "rawtext" overwrite any slot
						// of the same name.
						putBasicInf(result, rawText, templates.getVersion());
						putSuccessInf(result);
						
						return result;
					}
					
				}
			}

		/* 所有模版都不匹配返回解析失败 */
		Log.d(TAG,"解析失败");
		
		// Reached when no template matched or every match was rejected.
		Map<String, String> result = new HashMap<String, String>();
		putBasicInf(result, rawText, templates.getVersion());
		putFailureInf(result, "none match");
		return result;
	}

	/**
	 * Dispatches on the "focus" entry, which must be present since equals is called on it, and
	 * edits result in place; a focus not handled below is accepted unchanged.
	 */
	public boolean postProcess(String text, Map<String, String> result){
		Log.d(TAG,"postProcess text="+text+",result="+result);

		String focus = result.get("focus");
		// Positions of the "N_" and "_N" markers; in "打给N_张三_N" they are 2 and 6, so the MESSAGE
		// and PHONE branches cut out "张三".
		int start = text.indexOf("N_");
		int end = text.indexOf("_N");
		/* 音乐搜索后处理 */
		if(focus.equals("MUSIC") && !text.contains("_M") && !text.contains("_S")  && text.contains("的")){

			// The song slot from the template, or "" when it gave none, so the comparisons below
			// need no null check.
			String song = result.get("song");
			if(song == null){
				song = "";
			}
			// Both lists are rebuilt by joining two strings and splitting on commas each time a
			// MUSIC result is post-processed.
			String Songs[] = (SingerAndMusic.musicNameString1 + SingerAndMusic.musicNameString2).split(",");	
			String Singers[] = (SingerAndMusic.singersName1 + SingerAndMusic.singersName2).split(",");			
			int i, j;
			// Scans titles in list order; the first title found in the text decides the outcome
			// and ends the method.
			for (i = 0; i < Songs.length; i++) {
				if (text.contains("的歌")) {
					// With "的歌" in the text, titles shorter than three characters are skipped.
					if (text.contains(Songs[i]) && !song.equals(Songs[i]) && Songs[i].length() >= 3) {
						result.put("song", Songs[i]);
						// If the template's singer is part of the title, the singer was most
						// likely taken from the title, so it is dropped and the song stands alone.
						if(result.get("singer") != null &&  Songs[i].contains(result.get("singer"))){
							result.remove("singer");
							return true;
						}   //此歌有可能存在的是歌手名，为防止多处理，需要去除歌手名的处理
						else 
						{
							result.remove("singer");
							// The title is removed first so a singer search cannot match inside it.
							text = text.replace(Songs[i],"");

							// The first singer in list order found in the remaining text wins; if
							// none is found the result keeps only the song.
							for(j = 0; j < Singers.length; j++){
								if(text.contains(Singers[j])){					//获得演唱者名字 
									result.put("singer", Singers[j]);
									return true;
								}
							}
							return true;

						}

					}else if(song.equals(Songs[i])){
						// The template already gave this exact title, so the result is kept as it
						// is.
						return true; 
					}
				}else {
					// Without "的歌", titles of any length may replace the song slot.
					if (text.contains(Songs[i]) && !song.equals(Songs[i])) {
						result.put("song", Songs[i]);
						//此歌有可能存在的是歌手名，为防止多处理，需要去除歌手名的处理
						if(result.get("singer") != null &&  Songs[i].contains(result.get("singer"))){
							result.remove("singer");
							return true;
						}   
						else 
						{
							result.remove("singer");
							text = text.replace(Songs[i],"");

							for(j = 0; j < Singers.length; j++){
								if(text.contains(Singers[j])){					//获得演唱者名字 
									result.put("singer", Singers[j]);
									return true;
								}
							}
							return true;

						}
					}else if(song.equals(Songs[i])){
						return true; 
					}
				}
			}	
			// No listed title occurs in the text, so the template's slots are kept.
			return true;
		}
		/* 相关消息后处理 */
		else if(focus.equals("MESSAGE")){			
			// The name becomes the text between the markers when both exist; a Chinese digit
			// sequence is converted, and a name that is a number after that moves to "phone" and
			// "name" is removed.
			if (result.containsKey("name")) {
				String name = result.get("name");
				if(start != -1 && end != -1){
					name = text.substring(start+2,end);
				}
				if(ChineseFingureUtils.isChineseDigits(name)){
					name = ChineseFingureUtils.sequenceToNum(name);
				}
				result.put("name", name);
				if (ChineseFingureUtils.isNum(name)) {
					result.put("phone", name);
					result.remove("name");}
			}
				
			return true;
		}
		/* 拨打电话后处理 */
		else if(focus.equals("PHONE")){			
			// Same name handling as MESSAGE: marker text, digit conversion, then a numeric name
			// becomes "phone".
			if (result.containsKey("name")) {
				String name = result.get("name");
				if(start != -1 && end != -1){
					name = text.substring(start+2,end);
				}
				if(ChineseFingureUtils.isChineseDigits(name)){
					name = ChineseFingureUtils.sequenceToNum(name);
				}
				result.put("name", name);
				if (ChineseFingureUtils.isNum(name)) {
					result.put("phone", name);
					result.remove("name");}
			}
			
			return true;
		}
		/* 天气后处理 */
		else if(focus.equals("WEATHER")){
			// Rewrites only the local text, so a province or "中国" is searched as its capital, for
			// example "河北明天天气" becomes "石家庄明天天气"; none of these literals are regex metacharacters.
			text = text.replaceAll("中国", "北京");
			text = text.replaceAll("河北","石家庄");
			text = text.replaceAll("甘肃","兰州");
			text = text.replaceAll("云南","昆明");
			text = text.replaceAll("四川","成都");
			text = text.replaceAll("吉林","长春");
			text = text.replaceAll("辽宁","沈阳");
			text = text.replaceAll("青海","西宁");
			text = text.replaceAll("陕西","西安");
			text = text.replaceAll("河南","郑州");
			text = text.replaceAll("山东","济南");
			text = text.replaceAll("山西","太原");
			text = text.replaceAll("安徽","合肥");
			text = text.replaceAll("湖北","武汉");
			text = text.replaceAll("湖南","长沙");
			text = text.replaceAll("江苏","南京");
			text = text.replaceAll("贵州","贵阳");
			text = text.replaceAll("浙江","杭州");
			text = text.replaceAll("江西","南昌");
			text = text.replaceAll("广东","广州");
			text = text.replaceAll("福建","福州");
			text = text.replaceAll("台湾","台北");
			text = text.replaceAll("海南","海口");
			text = text.replaceAll("内蒙古","呼和浩特");
			text = text.replaceAll("宁夏","银川");
			text = text.replaceAll("新疆","乌鲁木齐");
			text = text.replaceAll("西藏","拉萨");
			text = text.replaceAll("广西","南宁");
			text = text.replaceAll("黑龙江","哈尔滨");
			//如果包含了“城市”，则做一次匹配，一个都匹配不出来则删去“城市”字段，
			//否则取唯一匹配结果
			if(result.containsKey("city")){
				// The city slot acts only as a flag; its value is replaced by what the trie finds
				// in the rewritten text.
				AhoCorasickDoubleArrayTrie<String> cities = Dicts.getWeatherCities();
				List <AhoCorasickDoubleArrayTrie.Hit<String>> list = cities.parseText(text);
				if(list.isEmpty()){
					result.remove("city");
				}else {
					// Several hits are reduced to one by Dicts.uniqueMatch.
					result.put("city", Dicts.uniqueMatch(list));
				}
			}
			
			//对于日期后处理：如果有日期，则用现有的转换工具做转换，否则默认今天
			if(result.containsKey("date")){
				// After this branch "date" is always set: a missing date is filled from the
				// conversion of "今天".
				result.put("date", DateUtils.convertDate(result.get("date")));
			}else {
				result.put("date", DateUtils.convertDate("今天"));
			}
			return true;
		}
		/* 收音机后处理 */
		else if(focus.equals("RADIO")){			
			//电台名称后处理
			if(result.containsKey("name")){
				String namesString = result.get("name");
				// Suffix chosen from how the text ends: "交通广播" appends "广播" to the name, while
				// "…广播电台" and any other ending append "电台".
				if(text.endsWith("广播电台")){
					result.put("name", namesString+"电台");				
				}else if(text.endsWith("广播")){
					result.put("name", namesString+"广播");		
				}else{
					result.put("name", namesString+"电台");
				}

			}

			//调频搜索频率后处理
			if(result.containsKey("frequency")){
				String frequency = result.get("frequency");
				// Arabic digits mixed into a spoken frequency become Chinese digit characters, "1"
				// as "幺", so radioFigureToNum receives only Chinese digits.
				if(!ChineseFingureUtils.isNum(frequency)){//语音识别出来的结果若不是数字，则处理为有数字
					frequency = frequency.replace("0","零").replace("1","幺").replace("2","二").replace("3","三")
							.replace("4","四").replace("5","五").replace("6","六").replace("7","七").replace("8","八")
							.replace("9","九");
					result.put("frequency", ChineseFingureUtils.radioFigureToNum(frequency));
				}

			}

			//其他电台命令后处理
			if(result.containsKey("modulation") && result.containsKey("frequency")){
				String modulation = result.get("modulation");

				double frequency = 0;
				try{
					// A frequency that is not a decimal number rejects the whole match, and
					// analyze moves on to the next template.
					frequency = Double.parseDouble(result.get("frequency"));
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
				// "收音机" picks the band by value: strictly between 87 and 108, such as 97.4, is FM,
				// while 87 or 531 give AM; modulation values other than the three listed stay as
				// they are.
				if(modulation.equals("收音机")){
					if(frequency > 87 && frequency < 108){
						result.put("modulation", "FM");
					}else 
						result.put("modulation", "AM");
				}else if(modulation.equals("调幅")){
					result.put("modulation", "AM");
				}else if(modulation.equals("调频")){
					result.put("modulation", "FM");
				}
			}
			return true;
		}
		/* 座椅加热后处理 */
		else if(focus.equals("SEATHEATING")){
			// Only "左" gives left, only "右" gives right; both or neither give all.
			if(text.contains("左") && !text.contains("右"))
				result.put("direction", "left");
			else if(text.contains("右") && !text.contains("左"))
				result.put("direction", "right");
			else 
				result.put("direction", "all");

			if(result.containsKey("speed")){
				String speed = result.get("speed");
				if(!ChineseFingureUtils.isNum(speed)){//语音识别出来的结果若不是数字，则处理为有数字
					speed = ChineseFingureUtils.figureToNum(speed);
					result.put("speed", speed);
				}
			}
			return true;
		}
		/* 选择项后处理 */
		else if(focus.equals("CHOICE")){
			if(result.containsKey("choice")){
				String choice = result.get("choice");
				// "last" passes through; any other non-numeric choice is converted to a number.
				if(!ChineseFingureUtils.isNum(choice) && !choice.equals("last")){//语音识别出来的结果若不是数字，则处理为有数字
					result.put("choice", ChineseFingureUtils.figureToNum(choice));
				}
			}
			return true;
		}
		/* 空调后处理 */
		else if(focus.equals("AC")){
			//temperature后处理
			if(result.containsKey("temperature")){
				String temperature = result.get("temperature");
				String tmpTemperature = temperature;
				if(!ChineseFingureUtils.isNum(tmpTemperature)){//语音识别出来的结果若不是数字，则处理为有数字
					System.out.println(tmpTemperature);
					tmpTemperature = ChineseFingureUtils.figureToNum(tmpTemperature);
				}
				// An empty conversion falls back to the original string; a sign is then added: an
				// increase word with no "到" that does not end the text gives "+", for example slot
				// 2 in "温度调高2度" gives "+2", while "温度调高" gets no sign.
				temperature = tmpTemperature.length()>0?tmpTemperature:temperature;
				//升高+温度
				if((text.contains("升高") || text.contains("调高") || text.contains("增大") || text.contains("增加") || text.contains("加")) && !text.contains("到")
						 &&	!text.endsWith("升高") && !text.endsWith("调高") && !text.endsWith("增大") && !text.endsWith("增加"))
					temperature = "+"+temperature;

				//降低+温度
				else if((text.contains("降低") || text.contains("调低") || text.contains("减小") || text.contains("减少") || text.contains("减"))
						 && !text.contains("到") && !text.endsWith("降低") && !text.endsWith("调低") && !text.endsWith("减小") && !text.endsWith("减少")){
					temperature = "-"+temperature;
				}

				//调到+温度
				if(text.contains("到"))
					temperature = "to"+temperature;	
				// The increase and decrease cases need no "到", so a value carries at most one
				// prefix; "调到26度" gives "to26".
				result.put("temperature", temperature);
			}
			//speed后处理
			if(result.containsKey("speed")){
				String speed = result.get("speed");
				String tmpSpeed = speed;
				if(!ChineseFingureUtils.isNum(tmpSpeed)){//语音识别出来的结果若不是数字，则处理为有数字
					System.out.println(speed+ChineseFingureUtils.isNum(speed)+"SS");
					tmpSpeed = ChineseFingureUtils.figureToNum(tmpSpeed);
				}
				// Speed uses the same fallback and the same "+", "-" and "to" prefixes as
				// temperature.
				speed = tmpSpeed.length()>0?tmpSpeed:speed;
				//升高+风速
				if((text.contains("升高") || text.contains("调高") || text.contains("增大") || text.contains("增加") || text.contains("加")) && !text.contains("到")
						&& !text.endsWith("升高") && !text.endsWith("调高") && !text.endsWith("增大") && !text.endsWith("增加"))
					speed = "+"+speed;
				//降低+风速
				else if((text.contains("降低") || text.contains("调低") || text.contains("减小") || text.contains("减少") || text.contains("减"))
						&& !text.contains("到") && !text.endsWith("降低") && !text.endsWith("调低") && !text.endsWith("减小") && !text.endsWith("减少"))
					speed = "-"+speed;
				//调到+风速
				if(text.contains("到"))
					speed = "to"+speed;
				result.put("speed", speed);
			}
			//mode后处理：区分前除霜和后除霜
			if(result.containsKey("mode")){
				String mode = result.get("mode");
				// "前" wins over "后" when both appear; other modes are untouched.
				if(text.contains("前") && mode.equals("defrost"))
					result.put("mode", "BeforeDefrost");
				else if(text.contains("后") && mode.equals("defrost"))
					result.put("mode", "RearDefrost");
			}
			return true;
		}
		else if (focus.equals("PHONE_name")) {
			// 文本为中文数字序列时，转换为电话号码
			if (ChineseFingureUtils.isChineseDigits(text)) {
				// Only when the whole text is a Chinese digit sequence does it become the phone
				// number; the focus stays PHONE_name.
				text = ChineseFingureUtils.sequenceToNum(text);
				result.remove("name");
				result.put("phone", text);

			}

			return true;
		}
		else if (focus.equals("SMS_contacts")) {
			// 文本为中文数字序列时，转换为电话号码
			if (ChineseFingureUtils.isChineseDigits(text)) {
				text = ChineseFingureUtils.sequenceToNum(text);
				result.remove("name");
				result.put("phone", text);

			}
			// The focus is renamed to MESSAGE whether or not a number was found.
			result.remove("focus");
			result.put("focus", "MESSAGE");

			return true;
		}
		else if (focus.equals("MESSAGE_text")) {
			// 文本为中文数字序列时，转换为数字
			if (ChineseFingureUtils.isChineseDigits(text)) {
				text = ChineseFingureUtils.sequenceToNum(text);

			}
			// The whole upper-cased text, converted to digits when it is a Chinese digit sequence,
			// becomes "content" and the template's "text" slot is dropped.
			result.remove("focus");
			result.remove("text");
			result.put("focus", "MESSAGE");
			result.put("content", text);
			
			return true;

		}
		return true;

	}
	


	private void putBasicInf(Map<String, String> map, String rawtext, String version){
		map.put("version", version);
		map.put("rawtext", rawtext);
	}
	
	private void putSuccessInf(Map<String, String> map){
		map.put("status", "0");
		map.put("message", "ok");
	}
	
	private void putFailureInf(Map<String, String> map, String message){
		map.put("status", "1");
		map.put("message", message);
		// Overwrites any focus the template gave, so every failure reports OTHER.
		map.put("focus", "OTHER");
	}
	
}
