package com.eltanix.sr;

/**
 * @ClassName: ISrListener
 * @Description: 语音识别会话的回调接口 onSrMsgProc：
 */
public interface ISrListener {

    /**
     * @Title: onSrMsgProc
     * @Description:语音识别回调消息
     *  eg.
     *  (NOTIFY)   SRSOLUTION_MSG_ENUM.SPEECH_BEGIN    
     *             SRSOLUTION_MSG_ENUM.SPEECH_STOPPED
     *             SRSOLUTION_MSG_ENUM.SPEECH_STOPPED_AND_NOSPEECH
     *  (EVENT)    SRSOLUTION_MSG_ENUM.RECOGN_EVENT
     *  			@param : //  "recognSate": long; 识别过程中的会话状态 
     *                 			 //  "err_code" : long; 错误代码，“0”表示没有错误 
     *                 			 //  "granu_recResult"  : String json格式
     *  (SYSTEM_ERROR)  SRSOLUTION_MSG_ENUM.SYSTEM_ERROR
     *                   @param err_code 错误代码
     * @param: @param t_ms 消息类型 NOTIFY、SYSTEM_ERROR、EVENT
     * @param: @param t_mp 消息数字代码
     * @param: @param t_mess 消息详细描述
     * @param: @return void
     * @return: void
     */
    public void onSrMsgProc(long t_ms, long t_mp, String t_mess);
}
