/*
 * Builds a one-line string describing the calling thread's name, id, state and priority, after a
 * row of caret characters.
 */
package com.eltanix.utils;

public class SysInfo {

	
	public static final String showThreadInfo(){
		StringBuilder stb = new StringBuilder();
		stb.append("^^^^^^^^^^^^^^^^^^^^^^^");
		stb.append("currentThread:");
		stb.append(" name=");
		stb.append(Thread.currentThread().getName());
		stb.append(" id=");
		stb.append(Thread.currentThread().getId());
		stb.append(" state=");
		stb.append(Thread.currentThread().getState());
		stb.append(" Priority=");
		stb.append(Thread.currentThread().getPriority());
		return stb.toString();
	}
	
}
