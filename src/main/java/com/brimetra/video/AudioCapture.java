/*
 * Records microphone PCM on a background thread and passes each full frame to a native encoder
 * from the pushserver library. A constructor allocates the 20480-byte direct buffer and registers
 * this object with the encoder. startAudioRecord then runs run() on a new thread, which copies
 * each frame into mAudioBuffer before calling PCM2Nelly. StopThread ends the loop through bRunning
 * and waits for the thread to stop and release the AudioRecord.
 */
package com.brimetra.video;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;

class AudioCapture implements Runnable{
	static {
		System.loadLibrary("pushserver");
	}
	public ByteBuffer mAudioBuffer;
	private int frequency = 44100;
	private int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; 
	private int audioEncodeFormat = AudioFormat.ENCODING_PCM_16BIT;
	Thread aThread;

	/**
	 * Bytes requested per read: 8192 bytes of 16-bit PCM, or 4096 samples, which fits in the
	 * 20480-byte shared buffer.
	 */
	int pcm_frame = 8*1024,pcmBuffLen;
	volatile boolean bRunning = true;
	int cnt = 0,up_cnt = 21;
	long start = 0,end = 0;
	
	public static native int initAudioEncoder(Object audioObj, int in_pcm_buff_sz, int samplerate);  
	public static native int PCM2Nelly(short[] in_buff,int in_pcm_len);
	
	
	public AudioCapture(int frequency) {
		// A frequency of 0 keeps the 44100 Hz default.
		if (frequency != 0) {
			this.frequency = frequency;
		}
		// direct buffer shared with the native encoder
		mAudioBuffer = ByteBuffer.allocateDirect(20480);
		// Passes this.frequency, so the encoder uses the same rate as recording.
		AudioCapture.initAudioEncoder(this,20480,this.frequency);
	}
	
	/**
	 * This constructor allocates mAudioBuffer and initialises the encoder.
	 */
	public AudioCapture(int frequency, int channelConfiguration, int audioEncodeFormat) {
		this.frequency = frequency;
		this.channelConfiguration = channelConfiguration;
		this.audioEncodeFormat = audioEncodeFormat;
		mAudioBuffer = ByteBuffer.allocateDirect(20480);
		AudioCapture.initAudioEncoder(this,20480,this.frequency);
	}
	
	public void startAudioRecord() {
		aThread = new Thread(this);
		aThread.start();
	}
	
	public void release() {
		if (mAudioBuffer != null) {
			Log.v("AudioCapture", "-----------------mAudioBuffer release-----------");
			mAudioBuffer = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
		Log.v("AudioCapture", "-----------------finalize-----------");
	}
	
	/**
	 * Passing false makes run leave its loop after the current read, and join blocks until the
	 * recorder is released. It must follow startAudioRecord, because it joins aThread.
	 */
	public void StopThread(boolean bexit){
		bRunning = bexit;
		try {
			aThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		aThread = null;
	}
	
@Override
	public void run() {
		// The recording buffer is twenty times the platform minimum for this rate, channel and
		// format.
		this.pcmBuffLen =  AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncodeFormat)*20;
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, channelConfiguration, audioEncodeFormat, pcmBuffLen);
		byte[] local_buffer = new byte[pcmBuffLen*2];
		int readBytes = 0;
		if (audioRecord != null)
			audioRecord.startRecording();
		else {
			Log.v("AudioCapture", "audioRecord ------------------- = null");
		}
		// bRunning is volatile, so the loop sees a change from StopThread.
		while (bRunning) {
			if (start == 0) {
				start = System.currentTimeMillis();
			}
			
			readBytes = audioRecord.read(local_buffer, 0, pcm_frame);
			
			// Short reads and negative error codes are skipped, so only whole frames reach the
			// encoder.
			if(readBytes >= pcm_frame){
				// rewind resets the position to 0, so each frame overwrites the buffer from its
				// start.
				mAudioBuffer.rewind();
				mAudioBuffer.put(local_buffer, 0, readBytes);
				// the native encoder reads the PCM data from mAudioBuffer
				PCM2Nelly(null,readBytes/2);
			}
		}
		audioRecord.stop();
		audioRecord.release();
		Log.i("AudioCapture","size------: "+"----------------audio-------------exit" );
	}
}
