package com.garretor.questions_module.speaking_sections;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.garretor.recording_speech.RecordingService;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio to external storage, or drives RecordingService. The recorder field is
 * static, so every instance shares one recorder.
 */
public class RecordingUtils {

    Context context;
    private String fileName;
    private static MediaRecorder mRecorder;
    private Handler mHandler = new Handler();

    public RecordingUtils(Context c) {
        this.context = c;
    }

    /**
     * Start recording. Create an output file and configure mediarecorder
     */
    public void startRecording(String name) {
        // MediaRecorder needs the audio source and then the output format before the output file
        // and encoder are set, and all of them before prepare().
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File storageDir = Environment.getExternalStorageDirectory();
        File folder = new File(storageDir.getAbsolutePath() + "/PTE_Recoding/");
        if (!folder.exists())
            folder.mkdirs();
        fileName = storageDir.getAbsolutePath() + "/PTE_Recoding/" + name + ".3gp";
        Log.d("filename", fileName);
        mRecorder.setOutputFile(fileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // If prepare() throws, start() is skipped, the recorder is released and the user is told.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(context, "Recording could not be started.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stop recording and release recorder
     */
    public void stopRecording() {
        // With no recorder, or when stop() fails (e.g. right after start), stop() throws inside the
        // try and is caught; the recorder is still released. mRecorder ends up null.
        try {
            mRecorder.stop();
            mRecorder.release();
            Toast.makeText(context, "Recording saved successfully.", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            e.printStackTrace();
            if (mRecorder != null) mRecorder.release();
        }
        mRecorder = null;
    }

    /**
     * true starts RecordingService and false stops it. The folder is created only when starting.
     */
    public void onRecord(Context context, boolean start) {
        Intent intent = new Intent(context, RecordingService.class);

        if (start) {
            Log.e("onRecord:", " started");
            // start recording
            File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
            if (!folder.exists()) {
                //folder /SoundRecorder doesn't exist, create the folder
                folder.mkdir();
            }

            //start RecordingService
            context.startService(intent);

        } else {
            //stop recording
            context.stopService(intent);

        }
    }


}
