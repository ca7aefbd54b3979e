/*
 * A DialogFragment that shows the sentence from its arguments above a record button and a score
 * line. The recorder field is the only recording state. While it is null, a tap starts recording;
 * while it is set, a tap stops and releases it, then uploads the audio file with the sentence and
 * ids as a multipart form. When the reply arrives, the score or a failure message fills the score
 * line, provided the fragment is still added. Stopping, failure and onDestroyView all free the
 * recorder through release.
 */
package com.lorvevia.ergedd.view;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ReadScoreBean;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Follow-read: the child reads the sentence of the video aloud; a first tap starts the recording,
 * a second one stops it and sends it to be scored, and the score is shown.
 */
public class VerticalFollowPopupWindow extends DialogFragment {

    /**
     * Keys for the values that newInstance puts in the fragment arguments.
     */
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_ALBUM_ID = "album_id";
    private static final String EXTRA_SENTENCE = "sentence";

    private MediaRecorder recorder;
    private File audioFile;
    private TextView recordButton;
    private TextView scoreView;

    /**
     * The values travel in the fragment arguments, which the framework restores if the fragment is
     * recreated.
     */
    public static VerticalFollowPopupWindow newInstance(int videoId, int albumId, int sourceId, String sentence) {
        VerticalFollowPopupWindow popup = new VerticalFollowPopupWindow();
        Bundle args = new Bundle();
        args.putInt(EXTRA_VIDEO_ID, videoId);
        args.putInt(EXTRA_ALBUM_ID, albumId);
        args.putString(EXTRA_SENTENCE, sentence);
        popup.setArguments(args);
        return popup;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels; the button also uses it as vertical padding.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView sentence = new TextView(requireContext());
        sentence.setText(requireArguments().getString(EXTRA_SENTENCE));
        root.addView(sentence);
        recordButton = new TextView(requireContext());
        recordButton.setPadding(0, padding, 0, padding);
        recordButton.setText(R.string.follow_record_start);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopAndScore();
            }
        });
        root.addView(recordButton);
        scoreView = new TextView(requireContext());
        root.addView(scoreView);
        return root;
    }

    private void startRecording() {
        // Every recording goes to the same file name in the cache directory, and stopAndScore
        // uploads that file.
        audioFile = new File(requireContext().getCacheDir(), "follow_read.m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare before start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.follow_record_stop);
        } catch (Exception e) {
            // Releasing sets recorder back to null, so the next tap tries a fresh start instead of
            // a stop.
            release();
            scoreView.setText(R.string.follow_record_failed);
        }
    }

    private void stopAndScore() {
        try {
            recorder.stop();
        } catch (Exception ignored) {
            // a recording too short to stop still leaves its file to send
        }
        // With recorder null again, the next tap starts a new recording.
        release();
        recordButton.setText(R.string.follow_record_start);
        // The form sends the audio file, plus the sentence, album id and video id as text fields.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("audio", audioFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), audioFile))
                .addFormDataPart("text", "" + requireArguments().getString(EXTRA_SENTENCE))
                .addFormDataPart("album_id", String.valueOf(requireArguments().getInt(EXTRA_ALBUM_ID)))
                .addFormDataPart("video_id", String.valueOf(requireArguments().getInt(EXTRA_VIDEO_ID)));
        Api.getService().uploadReadAudio(body.build()).enqueue(new BaseApiListener<ReadScoreBean>() {
            @Override
            public void onApiSuccess(ReadScoreBean score) {
                // The reply arrives later. isAdded guards getString and the view, both of which
                // need the fragment still attached.
                if (score != null && isAdded()) {
                    scoreView.setText(getString(R.string.follow_record_score, score.getScore()));
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                if (isAdded()) {
                    scoreView.setText(R.string.follow_record_failed);
                }
            }
        });
    }

    /** Stops a recording still running. */
    public void release() {
        // The null check lets release run more than once, for example after a failed start and
        // again in onDestroyView.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the recorder if the view goes away while a recording is still running.
        release();
        super.onDestroyView();
    }
}
