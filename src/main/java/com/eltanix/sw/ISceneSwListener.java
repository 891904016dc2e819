/*
 * Callback for a scene wakeup, given the triggering word.
 */
package com.eltanix.sw;

public interface ISceneSwListener {

    public void onWakeup(String sWord);

}
