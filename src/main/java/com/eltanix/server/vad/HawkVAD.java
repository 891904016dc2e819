/*
 * Splits 16-bit PCM input into 10 ms frames and runs each frame through a native voice-activity
 * detector. It reports each frame's volume, the start and end of speech, silence timeouts and the
 * speech bytes to a VADListener. Input is appended to cacheBuffer and consumed frame by frame from
 * cacheOffset. Before speech, the cache is trimmed to its last 57 frames whenever it would fill,
 * and those frames are sent as lead-in when speech starts. During speech, each call's input is
 * forwarded and the cache is emptied. startVAD resets all of this state; it runs from the
 * constructor, after speech end, after a silence timeout, and whenever a caller starts a new
 * round.
 */
package com.eltanix.server.vad;

import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.jni.HawkVadJni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * VAD：按帧检测语音的起止，并回调音量、状态和语音数据
 */
public class HawkVAD {
    
    /**log信息*/
    private static String TAG = "HawkVAD_HiSpeech_PASS_Eltanix";
    
    /**
     * Event codes compared with the value vad_process_data returns for each frame.
     */
    private static final int event_FRAME_SIL = 2;
    private static final int event_FRAME_SIG = 3;
    private static final int event_SIL_START = 4;
    private static final int event_SIL_END = 5;
    private static final int event_SIG_START = 6;
    private static final int event_SIG_END = 7;

    /**
     * Values of voiceStage: before speech, and after a speech start.
     */
    private static final int TSP_AUDIO_VAD_STAGE_SILENCE = 0;
    private static final int TSP_AUDIO_VAD_STAGE_VOICE = 2;
    //判定为非录音的临界值
    private static final int ALLOW_SPAUSE_TIME_IN_FRAME = 50; //0.5 s
    
    private static FileOutputStream fos;

    /**
     * Passed to the native detector, and also used to back-date the times computed for
     * silence-start and speech-start events.
     */
    private final int silenceTransLength = 10;
    private final int speechTransLength = 7;
    /**
     * This field is not read; the 57-frame lead-in below is a literal.
     */
    private final int addDataPrefix = 50;
    
    /**语音监听器*/
    private VADListener listener;


    /**
     * Bytes in one 10 ms frame.
     */
    private int frameSize;
    private int winStep;
    /**
     * Handle from vad_new, passed to every native call.
     */
    private long vad_inst;
    private HawkVadJni vadJni;
   
    private int frequency;
    
    /**
     * Frames processed since the last startVAD.
     */
    private int frameCount;
    
    private byte[] cacheBuffer;
    
    /**
     * Bytes in cacheBuffer before cacheOffset have already been framed, and cacheLength bytes are
     * filled.
     */
    private int cacheOffset;
    private int cacheLength;
    private int maxCacheLength;
    
    private int voiceStage = TSP_AUDIO_VAD_STAGE_SILENCE;
    
    private int silenceTotal;
    /**
     * Counted in input bytes. At 8000 Hz, 160000 bytes is 10 s; at 16000 Hz it is 5 s.
     */
    private int silenceTimeout = 160000;
    
    /**
     * Makes sure SpeechStart is reported only once per round.
     */
    private boolean hasStarted = false;
    private boolean isSaveVADFile = false;
    private float startTime, endTime;
    
    /**
     * One-frame copy handed to the native detector and to getLevel.
     */
    private byte[] dataBuffer;
    
    /**
     * Silence frames counted toward speech end.
     */
    private int vad_frame_sil_num = 0;
    
    /**
     * 构造函数，注册监听器，创建缓存
     * @param frequency
     * @param listener 监听器
     */
    public HawkVAD(int frequency, VADListener listener){
        // Any rate other than 8000 or 16000, or a null listener, throws.
        if((frequency != 16000 && frequency != 8000) || listener == null)
            throw new IllegalArgumentException("HawkVAD Param SampleRate is not 8000 or 16000");

        this.frequency = frequency;
        // At 8000 Hz, 8000*2/100 = 160 bytes, which is 80 samples, or 10 ms.
        this.frameSize = frequency * 2 / 100;
        this.vadJni = new HawkVadJni();
        this.vad_inst = vadJni.vad_new();
        
        dataBuffer = new byte[frameSize];
        
        //1000帧，10秒
        maxCacheLength = 1000*frameSize;
        // 1000 frames, which is 160000 bytes at 8000 Hz.
        cacheBuffer = new byte[maxCacheLength];
        this.listener = listener;
        
        vadJni.vad_setParam(vad_inst, frequency, silenceTransLength, speechTransLength, -1, -1, -1, 300, -1);
        
        startVAD();
        
    }

