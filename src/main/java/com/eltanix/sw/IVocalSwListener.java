package com.eltanix.sw;

/**   
 * @ClassName: IVocalSwListener 
 * @Description: 声纹唤醒回调接口 
 */
public interface IVocalSwListener  {
	/**   
	 * 注册回调 
	 * @param: @param bResult -true 注册完成 -false 注册失败
	 * @param: @param nIndex int 声纹注册段落号
	 */   
    void onRegist(boolean bResult, int nIndex);

    /**   
     * 验证回调
     */   
    void onVerify(int nPersonID);
    
    /**   
     * @Title: onVolumeLevel
     * @Description:验证时的音量信息  
     * @param: @param level 音量等级
     */   
    void onVolumeLevel(int nLevel);
    
    /**   
     * 流程状态信息回调
     */ 
    void onState(int nCode, String state);
}
