/*
 * String keys for the domain of a natural-language result, such as navigation, phone, music or
 * weather, plus slot keys for values inside a domain. Slot keys join a domain name and a field
 * with an underscore, as in NAVI_dest and MESSAGE_text, so a slot's key carries its domain.
 */
package com.eltanix.utils;

public class NlpFocus{
	/**
	 * CMD and COMMAND are separate keys with different values.
	 */
	public static final String CMD = "CMD";

    /**
     * 导航
     */
	public static final String NAVI = "NAVI";				//指令 开始导航等
	public static final String NAVI_DEST = "NAVI_dest";		//导航目的地
	
    /**
     * 拨打电话
     */
	public static final String PHONE = "PHONE";				//指令 打电话、重拨等指令
	public static final String PHONE_name = "PHONE_name";	//拨打电话的姓名

	public static final String POI = "POI";					//查找周边服务，如 附近星巴克

	public static final String REDIAL = "REDIAL";			//确认 重拨
	
    /**
     * music
     */
	public static final String MUSIC = "MUSIC";//歌曲名

    /**
     * 选择
     */
	public static final String CHOICE = "CHOICE";
	
	/**
     * 取消 
     */
	public static final String CANCEL = "CANCEL";
	
	/**
	 * 确认 
	 */
	public static final String CONFIRM = "CONFIRM";
	public static final String AC = "AC";
	public static final String SEATHEATING = "SEATHEATING";

	/**
     * 普通帮助
     */
	public static final String HELP = "HELP";
    /**
     * 天气
     */
	public static final String WEATHER = "WEATHER";
	
    /**
     * 电台
     */
	public static final String RADIO = "RADIO";
	public static final String NEWS = "NEWS";
	
    /**
     * 网络电台
     */
	public static final String NETRADIO = "NETRADIO";
    /**
     * 微信
     */
	public static final String WEXIN = "WEXIN";

    
    public static final String CARD = "CARD";//卡片，如 司机信息
    public static final String PLANE = "PLANE";//飞机航班
    public static final String TRAIN = "TRAIN";//火车班次
    public static final String APP = "APP";//车机app

    /**
     * 消息
     */
	public static final String MESSAGE = "MESSAGE";
	/**
	 * The value is ACTION rather than the constant's name, so code that matches on SMS_CMD
	 * compares against ACTION.
	 */
	public static final String SMS_CMD = "ACTION";
	public static final String SMS_TEXT = "MESSAGE_text";
	public static final String CONTACT = "CONTACT";//联系人
	
	/**
     * 语义传达
     */
	public static final String CLICK_BUTTOON_RECORD = "BEGIN_RECORD";
	public static final String REQUEST_RECORD = "REQUEST_RECORD";

	public static final String DATA = "DATA";	//数据，如电量、油量，车速等
	public static final String CHAT = "CHAT";	//闲聊
	public static final String STOCK = "STOCK";	//股票
	public static final String OTHER = "OTHER";	//其他
	public static final String CONTROL = "CONTROL";
	public static final String SOUND = "SOUND";
	public static final String COMMAND = "COMMAND";
}
