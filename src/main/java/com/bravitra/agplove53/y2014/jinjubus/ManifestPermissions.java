package com.bravitra.agplove53.y2014.jinjubus;

/**
 * 앱 퍼미션 이름 상수
 */
public final class ManifestPermissions {

    /**
     * 퍼미션 리스트
     */
    public static final class ManifestPermission {
        /**
         * Full permission name string, kept here so callers share one spelling.
         */
        public static final String C2D_MESSAGE = "com.bravitra.sampledev.y2014.jinjubus.permission.C2D_MESSAGE";
    }
}
