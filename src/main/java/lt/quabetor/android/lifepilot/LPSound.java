/*
 * Streams PCM audio pulled from the native eSVG side on its own thread, and separately plays one
 * audio file through a MediaPlayer. The run loop fetches 512-sample buffers of 16-bit mono audio
 * at 44100 Hz with sndBuf and writes them to an AudioTrack. When sndBuf reports no data, the loop
 * waits on this object until another thread notifies it. The file methods share the mp field with
 * the completion listener, which releases the player and reports "audioPlayer#finished".
 */
package lt.quabetor.android.lifepilot;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import lt.quabetor.android.esvg.eSVGThread;

/////////////////////////////////////////
public class LPSound extends Thread
{
	private        volatile boolean iRun = false;  
	/**
	 * Public so other threads can tell whether run is blocked in wait() and needs a notify on this
	 * object to continue.
	 */
	public         volatile boolean iLPSoundIsWaiting = false;
	private        Object   iThreadSleepLock = new Object();
	private        short[]  iPCMBuffer = null;     
	

	public                  eSVGThread iESVGThread = null;
	public                  MediaPlayer mp = null;
	private                 float iMPVol       = 100.0f;
	public                  Object iSoundWaitSynch = new Object();
	public static final int STATE_PAUSE   = 0;
	public static final int STATE_RUNNING = 1;
	AudioManager iAudioMan;
	private 		boolean	iMPPlayerIsPaused = false;
	
	//////
	public void Idle
	(
		long aDelay   
	) throws Exception
	{
		synchronized(iThreadSleepLock)
		{
			try{iThreadSleepLock.wait(aDelay);}catch(InterruptedException ie){/*ignore*/}    		
		}
	}
	
	/////////////////////
	public void run()
	{
		// Both iESVGThread and setRunning(true) must be set before start(). run dereferences the
		// field here, and while iRun is still false the loop is skipped and the track is released
		// at once.
		iAudioMan = (AudioManager)this.iESVGThread.iLPMain.getSystemService(Context.AUDIO_SERVICE);
		
		int intSize     = android.media.AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack at   = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize, AudioTrack.MODE_STREAM);
		
final int OUTPUT_BUFFER_SIZE = 512;
		// The AudioTrack keeps the platform's minimum buffer size, while each sndBuf fetch and
		// each write uses 512 samples.
		intSize = OUTPUT_BUFFER_SIZE;
		iPCMBuffer = new short[intSize];
		
		System.out.println("PCM:::"+iPCMBuffer[0]+","+iPCMBuffer[5]+","+iPCMBuffer[50]+","+iPCMBuffer[10]+",");
		
		while (iRun)
		{
			boolean hasData = eSVGThread.sndBuf(iPCMBuffer, intSize);
			
			if (!hasData)
			{
				synchronized(this)
				{
					try
					{
						iLPSoundIsWaiting = true;
						// This wait has no timeout, so ending the thread needs setRunning(false)
						// plus a notify on this object whenever the thread is waiting here.
						this.wait();			
						iLPSoundIsWaiting = false;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			if ((hasData) && (at != null))
			{
				at.setStereoVolume(android.media.AudioTrack.getMaxVolume(), android.media.AudioTrack.getMaxVolume());
				if (mp != null)
				{
					try
					{
						mp.setVolume(iMPVol, iMPVol);
					}
					catch(Exception e)
					{}
				}
				at.play();
				at.write(iPCMBuffer, 0, intSize);
			}
		}//while(run)
		
		at.stop();
		at.release();
	}
	
	///////////////
	public void SetMP3Volume
	(
		int aVol
	)
	{
		if (this.mp != null)
		{
			// The volume is given in tenths, so 5 becomes 0.5 for both channels. It is stored for
			// run to apply again, but only while a player exists.
			this.iMPVol = aVol/10.0f;
			this.mp.setVolume(iMPVol, iMPVol);
		}
	}
	
	//////////////
	public void ResumeMP3()
	{
		if (this.mp != null)
		{
	        if (iMPPlayerIsPaused)
	        {
	        	this.mp.start();
	        }
		}
	}
	
	//////////
	public void PauseMP3()
	{
        if (this.mp != null)
        {
        	this.mp.pause();
        	iMPPlayerIsPaused = true;
        }
	}
	
	//////////
	public void StopMP3()
	{
        if (mp != null)
        {
        	mp.stop();
        	mp.reset();
    		mp.release();
    		mp = null;
        }
	}
	
	//////////
	public void PlayMP3
	(
		String aFileName,
		boolean aLoop
	)
	{
		try
		{
			if (mp == null)
			{
				mp = new MediaPlayer();
		    }
		    // A playing player is stopped; any player is reset so setDataSource can be called again.
		    if (mp.isPlaying())
		    {
		    	mp.stop();
		    }
		    mp.reset();
		    
		        System.out.println("MediaPlayer will play sound="+aFileName);
				mp.setDataSource(aFileName);
				mp.setLooping(aLoop);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnCompletionListener
				(
					new MediaPlayer.OnCompletionListener() 
					{
			            public void onCompletion
			            (
			            	MediaPlayer mp
			            ) 
			            {
				    		if (mp != null)
				    		{
				    			if (mp.isPlaying())
				    			{
				    				mp.stop();
				    			}
					    		mp.reset();
					    		mp.release();
					    		// The listener's parameter hides the field, so the field is
					    		// cleared through LPSound.this. The next PlayMP3 then builds a new
					    		// player.
					    		LPSound.this.mp = null;
				    		}
	                    	iESVGThread.respToCpp("audioPlayer#finished");
			            }
					}
				);
				mp.setOnPreparedListener
				(
					new MediaPlayer.OnPreparedListener()
					{
						public void onPrepared(MediaPlayer mp) 
					    {
				        	System.out.println("MediaPlayer really starting");
					        mp.start();
					    }
					}
				);
				System.out.println("+MediaPlayer prepareAsynch");
				mp.prepare();
				System.out.println("-MediaPlayer prepareAsynch");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/////////////
	public void LOG(String aMsg)
	{
		System.out.println("LPSound: "+aMsg);
	}
	
	///////////////
	public void setRunning(boolean b) {
		iRun = b;
	}
}
/////////////////////////////////////////
