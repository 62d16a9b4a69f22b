/*
 * Finds each occurrence of a keyword in a page's extracted text and turns it into rectangles in
 * page space. getKeywordLocation drives the work in four steps. getKeywordPosition finds character
 * spans in the page string with KMPUtil and the precomputed kmpnext table. The chunkPositions map
 * turns those character indices into indices into chunkList, and getSubChunkList slices out the
 * chunks that cover the span. getKeywordRectangleList then measures those chunks with their font,
 * branching on the orientation vector into 0, 90, 180 and 270 degree cases; the class has no
 * fields, so its methods can be called in any order.
 */
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.LineSegment;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.geom.Vector;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunk;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.keyword.TextChunkLocationDefaultImp;
import cfca.sadk.seal.base.bean.sign.KeywordPosition;
import cfca.sadk.seal.base.util.KMPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields, so one instance can be shared between pages; every call works only on its
 * arguments.
 */
public class KeywordProcessTool {
    public KeywordProcessTool() {
    }

    /**
     * pageWords must be the concatenated text of chunkList, and chunkPositions maps a character
     * index in it to the index of the chunk holding that character. The code treats kmpnext.length
     * as the keyword length. Each match becomes one location per rectangle returned for its chunk
     * range.
     */
    public List<IPdfTextLocation> getKeywordLocation(String pageWords, HashMap<Integer, Integer> chunkPositions, String keyword, int[] kmpnext, List<TextChunk> chunkList, boolean ignoreCharNumSpace, boolean ignoreSpace) {
        List<IPdfTextLocation> retval = new ArrayList();
        HashSet<Integer> chunkSet = new HashSet();
        ArrayList<KeywordPosition> list = this.getKeywordPosition(pageWords, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);

        for(int k = 0; k < list.size(); ++k) {
            KeywordPosition keywordPosition = list.get(k);
            int charStartIndex = keywordPosition.getStartIndex();
            int charEndIndex = keywordPosition.getEndIndex();
            int chunkStartIndex = charStartIndex;

            try {
                // An index missing from the map unboxes null and throws NullPointerException, so
                // the previous character's chunk is used instead; if that is also missing, the
                // exception propagates.
                chunkStartIndex = chunkPositions.get(charStartIndex);
            } catch (NullPointerException e) {
                chunkStartIndex = chunkPositions.get(charStartIndex - 1);
            }

            int chunkEndIndex = charEndIndex;
            // For a one-character keyword the end index equals the start index and no fallback is
            // tried, so that index must be present in the map.
            if (kmpnext.length != 1) {
                try {
                    chunkEndIndex = chunkPositions.get(chunkEndIndex);
                } catch (NullPointerException e) {
                    chunkEndIndex = chunkPositions.get(chunkEndIndex - 1);
                }
            } else {
                chunkEndIndex = chunkPositions.get(charEndIndex);
            }

            // Picks the first chunk of the whole page whose text is not blank, not the first chunk
            // of the match; it only supplies the orientation vector. If every chunk is blank, the
            // last one is used.
            TextChunk firstChunk = chunkList.get(0);
            if ("".equals(firstChunk.getText().trim())) {
                int size = chunkList.size();

                for(int i = 1; i < size; ++i) {
                    firstChunk = chunkList.get(i);
                    if (!"".equals(firstChunk.getText().trim())) {
                        break;
                    }
                }
            }

            // A match inside a single chunk is handled once per chunk, because the single-chunk
            // path of getKeywordRectangleList already emits a rectangle for every occurrence in
            // that chunk; without this check a chunk holding the keyword twice would yield four
            // rectangles. Matches that span several chunks are not deduplicated.
            if (chunkStartIndex == chunkEndIndex) {
                if (chunkSet.contains(chunkStartIndex)) {
                    continue;
                }

                chunkSet.add(chunkStartIndex);
            }

            TextChunkLocationDefaultImp textChunkLocation = firstChunk.getLocation();
            Vector orientationVector = textChunkLocation.getOrientationVector();
            List<TextChunk> subChunkList = this.getSubChunkList(chunkList, chunkStartIndex, chunkEndIndex);
            List<Rectangle> subRectangleList = this.getKeywordRectangleList(subChunkList, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
            Iterator rectangleIterator = subRectangleList.iterator();

            while(rectangleIterator.hasNext()) {
                Rectangle r = (Rectangle)rectangleIterator.next();
                retval.add(new DefaultPdfTextLocation(0, r, keyword, orientationVector));
            }
        }

        return retval;
    }

    /**
     * Returns non-overlapping matches in order, with start and end indices inclusive and relative
     * to pageWords. After each hit the search continues on the suffix after the end index, and
     * lastPosition restores absolute indices: for "abcab" and "ab" the first hit is 0..1 and
     * lastPosition becomes 2, the suffix "cab" yields 1..2, and that is stored as 3..4.
     */
    public ArrayList<KeywordPosition> getKeywordPosition(String pageWords, String keyword, int[] kmpnext, boolean ignoreCharNumSpace, boolean ignoreSpace) {
        boolean flag = true;
        int lastPosition = 0;
        String sourceStr = pageWords;
        ArrayList<KeywordPosition> list = new ArrayList();

        while(flag) {
            KeywordPosition keywordPosition = null;
            // With ignoreSpace set, the overload that also takes ignoreCharNumSpace is used;
            // otherwise the plain KMP search runs.
            if (ignoreSpace) {
                keywordPosition = KMPUtil.getFirstPosition(sourceStr, keyword, kmpnext, ignoreCharNumSpace);
            } else {
                keywordPosition = KMPUtil.getFirstPosition(sourceStr, keyword, kmpnext);
            }

            if (null == keywordPosition) {
                flag = false;
            } else {
                int startIndex = keywordPosition.getStartIndex();
                int endIndex = keywordPosition.getEndIndex();
                keywordPosition.setStartIndex(lastPosition + startIndex);
                keywordPosition.setEndIndex(lastPosition + endIndex);
                lastPosition += endIndex + 1;
                list.add(keywordPosition);
                sourceStr = sourceStr.substring(endIndex + 1);
            }
        }

        return list;
    }

    /**
     * Copies chunks from startIndex through endIndex inclusive. If endIndex is below startIndex,
     * only the start chunk is returned; indices outside the list throw IndexOutOfBoundsException.
     */
    protected List<TextChunk> getSubChunkList(List<TextChunk> chunkList, int startIndex, int endIndex) {
        List<TextChunk> subChunkList = new ArrayList();
        TextChunk lastChunk = chunkList.get(startIndex);
        subChunkList.add(lastChunk);

        for(int i = startIndex + 1; i <= endIndex; ++i) {
            TextChunk curChunk = chunkList.get(i);
            subChunkList.add(curChunk);
            lastChunk = curChunk;
        }

        return subChunkList;
    }

    /**
     * A multi-chunk range yields at most one rectangle covering the whole match. A single chunk
     * yields one rectangle per occurrence found inside its text. An orientation other than the
     * four axis directions yields an empty list.
     */
    protected List<Rectangle> getKeywordRectangleList(List<TextChunk> chunkList, String keyword, int[] kmpnext, boolean ignoreCharNumSpace, boolean ignoreSpace) {
        List<Rectangle> retval = new ArrayList();
        if (chunkList.isEmpty()) {
            return retval;
        } else {
            int chunkSize = chunkList.size();
            TextChunk firstChunk = chunkList.get(0);
            TextChunk lastChunk = chunkList.get(chunkSize - 1);
            Rectangle firstRectangle = firstChunk.getRectangle();
            Rectangle lastRectangle = lastChunk.getRectangle();
            float chunkWidth;
            float fontSize;
            // The end chunk is moved forward to the last chunk on the same line as the first one.
            // Blank chunks on another line are skipped, and the scan stops at the first non-blank
            // chunk on another line. If no chunk shares the line, the first chunk serves as both
            // ends.
            if (chunkSize > 1) {
                PdfFont pdfFont = firstChunk.getPdfFont();
                LineSegment ascentLine = firstChunk.getAscentLine();
                LineSegment descentLine = firstChunk.getDescentLine();
                boolean hasSameLineChunk = false;

                for(int i = 1; i < chunkSize; ++i) {
                    TextChunk tmpChunk = chunkList.get(i);
                    if (!this.isSameLine(firstChunk, tmpChunk)) {
                        if (!tmpChunk.getText().trim().equals("")) {
                            break;
                        }
                    } else {
                        lastChunk = tmpChunk;
                        hasSameLineChunk = true;
                    }
                }

                if (!hasSameLineChunk) {
                    lastChunk = firstChunk;
                }

                TextChunkLocationDefaultImp textChunkLocation = firstChunk.getLocation();
                Vector orientationVector = textChunkLocation.getOrientationVector();
                Rectangle keywordRect;
                Rectangle keyRect;
                float w;
                float h;
                // Each test compares one component of the unit orientation vector with 1 or -1
                // within 0.001: (1,0) is 0 degrees, (0,1) is 90, (-1,0) is 180 and (0,-1) is 270.
                // fontSize is the distance between the ascent and descent lines across the text
                // direction.
                if (Math.abs(orientationVector.get(0) - 1.0F) < 0.001F) {
                    chunkWidth = lastRectangle.getX() - firstRectangle.getX() + lastRectangle.getWidth();
                    fontSize = ascentLine.getStartPoint().get(1) - descentLine.getStartPoint().get(1);
                    keywordRect = this.getKeywordRect(0, chunkWidth, firstChunk, lastChunk, pdfFont, fontSize, keyword, kmpnext);
                    retval.add(keywordRect);
                } else if (Math.abs(orientationVector.get(1) - 1.0F) < 0.001F) {
                    chunkWidth = lastRectangle.getY() - firstRectangle.getY() + lastRectangle.getHeight();
                    fontSize = descentLine.getStartPoint().get(0) - ascentLine.getStartPoint().get(0);
                    keywordRect = this.getKeywordRect(90, chunkWidth, firstChunk, lastChunk, pdfFont, fontSize, keyword, kmpnext);
                    w = keywordRect.getWidth();
                    // At 90 degrees the width is negated, so the rectangle extends toward negative
                    // x from its anchor.
                    keyRect = new Rectangle(keywordRect.getX(), keywordRect.getY(), -w, keywordRect.getHeight());
                    retval.add(keyRect);
                } else if (Math.abs(orientationVector.get(0) + 1.0F) < 0.001F) {
                    chunkWidth = lastRectangle.getX() - firstRectangle.getX() + lastRectangle.getWidth();
                    fontSize = descentLine.getStartPoint().get(1) - ascentLine.getStartPoint().get(1);
                    keywordRect = this.getKeywordRect(180, chunkWidth, firstChunk, lastChunk, pdfFont, fontSize, keyword, kmpnext);
                    w = keywordRect.getWidth();
                    h = keywordRect.getHeight();
                    // At 180 degrees both width and height are negated, so the rectangle extends
                    // left and down from its anchor.
                    keyRect = new Rectangle(keywordRect.getX(), keywordRect.getY(), -w, -h);
                    retval.add(keyRect);
                } else if (Math.abs(orientationVector.get(1) + 1.0F) < 0.001F) {
                    chunkWidth = firstRectangle.getY() - lastRectangle.getY() + firstRectangle.getHeight();
                    fontSize = ascentLine.getStartPoint().get(0) - descentLine.getStartPoint().get(0);
                    keywordRect = this.getKeywordRect(270, chunkWidth, firstChunk, lastChunk, pdfFont, fontSize, keyword, kmpnext);
                    w = keywordRect.getWidth();
                    // At 270 degrees only the height is negated, so the rectangle extends downward
                    // from its anchor.
                    keyRect = new Rectangle(keywordRect.getX(), keywordRect.getY(), w, -keywordRect.getHeight());
                    retval.add(keyRect);
                }
            } else {
                LineSegment ascentLine = firstChunk.getAscentLine();
                LineSegment descentLine = firstChunk.getDescentLine();
                TextChunkLocationDefaultImp textChunkLocation = firstChunk.getLocation();
                Vector orientationVector = textChunkLocation.getOrientationVector();
                // In the single-chunk branch the ascent–descent distance is passed as the font
                // size for measuring, and it also becomes the rectangle's thickness.
                if (Math.abs(orientationVector.get(0) - 1.0F) < 0.001F) {
                    chunkWidth = ascentLine.getStartPoint().get(1) - descentLine.getStartPoint().get(1);
                    this.getKeywordRect(0, retval, firstChunk, chunkWidth, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
                } else if (Math.abs(orientationVector.get(1) - 1.0F) < 0.001F) {
                    chunkWidth = descentLine.getStartPoint().get(0) - ascentLine.getStartPoint().get(0);
                    this.getKeywordRect(90, retval, firstChunk, chunkWidth, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
                } else if (Math.abs(orientationVector.get(0) + 1.0F) < 0.001F) {
                    chunkWidth = descentLine.getStartPoint().get(1) - ascentLine.getStartPoint().get(1);
                    this.getKeywordRect(180, retval, firstChunk, chunkWidth, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
                } else if (Math.abs(orientationVector.get(1) + 1.0F) < 0.001F) {
                    chunkWidth = ascentLine.getStartPoint().get(0) - descentLine.getStartPoint().get(0);
                    this.getKeywordRect(270, retval, firstChunk, chunkWidth, keyword, kmpnext, ignoreCharNumSpace, ignoreSpace);
                }
            }

            return retval;
        }
    }

    /**
     * Computes the keyword's span across first and last chunk. The font width of the text before
     * the keyword in the first chunk is trimmed from the start, and the width of the text after
     * its last character in the last chunk is trimmed from the end.
     */
    private Rectangle getKeywordRect(int rotation, float chunkWidth, TextChunk firstChunk, TextChunk lastChunk, PdfFont pdfFont, float fontSize, String keyword, int[] kmpnext) {
        Rectangle firstRectangle = firstChunk.getRectangle();
        Rectangle lastRectangle = lastChunk.getRectangle();
        String firstString = keyword.substring(0, 1);
        String firstChunkText = firstChunk.getText();
        // The last occurrence of the keyword's first character is the starting guess. It is
        // replaced by the first element returned by KMPUtil.getEqualsSubString, or kept if that
        // call throws.
        int offsetOfKeywordInFirstChunk = firstChunkText.lastIndexOf(firstString);
        int[] result = new int[2];

        try {
            result = KMPUtil.getEqualsSubString(firstChunkText, keyword, kmpnext);
            offsetOfKeywordInFirstChunk = result[0];
        } catch (Exception e) {
            ;
        }

        float offsetPoundsFirst = 0.0F;
        if (offsetOfKeywordInFirstChunk != -1) {
            String stringBeforeKeyword = firstChunkText.substring(0, offsetOfKeywordInFirstChunk);
            offsetPoundsFirst = pdfFont.getWidth(stringBeforeKeyword, fontSize);
            float totalWidth = pdfFont.getWidth(firstChunkText, fontSize);
            float boundaryWidth = firstChunk.getRectangle().getWidth();
            // When the font-measured text is wider than the chunk's box, the offset is scaled to
            // the box: a prefix of 20 in text measuring 100 inside an 80-wide box becomes 16.
            if (totalWidth > boundaryWidth) {
                offsetPoundsFirst = offsetPoundsFirst * boundaryWidth / totalWidth;
            }
        }

        int offsetOfKeywordInLastChunk = -1;
        String lastChunkText = lastChunk.getText();
        // When both chunks have the same rectangle within epsilon, nothing is trimmed from the
        // end.
        if (firstRectangle.equalsWithEpsilon(lastRectangle)) {
            offsetOfKeywordInLastChunk = -1;
        } else {
            // Takes the keyword's last character and finds its first occurrence in the last chunk;
            // the text after it is measured as the trailing offset.
            String lastString = keyword.substring(kmpnext.length - 1);
            offsetOfKeywordInLastChunk = lastChunkText.indexOf(lastString);
        }

        float offsetPoundsLast = 0.0F;
        if (offsetOfKeywordInLastChunk != -1) {
            String stringAfterKeyword = lastChunkText.substring(offsetOfKeywordInLastChunk + 1);
            offsetPoundsLast = pdfFont.getWidth(stringAfterKeyword, fontSize);
            float totalWidth = pdfFont.getWidth(lastChunkText, fontSize);
            float boundaryWidth = lastChunk.getRectangle().getWidth();
            if (totalWidth > boundaryWidth) {
                offsetPoundsLast = offsetPoundsLast * boundaryWidth / totalWidth;
            }
        }

        // Rounds offsets to whole units; for non-negative widths this rounds half up, so 12.5
        // becomes 13.
        offsetPoundsFirst = (float)((int)(offsetPoundsFirst + 0.5F));
        offsetPoundsLast = (float)((int)(offsetPoundsLast + 0.5F));
        // If the x positions differ by more than 2 units, the span is measured along x; otherwise
        // it is measured along y. Example: first x=100, last x=150 and last width 10 give 60, and
        // offsets 5 and 3 leave a width of 52.
        if (lastRectangle.getX() - firstRectangle.getX() > 2.0F) {
            chunkWidth = lastRectangle.getX() - firstRectangle.getX() + lastRectangle.getWidth();
        } else {
            chunkWidth = Math.abs(lastRectangle.getY() - firstRectangle.getY()) + lastRectangle.getWidth();
        }

        float x = firstRectangle.getX() + offsetPoundsFirst;
        float y = firstRectangle.getY();
        float w = Math.abs(chunkWidth) - offsetPoundsFirst - offsetPoundsLast;
        float h = firstRectangle.getHeight();
        // The 0-degree case is set above. The rotated cases swap the axes so that the trimmed
        // length runs along y at 90 and 270, with the first rectangle's height as the thickness.
        // At 180 the leading offset moves x leftward.
        if (rotation == 90) {
            x = firstRectangle.getX();
            y = firstRectangle.getY() + offsetPoundsFirst;
            w = Math.abs(firstRectangle.getHeight());
            h = Math.abs(chunkWidth - offsetPoundsFirst - offsetPoundsLast);
        } else if (rotation == 180) {
            x = firstRectangle.getX() - offsetPoundsFirst;
            w = firstRectangle.getX() - lastRectangle.getX() + lastRectangle.getWidth() - offsetPoundsFirst - offsetPoundsLast;
        } else if (rotation == 270) {
            x = firstRectangle.getX();
            y = firstRectangle.getY() - offsetPoundsFirst;
            w = Math.abs(firstRectangle.getHeight());
            h = Math.abs(chunkWidth - offsetPoundsFirst - offsetPoundsLast);
        }

        return new Rectangle(x, y, w, h);
    }

    /**
     * Emits one rectangle for each occurrence of the keyword inside a single chunk.
     * offsetStartIndex tracks where the remaining text starts in the original, so prefix widths
     * are measured from the chunk start. For "xabyab" and "ab" the first hit measures "x"; the
     * remainder "yab" then hits at 1..2, and the prefix measured is "xaby".
     */
    private void getKeywordRect(int rotation, List<Rectangle> retval, TextChunk firstChunk, float fontSize, String keyword, int[] kmpnext, boolean ignoreCharNumSpace, boolean ignoreSpace) {
        float offsetPounds = 0.0F;
        boolean flag = true;
        int offsetStartIndex = 0;
        Rectangle firstRectangle = firstChunk.getRectangle();
        PdfFont pdfFont = firstChunk.getPdfFont();
        String originFirstChunkText = firstChunk.getText();
        String firstChunkText = originFirstChunkText;

        while(flag) {
            // Stops once the remaining text is exhausted, as well as when no further match is
            // found.
            if (firstChunkText.equals("")) {
                flag = false;
            } else {
                KeywordPosition keywordPosition = null;
                if (ignoreSpace) {
                    keywordPosition = KMPUtil.getFirstPosition(firstChunkText, keyword, kmpnext, ignoreCharNumSpace);
                } else {
                    keywordPosition = KMPUtil.getFirstPosition(firstChunkText, keyword, kmpnext);
                }

                if (keywordPosition == null) {
                    flag = false;
                } else {
                    int startIndex = keywordPosition.getStartIndex();
                    int endIndex = keywordPosition.getEndIndex();
                    String stringBeforeKeyword = originFirstChunkText.substring(0, startIndex + offsetStartIndex);
                    offsetPounds = pdfFont.getWidth(stringBeforeKeyword, fontSize);
                    offsetPounds = (float)((int)(offsetPounds + 0.5F));
                    // Measures the matched substring as it appears in the chunk rather than the
                    // keyword argument. The prefix width here is not scaled to the chunk box as in
                    // the multi-chunk path.
                    String realKeyword = firstChunkText.substring(startIndex, endIndex + 1);
                    float w = pdfFont.getWidth(realKeyword, fontSize);
                    float x;
                    float y;
                    // Signs of width and height follow the same per-orientation rules as the
                    // multi-chunk path, with fontSize as the thickness.
                    if (rotation == 90) {
                        x = firstRectangle.getX();
                        y = firstRectangle.getY() + offsetPounds;
                        retval.add(new Rectangle(x, y, -fontSize, w));
                    } else if (rotation == 180) {
                        x = firstRectangle.getX() - offsetPounds;
                        y = firstRectangle.getY();
                        retval.add(new Rectangle(x, y, -w, -fontSize));
                    } else if (rotation == 270) {
                        x = firstRectangle.getX();
                        y = firstRectangle.getY() - offsetPounds;
                        retval.add(new Rectangle(x, y, fontSize, -w));
                    } else {
                        x = firstRectangle.getX() + offsetPounds;
                        y = firstRectangle.getY();
                        retval.add(new Rectangle(x, y, w, fontSize));
                    }

                    offsetStartIndex = endIndex + offsetStartIndex + 1;
                    // Clamping keeps the later prefix substring within the original text's length.
                    if (offsetStartIndex > originFirstChunkText.length()) {
                        offsetStartIndex = originFirstChunkText.length();
                    }

                    int nextTextIndex = endIndex + 1;
                    int chunkTextLength = firstChunkText.length();
                    // Clamping keeps the substring start valid when a match ends on the last
                    // character, leaving an empty string that ends the loop.
                    firstChunkText = firstChunkText.substring(nextTextIndex > chunkTextLength ? chunkTextLength : nextTextIndex);
                }
            }
        }

    }

    /**
     * Delegates to TextChunk.sameLine; kept as a method so the multi-chunk scan has a single place
     * to decide line membership.
     */
    private boolean isSameLine(TextChunk firstChunk, TextChunk secondChunk) {
        boolean sameLine = firstChunk.sameLine(secondChunk);
        return sameLine;
    }
}
