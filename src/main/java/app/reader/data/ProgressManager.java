/*
 * Records and describes reading progress for the book in the book field, storing progress records
 * through a DigestSyncManager.
 */
package app.reader.data;

import java.text.DecimalFormat;

import app.common.util.TextFormatUtils;
import app.digest.DigestSyncManager;
import app.reader.CBookReader;
import app.util.StringUtils2;

public class ProgressManager 
{
	public DigestSyncManager store;
	
	public ReadProgress progress;
	
	public CBookReader book;

	public ProgressManager()
	{
		store=new DigestSyncManager();
		progress=new ReadProgress();
	}
	
	/**
	 * Builds a new record and leaves the progress field unchanged; nothing is saved when the page
	 * has no location. The percentage is shown with two decimals, so 5678 becomes 56.78, and the
	 * chapter title falls back to the book title.
	 */
	public void saveProgress(long userId, int pageIndex) 
	{
		ReadProgress progress = new ReadProgress();
		progress.bookId=userId;
		
		BookLocation loc=book.getPageAt(pageIndex);
		if(loc==null)
		{
			return;
		}
		progress.location=loc;
		 
		int percent = book.getProgressOf(progress.location);
		progress.locationInfo="全书:"+new DecimalFormat("0.00").format(percent*1.0f/100)+'%';
		
		String title = book.getMarkMsgAtLocation(progress.location);
		if(!StringUtils2.isEmpty(title))
		{
			progress.chapterTitle = title;	
		}
		else
		{
			progress.chapterTitle = book.title;
		}

		store.saveRecord(progress);
	}
	
	/**
	 * Returns null when there is no book. Otherwise it joins the device model, the time elapsed
	 * since the record's createTime, its locationInfo, and the chapter or book title after a bar.
	 */
	public String describeProgress(ReadProgress progress, String deviceModel) {
		if(book==null) return null;
		
		String chapter = book.getMarkMsgAtLocation(progress.location);
		
		StringBuilder sb=new StringBuilder();
		sb.append(deviceModel+"设备上");
		sb.append(TextFormatUtils.formatElapsedTime(progress.createTime)+"前已阅读到\n"+progress.locationInfo);
		if(!StringUtils2.isEmpty(chapter))
		{
			sb.append("|"+chapter);
		}
		else
		{
			sb.append("|"+book.title);
		}
		
		return sb.toString();
	}

}
