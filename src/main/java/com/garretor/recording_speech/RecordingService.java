/*
 * Runs one MediaRecorder per running service, created on the first start command and stopped and
 * released when the service is destroyed; the service cannot be bound.
 */
package com.garretor.recording_speech;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;

import java.io.IOException;

/**
 * Records the microphone while started, into the /SoundRecorder folder that RecordingUtils.onRecord
 * prepares, one file per start. Stopping the service ends and saves the recording.
 */
public class RecordingService extends Service {

    private MediaRecorder mRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands while a recorder exists are ignored, so they add no second file.
        if (mRecorder == null) {
            startRecording();
        }
        // If the system kills the service it is not restarted, so no recording resumes by itself.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        String fileName = Environment.getExternalStorageDirectory() + "/SoundRecorder/recording_" + System.currentTimeMillis() + ".mp4";
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then file and encoder, and only
        // then prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            try {
                // stop throws when no valid audio was captured, as after a very short recording;
                // catching it lets release still run.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }
}
