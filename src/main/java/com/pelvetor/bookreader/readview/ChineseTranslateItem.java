/*
 * Holds one spelling entry of a Chinese dictionary result; SelectionPopup builds these from the
 * "cc_mean" JSON and passes the list to the Chinese result adapter.
 */
package com.pelvetor.bookreader.readview;

import java.util.ArrayList;

public class ChineseTranslateItem {
	// 词典查询中文查询结果
	private String type;
	private String spell;
	/**
	 * One string per meaning, in the order of the response's "means" array; the parser always sets
	 * a list, empty when the array is absent.
	 */
	private ArrayList<String> means;
	/**
	 * This field and the four after it are filled only when the entry type is "3"; for other types
	 * they stay null.
	 */
	private String sentences;
	private String usage;
	private String synonym;
	private String antonym;
	private String phrase;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSpell() {
		return spell;
	}
	public void setSpell(String spell) {
		this.spell = spell;
	}
	public ArrayList<String> getMeans() {
		return means;
	}
	public void setMeans(ArrayList<String> means) {
		this.means = means;
	}
	public String getSentences() {
		return sentences;
	}
	public void setSentences(String sentences) {
		this.sentences = sentences;
	}
	public String getUsage() {
		return usage;
	}
	public void setUsage(String usage) {
		this.usage = usage;
	}
	public String getSynonym() {
		return synonym;
	}
	public void setSynonym(String synonym) {
		this.synonym = synonym;
	}
	public String getAntonym() {
		return antonym;
	}
	public void setAntonym(String antonym) {
		this.antonym = antonym;
	}
	public String getPhrase() {
		return phrase;
	}
	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
}
