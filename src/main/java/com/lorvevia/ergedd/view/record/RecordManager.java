package com.lorvevia.ergedd.view.record;

import android.media.MediaRecorder;

import com.lorvevia.ergedd.AppContext;

import java.io.File;

/**
 * 录音管理: one microphone recording at a time, written to one file in the cache folder. A
 * recording ends with stopRecord, which hands the file to the listener the recording started with.
 */
public class RecordManager {

    public interface RecordListener {
        void onSuccess(String filePath);

        void onFailure();
    }

    private static RecordManager instance;

    private MediaRecorder mediaRecorder;
    private RecordListener listener;
    private boolean recording;
    private File file;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /** Readies a new recording into the file, replacing the last one. */
    public void prepare() {
        file = new File(AppContext.getContext().getCacheDir(), "read_audio.aac");
        file.delete();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            reset();
        }
    }

    public void startRecord(RecordListener listener) {
        this.listener = listener;
        if (mediaRecorder == null) {
            listener.onFailure();
            return;
        }
        try {
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            reset();
            listener.onFailure();
        }
    }

    /** Ends the recording under way, if any: the listener gets the file, or a failure if it is empty. */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        RecordListener current = listener;
        listener = null;
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reset();
        if (current == null) {
            return;
        }
        if (file.length() > 0) {
            current.onSuccess(file.getAbsolutePath());
        } else {
            current.onFailure();
        }
    }

    public void reset() {
        recording = false;
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
