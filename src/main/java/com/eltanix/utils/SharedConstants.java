/*
 * Parameter names (NAME_ prefix) and fixed values (VALUE_ prefix) for building requests to a
 * speech recognition server and reading its replies, kept in one place so all client code shares
 * one spelling of each key.
 */
package com.eltanix.utils;

public class SharedConstants {

	public final static String NAME_APP_ID = "aId";
	public final static String NAME_KEYWORD_ID = "kId";
	public final static String NAME_USERDEVICE_ID = "uId";
	/**
	 * NAME_FILE_TYPE and NAME_TYPE both hold type, so they address the same parameter and can't be
	 * told apart within one request.
	 */
	public final static String NAME_FILE_TYPE = "type";
	public final static String NAME_FILE_SIZE = "file_size";

	/**
	 * 文件部分的 name 属性的名称.
	 */
	public final static String MULTIPLE_PART_NAME = "name";
	public final static String NAME_OPT = "opcode";
	public final static String NAME_LOCATION = "location";
	public static final String NAME_TIME = "time";
	/**
	 * 上传的文件名称.
	 */
	public static final String NAME_FILE = "filename";
	/**
	 * 用户的用户名参数的名称.
	 */
	public static final String NAME_USER = "userName";
	/**
	 * 用户的邮箱地址参数的名称.
	 */
	public static final String NAME_EMAIL = "email";
	/**
	 * 用户的密码参数的名称.
	 */
	public static final String NAME_PASS = "password";
	/**
	 * 请求的类型. 1. 上传的音频是完整的一段 2. 上传的音频是流式传输,在这种情况下,初始的请求发送的参数为 STREAMING_AMR,以 ID 号作为后缀
	 */
	public static final String NAME_TYPE = "type";
	/**
	 * 用来和服务器进行交互的参数名称. 服务器端返回该名称的 JSON 数据. 语音识别结果
	 */
	public final static String NAME_SR = "sr";

	/**
	 * 参数名称,版本号. 指明该API的版本号.
	 */
	public final static String NAME_VERSION = "ver";

	public final static String NAME_REQUESTID = "reqid";

	public final static String NAME_ENGINE_ID = "engineid";

	public final static String NAME_LATITUDE = "latitude";

	/**
	 * NAME_PARAM_LANGUAGE is the key, and VALUE_PARAM_LANGUAGE_CHINESE is the value that goes with
	 * it.
	 */
	public final static String NAME_PARAM_LANGUAGE = "language";

	public final static String VALUE_PARAM_UPLOAD_AUDIO = "transcribe_audio";

	public final static String VALUE_TYPE_STREAMING_AMR_POST_FIX = "STREAMING_AMR";

	public final static String VALUE_PARAM_LANGUAGE_CHINESE = "chinese";

	/**
	 * Not final, unlike its neighbours, so code may reassign it at runtime and every later reader
	 * sees the new value.
	 */
	public static String VALUE_PARAM_ELTANIX_APP_ID = "EltanixKID";

	public final static String VALUE_PARAM_SDK_VERSION = "hybridsr-1.0.0";
	
	// 会话ID
	public final static String NAME_SESSION_ID = "sessionid";
	// cloud tmp entry id :use to write into SR cache
	public final static String NAME_TMP_ENTRYID = "tmp_entry_id";
	
	//场景id
	public final static String NAME_SCENEID = "sceneId";

}
