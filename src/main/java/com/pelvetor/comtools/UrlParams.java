/*
 * Parses the query part of a URL into a key-value map.
 */
package com.pelvetor.comtools;

import java.util.HashMap;
import java.util.Map;

public class UrlParams 
{
	/**
	 * Only the segment between the first and second '?' is kept. A URL without '?' gives null.
	 */
	private static String extractQuery(String url)
	{
		url = url.trim();
		String[] segmentSet = url.split("[?]");
		if(url.length() > 1 && segmentSet.length > 1 && segmentSet[1] != null)
		{
			return segmentSet[1];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * "a=1&b&c=2=3" gives {a=1, b="", c=2}. Repeated keys keep the last value, values are not
	 * URL-decoded, and with no query the map is empty.
	 */
	public static Map<String, String> parseQueryParams(String url)
	{
		Map<String, String> result = new HashMap<String, String>();
		String query = extractQuery(url);
		if(query != null)
		{
			String[] segmentSet = query.split("[&]");
			for(String segment : segmentSet)
			{
				String[] keyValue = segment.split("[=]");
				if(keyValue.length > 1)
				{
					result.put(keyValue[0], keyValue[1]);
				}
				else if(!keyValue[0].isEmpty())
				{
					result.put(keyValue[0], "");
				}
			}
		}
		return result;
	}
}
