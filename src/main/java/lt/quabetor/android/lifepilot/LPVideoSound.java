/*
 * Streams 16-bit mono PCM at 16 kHz from eSVGThread.getAudioBuf into an AudioTrack on its own
 * thread. The loop runs only while iRun is true, so setRunning(true) must come before start. When
 * no audio is ready, the thread pauses and flushes the track, sets iLPVideoSoundIsWaiting and
 * blocks on this object until another thread calls notify on it.
 */
package lt.quabetor.android.lifepilot;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import lt.quabetor.android.esvg.eSVGThread;

public class LPVideoSound extends Thread {

	 
    public static final int STATE_PAUSE = 0;
    public static final int STATE_RUNNING = 1;
    
	AudioManager iAudioMan;
	private volatile boolean iRun = false;
	public volatile boolean iLPVideoSoundIsWaiting = false;
	private Object iThreadSleepLock = new Object();
	private short[] iPCMBuffer = null;
	
	/**
	 * Sleeps up to aDelay milliseconds on a private lock; an interrupt just ends the wait early.
	 */
	public void Idle(long aDelay) throws Exception{
		synchronized(iThreadSleepLock){
			try {iThreadSleepLock.wait(aDelay);} catch (InterruptedException e) {}  
		}
	}
	
	public eSVGThread iESVGThread = null;
	
	public Object iSoundWaitSynch = new Object();
	@Override
	public void run() {
		iAudioMan = (AudioManager)iESVGThread.iLPMain.getSystemService(iESVGThread.iLPMain.AUDIO_SERVICE);
		
		int intSize = AudioTrack.getMinBufferSize(16000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		LOG("Jono: minbufsiz " + intSize);
		// Asks for four times the minimum buffer size in bytes, in stream mode, so samples are fed
		// by repeated write calls.
		AudioTrack at = new AudioTrack(
				AudioManager.STREAM_MUSIC,
				16000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				intSize*4,
				AudioTrack.MODE_STREAM);
		
		// Each chunk is 4096 samples, which at 16000 samples per second is 256 ms of sound.
		int OUTPUT_BUFFER_SIZE = 4096;
		iPCMBuffer = new short[
                               OUTPUT_BUFFER_SIZE];
		// Starting and at once pausing leaves the track paused, which the loop checks to resume
		// playback after the first write.
		at.play();
		at.pause();
		System.out.println("PCM:::"+iPCMBuffer[0]+","+iPCMBuffer[5]
				+","+iPCMBuffer[50]
				+","+iPCMBuffer[10]
		
				+",");
		
		while (iRun){
			boolean hasData = eSVGThread.getAudioBuf(iPCMBuffer, OUTPUT_BUFFER_SIZE);
			
			if (!hasData){
				synchronized (this) {
					try {
						// The flag tells other threads that this one needs a notify on this object
						// to go on; pausing and flushing drops queued samples so stale sound is
						// not played on resume.
						iLPVideoSoundIsWaiting = true;
						at.pause();
						at.flush();
						wait();//waits until notified to continue
						iLPVideoSoundIsWaiting = false;
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
			  
			if (hasData && at != null){
				at.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
				at.write(iPCMBuffer, 0, OUTPUT_BUFFER_SIZE);
				// Play is called only after fresh data is queued, so a paused track restarts with
				// new samples.
				if(at.getPlayState() == AudioTrack.PLAYSTATE_PAUSED){
					at.play();
				}
			}
		}
		
			// Reached once setRunning(false) ends the loop; a thread blocked in wait also needs a
			// notify before it can get here.
			at.stop();
			at.release();
	}
	
	public void LOG(String aMsg){
		System.out.println("LPVideoSound: " + aMsg);
	}

	public void setRunning(boolean r) {
			iRun = r;
	}
	
}
