/*
 * Null-tolerant string checks: emptiness by length alone, and whether any character passes
 * KMPUtil.isNumberOrChar; a null string counts as empty and as containing no such character.
 */
package cfca.sadk.seal.base.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null or "" (whitespace is not trimmed).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 是否包含数字或字母（ASCII），判断方式同KMPUtil.isNumberOrChar
     */
    public static boolean isContainNumberChar(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (KMPUtil.isNumberOrChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
