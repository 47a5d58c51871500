/*
 * Replacement for the DroidSpeech library's OnDSPermissionsListener (com.vikramezhil.droidspeech),
 * which no registry here serves. Written from the app's five speaking fragments.
 */
package com.vikramezhil.droidspeech;

public interface OnDSPermissionsListener {

    void onDroidSpeechAudioPermissionStatus(boolean audioPermissionGiven, String errorMsgIfAny);
}
