/*
 * Converts CSS color strings into Android ARGB ints. parseColor checks the form in a fixed order:
 * rgba(...), rgb(...), inherit, #hex, then a named color. Named colors come from a map built once
 * in the static initializer from alternating hex/name pairs. Functional forms are stripped of
 * prefix and closing parenthesis, split on commas into floats and clamped to 0..255, while hex
 * text is split into three channels. Unknown or badly shaped input yields defaultColor, but a null
 * string, or a 3- or 6-character value after "#" with non-hex digits, throws.
 */
package com.pelvetor.bookreader.book.css;

import android.graphics.Color;

import com.pelvetor.comtools.MM;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorParser {

    /**
     * Returned for inherit, unknown names, hex of the wrong length and wrong component counts.
     */
    final static int defaultColor = Color.rgb(0x52, 0x59, 0x5e);//默认颜色
    /**
     * Keys are matched exactly against the lowercase names in the table, so "Red" is not found and
     * falls through to the default.
     */
    final static HashMap<String, String> colorLookup = new HashMap<String, String>();
    // pairs of hex value followed by color name
    final static String[] colorLookupIndex={"F0F8FF",
            "aliceblue",
            "FAEBD7",
            "antiquewhite",
            "00FFFF",
            "aqua",
            "7FFFD4",
            "aquamarine",
            "F0FFFF",
            "azure",
            "F5F5DC",
            "beige",
            "FFE4C4",
            "bisque",
            "000000",
            "black",
            "FFEBCD",
            "blanchedalmond",
            "0000FF",
            "blue",
            "8A2BE2",
            "blueviolet",
            "A52A2A",
            "brown",
            "DEB887",
            "burlywood",
            "5F9EA0",
            "cadetblue",
            "7FFF00",
            "chartreuse",
            "D2691E",
            "chocolate",
            "FF7F50",
            "coral",
            "6495ED",
            "cornflowerblue",
            "FFF8DC",
            "cornsilk",
            "DC143C",
            "crimson",
            "00FFFF",
            "cyan",
            "00008B",
            "darkblue",
            "008B8B",
            "darkcyan",
            "B8860B",
            "darkgoldenrod",
            "A9A9A9",
            "darkgray",
            "A9A9A9",
            "darkgrey",
            "006400",
            "darkgreen",
            "BDB76B",
            "darkkhaki",
            "8B008B",
            "darkmagenta",
            "556B2F",
            "darkolivegreen",
            "FF8C00",
            "darkorange",
            "9932CC",
            "darkorchid",
            "8B0000",
            "darkred",
            "E9967A",
            "darksalmon",
            "8FBC8F",
            "darkseagreen",
            "483D8B",
            "darkslateblue",
            "2F4F4F",
            "darkslategray",
            "2F4F4F",
            "darkslategrey",
            "00CED1",
            "darkturquoise",
            "9400D3",
            "darkviolet",
            "FF1493",
            "deeppink",
            "00BFFF",
            "deepskyblue",
            "696969",
            "dimgray",
            "696969",
            "dimgrey",
            "1E90FF",
            "dodgerblue",
            "B22222",
            "firebrick",
            "FFFAF0",
            "floralwhite",
            "228B22",
            "forestgreen",
            "FF00FF",
            "fuchsia",
            "DCDCDC",
            "gainsboro",
            "F8F8FF",
            "ghostwhite",
            "FFD700",
            "gold",
            "DAA520",
            "goldenrod",
            "808080",
            "gray",
            "808080",
            "grey",
            "008000",
            "green",
            "ADFF2F",
            "greenyellow",
            "F0FFF0",
            "honeydew",
            "FF69B4",
            "hotpink",
            "CD5C5C",
            "indianred",
            "4B0082",
            "indigo",
            "FFFFF0",
            "ivory",
            "F0E68C",
            "khaki",
            "E6E6FA",
            "lavender",
            "FFF0F5",
            "lavenderblush",
            "7CFC00",
            "lawngreen",
            "FFFACD",
            "lemonchiffon",
            "ADD8E6",
            "lightblue",
            "F08080",
            "lightcoral",
            "E0FFFF",
            "lightcyan",
            "FAFAD2",
            "lightgoldenrodyellow",
            "D3D3D3",
            "lightgray",
            "D3D3D3",
            "lightgrey",
            "90EE90",
            "lightgreen",
            "FFB6C1",
            "lightpink",
            "FFA07A",
            "lightsalmon",
            "20B2AA",
            "lightseagreen",
            "87CEFA",
            "lightskyblue",
            "778899",
            "lightslategray",
            "778899",
            "lightslategrey",
            "B0C4DE",
            "lightsteelblue",
            "FFFFE0",
            "lightyellow",
            "00FF00",
            "lime",
            "32CD32",
            "limegreen",
            "FAF0E6",
            "linen",
            "FF00FF",
            "magenta",
            "800000",
            "maroon",
            "66CDAA",
            "mediumaquamarine",
            "0000CD",
            "mediumblue",
            "BA55D3",
            "mediumorchid",
            "9370D8",
            "mediumpurple",
            "3CB371",
            "mediumseagreen",
            "7B68EE",
            "mediumslateblue",
            "00FA9A",
            "mediumspringgreen",
            "48D1CC",
            "mediumturquoise",
            "C71585",
            "mediumvioletred",
            "191970",
            "midnightblue",
            "F5FFFA",
            "mintcream",
            "FFE4E1",
            "mistyrose",
            "FFE4B5",
            "moccasin",
            "FFDEAD",
            "navajowhite",
            "000080",
            "navy",
            "FDF5E6",
            "oldlace",
            "808000",
            "olive",
            "6B8E23",
            "olivedrab",
            "FFA500",
            "orange",
            "FF4500",
            "orangered",
            "DA70D6",
            "orchid",
            "EEE8AA",
            "palegoldenrod",
            "98FB98",
            "palegreen",
            "AFEEEE",
            "paleturquoise",
            "D87093",
            "palevioletred",
            "FFEFD5",
            "papayawhip",
            "FFDAB9",
            "peachpuff",
            "CD853F",
            "peru",
            "FFC0CB",
            "pink",
            "DDA0DD",
            "plum",
            "B0E0E6",
            "powderblue",
            "800080",
            "purple",
            "FF0000",
            "red",
            "BC8F8F",
            "rosybrown",
            "4169E1",
            "royalblue",
            "8B4513",
            "saddlebrown",
            "FA8072",
            "salmon",
            "F4A460",
            "sandybrown",
            "2E8B57",
            "seagreen",
            "FFF5EE",
            "seashell",
            "A0522D",
            "sienna",
            "C0C0C0",
            "silver",
            "87CEEB",
            "skyblue",
            "6A5ACD",
            "slateblue",
            "708090",
            "slategray",
            "708090",
            "slategrey",
            "FFFAFA",
            "snow",
            "00FF7F",
            "springgreen",
            "4682B4",
            "steelblue",
            "D2B48C",
            "tan",
            "008080",
            "teal",
            "D8BFD8",
            "thistle",
            "FF6347",
            "tomato",
            "40E0D0",
            "turquoise",
            "EE82EE",
            "violet",
            "F5DEB3",
            "wheat",
            "FFFFFF",
            "white",
            "F5F5F5",
            "whitesmoke",
            "FFFF00",
            "yellow",
            "9ACD32",
            "yellowgreen"  };

    static {
        // Runs when the class initialises, so the map is filled before any parseColor call can
        // read it.
        putColorLookup();
    }

    /**
     * The rgba test must come before rgb, because "rgba(" also starts with "rgb". For example,
     * "#1F2428" gives Color.rgb(31, 36, 40), and "teal" is looked up as 008080.
     */
    public static int parseColor(String color){
        int finalColor = defaultColor;
        if(color.startsWith("rgba")){//rgba
            finalColor = getColorFromRgba(color);
        }else if(color.startsWith("rgb")){//rgb
            finalColor = getColorFromRgb(color);
        }else if (color.equals("inherit")){
            // inherit keeps the default color
        }else if (color.startsWith("#")){
            // Everything after "#" is passed on. Lengths other than 3 or 6, such as an 8-digit
            // value, give defaultColor.
            finalColor = colorWithHexString(color.substring(1));
        }else if (colorLookup.get(color)!=null){
            finalColor = colorWithHexString(colorLookup.get(color));
        }else{
            // Unknown forms are only logged, and the default color is returned.
            MM.sysout("颜色格式有问题");
        }
        return finalColor;
    }

    /**
     * Removes as many characters as the prefix and suffix are long, without checking what they
     * are, so "rgb(1,2,3)" becomes "1,2,3". A string shorter than both together makes substring
     * throw.
     */
    private static String delStringFromString(final String initString,final String prefix,final String sufix)
    {
        String halfFinalString = initString.substring(prefix.length(),initString.length()-sufix.length());//删去鱼尾巴和头
        return halfFinalString;
    }

    /**
     * Splits on each delimiter and returns one float per piece, so n delimiters give n + 1
     * entries. Pieces are trimmed, and a piece that fails to parse is stored as 0 after
     * MM.debugAsset(false). For example, " 255, 50%,0 " gives [255, 127.5, 0], and an empty string
     * gives [0].
     */
    private static ArrayList<Float> getIntFromString(final String initString,final String demiliter)
    {
        ArrayList<Float> array=new ArrayList<Float>();
        String finalString=initString;
        int index=finalString.indexOf(demiliter);
        while(index!=-1)
        {
            float value=0;
            try{
                String subString=finalString.substring(0, index).trim();//整个字串分割
                value=parseComponent(subString);
            }catch(Exception e){
                MM.debugAsset(false);
            }
            //值处理
            try{
                finalString=finalString.substring(index+1);//除掉字串中的第一个分隔符
            }catch (Exception e) {
                finalString=finalString.substring(index+1);//除掉字串中的第一个分隔符
            }
            // The value is added even when parsing failed, so the list length matches the piece
            // count that the callers' size checks rely on.
            array.add(value);

            index=finalString.indexOf(demiliter);
        }
        // The text after the last delimiter, or the whole string when there is none, becomes the
        // final entry.
        float value=0;
        try{
            value=parseComponent(finalString.trim());//整个字串分割
        }catch(Exception e){
            MM.debugAsset(false);
        }
        array.add(value);

        return array;

    }


    /**
     * Parses a number, reading a trailing "%" as a share of 255.
     */
    private static float parseComponent(final String s)
    {
        // 50% gives 50 × 255 / 100 = 127.5, and spaces before the % sign are trimmed.
        if (s.endsWith("%")) {
            return Float.parseFloat(s.substring(0, s.length() - 1).trim()) * 255f / 100f;
        }
        return Float.parseFloat(s);
    }

    /**
     * Clamps into [fromInt, toInt], so 300 becomes 255 and -5 becomes 0.
     */
    private static int toRange(final int value,final int fromInt,final int toInt)
    {
        return Math.max(Math.min(value, toInt), fromInt);
    }
    /**
     * For example, rgb(100%, 0, 300) yields components 255, 0 and 300, which clamp to 255, 0 and
     * 255.
     */
    private static int getColorFromRgb(final String currentValue)
    {
        int color=defaultColor;
        ArrayList<Float> array;
        array=getIntFromString(delStringFromString(currentValue,"rgb(",")")  ,",");

        // Exactly three components are required. Fractions are truncated by intValue, so 12.9
        // becomes 12. Percent values are scaled to 0..255.
        if(array.size()!=3)
        {
            color=defaultColor;
            MM.debugAsset(false);
        }else
        {
            int red=toRange(array.get(0).intValue(),0,255);
            int green=toRange(array.get(1).intValue(),0,255);
            int blue=toRange(array.get(2).intValue(),0,255);
            color=Color.rgb(red, green, blue);
        }

        return color;
    }




    /**
     * Works like getColorFromRgb but needs four components. The fourth is an opacity fraction
     * scaled by 255, so rgba(255,0,0,0.5) gets alpha (int)127.5 = 127, and fractions above 1 clamp
     * to 255.
     */
    private static int getColorFromRgba(final String currentValue)
    {
        int color=defaultColor;
        ArrayList<Float> array;
        array=getIntFromString(delStringFromString(currentValue,"rgba(",")")  ,",");

        if(array.size()!=4) {
            color = defaultColor;
            MM.debugAsset(false);
        } else {
            int red=toRange(array.get(0).intValue(),0,255);
            int green=toRange(array.get(1).intValue(),0,255);
            int blue=toRange(array.get(2).intValue(),0,255);
            float floatalpha=array.get(3).floatValue()*255f;
            int alpha=toRange((int) floatalpha,0,255);
            color= Color.argb(alpha,red, green, blue);
        }

        return color;
    }

    //haven't realize rgba
    private static int colorWithHexString( final String stringToConvert )
    {
        int color;
        if(stringToConvert.length()!=6&&stringToConvert.length()!=3)
        {
            color=defaultColor;
        } else {
            int division=1;
            // division is the number of hex digits per channel (1 or 2), and maxValue is the
            // largest value that many digits can hold.
            division= (stringToConvert.length() / 3);
            float maxValue=255f;
            maxValue= (division == 1 ? 15f : 255f);
            int red=(int)(Integer.parseInt(stringToConvert.substring(0, division ), 16) / maxValue * 255f);
            int green=(int)(Integer.parseInt(stringToConvert.substring(division, division * 2 ), 16) / maxValue * 255f);
            int blue=(int)(Integer.parseInt(stringToConvert.substring(division * 2, division * 3 ), 16) / maxValue * 255f);

            red=toRange(red,0,255);
            green=toRange(green,0,255);
            blue=toRange(blue,0,255);

            color=Color.rgb(red, green, blue);
        }
        return color;
    }

    /**
     * Names at odd indices become keys, and the hex string before each becomes its value. Synonyms
     * such as aqua and cyan share one value. Halving the length rounds down, so an unpaired
     * trailing entry would be skipped.
     */
    private static void putColorLookup() {
        int colorLookupIndexLength=colorLookupIndex.length/2;
        for (int i = 0; i < colorLookupIndexLength; i++) {
            colorLookup.put(colorLookupIndex[i*2+1], colorLookupIndex[i*2]);
        }
    }

}