    /**
     * 设置静音超时（按数据字节数计），不大于0时不检测
     * @param silenceTimeout
     */
    public void setSilenceTimeout(int silenceTimeout){
        // For example, 16000 means one second of input at 8000 Hz.
        this.silenceTimeout = silenceTimeout;
    }
    
    /**
     * 重置状态，开始新一轮检测
     * @return
     */
    public int startVAD(){
        // Clears the cache, counters, stage and start flag, and calls vad_start, so the next frame
        // begins a fresh round.
        cacheLength = 0;
        cacheOffset = 0;
        startTime = endTime = 0;
        frameCount = 0;
        silenceTotal = 0;
        voiceStage = TSP_AUDIO_VAD_STAGE_SILENCE;
        hasStarted = false;
        winStep = vadJni.vad_start(vad_inst);
        Log.d(TAG, "HawkVad win_step:" + winStep + "frequency =" +  frequency);
        vad_frame_sil_num = 0;
        if(isSaveVADFile) {
            String fileName = System.currentTimeMillis() + ".pcm";
            try {
                if(fos != null){
                    fos.close();
                }
                File f = new File( "/mnt/sdcard/eltanix/vad/");
    			f.mkdirs();
                fos = new FileOutputStream("/mnt/sdcard/eltanix/vad/" + fileName);				
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "save vad file:" + fileName);
        }
        return 0;
    }

    
    /**
     * Caches the input, runs every whole frame through the detector, and then acts on the last
     * event it returned. It always returns 0.
     */
    public int processData(byte[] data, int dataLen) {
        //计算静音时间
        silenceTotal += dataLen;
       
        //缓存满的情况下，放弃前面的数据
        if(cacheLength + dataLen >= maxCacheLength) {
            if(voiceStage == TSP_AUDIO_VAD_STAGE_SILENCE) {
                //保留最近57帧的数据
                int leadInLength = 57 * frameSize;
                // At 8000 Hz with 999 frames cached and all of them processed, the last 9120 bytes
                // move to the front. The offset becomes 159840 - 150720 = 9120, so processing
                // resumes at the new data.
                System.arraycopy(cacheBuffer, cacheLength - leadInLength, cacheBuffer, 0, leadInLength);
                // the kept frames were processed already, so the offset moves with them
                cacheOffset -= cacheLength - leadInLength;
                cacheLength = leadInLength;
                Log.w(TAG, "voice Stage->" + leadInLength);
            }
        }
        
        if(isSaveVADFile) {
            try {
                if(fos != null){
                    fos.write(data, 0, dataLen);
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "[HawkVAD] write to the voice file failed");
            }
        }
        
        //写缓存
        System.arraycopy(data, 0, cacheBuffer, cacheLength, dataLen);
        cacheLength += dataLen;
        
        //剩下的待处理数据
        int ret = 0;
        boolean silenceStarted = false;
        // Only whole frames are processed. At 8000 Hz, 400 cached bytes yield two frames, and the
        // remaining 80 bytes wait for the next call.
        while(cacheOffset < cacheLength && (cacheLength - cacheOffset) >= frameSize) {
            System.arraycopy(cacheBuffer, cacheOffset, dataBuffer, 0, frameSize);
            int levelValue = this.getLevel(dataBuffer, 0, frameSize);
            listener.onVolumeLevel(levelValue);
            ret = vadJni.vad_process_data(vad_inst, dataBuffer, frameSize);
            frameCount++;
            // The loop breaks before cacheOffset advances, and the speech-start branch below then
            // sends the tail of the cache.
            if (ret == event_SIG_START) {
            	vad_frame_sil_num=0;
                if( (frameCount-speechTransLength) < 0 ){
                	endTime = 0;
                }else{
                	// For example, frame 30 gives (30 - 7) * 0.01 = 0.23 s.
                	endTime = (float) ((frameCount-speechTransLength)*0.01);
                }          
                startTime = endTime;
                voiceStage = TSP_AUDIO_VAD_STAGE_VOICE;
                
                if (hasStarted == false) {
                    listener.onVadState(Constant.STATE_SR_MSG_SpeechStart);
                    hasStarted = true;
                }
                break;
            }else if (ret == event_SIL_START) {
            	endTime = (float) ((frameCount-silenceTransLength)*0.01);
                // A silence start raises the counter to 10, which lets the branch below count each
                // later frame.
                vad_frame_sil_num += silenceTransLength;
                startTime = endTime;
                silenceStarted = true;
            }else if (vad_frame_sil_num >= silenceTransLength) {
            	vad_frame_sil_num++;
            }
            // Speech end fires once the counter reaches 50, that is 40 frames after a single
            // silence start. A speech start resets the counter.
            if(vad_frame_sil_num >= ALLOW_SPAUSE_TIME_IN_FRAME) {
            	voiceStage = TSP_AUDIO_VAD_STAGE_SILENCE;
            	listener.onVadState(Constant.STATE_SR_MSG_SpeechEnd);
                // Returns to the silence stage and empties the cache, so frames left in this call
                // are not processed.
                startVAD();
                break;
            }
            
            cacheOffset += frameSize;
        }
        if (silenceStarted) {
        	// A null, zero-length call tells the listener that silence has started.
        	listener.onSpeechData(null, 0);
        }
        
        
        // The timeout is checked only while in silence and when the last frame processed was a
        // plain silence frame.
        if(voiceStage == TSP_AUDIO_VAD_STAGE_SILENCE && ret == event_FRAME_SIL) {
            if(silenceTimeout > 0 && silenceTotal >= silenceTimeout) {
                Log.d(TAG, "silence Timeout");
                listener.onVadState(Constant.STATE_SR_MSG_SilenceTimeout);
                startVAD();
            }
        }else if(voiceStage == TSP_AUDIO_VAD_STAGE_VOICE) {
            if (ret == event_SIG_START) {//需要把57帧以前的数据也发过去
                // At 8000 Hz the lead-in is 57*160 = 9120 bytes, or 0.57 s. If fewer bytes are
                // cached, the whole cache is sent.
                int leadInLength = 57 * frameSize;
                int startBuffer = cacheLength - leadInLength;
                if(startBuffer > 0) {
                    System.arraycopy(cacheBuffer, startBuffer, cacheBuffer, 0, leadInLength);
                }else {
                    leadInLength = cacheLength;
                }
                listener.onSpeechData(cacheBuffer, leadInLength);
            }else {
                // After the start, each call's input is forwarded as it came.
                listener.onSpeechData(data, dataLen);
            }
            // Emptying the cache during speech keeps it from growing, so the trim above is only
            // needed before speech.
            cacheOffset = 0;
            cacheLength = 0;
        }
        
        return 0;
    }

