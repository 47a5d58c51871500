/*
 * Replacement for the DroidSpeech library's OnDSListener (com.vikramezhil.droidspeech), which no
 * registry here serves. Written from the app's five speaking fragments: the callbacks they implement.
 */
package com.vikramezhil.droidspeech;

import java.util.List;

public interface OnDSListener {

    void onDroidSpeechSupportedLanguages(String currentSpeechLanguage, List<String> supportedSpeechLanguages);

    void onDroidSpeechRmsChanged(float rmsChangedValue);

    void onDroidSpeechLiveResult(String liveSpeechResult);

    void onDroidSpeechFinalResult(String finalSpeechResult, float confidence);

    void onDroidSpeechClosedByUser();

    void onDroidSpeechError(String errorMsg);
}
