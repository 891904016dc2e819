package com.eltanix.utils;

public interface IBaseSR {
	/**
	 * Flags that choose whether recognition is skipped or sent on to the remote service.
	 */
	public static final int CONST_SR_BYPASS = 0x0001;
	// just bypass the asr flow
	public static final int CONST_SR_GOTHROUGH = 0x0002;
	// flush the local decode and call remote service

	public static final int DECODE_BATCH_SIZE = 32000;// batch size done with
														// the group of data

	/**
	 * do not try to decode more than this size
	 */
	public static final int MAX_DECODE_BYTES = DECODE_BATCH_SIZE * 10;
	/**
	 * if this is a silence timeout for the sr process
	 */
	public static final int SILENCE_TIMEOUT_BYTES = MAX_DECODE_BYTES / 2;
	/**
	 * Identifies a local recognizer, as opposed to SR_TYPE_REMOTE.
	 */
	public static final int SR_TYPE_LOCAL = 0;
	/**
	 * SR type identifier
	 */
	public static final int SR_TYPE_REMOTE = 1;

}
