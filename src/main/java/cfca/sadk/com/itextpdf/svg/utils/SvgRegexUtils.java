/*
 * Small regex helper that reports whether a pattern occurs anywhere in a string.
 */
package cfca.sadk.com.itextpdf.svg.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgRegexUtils {

    public SvgRegexUtils() {
    }

    public static boolean containsAtLeastOneMatch(Pattern regexPattern, String stringToExamine) {
        Matcher matcher = regexPattern.matcher(stringToExamine);
        // find() succeeds on any matching substring; the whole string does not have to match.
        return matcher.find();
    }

}
