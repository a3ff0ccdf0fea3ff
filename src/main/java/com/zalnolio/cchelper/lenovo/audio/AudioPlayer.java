package com.zalnolio.cchelper.lenovo.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.zalnolio.cchelper.lenovo.CcLog;
import com.zalnolio.cloudcc.audio.NativeAudioProxy;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
@SuppressLint("NewApi")
public class AudioPlayer {
	private NativeAudioProxy decoder;
	private byte[] decodedBuffer;

	private int frameSize = 320;
	private int minBufferSize;

	private AudioTrack track;

	public AudioPlayer() {
		init();
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private void init() {
		minBufferSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize, AudioTrack.MODE_STREAM);

		decodedBuffer = new byte[frameSize];
		decoder = new NativeAudioProxy();
	}

	private boolean isInitialized() {
		boolean initialized = true;
		if (null == track) {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufferSize, AudioTrack.MODE_STREAM);
		}

		if (AudioTrack.STATE_INITIALIZED != track.getState()) {
			initialized = false;
		}
		return initialized;
	}

	public boolean isPlaying() {
		if (null == track) {
			return false;
		}
		return (AudioTrack.PLAYSTATE_PLAYING == track.getPlayState());
	}

	public void play() {
		if (!isInitialized()) {
			return;
		}
		if (isPlaying()) {
			return;
		}
		track.play();
	}

	public void stop() {
		if (track != null) {
			track.stop();
		}
	}

	private byte[] decode(byte[] encoded) {
		if (encoded == null || encoded.length == 0) {
			return null;
		}

		// Each call decodes exactly 32 input bytes into 320 bytes (160 samples). AudioQueue
		// supplies frames of exactly that length.
		decoder.Audio_decode_NB(encoded, 32, decodedBuffer, frameSize);
		// Returns a copy, so the next decode cannot overwrite data already handed out.
		return decodedBuffer.clone();
	}

	/**
	 * Synchronized because the decode buffer is shared. Frames that arrive while the track is not
	 * playing are dropped.
	 */
	synchronized public void playEncoded(final byte[] encoded) {
		CcLog.debug("playEncodeAudioData");
		if (isPlaying()) {
			CcLog.debug("playEncodeAudioData is playing");
			byte[] toWrite = decode(encoded);
			if (toWrite == null || toWrite.length == 0) {
				return;
			}

			track.write(toWrite, 0, toWrite.length);
			track.flush();
		}
	}
}
