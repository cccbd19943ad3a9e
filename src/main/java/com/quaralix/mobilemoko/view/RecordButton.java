/*
 * Starts a MediaRecorder writing AMR narrowband audio to the save path on touch down, and stops it
 * on release or cancel. The recorder field doubles as the recording flag: startRecording does
 * nothing while it is set, and finishRecording does nothing while it is null. A kept recording is
 * reported with its whole-second length. A dropped one, because it failed, was too short, was
 * released outside the button or was cancelled, has its file deleted. The button label switches
 * between the idle and recording texts to match.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Hold-to-talk button: pressing starts recording AMR audio to the save path, releasing stops it
 * and hands the file and its length in seconds to the OnFinishedRecordListener. A recording
 * shorter than a second, or one dragged off the button, is dropped.
 */
public class RecordButton extends Button {
	private static final int MIN_SECONDS = 1;
	private String savePath;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private long startTime;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	public RecordButton(Context context) {
		super(context);
		setText("按住 说话");
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText("按住 说话");
	}

	public void setSavePath(String path) {
		savePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing beyond the button's bounds drops the recording.
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight();
			finishRecording(inside);
			break;
		case MotionEvent.ACTION_CANCEL:
			finishRecording(false);
			break;
		default:
			break;
		}
		// Consuming every event, without calling super, is what delivers the up and cancel events;
		// normal click handling never runs.
		return true;
	}

	private void startRecording() {
		// Without a save path nothing records, and a second down while recording is ignored.
		if (savePath == null || recorder != null) {
			return;
		}
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(savePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			setText("松开 结束");
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void finishRecording(boolean keep) {
		if (recorder == null) {
			return;
		}
		try {
			// stop throws when no valid audio was captured, such as right after start; that
			// recording is dropped.
			recorder.stop();
		} catch (Exception e) {
			keep = false;
		}
		recorder.release();
		recorder = null;
		setText("按住 说话");
		// The length is truncated to whole seconds: 1999 ms counts as 1 and is kept, while 999 ms
		// counts as 0 and falls under MIN_SECONDS.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (keep && seconds < MIN_SECONDS) {
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			keep = false;
		}
		if (!keep) {
			// The file at the save path is deleted whenever the recording is not kept.
			new File(savePath).delete();
			return;
		}
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(savePath, seconds);
		}
	}
}
