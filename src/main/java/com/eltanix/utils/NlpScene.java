/*
 * Four-character scene codes, with ROOT as 0000 and related scenes sharing a prefix, such as 2500
 * and 2501; MUSIC_NAME is the one non-numeric code.
 */
package com.eltanix.utils;

public class NlpScene{
	public static final String ROOT = "0000";
	
	public static final	String NAVI_DEST = "0101";	//导航目的地
	public static final String CONTACT_NAME="2500";
	public static final String SMS_CONTACT_NAME="2501";//联系人

	public static final String MUSIC_NAME="XXXX";
    
    public static final String SMS_CMD = "2600";
    
    public static final String SMS_INPUT = "2800";

	public static final String EDIT = "1000";
	
	public static final String CONFIRM = "3000";
	public static final String CHOICE = "3100";
	public static final String CANCEL = "2700";
}
