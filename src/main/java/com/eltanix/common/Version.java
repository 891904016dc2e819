/*
 * Prints the fixed version string from getVersion when run as a standalone program.
 */
package com.eltanix.common;

public class Version {

    public static String getVersion() {
        return "Version-2.0.0-20170121";
    }

    public static void main(String[] args) {
        System.out.println(getVersion());
    }
}
