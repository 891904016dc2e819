/*
 * Shared integer status codes and string parameter names for the speech modules, placed in
 * separate numeric ranges so a code's value shows its module: general results use 0, -1 and 0x69
 * (105); SR codes run from 0x6a to 0xf0 (106 to 240); SW uses 0x12c and 0x12d (300, 301); TTS uses
 * 0x190 and 0x191 (400, 401). Inside the SR range the message codes 0xc9 to 0xcf are consecutive
 * (201 to 207), and 0xee to 0xf0 (238 to 240) are the record failed, start and finish states that
 * the audio recording task publishes.
 */
package com.eltanix.common;

public class Constant {

    /**
     * 方法执行结果，成功。
     */
    public static final int STATE_SUCCESS = 0;

    /**
     * 方法执行结果，失败。
     */
    public static final int STATE_ERROR = -1;

    /**
     * 参数错误
     */
    public static final int STATE_ERROR_INVALID_PARAM = 0x69;

	/*---------------------------------------SR-----------------------------------------*/

    /**
     * sr 初始化成功
     */
    public static final int STATE_SR_INIT_SUCCESS = 0x6a;

    /**
     * sr 初始化失败
     */
    public static final int STATE_SR_INIT_FAILED = 0x6b;

    /**
     * sr 识别场景，错误
     */
    public static int STATE_ERROR_INVALID_SR_SCENE = 0x6e;
    /**
     * sr 消息，开始识别
     */
    public static final int STATE_SR_MSG_SpeechStart = 0xc9;

    /**
     * sr 消息，识别超时
     */
    public static final int STATE_SR_MSG_SilenceTimeout = 0xca;

    /**
     * sr 消息，录音太长
     */
    public static final int STATE_SR_MSG_SpeechInputTooLong = 0xcb;

    /**
     * sr 消息，说话结束
     */
    public static final int STATE_SR_MSG_SpeechEnd = 0xcc;

    /**
     * sr 消息，音量变化
     */
    public static final int STATE_SR_MSG_VolumeLevel = 0xcd;

    /**
     * sr 消息，返回识别结果
     */
    public static final int STATE_SR_MSG_Result = 0xce;

    /**
     * sr 消息，错误，结果为空
     */
    public static final int STATE_SR_RESULT_FAILED = 0xcf;


    /**
     * sr 消息，网络请求失败,本地需要识别结果
     */
    public static final int STATE_SR_NET_FAILED = 0xd6;

    /**
     * 连续识别 中间结果
     */
    public static final int STATE_SR_STREAMING_RESULT_FLAG_PROGRESS = 0xd8;
    /**
     * 连续识别 结束
     */
    public static final int STATTE_SR_STREAMING_RESULT_FLAG_END = 0xd9;

    /**
     * sr 错误，预监听精灵失败，麦克风获取失败
     */
    public static final int STATE_SPEECH_MSG_RECORD_FAILED = 0xee;

    /**
     * sr 消息，麦克风获取成功正在录音
     */
    public static final int STATE_SPEECH_MSG_RECORD_START = 0xef;

    /**
     * sr 消息，预监听精灵录音结束
     */
    public static final int STATE_SPEECH_MSG_RECORD_FINISH = 0xf0;


	/*---------------------------------------SW-----------------------------------------*/
    /**
     * SW 初始化成功
     */
    public static final int STATE_SW_INIT_SUCCESS = 0x12c;
    /**
     * SW 初始化失败
     */
    public static final int STATE_SW_INIT_FAILED = 0x12d;

	/*---------------------------------------TTS-----------------------------------------*/


    /**
     * TTS 初始化成功
     */
    public static final int STATE_TTS_INIT_SUCCESS = 0x190;

    /**
     * TTS 初始化失败
     */
    public static final int STATE_TTS_INIT_FAILED = 0x191;

	/*---------------------------------------SR 场景定义-----------------------------------------*/

    //不加载grammar文件， grammar.bin， grammar.ebnf
    public static final String PARAM_SR_SCENE_ALL = "all";
    // POI 搜索
    public static final String PARAM_SR_SCENE_POI = "poi";
    // 通讯录搜索
    public static final String PARAM_SR_SCENE_CONTACTS = "contacts";
    // "选择 1 和 第20个
    public static final String PARAM_SR_SCENE_SELECT = "cmd_select";
    // "是 好的 可以 行 对 恩"
    public static final String PARAM_SR_SCENE_CONFIRM = "cmd_confirm";
    //短信的通用命令
    public static final String PARAM_SR_SCENE_SMS_COMMAND = "cmd_command";
    // 智能短信中，联系人
    public static final String PARAM_SR_SCENE_SMS_CONTACTS = "sms_contacts";
    // 智能短信中，短信内容输入
    public static final String PARAM_SR_SCENE_SMS_INPUT = "sms_input";
	/*---------------------------------------SR 参数定义-----------------------------------------*/
    public static final int PARAM_SR_MODE_CLOUD_REC = 0;//纯云端
    /**
     * Mode values run consecutively from 0 to 4; 0 also equals STATE_SUCCESS and
     * PARAM_TTS_STREAM_TYPE, so a mode should only be compared with other PARAM_SR_MODE values.
     */
    public static final int PARAM_SR_MODE_LOCAL_REC = 1;//本地识别，本地语义
    public static final int PARAM_SR_MODE_MIX_REC = 2;//本地识别，云端语义
    public static final int PARAM_SR_MODE_LOCAL_CMDLIST = 3;//命令词识别，有限命令词列表识别
    public static final int PARAM_SR_MODE_LOCAL_NLP = 4;//命令识别

    /**
     * PARAM_TTS_STREAM_TYPE is an int, while every PARAM_ constant from here to the end of the
     * class is a String key.
     */
    public static final int PARAM_TTS_STREAM_TYPE = 0;
	/*---------------------------------------公共类exportParam 定义-----------------------------------------*/
    public static final String PARAM_RESULT_TYPE = "result_type";
    /**
     * Keys and their values are both plain strings, so a misspelled key or value is not caught
     * when compiling; using these constants keeps each spelling in one place.
     */
    public static final String PARAM_AUDIO_SOURCE = "audio_source";
    /**
     * 云端资源的ip地址和端口参数 ( param = "server_ip_port" value = "ip:port" )
     */
    public static final String PARAM_SR_CLOUD_IP_PORT = "server_ip_port";

    /**
     * These are String constants, so text that arrives from elsewhere must be compared with equals
     * rather than ==.
     */
    public static final String VALUE_RESULT_TYPE_XML = "xml";
    public static final String VALUE_RESULT_TYPE_JSON = "json";
    public static final String VALUE_RESULT_TYPE_PLAIN = "plain";
    /**
     * The two audio source values share the value_audio_source_ prefix and differ only in their
     * last word.
     */
    public static final String VALUE_AUDIO_SOURCE_STREAM = "value_audio_source_stream";
    public static final String VALUE_AUDIO_SOURCE_MIC = "value_audio_source_mic";
}