    /**
     * 停止vad
     * @return
     */
    public int stopVAD(){
        return 0;
    }
    
    private int getPeakLevel(byte[] data, int offset, int len) {
        int peakY = 0;
        short[] buffer = new short[frameSize/2];
        for (int i = 0; i < len / 2; i++) {
            // 2byte一组，生成一个short 采样
            buffer[i] = (short) (((data[i*2+1+offset]) << 8) | (data[i*2+offset] & 0xff));
            
            // 取振幅峰值
            if (Math.abs(buffer[i]) > peakY) {
                peakY = Math.abs(buffer[i]);
            }
        }
        //清空
        buffer = null;
        return peakY;
    }
    
    /**
     * Returns the mean absolute sample value: sum of |sample| times 2 divided by the byte length,
     * which is twice the sample count.
     */
    private int getLevel(byte[] data, int offset, int len) {
        int sum = 0;
        for (int i = offset; i < offset + len; i += 2) {
            // Each sample is read as little-endian signed: bytes 0x38 and 0xFF give 56 + (-256) =
            // -200. For a 160-byte frame of samples at ±100, the result is 8000*2/160 = 100.
            sum += Math.abs((data[i] & 0xff) + (data[i + 1] << 8));
        }
        return sum * 2 / len;
    }
      
}
