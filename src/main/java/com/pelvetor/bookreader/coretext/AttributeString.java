/*
 * Holds an ordered list of text and image runs, which a TypeSettingEngine turns into lines the
 * first time getLines is called. The add methods never change the receiver: each returns a new
 * instance that shares the same run objects but has no config and a fresh page range, so callers
 * must keep the returned value.
 */
package com.pelvetor.bookreader.coretext;

import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinPageRange;

import java.util.ArrayList;

public class AttributeString {
	public ArrayList<BaseString> baseStrings = new ArrayList<BaseString>();
	public ArrayList<DocinLine> lines = null;
	public TypeSettingEngine mEngine = new TypeSettingEngine();
	public DocinLayoutConfig mConfig;

	public ArrayList<DocinLine> getLines() {
		// Layout runs again when lines is null or empty, so a string that lays out to no lines is
		// passed to the engine on every call.
		if (lines==null||lines.size()==0) {
			this.lines = mEngine.createLinesFromAttributeString(this);
		}
		return lines;
	}

	public AttributeString() {

	}

	public AttributeString(BaseString str) {
		this.baseStrings.add(str);
	}

	public AttributeString clone() {
		AttributeString reAttributeString = new AttributeString();
		for (BaseString baseString : baseStrings) {
			// addBaseString returns a new instance, so the result is reassigned each time; config
			// and a cloned page range are set afterwards because the add methods don't carry them.
			reAttributeString = reAttributeString.addBaseString(baseString.clone());
		}
		reAttributeString.mConfig = this.mConfig;
		reAttributeString.setDocinPageRange(getDocinPageRange().clone());
		return reAttributeString;
	}
	public DocinPageRange mDocinPageRange = new DocinPageRange();

	public DocinPageRange getDocinPageRange() {
		return mDocinPageRange;
	}

	public void setDocinPageRange(DocinPageRange mDocinPageRange) {
		this.mDocinPageRange = mDocinPageRange;
	}

	public AttributeString addAttributeString(AttributeString attributeString) {
		AttributeString reAttributeString = new AttributeString();
		reAttributeString.baseStrings.addAll(baseStrings);
		reAttributeString.baseStrings.addAll(attributeString.baseStrings);
		return reAttributeString;
	}

	public AttributeString addBaseString(BaseString string) {
		AttributeString reAttributeString = new AttributeString();
		reAttributeString.baseStrings.add(string);
		return this.addAttributeString(reAttributeString);
	}

	public String toString() {
		String reString = "";
		for (BaseString baseString : baseStrings) {
			reString += "*" + baseString.toString();
		}
		return reString;
	}

	public void clear() {
		baseStrings.clear();
	}

	/**
	 * Forwards release to each run; BaseString's own release does nothing, so only subclasses that
	 * override it free anything.
	 */
	public void release(){
		for (BaseString baseString : baseStrings) {
			baseString.release();
		}
	}
	
}
