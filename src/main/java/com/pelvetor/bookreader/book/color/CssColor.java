/*
 * Converts CSS color strings into Android packed color ints. parseColor picks a parser by the
 * string's form. rgba(...) and rgb(...) go through stripWrapper and parseFloatList, then each
 * channel is clamped to 0..255. #-prefixed hex and named colors go through parseHex, with names
 * first looked up in COLOR_TABLE, which the static initializer builds from the NAMED_COLORS pairs.
 * Input it cannot interpret yields DEFAULT_COLOR rather than an error, except malformed hex
 * digits, whose NumberFormatException propagates to the caller.
 */
package com.pelvetor.bookreader.book.color;

import android.graphics.Color;

import com.pelvetor.comtools.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CssColor {

	/**
	 * Fallback returned for inherit, unknown names, unrecognized forms and wrong component counts.
	 */
	static final int DEFAULT_COLOR = Color.rgb(82, 89, 94); // #52595E
	static final HashMap<String, String> COLOR_TABLE = new HashMap<String, String>();

	static final String[] NAMED_COLORS = { "F0F8FF", "aliceblue", "FAEBD7",
			"antiquewhite", "00FFFF", "aqua", "7FFFD4", "aquamarine", "F0FFFF",
			"azure", "F5F5DC", "beige", "FFE4C4", "bisque", "000000", "black",
			"FFEBCD", "blanchedalmond", "0000FF", "blue", "8A2BE2",
			"blueviolet", "A52A2A", "brown", "DEB887", "burlywood", "5F9EA0",
			"cadetblue", "7FFF00", "chartreuse", "D2691E", "chocolate", "FF7F50",
			"coral", "6495ED", "cornflowerblue", "FFF8DC", "cornsilk", "DC143C",
			"crimson", "00FFFF", "cyan", "00008B", "darkblue", "008B8B",
			"darkcyan", "B8860B", "darkgoldenrod", "A9A9A9", "darkgray",
			"A9A9A9", "darkgrey", "006400", "darkgreen", "BDB76B", "darkkhaki",
			"8B008B", "darkmagenta", "556B2F", "darkolivegreen", "FF8C00",
			"darkorange", "9932CC", "darkorchid", "8B0000", "darkred", "E9967A",
			"darksalmon", "8FBC8F", "darkseagreen", "483D8B", "darkslateblue",
			"2F4F4F", "darkslategray", "2F4F4F", "darkslategrey", "00CED1",
			"darkturquoise", "9400D3", "darkviolet", "FF1493", "deeppink",
			"00BFFF", "deepskyblue", "696969", "dimgray", "696969", "dimgrey",
			"1E90FF", "dodgerblue", "B22222", "firebrick", "FFFAF0",
			"floralwhite", "228B22", "forestgreen", "FF00FF", "fuchsia",
			"DCDCDC", "gainsboro", "F8F8FF", "ghostwhite", "FFD700", "gold",
			"DAA520", "goldenrod", "808080", "gray", "808080", "grey", "008000",
			"green", "ADFF2F", "greenyellow", "F0FFF0", "honeydew", "FF69B4",
			"hotpink", "CD5C5C", "indianred", "4B0082", "indigo", "FFFFF0",
			"ivory", "F0E68C", "khaki", "E6E6FA", "lavender", "FFF0F5",
			"lavenderblush", "7CFC00", "lawngreen", "FFFACD", "lemonchiffon",
			"ADD8E6", "lightblue", "F08080", "lightcoral", "E0FFFF", "lightcyan",
			"FAFAD2", "lightgoldenrodyellow", "D3D3D3", "lightgray", "D3D3D3",
			"lightgrey", "90EE90", "lightgreen", "FFB6C1", "lightpink",
			"FFA07A", "lightsalmon", "20B2AA", "lightseagreen", "87CEFA",
			"lightskyblue", "778899", "lightslategray", "778899",
			"lightslategrey", "B0C4DE", "lightsteelblue", "FFFFE0",
			"lightyellow", "00FF00", "lime", "32CD32", "limegreen", "FAF0E6",
			"linen", "FF00FF", "magenta", "800000", "maroon", "66CDAA",
			"mediumaquamarine", "0000CD", "mediumblue", "BA55D3", "mediumorchid",
			"9370D8", "mediumpurple", "3CB371", "mediumseagreen", "7B68EE",
			"mediumslateblue", "00FA9A", "mediumspringgreen", "48D1CC",
			"mediumturquoise", "C71585", "mediumvioletred", "191970",
			"midnightblue", "F5FFFA", "mintcream", "FFE4E1", "mistyrose",
			"FFE4B5", "moccasin", "FFDEAD", "navajowhite", "000080", "navy",
			"FDF5E6", "oldlace", "808000", "olive", "6B8E23", "olivedrab",
			"FFA500", "orange", "FF4500", "orangered", "DA70D6", "orchid",
			"EEE8AA", "palegoldenrod", "98FB98", "palegreen", "AFEEEE",
			"paleturquoise", "D87093", "palevioletred", "FFEFD5", "papayawhip",
			"FFDAB9", "peachpuff", "CD853F", "peru", "FFC0CB", "pink", "DDA0DD",
			"plum", "B0E0E6", "powderblue", "800080", "purple", "FF0000", "red",
			"BC8F8F", "rosybrown", "4169E1", "royalblue", "8B4513",
			"saddlebrown", "FA8072", "salmon", "F4A460", "sandybrown", "2E8B57",
			"seagreen", "FFF5EE", "seashell", "A0522D", "sienna", "C0C0C0",
			"silver", "87CEEB", "skyblue", "6A5ACD", "slateblue", "708090",
			"slategray", "708090", "slategrey", "FFFAFA", "snow", "00FF7F",
			"springgreen", "4682B4", "steelblue", "D2B48C", "tan", "008080",
			"teal", "D8BFD8", "thistle", "FF6347", "tomato", "40E0D0",
			"turquoise", "EE82EE", "violet", "F5DEB3", "wheat", "FFFFFF",
			"white", "F5F5F5", "whitesmoke", "FFFF00", "yellow", "9ACD32",
			"yellowgreen" };

	static {
		// Static initializers run in textual order, so this runs after NAMED_COLORS is assigned;
		// moving this block above the array would fail on a null array.
		initColorTable();
	}

	static public int parseColor(final String oriString) {
		// Starts as the default so the inherit branch and every unrecognized form return it
		// unchanged.
		int result = DEFAULT_COLOR;
		// rgba must be tested before rgb, because every rgba( string also starts with rgb and
		// would otherwise be stripped with the wrong wrapper. The prefix tests call startsWith
		// directly, so a null argument throws NullPointerException.
		if (oriString.startsWith("rgba")) {
			result = parseRgba(oriString);
		} else if (oriString.startsWith("rgb")) {
			result = parseRgb(oriString);
		} else if (oriString.equals("inherit")) {
			// 暂不处理
		} else if (oriString.startsWith("#")) {
			// rgb color.
			result = parseHex(oriString.substring(1));
		} else if (COLOR_TABLE.get(oriString) != null) {
			// The lookup is exact and case-sensitive against lowercase keys, so "Red" falls
			// through to the log branch and returns the default.
			result = parseHex(COLOR_TABLE.get(oriString));
		} else {
			Logger.log("颜色格式有问题");
		}

		return result;
	}

	/**
	 * Drops begin.length() leading and end.length() trailing characters without checking that they
	 * match; e.g. "rgb(1,2,3)" with "rgb(" and ")" gives "1,2,3". The caller's prefix test is the
	 * only guarantee the wrapper is present.
	 */
	static private String stripWrapper(final String value, String begin,
			String end) {
		return value.substring(begin.length(),
				value.length() - end.length());
	}

	/**
	 * Splits on the separator and parses each trimmed piece as a float. A piece that fails to
	 * parse is logged and stored as 0 rather than dropped, so the list always holds one more entry
	 * than there are separators; e.g. "10, x,30" gives [10, 0, 30], and an empty string gives [0].
	 */
	static private final ArrayList<Float> parseFloatList(final String value,
			final String spliter) {
		final ArrayList<Float> list = new ArrayList<Float>();
		String remain = value;
		int pos = remain.indexOf(spliter);
		while (pos != -1) {
			float val = 0;
			try {
				val = Float.parseFloat(remain.substring(0, pos).trim());
			} catch (Exception e) {
				Logger.log(false);
			}
			try {
				// Advances only one character past the match, so the separator is treated as a
				// single character.
				remain = remain.substring(pos + 1);
			} catch (Exception e) {
				remain = remain.substring(pos + 1);
			}
			list.add(new Float(val));
			pos = remain.indexOf(spliter);
		}
		float val = 0;
		try {
			val = Float.parseFloat(remain.trim());
		} catch (Exception e) {
			Logger.log(false);
		}
		list.add(new Float(val));
		return list;
	}

	/**
	 * Bounds input to [min, max]: 300 gives 255 and -5 gives 0.
	 */
	static private final int clamp(final int input, final int min, final int max) {
		return Math.max(Math.min(input, max), min);
	}

	static private final int parseRgb(final String oriString) {
		final String rgbValue = stripWrapper(oriString, "rgb(", ")");
		final ArrayList<Float> rgbList = parseFloatList(rgbValue, ",");
		// Exactly three components are required; "rgb(1,2)" or a trailing comma, which adds a 0
		// entry, yields the default.
		if (rgbList.size() != 3) {
			Logger.log(false);
			return DEFAULT_COLOR;
		}

		// intValue truncates toward zero before clamping, so "rgb(12.7, 300, -4)" becomes 12, 255,
		// 0.
		return Color.rgb(clamp(rgbList.get(0).intValue(), 0, 255),
				clamp(rgbList.get(1).intValue(), 0, 255),
				clamp(rgbList.get(2).intValue(), 0, 255));
	}

	static private final int parseRgba(final String oriString) {
		final String rgbValue = stripWrapper(oriString, "rgba(", ")");
		final ArrayList<Float> rgbList = parseFloatList(rgbValue, ",");
		if (rgbList.size() != 4) {
			Logger.log(false);
			return DEFAULT_COLOR;
		}

		// Alpha is read as a 0..1 fraction and truncated: 0.5 gives 127, and values above 1 are
		// clamped to 255 below.
		final int alpha = (int) (rgbList.get(3) * 255);
		final int red = clamp(rgbList.get(0).intValue(), 0, 255);
		final int green = clamp(rgbList.get(1).intValue(), 0, 255);
		final int blue = clamp(rgbList.get(2).intValue(), 0, 255);

		return Color.argb(clamp(alpha, 0, 255), red, green, blue);
	}

	static private final int parseHex(final String rgbValue) {
		// Only 3- or 6-digit forms are accepted; any other length returns the same RGB as
		// DEFAULT_COLOR.
		if (rgbValue.length() != 6 && rgbValue.length() != 3) {
			return Color.rgb(82, 89, 94);
		}

		final int partSize = rgbValue.length() / 3;
		// Each component is scaled from its own maximum to 0..255, so a one-digit component
		// becomes d/15*255: "F80" gives 255, 136, 0, while "52595E" keeps 82, 89, 94.
		final float highLimit = partSize == 1 ? 0xF : 0xFF;
		// Integer.parseInt throws NumberFormatException on non-hex characters, and nothing in this
		// class catches it.
		final int r = (int) (Integer.parseInt(
				rgbValue.substring(0, 0 + partSize), 16)
				/ highLimit * 255);
		final int g = (int) (Integer.parseInt(rgbValue.substring(
				partSize, partSize * 2), 16)
				/ highLimit * 255);
		final int b = (int) (Integer.parseInt(rgbValue.substring(
				partSize * 2, partSize * 3), 16)
				/ highLimit * 255);

		return Color.rgb(clamp(r, 0, 255), clamp(g, 0, 255), clamp(b, 0, 255));
	}

	static private void initColorTable() {
		// NAMED_COLORS alternates hex then name, so pair i has the hex at 2i and the name at 2i+1,
		// and the table maps name to hex. Several names share one hex value, which is harmless
		// because the names are the keys.
		for (int i = 0; i < NAMED_COLORS.length / 2; i++) {
			COLOR_TABLE.put(NAMED_COLORS[i * 2 + 1], NAMED_COLORS[i * 2]);
		}
	}
}
