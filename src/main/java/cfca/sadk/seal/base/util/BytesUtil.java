/*
 * Tells whether one byte array occurs inside another, using the KMP search from KMPUtil.
 */
package cfca.sadk.seal.base.util;

/**
 * 判断字节数组中是否包含子字节数组
 *
 */
public class BytesUtil {

    /*
     * byte[]数组是否包含其他byte[]数组
     *
     * @param sourceData 原始数组
     *
     * @param keywordBytes 关键字数组
     *
     * @return 包含：true 不包含：false
     */
    public static boolean isContainsBytes(byte[] sourceData, byte[] keywordBytes) {
        boolean result = false;
        // If either array is null the result is false and no exception is thrown.
        if (null != sourceData && null != keywordBytes) {
            // 获得部分匹配值表tmp－表中存储着从1~len－1位的与其相应的部分匹配值
            int[] next = KMPUtil.kmpnext(keywordBytes);

            int index = KMPUtil.kmp(sourceData, keywordBytes, next);
            // kmp gives -1 when there is no match; any other index means the keyword was found.
            if (index != -1) {
                result = true;
            }
        }
        return result;
    }



}
