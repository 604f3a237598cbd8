/*
 * Holds the push-message permission name as a string constant.
 */
package com.evritec.kuai.serve;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evritec.kuai.serve.permission.JPUSH_MESSAGE";
    }
}
