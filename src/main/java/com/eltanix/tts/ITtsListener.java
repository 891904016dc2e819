/*
 * Callbacks from speech synthesis: start, completion and interruption of playback, synthesized
 * audio samples, progress ranges, and state codes with a description.
 */
package com.eltanix.tts;

/**   
 * @ClassName: ITtsListener 
 * @Description: 语音合成回调类
 * onPlayBegin：播放开始
 * onPlayCompleted：播放结束：
 * onPlayInterrupted：播放终止	
 * */
public interface ITtsListener {
	
	public void onPlayBegin();

    public void onPlayCompleted();

    public void onPlayInterrupted();
    
    public void onAudioData(int nSize, short [] data);

    public void onProgressReturn(int nStart, int nEnd);

    public void onTtsState(int flag, String description) ;
}
