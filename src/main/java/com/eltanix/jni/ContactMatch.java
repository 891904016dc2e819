/*
 * Declares native contact and music matching from the Decode library, with TYPE_CONTACT 1 and
 * TYPE_MUSIC 2 beside the int type parameters of add and update.
 */
package com.eltanix.jni;

public class ContactMatch {
    public static final int TYPE_CONTACT = 1;// 联系人
    public static final int TYPE_MUSIC = 2;// 音乐

    static {
        System.loadLibrary("Decode");
    }

    public native int init(String xml);

    public native int add(String info, int type);

    public native String update(String oldMsg, int type);
}
