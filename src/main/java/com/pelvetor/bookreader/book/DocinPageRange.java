/*
 * Describes the stretch of a book covered by one page, from mStartLocation (inclusive) to
 * mStopLocation (exclusive), together with its text, its page index and a direction flag. Overlap
 * and containment tests compare locations with DocinLocation.isBefore, and the chapter-boundary
 * checks delegate to the two locations.
 */
package com.pelvetor.bookreader.book;

public class DocinPageRange {
	public DocinLocation mStartLocation = new DocinLocation();
	public DocinLocation mStopLocation = new DocinLocation();
	public String contentString;
	public int pageIndexInBook;

	private boolean isForward;

	public boolean isForward() {
		return isForward;
	}

	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}

	/**
	 * Only the two locations are carried over, through DocinLocation's copy constructor;
	 * contentString, pageIndexInBook and isForward keep their defaults in the copy.
	 */
	public DocinPageRange clone() {
		DocinPageRange cloneObj = new DocinPageRange();
		if (mStartLocation != null)
			cloneObj.mStartLocation = new DocinLocation(mStartLocation);
		if (mStopLocation != null)
			cloneObj.mStopLocation = new DocinLocation(mStopLocation);

		return cloneObj;
	}

	public boolean isChapterBeginner() {
		return mStartLocation != null ? mStartLocation.isChapterBeginner()
				: false;
	}

	public boolean isChapterEnder() {
		return mStopLocation != null ? mStopLocation.isChapterEnder() : false;
	}

	/**
	 * Joins the two locations' string forms with no separator, giving an empty string when both
	 * are null.
	 */
	public String toString() {
		String reString = "";
		if (mStartLocation != null) {
			reString += mStartLocation;
		}
		if (mStopLocation != null) {
			reString += mStopLocation;
		}
		return reString;
	}

	// 两个范围是否有相同部分
	public boolean hasSame(DocinPageRange pageRange) {
		// This is a half-open overlap test: ranges that only touch, where one's stop equals the
		// other's start, do not count. All four locations must be non-null.
		return mStartLocation.isBefore(pageRange.mStopLocation)
				&& pageRange.mStartLocation.isBefore(mStopLocation);
	}

	public boolean isLocationInPageRange(DocinLocation location) {
		// Start is inclusive and stop is exclusive, so a location equal to mStopLocation lies
		// outside the range.
		return !location.isBefore(mStartLocation)
				&& location.isBefore(mStopLocation);
	}

	public void clear() {
		mStartLocation = new DocinLocation();
		mStopLocation = new DocinLocation();
	}

	public boolean isOneLocation() {
		boolean flag = false;
		// Only chapterIndex and stringIndex are compared; any other location fields are ignored.
		if (mStartLocation.chapterIndex == mStopLocation.chapterIndex
				&& mStartLocation.stringIndex == mStopLocation.stringIndex) {
			flag = true;
		}
		return flag;
	}
}
