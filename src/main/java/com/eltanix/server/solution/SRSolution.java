/*
 * Runs speech-recognition sessions on a native asynchronous decoder and adds NLP processing to its
 * text results. A lazily created singleton copies asset folders to external storage. create() then
 * loads the decoder configuration. start() picks decoder scenes and launches a recorder whose
 * listeners push PCM through appendAudioData() and end input through endAudioData(). Decoder
 * callbacks are queued on one worker thread, which cleans tag markers from results, shapes them as
 * plain text, XML or JSON per result_type, and sends each message through onSRMsgProc(), where
 * ending codes call stop() before the client listener is told.
 */
package com.eltanix.server.solution;

import android.content.Context;
import android.util.Log;

import com.eltanix.NLPFramework.NLPActor;
import com.eltanix.analysis.Map2XML;
import com.eltanix.analysis.NLpHelper;
import com.eltanix.common.Constant;
import com.eltanix.jni.AsynDecoder;
import com.eltanix.jni.ContactMatch;
import com.eltanix.server.audioRecord.AudioRecordAsyncTask;
import com.eltanix.server.audioRecord.ClientAudioRecord;
import com.eltanix.server.audioRecord.ServerAudioRecord;
import com.eltanix.sr.ISrListener;
import com.eltanix.utils.Contact;
import com.eltanix.utils.FileUtils;
import com.eltanix.utils.NetUtils;
import com.eltanix.utils.SysInfo;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class SRSolution {
	
	private static final String TAG = "SRSolution_PASS_Eltanix";
	/**
	 * Optional raw-audio dump: appendAudioData() writes each chunk here while it is non-null, and
	 * stop() and cancel() close it and set it to null. It is static, so every SRSolution shares
	 * it.
	 */
	private static FileOutputStream fos;
	private DataOutputStream dos;
	private Context context;
	private AsynDecoder decoderJni;
	private ISrListener listener;
	/**
	 * Rate in Hz handed to AudioRecordAsyncTask; getLevel() reads the captured bytes as 16-bit
	 * samples.
	 */
	private int sampleRate = 16000;
	private AudioRecordAsyncTask audioRecordTask;
	private ClientAudioRecord clientAudioRecord;
	private String scene;
	/**
	 * Bytes fed since the last start(): 0 means nothing yet, positive means audio reached the
	 * decoder, and -1 marks that the no-audio case was already reported this session.
	 */
	private int totalAudioLen = 0;
	/**
	 * Every contact name uploaded so far; uploadDict() only adds, so duplicates collapse and names
	 * persist across uploads.
	 */
	private HashSet<String> contactNames = new HashSet<String>();
	/**
	 * NLP context handed to nlpRun at each start(); isNew keeps its value until set again, while
	 * selects is cleared once a recorder is launched.
	 */
	private String isNew = "0";
	private static SRSolution instance;
	private JSONObject selects;
	private NLPActor nlpRun;
	/**
	 * Static settings changed only through setParam() that hold across sessions; result_type
	 * selects xml, json or, for any other value, plain text.
	 */
	private static String audio_source_type = "value_audio_source_mic";
	private static String result_type = "plain";
	@Deprecated
	private NLpHelper nlphelper;
	/**
	 * One worker thread, so decoder callbacks are handled one at a time, in arrival order, away
	 * from the thread that delivered them.
	 */
	private static ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
	/**
	 * Shared contact matcher, initialised in the constructor and filled with uploaded contact
	 * names.
	 */
	public static ContactMatch contactMatch = new ContactMatch();
	
	/**
	 * Reached only through getInstance(). "analysis" assets are copied on every construction,
	 * "resource" only when FileUtils reports an update is needed, and the audio server starts here
	 * when ServerAudioRecord.isUserThisFunction is set.
	 */
	private SRSolution(Context context){
		Log.d(TAG + "dst" ,"start to create SRSolution" + SysInfo.showThreadInfo());
		this.context = context;
		Log.d(TAG ,"[SRSolution:SRSolution()] " );
		decoderJni = new AsynDecoder(new AsynDecoderListener());
		String resDir = "/mnt/sdcard/eltanix/";
		Log.d(TAG +"qiwen132", "SRsolution");
		FileUtils.copyAssetsFolder(context, "analysis", resDir);
		nlpRun = new NLPActor();
		if(FileUtils.verifyResourceNeedUpdate(context)){
			Log.d(TAG +"qiwen132", "copy resource......");
			FileUtils.copyAssetsFolder(context, "resource", resDir);
		}
		contactMatch.init("");
		if (ServerAudioRecord.isUserThisFunction) {
			new ServerAudioRecord().startServer();
		}
		Log.d(TAG +"dst", "SRSolution create ok");
	}
	
	/**
	 * 初始化资源
	 * @param resDir
	 * @param iSrListener
	 * @return
	 */
	public int create(String resDir, ISrListener iSrListener){
		Log.d(TAG ,"[SRSolution:create]" );
		listener = iSrListener;
    	// For example, resDir "/data/x" gives "/data/x/resource/decoder.conf".
    	String file_path = resDir + "/resource/decoder.conf";
    	long ret = decoderJni.createDecoder(file_path);
        // nlphelper is set whatever the decoder result; the xml and json result paths and
        // testNlp() use it, so create() must run before them.
        nlphelper = new NLpHelper(resDir);
    	Log.d(TAG ,"create Decoder=" + file_path + ",ret=" + ret);
        // A nonzero result counts as success, and only then are the default confidence of 0.5 and
        // the device id pushed to the decoder.
        if(ret != 0){
	    	int r = decoderJni.setConfidenceLevel(0.5f);
	    	Log.d(TAG ,"setConfidenceLevel 0.5f ret=" + r);
	    	String deviceid = NetUtils.getDeviceID();
	    	r = decoderJni.setDeviceID(deviceid);
	    	Log.d(TAG ,"setDeviceId:"+deviceid+",ret ="+r);
        }
    	// The long result is narrowed to int for the caller.
    	return (int) ret;
	}
	
	/**
	 * set nlp context info
	 * @param isNew
	 * @param selects
	 */
	public void setNlpContext(String isNew,JSONObject selects){
		this.isNew = isNew;
		this.selects = selects;
	}
	
	public void setIsNew(String isNew){
		this.isNew = isNew;
	}
	
	
	/**
	 * Each decoder status is handed to threadPoolSingle rather than handled on the calling thread,
	 * so two callbacks never run at once.
	 */
	private class AsynDecoderListener implements AsynDecoder.Listener{
		@Override
		public void onResultCallback(final int status, final String msg) {
			Log.d(TAG ,"onResultCallback status= " + status + "msg=" + msg );
			threadPoolSingle.execute(new Runnable() {
				
				@Override
				public void run() {
					// Init success and failure go straight to the listener, bypassing
					// onSRMsgProc(), so they never trigger stop().
					if(status == AsynDecoder.STATUS_SR_INIT_SUCCESS){
			        	/* 语音识别引擎初始化完成 */
			            listener.onSrMsgProc(Constant.STATE_SR_INIT_SUCCESS, 0, "语音识别初始化完成");
			        }else if(status == AsynDecoder.STATUS_SR_INIT_FAILED){
			        	/* 语音识别引擎初始化失败 */
			        	listener.onSrMsgProc(Constant.STATE_SR_INIT_FAILED, 0, "语音识别初始化失败");
			        }else if(status == AsynDecoder.STATUS_SR_SPEECH_START){
			        	onSRMsgProc(Constant.STATE_SR_MSG_SpeechStart, 0, "声音开始");
			        }else if(status == AsynDecoder.STATUS_SR_SPEECH_END){
			        	onSRMsgProc(Constant.STATE_SR_MSG_SpeechEnd, 0, "声音结束");
			        }else if(status == AsynDecoder.ONLINE_REAL_TIME_SCREEN){
		        		// 进度 
			        	onSRMsgProc(Constant.STATE_SR_STREAMING_RESULT_FLAG_PROGRESS, 0, msg);
			        }else if(status == AsynDecoder.STATUS_SR_RESULT_SUCCESS){
				        // 识别成功，开始nlp处理 
		        		String result = msg.replace("N_", "").replace("_N", "").replace("_starts_", "").replace("_ends_", "").replace("_startm_", "")
		        				.replace("_endm_", "").replace("A_", "").replace("_A", "")
		        				.replace("S_", "").replace("_S", "").replace("M_", "").replace("_M", "");
		        		// The replace chain above strips tag markers, so "N_Bob_N" becomes "Bob";
		        		// these letters match the tags uploadDict() registers (_N_, _M_, _S_,
		        		// _A_).
		        		if("xml".equals(result_type)){
							// nlphelper maps the text using the numeric scene id from
							// parseSceneId(), and Map2XML serialises that map.
							String xmlResult = Map2XML.mapToXml(nlphelper.handle(result, parseSceneId(scene)));
							Log.d(TAG+"_dmnlp",">>>>PASS>>>>>>>>>>>>>>>>>>>>>>>>>xmlResult="+ xmlResult );
		        			onSRMsgProc(Constant.STATE_SR_MSG_Result, 0, xmlResult);
		        		}else if("json".equals(result_type)){
		        			// nlpRun is tried first in json mode; a non-null answer is sent as is
		        			// and the rest of this branch is skipped.
		        			String domainJson = nlpRun.handle(result);
		        			if(domainJson != null){
		        				onSRMsgProc(Constant.STATE_SR_MSG_Result, 0, domainJson);
		        				return;
		        			}
		        			// Fallback: the nlphelper result is built as XML and converted by
		        			// org.json, so XML elements become JSON keys.
		        			String jsonResult = Map2XML.mapToXml(nlphelper.handle(result, parseSceneId(scene)));
		        			Log.d(TAG+"_dmnlp","jsonResult2="+ jsonResult );
		        			JSONObject jsonObject = null;
		        			try {
		        				Log.d(TAG,"toJSONObject");
								jsonObject = XML.toJSONObject(jsonResult);
							} catch (JSONException e) {
								e.printStackTrace();
								// XML that does not convert gives no result
								onSRMsgProc(Constant.STATE_SR_RESULT_FAILED, 0, "识别失败");
								return;
							}
		        			Log.d(TAG+"_dmnlp","jsonResult3="+ jsonObject.toString() );
		        			onSRMsgProc(Constant.STATE_SR_MSG_Result, 0, jsonObject.toString());
		        		}else{
		        			// Any other result_type, including the default "plain", sends the
		        			// cleaned text unchanged.
		        			Log.d(TAG,">>>>>>>>>>>PASS>>>>>>>>>>>>>>>>>>>>>>>>result="+result );
		        			onSRMsgProc(Constant.STATE_SR_MSG_Result, 0, result);
		        		}
			        }else if(status == AsynDecoder.STATUS_SR_SPEECH_NOINPUT){
			        	//没有检测到声音 
			        	onSRMsgProc(Constant.STATE_SR_MSG_SilenceTimeout, 0, "没有检测到声音");
			        }else if(status == AsynDecoder.STATUS_SR_SPEECH_TIMEOUT){
				         //5s以内检测不到声音 
			        	onSRMsgProc(Constant.STATE_SR_MSG_SilenceTimeout, 0, "5s以内没有检测到声音");
	        		}else if(status == AsynDecoder.STATUS_SR_RESULT_FAILED){
			        	//识别失败
	        			onSRMsgProc(Constant.STATE_SR_RESULT_FAILED, 0, "识别失败");
			        }else if(status == AsynDecoder.STATUS_SR_SPEECH_RESULT_TIMEOUT){
	        			//识别失败 
	        			onSRMsgProc(Constant.STATE_SR_RESULT_FAILED, 0, "识别超时没有响应");
			        }else if(status == AsynDecoder.STATUS_ONLINE_SR_NETWORK_ERR){
			        	onSRMsgProc(Constant.STATE_SR_NET_FAILED, 0, "网络失败");
			        }else{
			        	// Statuses not matched above are only logged; the listener is not told.
			        	Log.d(TAG ,"status passed = " + status);
			        }
				}
			});
		}
	}
	
	/**
	 * The context from the first call is the one kept; on later calls the argument is ignored.
	 */
	public static SRSolution getInstance(Context context){
		Log.d(TAG ,"[SRSolution:getInstance(String)] " );
		if (null == instance) {
			instance = new SRSolution(context);
		}
		return instance;
	}
	
	public void resetListener( ISrListener iSrListener ){
		listener = iSrListener;
	}
	
	public synchronized int start(String scene,int raw_mode){
		Log.d(TAG, "[SRSolution:sessionStart]  szScene="+scene+" iMode="+raw_mode);
		// Only cloud mode checks the network; on failure onSRMsgProc() also calls stop() before
		// this code is returned.
		if(raw_mode == Constant.PARAM_SR_MODE_CLOUD_REC){
			//需要先判断网络连接
			if(!NetUtils.checkNetwork(context)){
				onSRMsgProc(Constant.STATE_SR_NET_FAILED, 0, "网络失败，请检查网络");
				return Constant.STATE_SR_NET_FAILED;
			}
		}

		// Reset each session so endAudioData() and onSRMsgProc() can tell whether any audio
		// arrived.
		totalAudioLen = 0;
		
		this.scene = scene;
		nlpRun.setNlpContext(isNew, selects);
		//start dncode
        if("all".equals(scene)){
			// Scene names select decoder grammars: contacts adds num before starting name, both
			// cmd scenes add rbm before starting cmd, and any unknown scene starts all.
			decoderJni.startDecoder("all", 0);
		}else if("contacts".equals(scene)){
			decoderJni.addScene("num");
			decoderJni.startDecoder("name", 0);
		}else if("cmd_confirm".equals(scene) || "cmd_select".equals(scene)){
			decoderJni.addScene("rbm");
			decoderJni.startDecoder("cmd", 0);
		}else if("poi".equals(scene)){
			decoderJni.startDecoder("poi", 0);
		}else{
			decoderJni.startDecoder("all", 0);
		}
        
        // In stream mode no recorder starts; the caller feeds appendAudioData() and ends with
        // stop(), which calls endAudioData(). This return also skips the clearing of selects
        // below.
        if("value_audio_source_stream".equals(audio_source_type)){//以流的方式传递音频数据
			return 0;
		}
        // Stops the previous recorder before creating a new one, so two recorders never feed the
        // same decoder. A cancelled task reports no more states to this session.
        if(clientAudioRecord != null){
			clientAudioRecord.stop();
			clientAudioRecord = null;
		}
        if(audioRecordTask != null){
			audioRecordTask.stopRecord();
			audioRecordTask.cancel(false);
			audioRecordTask = null;
		}
        // The socket client recorder is used when the constructor started the audio server;
        // otherwise a local AudioRecordAsyncTask records at sampleRate.
        if(ServerAudioRecord.isUserThisFunction){
    		clientAudioRecord = new ClientAudioRecord("Srsolution.pcm",0);
    		clientAudioRecord.setListener(new SocketClientRecordListener());
    		clientAudioRecord.read();
		}else{
			audioRecordTask = new AudioRecordAsyncTask(
					new RecordListener(), sampleRate);
			audioRecordTask.execute();
		}
        
		// nlpRun already holds selects, so a later session gets null unless setNlpContext() is
		// called again.
		selects = null;
		return 0;
	}
	
	/**
	 * Feeds socket-recorder audio to the decoder and maps its record states exactly as
	 * RecordListener does for the local recorder.
	 */
	private class SocketClientRecordListener implements ClientAudioRecord.Listener {
		@Override
		public void onRecord(byte[] data, int offset, int size) {
			appendAudioData(data, size);
		}

		@Override
		public void onState(int state, String msg) {
			// Decoder input is ended first; the finish message then makes onSRMsgProc() call
			// stop(), which releases the recorder.
			if (state == Constant.STATE_SPEECH_MSG_RECORD_FINISH) {
				endAudioData();
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FINISH, 0, "录音结束");
			} else if (state == Constant.STATE_SPEECH_MSG_RECORD_START) {
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_START, 0, "录音开始");
			} else if (state == Constant.STATE_SPEECH_MSG_RECORD_FAILED) {
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FAILED, 0, "录音设备异常");
			}
		}
	}
	
	private class RecordListener implements AudioRecordAsyncTask.Listener {
		@Override
		public void onRecordData(byte[] data, int offset, int size) {
			appendAudioData(data, size);
		}

		@Override
		public void onStateChange(int state) {
			if(state == Constant.STATE_SPEECH_MSG_RECORD_FINISH){
				endAudioData();
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FINISH, 0, "录音结束");
			}else if(state == Constant.STATE_SPEECH_MSG_RECORD_START){
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_START, 0, "录音开始");
			}else if(state == Constant.STATE_SPEECH_MSG_RECORD_FAILED){
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FAILED, 0, "录音设备异常");
			}
		}
	}
	
	public synchronized int appendAudioData(byte[] audioBytes, int audioLength) {
		// Null or empty chunks are rejected without touching totalAudioLen or the decoder.
		if(audioBytes == null || audioLength == 0){
			Log.w(TAG, "[SRSolution:appendAudioData] audioBytes == null or audioLength == 0");
			return Constant.STATE_ERROR_INVALID_PARAM;
		}

		totalAudioLen +=audioLength;
		//update voice level info
		onSRMsgProc(Constant.STATE_SR_MSG_VolumeLevel, this.getLevel(audioBytes, 0, audioLength), "当前音量大小"); 

		// The level above travels as wParam of STATE_SR_MSG_VolumeLevel, which onSRMsgProc() does
		// not log because it arrives for every chunk.
		try {
			if(fos != null){
				fos.write(audioBytes, 0, audioLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:appendAudioData] write to the voice file failed");
		}

		decoderJni.processData(audioBytes, audioLength);
		return 0;
	}

	/**
	 * With no audio received since start(), the decoder is not stopped and code 202 is reported
	 * instead, once: totalAudioLen becomes -1, so the stop() that 202 triggers reports nothing.
	 */
	public synchronized int endAudioData() {
		Log.d(TAG, "call endAudioData");
		// Only a positive count stops the decoder; at -1 the silence case was already reported, so
		// only fos is closed.
		if(totalAudioLen > 0){
			Log.d(TAG, "call stop Decoder");
			decoderJni.stopDecoder(0);
		} else if(totalAudioLen == 0) {
			//需要处理静音资源
			Log.d(TAG, "all the audio we record is silence");
			totalAudioLen = -1;
			onSRMsgProc(Constant.STATE_SR_MSG_SilenceTimeout, 0, "没有听到声音");
		}
		try {
			if(fos != null){
				// fos is closed but kept here; stop() and cancel() close it again and set it to
				// null.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return 0;
	}
	
	/**
	 * Releases recorders and dump files without stopping the decoder or sending any message to the
	 * listener.
	 */
	public synchronized int cancel(){
		Log.d(TAG ,"[SRSolution:cancelSession] cancel" );
		if (audioRecordTask != null) {
			audioRecordTask.stopRecord();
			audioRecordTask = null;
		}
		if(clientAudioRecord != null){
			clientAudioRecord.stop();
			clientAudioRecord = null;
		}
		try {
			if(fos != null){
				fos.close();
				fos = null;
			}
			
			if(dos != null){
				dos.close();
				dos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return 0;
	}
	
	public synchronized int stop(){
		Log.d(TAG ,"[SRSolution:SessionStop] audioRecordTask="+audioRecordTask );
		// Outside stream mode stop() does not end decoder input; that happens in endAudioData(),
		// called by the recorder listeners on STATE_SPEECH_MSG_RECORD_FINISH.
		if("value_audio_source_stream".equals(audio_source_type)){//以流的方式传递音频数据
			endAudioData(); //识别停止
		}
		// Each reference is cleared, so a repeated stop() finds nothing left to release.
		if(clientAudioRecord != null){
			clientAudioRecord.stop();
			clientAudioRecord = null;
		}
		if (audioRecordTask != null) {
			audioRecordTask.stopRecord();
			audioRecordTask = null;
		}
		
		try {
			if(fos != null){
				fos.close();
				fos = null;
			}
			
			if(dos != null){
				dos.close();
				dos = null;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return 0;
	}
	
	/**
	 * Central dispatch for all session messages. Codes 214, 204, 240, 207, 202 and 206 each end
	 * the session through stop() before the listener is told. In stream mode stop() calls
	 * endAudioData() again, which reports 202 only once a session.
	 */
	private void onSRMsgProc(long uMsg, long wParam, String lParam) {
		if(uMsg != Constant.STATE_SR_MSG_VolumeLevel){//录音音量现实比较频繁
			Log.d(TAG ,"[SRSolution:onSRMsgProc] (listener != null):" + (listener != null) + ", uMsg=" + uMsg + ", wParam=" + wParam + ", lParam=" + lParam);
		}
		//网络错误,stop run
		if(uMsg == Constant.STATE_SR_NET_FAILED) {
			stop();
		}
		if(uMsg == Constant.STATE_SR_MSG_SpeechEnd || uMsg == Constant.STATE_SPEECH_MSG_RECORD_FINISH) {
			stop();
		}
		
		if (uMsg == Constant.STATE_SR_RESULT_FAILED) {
			stop();
		}
		
		// This check runs after stop(), so the session still ends and only the message is dropped;
		// it tests for exactly 0, so after the silence case sets -1, SpeechEnd is delivered.
		if (uMsg == Constant.STATE_SR_MSG_SpeechEnd && totalAudioLen == 0) {
			Log.w(TAG, "checked that no valid speech data,so do not send SpeechEnd");
			return;
		}
		
		if (uMsg == Constant.STATE_SR_MSG_SilenceTimeout) {
			stop();
		}
		if (uMsg == Constant.STATE_SR_MSG_Result) {
			stop();
		}
		// With no listener, messages are dropped after the stop() calls above have run.
		if(listener != null){
			listener.onSrMsgProc(uMsg, wParam, lParam);
		}
	}

	/**
	 * WordList:
	 *  "grm":[
	 *  		{"dictname":"contact"
	 *           "dictcontent": [{
	 *            "name": "myname"
	 *			}, ...]
	 *  		},..]
	 */
	public synchronized int uploadDict(String wordList) {
		// A missing grm key or malformed entry throws JSONException and yields
		// STATE_ERROR_INVALID_PARAM; words added before the bad entry stay in the decoder.
		try {
			JSONObject dict = new JSONObject(wordList);
			JSONArray grmArray = dict.getJSONArray("grm");
			JSONArray contactArray = null;
			JSONArray songArray = null;
			JSONArray singerArray = null;
			JSONArray appArray = null;
			Log.d(TAG,"grmArray len="+grmArray.length());
			for (int i = 0; i < grmArray.length(); i++) {
				JSONObject jsonObject = grmArray.getJSONObject(i);
				String dictname = jsonObject.getString("dictname");
				JSONArray dictcontectArray = jsonObject.getJSONArray("dictcontent");
				Log.d(TAG,"dicname="+dictname+",num:"+dictcontectArray.length()); 
				// If a dictname appears twice, the later list replaces the earlier one; unknown
				// dictnames are ignored.
				if ("contact".equals(dictname)) {
					contactArray = dictcontectArray;
				}else if("songs".equals(dictname)){
					songArray = dictcontectArray ;
				}else if("singers".equals(dictname)){
					singerArray = dictcontectArray ;
				}else if("apps".equals(dictname)){
					Log.d(TAG,"apps equals dicname"); 
					appArray = dictcontectArray ;
				}
			}
			// 联系人数据
			if(null != contactArray && contactArray.length() > 0){
				// A zero tag instance skips the whole category without error, and the method still
				// returns 0.
				long contactTagInst = decoderJni.createTagInst("_N_", 30);
				Log.d(TAG,"contact Tag Inst:"+contactTagInst);
				if(contactTagInst != 0){
					for(int i = 0; i < contactArray.length(); i++){
						String name = contactArray.getJSONObject(i).getString(
								"name");
						// Only contacts are also kept in contactNames and contactMatch; each
						// addWord status is only logged.
						contactNames.add(name);
						contactMatch.add(name, ContactMatch.TYPE_CONTACT);
						int ret = decoderJni.addWord(name, 0, 0);
						Log.d(TAG,"add Text[N]:"+name+",status["+ret+"]");
					}
					// updateDict runs once per category, after all its words are added.
					decoderJni.updateDict();
				}
			}
			// MUSIC DATA
			if(null != songArray && songArray.length() > 0){
				// Songs, and below singers and apps, follow the contact pattern under their own
				// tag, without the extra contact copies.
				long musicTagInst = decoderJni.createTagInst("_M_", 30);
				Log.d(TAG,"music Tag Inst:"+musicTagInst);
				if(musicTagInst != 0){
					for(int i = 0; i < songArray.length(); i++){
						String name = songArray.getJSONObject(i).getString("name");
						int ret = decoderJni.addWord(name, 0, 0);
						Log.d(TAG,"add Text[M]:"+name+",status["+ret+"]");
					}
					decoderJni.updateDict();
				}
			}
			// SINGER DATA
			if(null != singerArray && singerArray.length() > 0){
				long singerTagInst = decoderJni.createTagInst("_S_", 30);
				Log.d(TAG,"singer Tag Inst:"+singerTagInst);
				if(singerTagInst != 0){
					for(int i = 0; i < singerArray.length(); i++){
						String name = singerArray.getJSONObject(i).getString("name");
						int ret = decoderJni.addWord(name, 0, 0);
						Log.d(TAG,"add Text[S]:"+name+",status["+ret+"]");
					}
					decoderJni.updateDict();
				}
			}
			// app 数据
			if(null != appArray && appArray.length() > 0){
				long appTagInst = decoderJni.createTagInst("_A_", 30);
				Log.d(TAG,"app Tag Inst:"+appTagInst);
				if(appTagInst != 0){
					for(int i = 0; i < appArray.length(); i++){
						String name = appArray.getJSONObject(i).getString("name");
						int ret = decoderJni.addWord(name, 0, 0);
						Log.d(TAG,"add Text[A]:"+name+",status["+ret+"]");
					}
					decoderJni.updateDict();
				}
			}
			return 0;
		} catch (JSONException e) {
			Log.e(TAG, "jsonException"+e.getMessage());
			e.printStackTrace();
		}finally{
			Log.d(TAG,"uploadDict finish");
		}
		
		return Constant.STATE_ERROR_INVALID_PARAM;
	}
	
	public int setParam(String param, String value){
		Log.d( "SRSolution_PASS_EltanixFR", "param:"+param+"...value:"+value);
		// Unknown params are ignored and every call returns 0; values are static and stay until
		// changed.
		if("audio_source".equals(param)){
			Log.d(TAG, "setParam PARAM_AUDIO_SOURCEvalue="+value);
			audio_source_type = value;
		}else if("result_type".equals(param)){// xml|json
			result_type = value; 
		}
		return 0;
	}
	
	/**
	 * Runs only nlphelper on the given text, without the decoder or nlpRun; in json mode a failed
	 * conversion returns the XML unchanged.
	 */
	public String testNlp(String text, String scene){
		Map<String,String> mapResult=nlphelper.handle(text, parseSceneId(scene));
		String xmlResult = Map2XML.mapToXml(mapResult);
		if("json".equals(result_type)){
			try {
				xmlResult = XML.toJSONObject(xmlResult).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return xmlResult;
	}
	
	public void setListener( ISrListener l ){
		this.listener = l;
	}

	/**
	 * 获取语音音量大小
	 * @param buffer
	 * @param offset
	 * @param length
	 * @return
	 */
	private int getLevel(byte[] buffer, int offset, int length){
		int volume = 0;
		// Reads the buffer as 16-bit little-endian samples, two bytes per step. An odd length
		// reads one byte past the range. The low byte is unsigned; for example, bytes 0xFF,0x01
		// give 255+256=511.
		for (int i = offset; i < offset + length; i=i+2){
			 volume += Math.abs((buffer[i] & 0xff)+(buffer[i+1]<<8));
		}
		// Doubling and dividing by the byte count gives the mean absolute sample: bytes
		// FF,01,FF,FF read as 511 and -1, so volume is 512 and 512*2/4 = 256. length is never 0
		// here because appendAudioData() rejects it.
		return (volume * 2 / length);
	}
	
	/**
	 * 转换scene的id，数字id
	 * @param scene
	 * @return
	 */
	private String parseSceneId(String scene){
		Log.d(TAG+"_json" ,"scene="+scene );
		// Any other name passes through unchanged and null returns null; cmd_command, sms_input
		// and sms_contacts get ids here although start() decodes them with all.
		String ret = "";
		if("all".equals(scene)){
			Log.d(TAG ,"start SceneId = ALL" );
			ret = "0000";
		}else if("contacts".equals(scene)){
			Log.d(TAG ,"start SceneId = CONTACT_NAME" );
			ret = "2500";
		}else if("cmd_confirm".equals(scene)){
			Log.d(TAG,"start SceneId = CONFIRM");
			ret = "3000";
		}else if("cmd_select".equals(scene)){
			Log.d(TAG,"start SceneId = SELECT");
			ret = "3100";
		}else if("poi".equals(scene)){
			Log.d(TAG,"start SceneId = POI");
			ret = "0101";
		}else if("cmd_command".equals(scene)){
			Log.d(TAG,"start SceneId = SMS_COMMAND");
			ret = "2600";
		}else if("sms_input".equals(scene)){
			Log.d(TAG,"start SceneId = SMS_INPUT");
			ret = "2800";
		}else if("sms_contacts".equals(scene)){
			Log.d(TAG,"start SceneId = SMS_CONTACT_NAME");
			ret = "2501";
		}else{
			Log.d(TAG ,"Use origin Scene !!!!!!!!! ="+scene );
			ret = scene;
		}
		return ret;
	}
	
	/**
	 * 设置联系人
	 * @param contacts
	 */
	public void setContacts(HashMap<String, Contact> contacts){
		// Contact details go only to nlpRun, apart from the names uploadDict() gives the decoder
		// and contactMatch.
		nlpRun.setContacts(context, contacts);
	}
	
	/**
	 * 设置置信区间
	 * @param level
	 */
	public void setConfidenceLevel(float level){
		// Replaces the 0.5 applied in create(); the decoder's return code is dropped.
		decoderJni.setConfidenceLevel(level);
	}
	
	/**
	 * 判断录音是否开启
	 * @return
	 */
	public boolean isRecording(){
		// Only the local recorder is checked, so with the socket client recorder this returns
		// false.
		if(audioRecordTask != null){
			return audioRecordTask.isRecording();
		}
		return false;
	}
	
}
