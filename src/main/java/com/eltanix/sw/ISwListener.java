package com.eltanix.sw;

/**   
 * @ClassName: ISwListener
 * @Description: 语音唤醒回调函数   
 */
public interface ISwListener  {
	/**   
     * @Title: onSwWakeup
     * @Description: 唤醒回调函数    
     * @param: @param fScore 唤醒分数
     */   
    void onSwWakeup(float fScore);

    /**   
     * @Title: onSwStatus
     * @Description: 状态信息     
     */   
    void onSwStatus(int nCode, String msg);


    /**   
     * @Title: onVolumeLevel
     * @Description:语音唤醒的音量信息  
     * @param: @param nLevel 音量等级
     */   
    void onVolumeLevel(int nLevel);
}
