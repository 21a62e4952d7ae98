/*
 * Holds one permission-name string constant under a nested JPush class.
 */
package com.example.online;

public final class Permissions {

    public static final class JPush {
        public static final String JPUSH_MESSAGE = "com.example.online.permission.JPUSH_MESSAGE";
    }
}
