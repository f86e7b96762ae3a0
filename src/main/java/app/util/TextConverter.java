package app.util;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Chinese script conversion for the read-aloud engine, which reads simplified Chinese: mode 0
 * turns traditional characters into simplified ones, any other mode the other way round.
 */
public class TextConverter {

    static final TextConverter INSTANCE = new TextConverter();

    public static TextConverter getInstance() {
        return INSTANCE;
    }

    public String convert(String text, int mode) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return mode == 0 ? ZhConverterUtil.toSimple(text) : ZhConverterUtil.toTraditional(text);
    }
}
