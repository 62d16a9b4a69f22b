/*
 * Pulls plain text out of a PDF read from a stream, using a keyword canvas processor with a simple
 * extraction strategy. Each overload opens its own PdfDocument, walks pages in its own order, adds
 * each page's text to a StringBuilder and closes the document on both the success and failure
 * paths. One overload stops at the first page where text is found between a start and an end
 * keyword, one concatenates every page, and one reads a single page after a range check.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.PdfKeywordCanvasProcessor;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.SimpleTextExtractionStrategy;
import cfca.sadk.seal.base.exception.SealException;

import java.io.IOException;
import java.io.InputStream;

public class ExtractionUtil {
    private static Logger businessLog = LoggerFactory.getLogger(ExtractionUtil.class);

    /**
     * 从最后一页向前提取PDF内容
     * 1. 前关键字未指定, 则提取全部页面内容
     * 2. 前后关键字都指定, 则提取第一个同时包含前后关键字的页面中前后关键字之间的内容
     *
     * @param inputStream PDF输入流，外部关闭
     * @param preFix      前关键字
     * @param postFix     后关键字
     * @return java.lang.String PDF文件内容
     * @throws SealException 提取失败
     */
    public static String simpleTextExtraction(InputStream inputStream, String preFix, String postFix)
            throws SealException {

        businessLog.info("simpleTextExtraction begin...");
        PdfDocument pdfDocument = null;

        try {
            StringBuilder resultText = new StringBuilder();
            PdfReader reader = new PdfReader(inputStream);
            pdfDocument = new PdfDocument(reader);
            SimpleTextExtractionStrategy strategy = new SimpleTextExtractionStrategy();
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);

            // Walks pages from last to first, so with no preFix the pages are added in reverse
            // order, last page first.
            for (int i = pdfDocument.getNumberOfPages(); i > 0; i--) {

                PdfPage page = pdfDocument.getPage(i);
                // A null page ends the walk, and the pages before it are not read.
                if (page == null) break;
                parser.processPageContent(page);

                //一个页面
                String onePageText = strategy.getResultantText();
                // With preFix given but postFix null or empty, nothing is ever added and the
                // result is an empty string.
                if (preFix != null && !preFix.isEmpty()) {
                    int index = onePageText.indexOf(preFix);
                    if (index != -1 && postFix != null && !postFix.isEmpty()) {
                        // Takes the first preFix on the page and searches for postFix only after
                        // it. For example, "No: 12 END" with preFix "No:" and postFix "END" yields
                        // " 12 ".
                        String keywordText = onePageText.substring(index + preFix.length());
                        int postIndex = keywordText.indexOf(postFix);
                        if (postIndex != -1) {
                            resultText.append(keywordText.substring(0, postIndex));
                            // Stops at the first page, counting back from the last, where both
                            // keywords are found; if none has both, the result is empty.
                            break;
                        }
                    }
                } else {
                    resultText.append(onePageText);
                }
                parser.reset();
            }
            pdfDocument.close();
            return resultText.toString();
        } catch (Exception e) {
            businessLog.error("simpleTextExtraction failed ", e);
            throw new SealException("simpleTextExtraction failed ", e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
            businessLog.info("simpleTextExtraction end...");
        }
    }

    /**
     * 提取PDF全部页面内容
     *
     * @param inputStream PDF输入流，外部关闭
     * @return java.lang.String PDF文件内容
     * @throws SealException 提取失败
     */
    public static String simpleTextExtraction(InputStream inputStream)
            throws SealException {

        businessLog.info("simpleTextExtraction begin...");
        PdfDocument pdfDocument = null;

        try {
            StringBuilder resultText = new StringBuilder();
            PdfReader reader = new PdfReader(inputStream);
            pdfDocument = new PdfDocument(reader);
            SimpleTextExtractionStrategy strategy = new SimpleTextExtractionStrategy();
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);

            // Runs in page order from 1, so page texts are added back to back with no separator of
            // their own.
            for (int i = 1; i <= pdfDocument.getNumberOfPages(); i++) {

                PdfPage page = pdfDocument.getPage(i);
                if (page == null) break;
                parser.processPageContent(page);

                //一个页面
                String onePageText = strategy.getResultantText();
                resultText.append(onePageText);
                parser.reset();
            }
            pdfDocument.close();
            return resultText.toString();
        } catch (Exception e) {
            businessLog.error("simpleTextExtraction failed ", e);
            throw new SealException("simpleTextExtraction failed ", e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
            businessLog.info("simpleTextExtraction end...");
        }
    }

    /**
     * 提取pdf指定页面内容, 不涉及Mark,修改等操作, 外部关闭流
     */
    public static String simpleTextExtraction(InputStream inputStream, int pageNum)
            throws SealException {

        businessLog.info("simpleTextExtraction begin...");
        PdfDocument pdfDocument = null;

        try {
            StringBuilder resultText = new StringBuilder();
            PdfReader reader = new PdfReader(inputStream);
            pdfDocument = new PdfDocument(reader);
            SimpleTextExtractionStrategy strategy = new SimpleTextExtractionStrategy();
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);

            int totalPages = pdfDocument.getNumberOfPages();
            // Page numbers start at 1. A document with no pages throws for any pageNum, and this
            // SealException passes through unwrapped because the catch below only handles
            // IOException.
            if (pageNum < 1 || pageNum > totalPages)
                throw new SealException("pageNum must bettwen 1 and " + totalPages + " current page is " + pageNum);
            PdfPage page = pdfDocument.getPage(pageNum);
            if (page != null) {
                parser.processPageContent(page);
                //一个页面
                String onePageText = strategy.getResultantText();
                resultText.append(onePageText);
                parser.reset();
            }
            pdfDocument.close();
            return resultText.toString();
        } catch (IOException e) {
            businessLog.error("simpleTextExtraction failed ", e);
            throw new SealException("simpleTextExtraction failed ", e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
            businessLog.info("simpleTextExtraction end...");
        }
    }


}
