/*
 * Splits text into GBK-encoded chunks of up to TTS_SIZE_LIMIT (512) characters and hands out one
 * copy per input-text callback, reporting its byte count through piSize. setText rebuilds the
 * chunks, restarts at chunk 0 and wakes a callback waiting on LockInput. Once every chunk has been
 * handed out, the callback sets state 5 and blocks on LockInput until new text arrives, then
 * starts over.
 */
package com.gardanex.hpad.ireader.tts;

import java.io.UnsupportedEncodingException;

public class CallBackText implements ITTSInputTextProc
{
	private final String TAG = "TextInputCB";	
	private final int TTS_SIZE_LIMIT = 512;	
	private final int PAUSE_CHECK_CYCLE = 300;	
	private String mStrContent;
	private byte[][] mArrayContent; 
	private int mTotalCount;
	private int mCount = 0;
	private int mTtsState = 1;

	public CallBackText()
	{
		
	}
	
	public int setText(String strContent)
	{					
		mStrContent = strContent;
		mCount = 0;				

		int nStartPos = 0;
		int nEndPos = 0;
		int nLength = mStrContent.length();
		// The chunk count is length / 512 + 1: 1030 characters give 3 chunks of 512, 512 and 6
		// characters, while exactly 512 characters give 2 chunks, the second empty.
		mTotalCount = nLength / TTS_SIZE_LIMIT + 1;
		mArrayContent = new byte[mTotalCount][];
		
		for(int i = 0; i < mTotalCount; i++)
		{	
			nEndPos = nStartPos + TTS_SIZE_LIMIT;							
			if(nEndPos >= nLength)
			{
				nEndPos = nLength;
			}
			
			try
			{
				mArrayContent[i] = mStrContent.substring(nStartPos, nEndPos).getBytes("GBK");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			nStartPos = nEndPos;				
		}
		
		mTtsState = 1;
		
		synchronized (LockTts.LockInput)
		{			
			LockTts.LockInput.notify();
		}

		return 0;
	}
	
	public String getText()
	{
		return mStrContent;
	}
	
	public void clearArrayContent()
	{
		mArrayContent = null;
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

	
	public int callBackProc(ByteBuffer text,
			                LongInt piSize)
	{		
		// State 3 reports zero size without consuming a chunk.
		if(mTtsState == 3)
		{
			piSize.nValue = 0;			
			return 0;
		}		
		
		if(mCount > mTotalCount)
		{
			return 0;
		}
		else if(mCount == mTotalCount)
		{
			setState(5);
		}
		
		// All chunks handed out: wait for new text before starting over
		if(mCount == mTotalCount)
		{
			synchronized (LockTts.LockInput)
			{			
				try
				{
					LockTts.LockInput.wait();
				} 
				catch (InterruptedException e)
				{
					// An interrupted wait drops all text state and reports zero size.
					mStrContent = null;
					mCount = 0;
					mTotalCount = 0;
					clearArrayContent();
					piSize.nValue = 0;
					return 0;
				}
			}
			
			mCount = 0;				
		}				

		// State 7 skips a chunk: zero size is reported, but mCount still advances.
		if(mTtsState == 7)
		{
			piSize.nValue = 0;
			mCount++;
			return 0;			
		}			
		
		byte[] readBytes = mArrayContent[mCount];
		text.arrBytes = new byte[readBytes.length];
		System.arraycopy(readBytes, 0, text.arrBytes, 0, readBytes.length);
		piSize.nValue = readBytes.length;
		
		mCount++;
		return 0;
	}
	
}
