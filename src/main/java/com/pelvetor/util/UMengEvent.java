/*
 * Event-name constants, each value matching its field name, for analytics event reporting.
 */
package com.pelvetor.util;

public class UMengEvent {
	public static final String Event_Download = "Event_Download";
	public static final String Event_Search = "Event_Search";
	public static final String Event_TTS = "Event_TTS";
	public static final String Event_Read = "Event_Read";
}
