/*
 * Holds the custom permission string for JPush messages.
 */
package com.teltador.xingdyg;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.teltador.xingdyg.permission.JPUSH_MESSAGE";
    }
}
