/*
 * Formats the current time with a SimpleDateFormat pattern; Locale.US keeps the digits stable
 * across device locales.
 */
package stereo.engine.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  日時の文字列化
 */
public class DateUtils {

    public static String formatNow( String pattern )
    {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
