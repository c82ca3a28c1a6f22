/*
 * Holds the app's custom permission name as a string constant.
 */
package com.norlafen.VideoEditorPlus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norlafen.videoeditorplus.permission.C2D_MESSAGE";
    }
}
