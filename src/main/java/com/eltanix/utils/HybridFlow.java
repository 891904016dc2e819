/*
 * Names the stages of a hybrid speech flow, such as recognition, wake-up, speech synthesis and
 * decoding, as string constants that each begin with an underscore.
 */
package com.eltanix.utils;

/**
 * Service flow status definition for hybrid speech system
 *
 */
public class HybridFlow {


	public final static String SR = "_ASR";
	public final static String CONNECT_SW = "_CONNECTSW";
	public final static String SW = "_WAKEUP";
	public final static String CONNECT_TTS = "_CONNECTTTS";
	public final static String TTS = "_SPEEKTTS";
	public final static String TSP_DECODE = "_EltanixTSP";
	public final static String TSP_FUSE = "_FUSE";
	
	public final static String CONNECT_SR = "_CONNECTSR";

}
