package com.zalnolio.cchelper.lenovo.audio;

import com.zalnolio.cchelper.lenovo.CcLog;

/**
 * Process-wide singleton that links capture, playback, the incoming frame queue and the two worker
 * threads. init must run before getLevel and setLevel, and before queued playback, because it
 * creates those objects.
 */
public class AudioManager2 {

	private static AudioManager2 instance = null;

	public interface DataListener {
		public void onRecordedData(byte[] data);

	}

	private DataListener dataListener;

	public void setDataListener(DataListener l) {
		if (dataListener == l)
			return;

		dataListener = l;
	}

	private AudioSendThread audioSendThread;
	private AudioPlayThread audioPlayThread;
	private AudioCapture audioCapture;
	private AudioPlayer audioPlayer;
	private AudioQueue audioQueue;
	private AudioLevel audioLevel;
	private boolean enabled = true;

	private AudioManager2() {
	}

	public static AudioManager2 getInstance() {
		synchronized (AudioManager2.class) {
			if (instance == null) {
				instance = new AudioManager2();
			}
			return instance;
		}
	}

	public void init() {
		audioQueue = new AudioQueue();
		audioLevel = new AudioLevel();
	}

	/**
	 * Recording and playback devices stop before their threads are told to stop.
	 */
	public void stop() {
		stopSendRecording();
		stopPlayer();
		stopSendThread();
		stopPlayThread();
	}

	public int getLevel() {
		return audioLevel.getLevel();
	}

	public void setLevel(int level) {
		audioLevel.setLevel(level);
	}

	// 0: send only, 1: play only, 2: send and play
	private int audioMode = 0;

	/**
	 * Setting the same mode again does nothing. Pausing and resuming need live threads, so before
	 * startAudio a new mode only takes effect when the threads are created.
	 */
	public void setAudioMode(int mode) {
		if (audioMode == mode) {
			return;
		}
		audioMode = mode;
		switchMode(audioMode);
	}

	public void startAudio() {
		if (audioCapture == null) {
			audioCapture = new AudioCapture();
		}

		if (audioPlayer == null) {
			audioPlayer = new AudioPlayer();
		}

		startSendThread();
		startPlayThread();
	}

	public void enqueuePlayData(byte[] encodedAudio) {
		if (audioQueue != null) {
			audioQueue.enqueue(encodedAudio);
		}
	}

	/**
	 * The enabled flag only gates sending, and only in modes 0 and 2.
	 */
	public void setEnabled(boolean en) {
		enabled = en;

		if (enabled) {
			if (audioMode == 0 || audioMode == 2) {
				resumeSendThread();
			}
		} else {
			if (audioMode == 0 || audioMode == 2) {
				pauseSendThread();
			}
		}
	}

	private void switchMode(int mode) {
		CcLog.debug("switchAudioMode:" + mode);
		switch (mode) {
		// send only mode
		case 0: {
			if (enabled) {
				resumeSendThread();
			}
			pausePlayThread();
			break;
		}
		// play only mode
		case 1: {
			// When disabled, the send thread is left in whatever state setEnabled last put it.
			if (enabled) {
				pauseSendThread();
			}
			resumePlayThread();
			break;
		}
		// send and play mode
		case 2: {
			if (audioSendThread != null && audioSendThread.isPaused() && enabled) {
				resumeSendThread();
			}

			if (audioPlayThread != null && audioPlayThread.isPaused()) {
				resumePlayThread();
			}
			break;
		}
		default:
			break;
		}
	}

	private void startSendRecording() {
		if (audioCapture != null) {
			audioCapture.startRecording();
		}
	}

	private void stopSendRecording() {
		if (audioCapture != null) {
			audioCapture.stopRecording();
		}
	}

	/**
	 * Replaces any running send thread. In play-only mode (1) the thread starts paused; otherwise
	 * the microphone starts first.
	 */
	private void startSendThread() {
		stopSendThread();

		audioSendThread = new AudioSendThread();
		if (1 != audioMode) {
			startSendRecording();
		} else {
			audioSendThread.pause();
		}
		audioSendThread.setCallback(threadCallback);
		audioSendThread.start();
	}

	/**
	 * The callback is detached first, so a tick that finishes late calls nothing. interrupt wakes
	 * a thread waiting while paused.
	 */
	private void stopSendThread() {
		if (audioSendThread != null && audioSendThread.isAlive()) {
			audioSendThread.setCallback(null);
			audioSendThread.requestStop();
			audioSendThread.interrupt();
			audioSendThread = null;
		}
	}

	private void pauseSendThread() {
		if (audioSendThread != null && audioSendThread.isAlive()) {
			CcLog.debug("pauseAudioSendThread start->"
					+ System.currentTimeMillis());
			stopSendRecording();
			CcLog.debug("pauseAudioSendThread start1->"
					+ System.currentTimeMillis());
			audioSendThread.pause();
			CcLog.debug("pauseAudioSendThread start2->"
					+ System.currentTimeMillis());
			audioSendThread.interrupt();
			CcLog.debug("pauseAudioSendThread end->"
					+ System.currentTimeMillis());
		}
	}

	private void resumeSendThread() {
		if (audioSendThread != null && audioSendThread.isAlive()) {
			startSendRecording();
			audioSendThread.resumeWork();
		}
	}

	/**
	 * Queued frames are cleared, so audio received before a pause is not played after it.
	 */
	private void startPlayer() {
		if (audioQueue != null) {
			audioQueue.clear();
		}

		if (audioPlayer != null) {
			audioPlayer.play();
		}
	}

	private void stopPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * In send-only mode (0) the play thread starts paused; otherwise the player starts and the
	 * queue is emptied.
	 */
	private void startPlayThread() {
		stopPlayThread();

		audioPlayThread = new AudioPlayThread();
		if (audioMode != 0) {
			startPlayer();
		} else {
			audioPlayThread.pause();
		}
		audioPlayThread.setCallback(threadCallback);
		audioPlayThread.start();
	}

	private void stopPlayThread() {
		if (audioPlayThread != null && audioPlayThread.isAlive()) {
			audioPlayThread.setCallback(null);
			audioPlayThread.requestStop();
			audioPlayThread.interrupt();
			audioPlayThread = null;
		}
	}

	private void pausePlayThread() {
		if (audioPlayThread != null && audioPlayThread.isAlive()) {
			stopPlayer();
			audioPlayThread.pause();
			audioPlayThread.interrupt();
		}
	}

	private void resumePlayThread() {
		if (audioPlayThread != null && audioPlayThread.isAlive()) {
			CcLog.debug("resumeAudioPlayThread:" + System.currentTimeMillis());
			startPlayer();
			audioPlayThread.resumeWork();
		}
	}

	/**
	 * Both methods run on the worker threads. Empty or null encoded frames are not forwarded. A
	 * dequeued frame is dropped if the player is not playing.
	 */
	private AudioThreadCallback threadCallback = new AudioThreadCallback() {

		@Override
		public void onSendReady() {
			byte[] encoded = null;
			if (audioCapture != null && audioCapture.isRecording()) {
				encoded = audioCapture.readEncoded();

				if (null == encoded || encoded.length == 0) {
					return;
				}

				if (dataListener != null) {
					dataListener.onRecordedData(encoded);
				}
			}
		}

		@Override
		public void onPlayReady() {
			byte[] toPlay = null;
			if (audioQueue != null && !audioQueue.isEmpty()) {
				toPlay = audioQueue.dequeue();

				if (audioPlayer != null && audioPlayer.isPlaying()) {
					audioPlayer.playEncoded(toPlay);
				}
			}
		}
	};
}
