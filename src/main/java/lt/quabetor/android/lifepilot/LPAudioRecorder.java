/*
 * Plays and records audio files through one MediaPlayer and one MediaRecorder, with iState telling
 * which is active. Play and StartRecording each call Stop first, which releases any player or
 * recorder, so each starts from a fresh object. The pause methods keep the object but mark the
 * state idle, so the matching resume can tell a pause from a stop. An empty or null file name
 * reuses the previous one, and the end of playback is reported through eSVGThread.respToCpp with
 * the callback name and file.
 */
package lt.quabetor.android.lifepilot;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;

import lt.quabetor.android.esvg.eSVGThread;

public class LPAudioRecorder
{
	private MediaRecorder 			iRec = null;
	private MediaPlayer 			iPlay = null;
	private String 					iFileName = "";
	private String					iJSCallBack = "";
	public static final int			ERECORDING = 0;
	public static final int			EIDLE = 1;
	public static final int			EPLAYING = 2;
	private FileInputStream			iFis = null;
	public volatile int				iState = EIDLE;

	public LPAudioRecorder(eSVGThread aESVGThread)
	{
	}

	public void Play(String aFileName, String aJSCallBack)
	{
		this.Stop();
		try
		{
			System.out.println("AUDIO RECOREDER: " + aFileName);
			// An empty name keeps iFileName from the previous play or recording.
			if(aFileName.length() > 0)
			{
				iFileName = aFileName;
			}
			iJSCallBack = aJSCallBack;
			
			if(iFileName.length() > 0)
			{
				if(iPlay == null)
				{
					File file = new File(iFileName);
					iFis = new FileInputStream(file);
					iPlay = new MediaPlayer();
					iPlay.setDataSource(iFis.getFD());
					iPlay.prepare();
				}
				iPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer p1)
					{
						// iJSCallBack and iFileName are read only when playback ends, so a later
						// call that changes them changes this message.
						eSVGThread.respToCpp("audioRecorder#play_finished#" + iJSCallBack + "#" + iFileName);
					}
				});
				iPlay.start();
				iState = EPLAYING;
			}
		}
		catch (Exception e)
		{
			// On any failure the state stays EIDLE, as Stop set it.
			e.printStackTrace();
		}
	}

	/** A playback paused by PausePlaying. */
	public boolean isPlayingPaused()
	{
		// Stop sets iPlay to null, so a kept player with an idle state can only come from
		// PausePlaying.
		return iPlay != null && iState == EIDLE;
	}

	public void ResumePlaying()
	{
		if(iPlay != null)
		{
			iState = EPLAYING;
			iPlay.start();
		}
	}

	public void PausePlaying()
	{
		if(iPlay != null)
		{
			if(iState == EPLAYING)
			{
				iPlay.pause();
			}
			iState = EIDLE;
		}
	}

	public void PauseRecording()
	{
		if(iRec != null)
		{
			if(iState != EIDLE)
			{
				// iRec stays non-null only so that ResumeRecording can tell a recording was under
				// way.
				iRec.stop();
			}
			iState = EIDLE;
		}
	}

	public void ResumeRecording()
	{
		if(iRec != null)
		{
			// PauseRecording stopped the recorder, which cannot start again; a new one records the
			// same file anew, as audioRecorder#continue does
			StartRecording(null);
		}
	}

	public void StartRecording(String aFileName)
	{
		this.Stop();
		if(aFileName != null)
		{
			iFileName = aFileName;
		}
		try
		{
			// Stop has just released any recorder, so a new one is always set up: microphone, AMR
			// narrowband format and encoder, then prepare before start.
			if(iRec == null)
			{
				iRec = new MediaRecorder();
				iRec.setAudioSource(MediaRecorder.AudioSource.MIC);
				iRec.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				iRec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iRec.setOutputFile(iFileName);
				iRec.prepare();
			}
			iRec.start();
			iState = ERECORDING;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void Stop()
	{
		if(iPlay != null)
		{
			if(iState == EPLAYING)
			{
				iPlay.stop();
				if(iFis != null)
				{
					try
					{
						iFis.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					iFis = null;
				}
			}
			iPlay.release();
			iPlay = null;
		}
		if(iRec != null)
		{
			if(iState == ERECORDING)
			{
				iRec.stop();
			}
			iRec.release();
			iRec = null;
		}
		iState = EIDLE;
	}

	public void Shutdown()
	{
		this.Stop();
	}
}
