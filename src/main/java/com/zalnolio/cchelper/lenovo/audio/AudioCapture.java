package com.zalnolio.cchelper.lenovo.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cloudcc.audio.NativeAudioProxy;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
@SuppressLint("NewApi")
public class AudioCapture {
	private int minBufferSize;
	private byte[] pcmBuffer;
	private byte[] encodedBuffer;
	private int frameSize = 320;
	private int frameBytes; // bytes
	private int encodedSize = 32;

	private AudioRecord audioRecord;

	private NativeAudioProxy encoder;

	public AudioCapture() {
		init();
	}

	private void init() {
		minBufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

		CcLog.error("mRecordMinBufferSize is " + minBufferSize);
		// The record buffer is raised to at least 320 × 8 = 2560 bytes, so one full read always
		// fits.
		if (minBufferSize < frameSize * 8) {
			minBufferSize = frameSize * 8;
		} else {
			CcLog.error("mRecordMinBufferSize is error " + minBufferSize);
		}
		// Each read takes 2560 bytes, which is 1280 16-bit samples.
		frameBytes = frameSize * 8;

		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				8000, AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

		pcmBuffer = new byte[frameBytes];
		// Room for 256 encoded bytes: eight 32-byte frames, matching the eight 320-byte blocks in
		// one read.
		encodedBuffer = new byte[encodedSize * 8];
		encoder = new NativeAudioProxy();
	}

	/**
	 * Recreates the recorder if it is null. Returns false while the device is not in
	 * STATE_INITIALIZED.
	 */
	private boolean isInitialized() {
		boolean initialized = true;
		if (null == audioRecord) {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_IN_DEFAULT,
					AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
		}

		if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
			initialized = false;
		}
		return initialized;
	}

	public boolean isRecording() {
		if (null == audioRecord) {
			return false;
		}
		return (AudioRecord.RECORDSTATE_RECORDING == audioRecord
				.getRecordingState());
	}

	public void startRecording() {
		if (!isInitialized()) {
			return;
		}
		if (isRecording()) {
			return;
		}
		audioRecord.startRecording();
	}

	public void stopRecording() {
		if (isRecording() && audioRecord != null) {
			audioRecord.stop();
		}
	}

	/**
	 * Returns null when not recording, on a read error, when interrupted, or when the encoder
	 * yields nothing. A short read is discarded and retried after 30 ms until a full buffer
	 * arrives. It is synchronized because the PCM and encoded buffers are shared.
	 */
	synchronized public byte[] readEncoded() {

		if (isRecording()) {
			while (isRecording()) {
				int readBytes = audioRecord.read(pcmBuffer, 0, frameBytes);
				if (readBytes < 0) {
					return null;
				}

				if (readBytes == frameBytes) {
					break;
				}

				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
			}

			int len = encoder.Audio_encode_NB(pcmBuffer, frameBytes,
					encodedBuffer, encodedBuffer.length);

			if (len < 1) {
				return null;
			}

			byte[] encoded = new byte[len];
			System.arraycopy(encodedBuffer, 0, encoded, 0, len);

			return encoded;
		} else {
			return null;
		}
	}
}
