/*
 * Collects synthesized PCM chunks from an output-voice callback and hands them to a player thread
 * in batches of MAX_COUNT (8). Each nonzero chunk is appended to pcmData. The eighth chunk sets
 * state 4, wakes the player on LockPlayer and blocks on LockOutput until the player reads getData
 * and calls resetData, which clears the batch, releases the callback and sets state 1. A zero-size
 * chunk sets state 8 and wakes the player without blocking.
 */
package com.gardanex.hpad.ireader.tts;

import com.pelvetor.util.L;

public class CallBackSynthesize implements ITTSOutputVoiceProc
{
	private final String TAG = "SynthesizeOutputCB";
	private final String LOG_TAG = "player";		
	
	private byte[] pcmData = null;
	private int count = 0;
	
	private final int PAUSE_CHECK_CYCLE = 300;
	private final int MAX_COUNT = 8;
	
	private volatile int mTtsState = 1;	

	public CallBackSynthesize()
	{
		
	}
	
	public void setState(int nState)
	{
		
		synchronized (this)
		{
			mTtsState = nState;		
		}

	}
	
	public int getState()
	{
		return mTtsState;
	}	
	
	public int callBackProc(long		outputFormat,
			 				ByteBuffer	voiceData,
			 				long		voiceSize)
	{
		// In state 3 each chunk is dropped and nothing is notified.
		if(mTtsState == 3)
		{
			return 0;
		}
		
		L.l("=================================================" + "iVoiceSize:" + voiceSize);				
		if (0 != voiceSize)
		{			
			pcmData = join(pcmData, voiceData.arrBytes);
			count++;
			if(count == MAX_COUNT)
			{
				setState(4);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			setState(8);
			synchronized (LockTts.LockPlayer)
			{
				LockTts.LockPlayer.notify();
			}
			return 0;
		}

		// Wake the player, then block until the buffered data has been consumed
		synchronized (LockTts.LockOutput)
		{			
			// Notifying while LockOutput is held keeps resetData's notify from running before this
			// wait releases the monitor, so the wake-up is not lost.
			synchronized (LockTts.LockPlayer)
			{
				LockTts.LockPlayer.notify();
			}			
			
			try
			{
				LockTts.LockOutput.wait();
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
				// An interrupted wait discards the batch so the next call starts empty.
				count = 0;
				pcmData = null;
				return 0;
			}
		}
		
		count = 0;		
		return 0;
	}
	

	private byte[] join(byte[] arr1, byte[] arr2)
	{
		if((arr1 != null) && (arr2 != null))
		{
			byte[] result = new byte[arr1.length + arr2.length];
			System.arraycopy(arr1, 0, result, 0, arr1.length);
			System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
			return result;
		}
		else if((arr1 != null) && (arr2 == null))
		{
			return arr1;
		}
		else if((arr1 == null) && (arr2 != null))
		{
			return arr2;
		}
		else
		{
			return null;
		}
	}
	
	public byte[] getData()
	{
		return pcmData;
	}
	
	public void resetData()
	{
		count = 0;
		pcmData = null;
		if(mTtsState == 4)
		{
			synchronized (LockTts.LockOutput)
			{
				LockTts.LockOutput.notify();
				
			}
			setState(1);			
			
		}
	}	
	
}
