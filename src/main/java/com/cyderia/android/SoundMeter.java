/*
 * Records from the microphone into /dev/null, keeping only the recorder's peak readings, and turns
 * the latest peak into a small scaled number; getAmplitude stays 0 until start has made a
 * recorder.
 */
package com.cyderia.android;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Listens on the microphone, throwing the recording away, for BlowTask. getAmplitude scales the
 * recorder's peak (0 to 32767) by 1/2700, so only a blow straight into the microphone, a peak
 * above 32400, passes BlowTask's threshold of 12.
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	public void start() throws IllegalStateException, IOException {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile("/dev/null");
		// MediaRecorder needs source, format, encoder and file set in this order, then prepare,
		// then start, or it throws IllegalStateException.
		mRecorder.prepare();
		mRecorder.start();
	}

	/** The peak since the last call, scaled; 0 while nothing records. */
	public double getAmplitude() {
		if (mRecorder == null)
			return 0;
		return mRecorder.getMaxAmplitude() / 2700.0;
	}
}
