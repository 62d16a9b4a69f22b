/*
 * Records one keyword match in a text as start and end indexes, both inclusive. For example, a
 * three-character match beginning at index 5 has start 5 and end 7.
 */
package cfca.sadk.seal.base.bean.sign;

/**
 * 关键字位置：一次关键字命中在文本中的起止下标（均包含）
 */
public class KeywordPosition {

    /**
     * 关键字首字符的下标
     */
    private int startIndex;

    /**
     * 关键字末字符的下标（包含）
     */
    private int endIndex;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
