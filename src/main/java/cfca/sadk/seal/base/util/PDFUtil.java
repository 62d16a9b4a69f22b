/*
 * Finds where keywords sit on PDF pages and plans where the pieces of a seal image go when a seal
 * spans pages, plus small PDF and certificate queries. Keyword overloads wrap bytes, a stream or a
 * password into a PdfReader and PdfDocument, normalise the keyword's spaces, run one
 * PdfKeywordCanvasProcessor over the pages and pass each hit through rectangleFromDocumentToView.
 * The split methods size the image from pixels and DPI, may fit it to a target rectangle, and fill
 * SplittedImage records by crosspageStyle. Shared state is only static constants and the logger;
 * OpenSSL is initialised at class load when SysEnv asks.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.PKIException;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.fields.PdfSignatureFormField;
import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.io.image.ImageDataFactory;
import cfca.sadk.com.itextpdf.io.source.RASInputStream;
import cfca.sadk.com.itextpdf.io.util.StreamUtil;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.PdfKeywordCanvasProcessor;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.ILocationExtractionStrategy;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.ILocationMapExtractionStrategy;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.IPdfTextLocation;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.KeywordListLocationExtractionStrategy;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.KeywordLocationExtractionStrategy;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener.OldKeywordLocationExtractionStrategy;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;

import cryptokit.jni.JNIInit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * PDF工具类
 */
public class PDFUtil {

    private static Logger businessLog = LoggerFactory.getLogger(PDFUtil.class);
    /**
     * 数字字符
     */
    private static final String[] INTEGER_RULE = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * 正则表达式特殊字符
     */
    private static final String[] REX_KEYWORD = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
    /**
     * pounds per inch
     */
    private static final int POUNDS_PER_INCH = 72;

    static {
        // Runs once when the class loads. OpenSSL is initialised only if SysEnv enables JNI
        // hashing; otherwise nothing native is touched.
        try {
            if (SysEnv.isUseJNIForHash()) {
                JNIInit.initOpenSSL();
            }
        } catch (Exception e) {
            // A failed initialisation is only logged as a warning, so the class still loads and
            // its PDF methods remain usable.
            businessLog.warn("initOpenSSL failed", e.getMessage());
        } catch (Error e) {
            // Errors are caught as well, so a failure to link native code is logged in the same
            // way instead of aborting class initialisation.
            businessLog.warn("initOpenSSL failed", e.getMessage());
        }

    }

    /**
     * 用keyword进行关键字定位
     *
     * @param inputStream pdf源数据
     * @param keyword     关键字
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(InputStream inputStream, String keyword) throws SealException {
        // Any failure, including a SealException raised by the inner search, is logged and wrapped
        // in a new SealException. Spaces are handled with the defaults: replaceSpace and
        // ignoreCharNumSpace both true.
        try {
            PdfReader reader = new PdfReader(inputStream);
            return locationExtraction(reader, keyword);
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 关键字定位，默认replaceSpace是true 字母和数字的空格忽略 其他字符需要匹配
     *
     * @param reader  PdfReader
     * @param keyword keyword
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 操作失败
     */
    private static HashMap<Integer, List<Rectangle>> locationExtraction(PdfReader reader, String keyword) throws SealException {
        // Searches every page with replaceSpace set to true; ignoreCharNumSpace is then defaulted
        // to true by the three-argument overload.
        return locationExtraction(reader, keyword, true);
    }

    /**
     * 关键字定位，ignoreCharNumSpace 字母和数字之间的空格忽略 其他字符需要匹配
     *
     * @param reader          PdfReader
     * @param keyword         keyword
     * @param replaceSpace    是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                        <p>false所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 操作失败
     */
    private static HashMap<Integer, List<Rectangle>> locationExtraction(PdfReader reader, String keyword, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        // Declared outside the try so the finally block can close the document when an exception
        // skips the close after the page loop.
        PdfDocument pdfDocument = null;
        try {
            // Keyed by 1-based page number in page order; a page enters the map only if it has at
            // least one hit, so a keyword found nowhere yields an empty map, not null.
            LinkedHashMap<Integer, List<Rectangle>> rectanglesMap = new LinkedHashMap<Integer, List<Rectangle>>();
            pdfDocument = new PdfDocument(reader);
            int pages = pdfDocument.getNumberOfPages();
            String newKeyword = keyword;
            // With replaceSpace, a keyword accepted by StringUtil.isContainNumberChar loses every
            // plain space and U+00A0 when ignoreCharNumSpace is true, or goes through
            // getKeywordWithOneSpace when it is false. A keyword not accepted there always loses
            // its spaces, and ignoreCharNumSpace is forced to true for the strategy. Without
            // replaceSpace the keyword is used unchanged.
            if (replaceSpace) {
                boolean isReplace = false;
                //包含数字字母忽略空格
                if (StringUtil.isContainNumberChar(keyword)) {
                    //忽略空格则有数字字母需要直接替换
                    if (ignoreCharNumSpace) {
                        isReplace = true;
                    } else {
                        //关键字中  只有所有空格 都忽略 才能全部替换 关键字特殊处理
                        newKeyword = getKeywordWithOneSpace(keyword);
                    }
                } else {
                    //除去数字字母其他字符不需考虑空格
                    ignoreCharNumSpace = true;
                    //只要不包含数字字母 空格都可以忽略
                    isReplace = true;
                }
                // Both plain spaces and no-break spaces are removed, so "AB 12" becomes "AB12"
                // when this branch is taken, and the strategy is given the spaceless keyword to
                // match.
                if (isReplace) {
                    newKeyword = keyword.replaceAll(" ", "")
                            .replaceAll("\u00a0", "");
                }
            }
            // The table is built from the normalised keyword, not the original, so it must be
            // computed after the space handling above; the same keyword and table go to the
            // strategy.
            int[] kmpnext = KMPUtil.kmpnext(newKeyword);
            ILocationExtractionStrategy strategy = null;
            // replaceSpace selects the strategy: KeywordLocationExtractionStrategy gets the
            // normalised keyword and ignoreCharNumSpace, while
            // OldKeywordLocationExtractionStrategy gets the unchanged keyword in both its keyword
            // positions.
            if (replaceSpace) {
                strategy = new KeywordLocationExtractionStrategy(newKeyword, kmpnext, ignoreCharNumSpace);
            } else {
                strategy = new OldKeywordLocationExtractionStrategy(newKeyword, kmpnext, keyword);
            }
            // One parser, and therefore one strategy instance, is shared by every page of the
            // document.
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);
            for (int i = 1; i <= pages; ++i) {
                PdfPage page = pdfDocument.getPage(i);
                // processPage returns the strategy's hits in the page's own coordinates; they are
                // converted to the rotated view just below.
                List<Rectangle> rectangleCollection = processPage(parser, page);
                //根据转动的角度进行 坐标点系统的转换
                ArrayList<Rectangle> newRectangleCollection = new ArrayList<Rectangle>();
                // Each hit is mapped through rectangleFromDocumentToView for this page's rotation;
                // on an unrotated page the strategy's own Rectangle objects are kept.
                if (!rectangleCollection.isEmpty()) {
                    int size = rectangleCollection.size();
                    Rectangle originalRectangle, newRectangle;
                    for (int j = 0; j < size; j++) {
                        originalRectangle = rectangleCollection.get(j);
                        PdfPage pdfPage = pdfDocument.getPage(i);
                        newRectangle = rectangleFromDocumentToView(pdfPage, originalRectangle);
                        newRectangleCollection.add(newRectangle);
                    }
                    rectanglesMap.put(i, newRectangleCollection);
                }
                // Reset after every page, with hits or without, before the shared parser handles
                // the next page.
                parser.reset();
            }
            pdfDocument.close();
            return rectanglesMap;
        } catch (SealException e) {
            // A SealException from processPage is logged and rethrown unchanged; any other
            // exception is wrapped.
            businessLog.error("locationExtraction failed ", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        } finally {
            // Closes the document on every exit, including exceptions thrown while parsing pages.
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
    }

    /**
     * 关键字定位，ignoreCharNumSpace默认为true 字母和数字的空格忽略 其他字符需要匹配
     *
     * @param reader  PdfReader
     * @param keyword keyword
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 操作失败
     */
    private static HashMap<Integer, List<Rectangle>> locationExtraction(PdfReader reader, String keyword, boolean replaceSpace) throws SealException {
        // Defaults ignoreCharNumSpace to true for callers that only choose replaceSpace.
        return locationExtraction(reader, keyword, replaceSpace, true);
    }

    /**
     * 多关键字定位
     *
     * @param sourceData  pdf数据
     * @param keywordList 关键字
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    public static HashMap<String, List<Rectangle>> mutiLocationExtraction(byte[] sourceData, List<String> keywordList) throws SealException {
        try {
            // A null array is rejected up front with a SealException, which the catch below logs
            // and rethrows as is.
            if (null == sourceData) {
                throw new SealException("sourceData is null");
            }
            PdfReader pdfReader = new PdfReader(sourceData);
            // Uses ignoreCharNumSpace true by default.
            return mutiLocationExtraction(pdfReader, keywordList, true);
        } catch (SealException e) {
            businessLog.error("locationExtraction failed ", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 多关键字定位
     *
     * @param sourceData        pdf数据
     * @param keywordList       关键字
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    public static HashMap<String, List<Rectangle>> mutiLocationExtraction(byte[] sourceData, List<String> keywordList, boolean ignoreCharNumSpace) throws SealException {
        try {
            if (null == sourceData) {
                throw new SealException("sourceData is null");
            }
            PdfReader pdfReader = new PdfReader(sourceData);
            // Same as the two-argument byte overload except that ignoreCharNumSpace is passed
            // through.
            return mutiLocationExtraction(pdfReader, keywordList, ignoreCharNumSpace);
        } catch (SealException e) {
            businessLog.error("locationExtraction failed ", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 多关键字定位
     *
     * @param inputStream pdf源数据
     * @param keywordList 关键字
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    public static HashMap<String, List<Rectangle>> mutiLocationExtraction(InputStream inputStream, List<String> keywordList) throws SealException {
        try {
            // Unlike the byte overloads, this catch wraps every exception, so a SealException from
            // the search ends up as the cause of a new one.
            PdfReader reader = new PdfReader(inputStream);
            return mutiLocationExtraction(reader, keywordList, true);
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 多关键字定位
     *
     * @param inputStream       pdf源数据
     * @param keywordList       关键字
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    public static HashMap<String, List<Rectangle>> mutiLocationExtraction(InputStream inputStream, List<String> keywordList, boolean ignoreCharNumSpace) throws SealException {
        try {
            // Passes ignoreCharNumSpace through; failures are wrapped the same way as in the
            // two-argument stream overload.
            PdfReader reader = new PdfReader(inputStream);
            return mutiLocationExtraction(reader, keywordList, ignoreCharNumSpace);
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 多关键字定位 ignoreCharNumSpace PDF字母和数字的空格忽略 其他字符默认需要匹配
     *
     * @param reader            PdfReader
     * @param keywordList       关键字列表
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    private static HashMap<String, List<Rectangle>> mutiLocationExtraction(PdfReader reader, List<String> keywordList, boolean ignoreCharNumSpace) throws SealException {
        PdfDocument pdfDocument = null;
        // kmpList is built in the same order as keywordList, so entry i is the table for keyword
        // i; the list strategy receives both lists together.
        List<int[]> kmpList = new ArrayList<int[]>();
        LinkedHashMap<String, List<Rectangle>> mutiRectangleCollection = new LinkedHashMap<String, List<Rectangle>>();
        try {
            pdfDocument = new PdfDocument(reader);
            int pages = pdfDocument.getNumberOfPages();
            int[] kmpnext = null;
            // An empty keywordList produces an empty table list; a null list fails here and is
            // wrapped in a SealException by the catch.
            for (int i = 0; i < keywordList.size(); i++) {
                kmpnext = KMPUtil.kmpnext(keywordList.get(i));
                kmpList.add(kmpnext);
            }

            // Unlike the single-keyword search, keywords are used as given: no space normalisation
            // is applied before they reach the list strategy.
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(new KeywordListLocationExtractionStrategy(keywordList, kmpList, ignoreCharNumSpace));
            for (int i = 1; i <= pages; ++i) {
                PdfPage page = pdfDocument.getPage(i);
                HashMap<String, List<Rectangle>> tmpMutiRectangleCollection = null;
                // mutiProcessPage already converts each hit to the rotated view and stamps it with
                // page number i, so no conversion is done here.
                tmpMutiRectangleCollection = mutiProcessPage(parser, page, i);
                Iterator<String> iterator = tmpMutiRectangleCollection.keySet().iterator();
                while (iterator.hasNext()) {
                    String keyword = iterator.next();
                    List<Rectangle> oneKeywordList = tmpMutiRectangleCollection.get(keyword);
                    // A keyword's first list is the fresh list made by mutiProcessPage and later
                    // pages are appended to it, so each keyword's rectangles stay in page order.
                    // Keywords appear in the order they were first found; within one page that
                    // order follows HashMap iteration.
                    if (mutiRectangleCollection.containsKey(keyword)) {
                        mutiRectangleCollection.get(keyword).addAll(oneKeywordList);
                    } else {
                        mutiRectangleCollection.put(keyword, oneKeywordList);
                    }
                }
                // Reset before the next page, as in the single-keyword loop.
                parser.reset();
            }
            pdfDocument.close();
            return mutiRectangleCollection;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
    }

    /**
     * 根据转动的角度进行 坐标点系统的转换
     *
     * @param pdfPage        一页
     * @param rectDocument   Rectangle属性
     * @return 返回的是Rectangle属性
     */
    private static Rectangle rectangleFromDocumentToView(PdfPage pdfPage,
                                                         Rectangle rectDocument) {
        // The rotation is reduced modulo 360, so 450 is treated as 90 and 360 as 0.
        int rotationAngle = pdfPage.getRotation();
        rotationAngle = rotationAngle % 360;
        // No copy is made for an unrotated page: the caller gets back the same Rectangle instance
        // it passed in.
        if (0 == rotationAngle) {
            return rectDocument;
        }

        // Width and height come from the unrotated page size, because transformCoord maps from the
        // page's own coordinate space.
        Rectangle pageSize = pdfPage.getPageSize();
        float width = pageSize.getWidth();
        float height = pageSize.getHeight();

        float llx = rectDocument.getLeft();
        float lly = rectDocument.getBottom();

        float urx = rectDocument.getRight();
        float ury = rectDocument.getTop();

        // Each corner is mapped on its own; after a 90 or 270 turn the old lower-left corner may
        // no longer be the lower-left, which the min and abs below handle.
        float[] llxy = transformCoord(width, height, new float[]{llx, lly},
                rotationAngle);

        llx = llxy[0];
        lly = llxy[1];

        float[] urxy = transformCoord(width, height, new float[]{urx, ury},
                rotationAngle);

        urx = urxy[0];
        ury = urxy[1];

        // Only the two corners are transformed; the result is rebuilt from the lower of each, so
        // its size stays positive. For 90 on a page 600 wide, the rectangle from (100, 200) to
        // (150, 220) has its corners mapped to (200, 500) and (220, 450). That gives x 200, y 450,
        // width 20 and height 50. The hit keeps its page number.
        Rectangle rectView = new Rectangle(Math.min(llx, urx), Math.min(lly, ury), Math.abs(urx - llx), Math.abs(ury - lly));
        rectView.setPageNum(rectDocument.getPageNum());

        return rectView;
    }

    /**
     * 根据转动的角度进行坐标
     *
     * @param width         宽
     * @param height        高
     * @param xy0           坐标点
     * @param rotationAngle 旋转角度
     * @return 返回新坐标点
     */
    private static float[] transformCoord(float width, float height,
                                          float[] xy0, int rotationAngle) {
        // Only 90, 180 and 270 are handled; for any other angle, such as a negative rotation, the
        // returned point stays (0, 0).
        float[] xy = new float[2];
        // A 90 turn gives x' = y and y' = width - x. On a page 600 wide, (50, 300) becomes (300,
        // 550).
        if (90 == rotationAngle) {
            float cos = 0f;
            float sin = 1f;
            float h = width;
            float k = 0f;
            float x0 = xy0[0] - h;
            float y0 = xy0[1] - k;
            float xcos = x0 * cos;
            float ysin = y0 * sin;
            xy[0] = xcos + ysin;

            float ycos = y0 * cos;
            float xsin = x0 * sin;
            xy[1] = ycos - xsin;
        } else if (180 == rotationAngle) {
            // A 180 turn gives x' = width - x and y' = height - y; the two translation steps add
            // width and then height. On a page 600 by 800, (100, 200) becomes (500, 600).
            float cos = -1f;
            float sin = 0f;
            float xcos = xy0[0] * cos;
            float ysin = xy0[1] * sin;
            xy[0] = xcos + ysin;

            float ycos = xy0[1] * cos;
            float xsin = xy0[0] * sin;
            xy[1] = ycos - xsin;

            float h = -width;
            float k = 0f;
            xy[0] = xy[0] - h;
            xy[1] = xy[1] - k;

            h = 0f;
            k = -height;
            xy[0] = xy[0] - h;
            xy[1] = xy[1] - k;
        } else if (270 == rotationAngle) {
            // A 270 turn gives x' = height - y and y' = x. On a page 800 high, (100, 200) becomes
            // (600, 100).
            float cos = 0f;
            float sin = -1f;
            float xcos = xy0[0] * cos;
            float ysin = xy0[1] * sin;
            xy[0] = xcos + ysin;

            float ycos = xy0[1] * cos;
            float xsin = xy0[0] * sin;
            xy[1] = ycos - xsin;

            float h = -height;
            float k = 0f;
            xy[0] = xy[0] - h;
            xy[1] = xy[1] - k;
        }
        return xy;
    }

    /**
     * 用keyword进行关键字定位
     *
     * @param sourceData pdf源数据
     * @param keyword    关键字
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword) throws SealException {
        try {
            // Only IOException is caught here, so a SealException from the search propagates
            // unchanged and unchecked exceptions are not wrapped.
            PdfReader pdfReader = new PdfReader(sourceData);
            return locationExtraction(pdfReader, keyword);
        } catch (IOException e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 用keyword进行关键字定位
     *
     * @param sourceData   pdf源数据
     * @param openPassword pdf密码
     * @param keyword      关键字
     * @param replaceSpace 是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, boolean replaceSpace) throws SealException {
        // Defaults ignoreCharNumSpace to true.
        return locationExtraction(sourceData, openPassword, keyword, replaceSpace, true);
    }

    /**
     * 用keyword进行关键字定位,注意空格处理
     *
     * @param sourceData    pdf源数据
     * @param openPassword  pdf密码
     * @param keyword       关键字
     * @param replaceSpace  是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        try {
            PdfReader pdfReader = new PdfReader(sourceData);
            // The password is set only when given, before the inner search builds a PdfDocument
            // from the reader.
            if (null != openPassword) {
                pdfReader.setOpenPassword(openPassword);
            }
            return locationExtraction(pdfReader, keyword, replaceSpace, ignoreCharNumSpace);
        } catch (IOException e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 用keyword进行关键字定位
     *
     * @param sourceData   pdf源数据
     * @param openPassword pdf密码
     * @param keyword      关键字
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword) throws SealException {
        try {
            // Same as the password overload with replaceSpace, but both space flags take their
            // defaults of true.
            PdfReader pdfReader = new PdfReader(sourceData);
            if (null != openPassword) {
                pdfReader.setOpenPassword(openPassword);
            }
            return locationExtraction(pdfReader, keyword);
        } catch (IOException e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 用keyword进行关键字定位，默认字母和数字的空格忽略 其他字符需要匹配
     *
     * @param sourceData   pdf源数据
     * @param openPassword pdf密码
     * @param keyword      关键字
     * @param pageNum      关键字页码
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, int pageNum) throws SealException {
        // Searches only pageNum, with replaceSpace and then ignoreCharNumSpace defaulting to true.
        return locationExtraction(sourceData, openPassword, keyword, pageNum, true);
    }

    /**
     * 用keyword进行关键字定位
     *
     * @param sourceData    pdf源数据
     * @param openPassword  pdf密码
     * @param keyword       关键字
     * @param pageNum       关键字页码
     * @param replaceSpace  是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, int pageNum, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        try {
            PdfReader pdfReader = new PdfReader(sourceData);
            if (null != openPassword) {
                pdfReader.setOpenPassword(openPassword);
            }
            // Only pageNum is searched; the PdfReader overload checks it through ParamsCheckUtil
            // before fetching the page.
            List<Rectangle> keywordPositions = locationExtraction(pdfReader, keyword, pageNum, replaceSpace, ignoreCharNumSpace);
            LinkedHashMap<Integer, List<Rectangle>> positionMap = new LinkedHashMap<Integer, List<Rectangle>>();
            // The single-page list is wrapped in a map with one entry, and that entry is present
            // even when the list is empty, unlike the multi-page searches that leave out pages
            // without hits.
            positionMap.put(pageNum, keywordPositions);
            return positionMap;
        } catch (IOException e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 用keyword进行关键字定位，ignoreCharNumSpace=true 默认 字母和数字的空格忽略 其他字符需要匹配
     *
     * @param sourceData    pdf源数据
     * @param openPassword  pdf密码
     * @param keyword       关键字
     * @param pageNum       关键字页码
     * @param replaceSpace  是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, int pageNum, boolean replaceSpace) throws SealException {
        // Defaults ignoreCharNumSpace to true.
        return locationExtraction(sourceData, openPassword, keyword, pageNum, replaceSpace, true);
    }


    /**
     * 多关键字定位
     *
     * @param sourceData  pdf源数据
     * @param keywordList 关键字
     * @return KEY:关键字  Value:定位坐标集合
     * @throws SealException 盖章失败
     */
    public static HashMap<String, List<Rectangle>> mutiLocationsExtraction(byte[] sourceData, List<String> keywordList) throws SealException {
        // Delegates to mutiLocationExtraction with the byte array, so the same defaults and errors
        // apply.
        return mutiLocationExtraction(sourceData, keywordList);
    }

    /**
     * 指定起始页和终止页
     *
     * @param inputStream pdf源数据
     * @param keyword     关键字
     * @param startPage   起始页
     * @param endPage     终止页
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(InputStream inputStream, String keyword, int startPage, int endPage) throws SealException {
        PdfDocument document = null;
        try {
            PdfReader reader = new PdfReader(inputStream);
            // This overload creates and closes its own document; the PdfDocument overload it calls
            // never closes it.
            document = new PdfDocument(reader);
            HashMap<Integer, List<Rectangle>> keywordsMap = locationExtraction(document, keyword, startPage, endPage);
            document.close();
            return keywordsMap;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        } finally {
            if (null != document) {
                document.close();
            }
        }
    }

    /**
     * 通过PdfDocument来定位关键字位置
     *
     * @param pdfDocument PdfDocument
     * @param keyword     keyword
     * @param startPage   开始的页
     * @param endPage     结束的页
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfDocument pdfDocument, String keyword, int startPage, int endPage) throws SealException {
        // Passes no page array and replaceSpace true, so startPage to endPage are checked and
        // searched with both space flags true.
        return locationExtraction(pdfDocument, keyword, startPage, endPage, null, true);
    }

    /**
     * 通过PdfDocument来定位关键字位置
     *
     * @param pdfDocument PdfDocument
     * @param keyword     keyword
     * @param startPage   开始的页
     * @param endPage     结束的页
     * @param replaceSpace 是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfDocument pdfDocument, String keyword, int startPage, int endPage, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        // Forwards with no page array.
        return locationExtraction(pdfDocument, keyword, startPage, endPage, null, replaceSpace, ignoreCharNumSpace);
    }

    /**
     * 通过PdfDocument来定位关键字位置
     *
     * @param pdfDocument  PdfDocument
     * @param keyword      keyword
     * @param startPage    开始的页
     * @param endPage      结束的页
     * @param replaceSpace 是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfDocument pdfDocument, String keyword, int startPage, int endPage, boolean replaceSpace) throws SealException {
        // Forwards with no page array and ignoreCharNumSpace true.
        return locationExtraction(pdfDocument, keyword, startPage, endPage, null, replaceSpace, true);
    }

    /**
     * 通过PdfDocument来定位关键字位置
     *
     * @param pdfDocument  PdfDocument
     * @param keyword      keyword
     * @param startPage    开始的页
     * @param endPage      结束的页，-1表示最后一页
     * @param pageArray    页的数字 此次参数和上面两个页参数不能同时使用
     * @param replaceSpace 是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     *                           <p>false所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfDocument pdfDocument, String keyword, int startPage, int endPage, int[] pageArray, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        // The caller owns pdfDocument, and this method never closes it. endPage -1 means the last
        // page. When pageArray is given, startPage and endPage are not checked and not used for
        // the search. As in the PdfReader overloads, the rectangles are passed through
        // rectangleFromDocumentToView.
        try {
            // Keyed by page number in search order; pages without hits are left out.
            LinkedHashMap<Integer, List<Rectangle>> rectanglesMap = new LinkedHashMap<Integer, List<Rectangle>>();
            int totalPages = pdfDocument.getNumberOfPages();
            // endPage of -1 is replaced by the page count before the range check, so startPage to
            // the last page is searched.
            if (endPage == -1) {
                endPage = totalPages;
            }
            // The range check runs only without a page array; with one, the array is checked just
            // before its own loop instead.
            if (pageArray == null) {
                //检查起始页
                ParamsCheckUtil.checkPageNum(pdfDocument, startPage, endPage);
            }

            // Keyword spaces are normalised with the same rules as the PdfReader-based search.
            String newKeyword = keyword;
            if (replaceSpace) {
                boolean isReplace = false;
                //包含数字字母忽略空格
                if (StringUtil.isContainNumberChar(keyword)) {
                    //忽略空格则有数字字母需要直接替换
                    if (ignoreCharNumSpace) {
                        isReplace = true;
                    } else {
                        //关键字中  只有所有空格 都忽略 才能全部替换 关键字特殊处理
                        newKeyword = getKeywordWithOneSpace(keyword);
                    }
                } else {
                    //除去数字字母其他字符不需考虑空格
                    ignoreCharNumSpace = true;
                    //只要不包含数字字母 空格都可以忽略
                    isReplace = true;
                }
                if (isReplace) {
                    newKeyword = keyword.replaceAll(" ", "")
                            .replaceAll("\u00a0", "");
                }
            }
            // Built from the normalised keyword; the strategy and parser are then reused for every
            // requested page.
            int[] kmpnext = KMPUtil.kmpnext(newKeyword);
            ILocationExtractionStrategy strategy = null;
            if (replaceSpace) {
                strategy = new KeywordLocationExtractionStrategy(newKeyword, kmpnext, ignoreCharNumSpace);
            } else {
                strategy = new OldKeywordLocationExtractionStrategy(newKeyword, kmpnext, keyword);
            }
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);
            // Start to end inclusive, so startPage 2 and endPage 4 search pages 2, 3 and 4.
            if (pageArray == null) {
                PdfPage page;
                for (int i = startPage; i <= endPage; ++i) {
                    page = pdfDocument.getPage(i);
                    // If getPage yields null the search stops and returns the pages found so far
                    // instead of failing.
                    if (null == page) {
                        return rectanglesMap;
                    }
                    List<Rectangle> rectangleCollection = processPage(parser, page);
                    // processPage returns a new list, so its entries are replaced in place with
                    // their view-space rectangles.
                    for (int k = 0; k < rectangleCollection.size(); k++) {
                        rectangleCollection.set(k, rectangleFromDocumentToView(page, rectangleCollection.get(k)));
                    }
                    // Only pages with hits are added to the map.
                    if (!rectangleCollection.isEmpty()) {
                        rectanglesMap.put(i, rectangleCollection);
                    }
                    parser.reset();
                }
            } else {
                //检查页号参数是否合法
                ParamsCheckUtil.checkPageNum(pdfDocument, pageArray);

                // Pages are searched in array order. A page listed twice is searched twice; its
                // map entry takes the second result while keeping the key position of the first
                // listing.
                int onePageNum = 0;
                PdfPage page = null;
                for (int j = 0; j < pageArray.length; j++) {
                    onePageNum = pageArray[j];
                    page = pdfDocument.getPage(onePageNum);
                    if (null == page) {
                        return rectanglesMap;
                    }
                    List<Rectangle> rectangleCollection = processPage(parser, page);
                    for (int k = 0; k < rectangleCollection.size(); k++) {
                        rectangleCollection.set(k, rectangleFromDocumentToView(page, rectangleCollection.get(k)));
                    }
                    if (!rectangleCollection.isEmpty()) {
                        rectanglesMap.put(onePageNum, rectangleCollection);
                    }
                    parser.reset();
                }
            }

            return rectanglesMap;
        } catch (SealException e) {
            // A SealException from the page checks or page processing is logged and rethrown
            // unchanged; other exceptions are wrapped.
            businessLog.error("locationExtraction failed ", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed ", e);
            throw new SealException("locationExtraction failed ", e);
        }
    }

    /**
     * 通过PdfDocument来定位关键字位置
     *
     * @param pdfDocument  PdfDocument
     * @param keyword      keyword
     * @param startPage    开始的页
     * @param endPage      结束的页
     * @param pageArray    页的数字 此次参数和上面两个页参数不能同时使用
     * @param replaceSpace 是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfDocument pdfDocument, String keyword, int startPage, int endPage, int[] pageArray, boolean replaceSpace) throws SealException {
        // Forwards with ignoreCharNumSpace true.
        return locationExtraction(pdfDocument, keyword, startPage, endPage, pageArray, replaceSpace, true);
    }

    /**
     * 通过PDFReader来定位关键字位置
     *
     * @param pdfReader PDFReader
     * @param keyword   keyword
     * @param startPage 开始的页
     * @param endPage   结束的页
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     * @throws SealException 盖章失败
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(PdfReader pdfReader, String keyword, int startPage, int endPage) throws SealException {
        PdfDocument pdfDocument = null;
        try {
            // The returned name is handed to recordEndTime after the search; on an exception the
            // end time is not recorded.
            String methodName = MethodCostTimeUtil.recordStartTime("keyword locationExtraction total");
            // The document is opened from the caller's reader and closed here; the PdfDocument
            // overload it calls does not close it.
            pdfDocument = new PdfDocument(pdfReader, true);
            HashMap<Integer, List<Rectangle>> result = PDFUtil.locationExtraction(pdfDocument, keyword, startPage, endPage);
            MethodCostTimeUtil.recordEndTime(methodName);
            pdfDocument.close();
            return result;
        } catch (Exception e) {
            // The keyword is included both in the logged message and in the SealException text.
            businessLog.error("locationExtraction failed keyword=" + keyword, e);
            throw new SealException("locationExtraction failed keyword=" + keyword, e);
        } finally {
            if (null != pdfDocument) {
                pdfDocument.close();
            }
        }
    }


    /**
     * 指定起始页和终止页
     *
     * @param sourceData    PDF byte data
     * @param keyword       关键字
     * @param startPage     起始页
     * @param endPage       终止页
     * @param replaceSpace      是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:表示  (数字+数字,字母+字母,数字+字母中间的空格忽略)  其他字符需要匹配
     *                           <p>false 所有 的空格都忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword, int startPage, int endPage, boolean repalceSpace, boolean ignoreCharNumSpace) throws SealException {
        PdfDocument pdfDocument = null;
        try {
            String methodName = MethodCostTimeUtil.recordStartTime("keyword locationExtraction total");
            // Only IOException is wrapped; a SealException from the range check or the search
            // propagates as is.
            PdfReader pdfReader = new PdfReader(sourceData);
            pdfDocument = new PdfDocument(pdfReader, true);
            HashMap<Integer, List<Rectangle>> result = PDFUtil.locationExtraction(pdfDocument, keyword, startPage, endPage, repalceSpace, ignoreCharNumSpace);
            MethodCostTimeUtil.recordEndTime(methodName);
            pdfDocument.close();
            return result;
        } catch (IOException e) {
            businessLog.error("locationExtraction failed keyword=" + keyword, e);
            throw new SealException("locationExtraction failed keyword=" + keyword, e);
        } finally {
            if (null != pdfDocument) {
                pdfDocument.close();
            }
        }
    }

    /**
     * 指定起始页和终止页
     *  @param sourceData     PDF byte data
     * @param keyword        关键字
     * @param inputPageNum   起始页
     * @param endPageNum     终止页
     * @param replaceSpace       是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword, int inputPageNum, int endPageNum, boolean replaceSpace) {
        try {
            // The checked SealException is turned into an unchecked IllegalStateException, so this
            // overload declares no exception and search failures arrive with the SealException as
            // cause.
            return locationExtraction(sourceData, keyword, inputPageNum, endPageNum, replaceSpace, true);
        } catch (SealException e) {
            throw new IllegalStateException("locationExtraction failed keyword=" + keyword, e);
        }
    }

    /**
     * 指定起始页和终止页
     *
     * @param sourceData    PDF byte data
     * @param keyword       关键字
     * @param startPage     起始页
     * @param endPage       终止页
     * @param replaceSpace      是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace <p>true:    字母和数字的空格忽略 其他字符需要匹配
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword, int startPage, int endPage, int[] pageArray, boolean repalceSpace, boolean ignoreCharNumSpace) throws SealException {
        // Forwards with no password.
        return locationExtraction(sourceData, null, keyword, startPage, endPage, pageArray, repalceSpace, ignoreCharNumSpace);
    }

    /**
     * 指定起始页和终止页，openPassword为pdf密码
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, byte[] openPassword, String keyword, int startPage, int endPage, int[] pageArray, boolean repalceSpace, boolean ignoreCharNumSpace) throws SealException {
        PdfDocument pdfDocument = null;
        try {
            String methodName = MethodCostTimeUtil.recordStartTime("keyword locationExtraction total");
            PdfReader pdfReader = new PdfReader(sourceData);
            if (null != openPassword) {
                // The password is applied only when non-null, before the PdfDocument is built from
                // the reader.
                pdfReader.setOpenPassword(openPassword);
            }
            pdfDocument = new PdfDocument(pdfReader, true);
            // With a non-null pageArray, startPage and endPage are not used for the search.
            HashMap<Integer, List<Rectangle>> result = PDFUtil.locationExtraction(pdfDocument, keyword, startPage, endPage, pageArray, repalceSpace, ignoreCharNumSpace);
            MethodCostTimeUtil.recordEndTime(methodName);
            pdfDocument.close();
            return result;
        } catch (IOException e) {
            businessLog.error("locationExtraction failed keyword=" + keyword, e);
            throw new SealException("locationExtraction failed keyword=" + keyword, e);
        } finally {
            if (null != pdfDocument) {
                pdfDocument.close();
            }
        }
    }

    /**
     * 指定起始页和终止页
     *
     * @param sourceData    PDF byte data
     * @param keyword       关键字
     * @param startPage     起始页
     * @param endPage       终止页
     * @param replaceSpace      是否替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword, int startPage, int endPage, int[] pageArray, boolean repalceSpace) throws SealException {
        // Forwards with ignoreCharNumSpace true.
        return locationExtraction(sourceData, keyword, startPage, endPage, pageArray, repalceSpace, true);
    }

    /**
     * 指定起始页和终止页
     *
     * @param sourceData    PDF byte data
     * @param keyword       关键字
     * @param startPage     起始页
     * @param endPage       终止页
     * @return 返回值<KEY:页号  Value:定位坐标集合>
     */
    public static HashMap<Integer, List<Rectangle>> locationExtraction(byte[] sourceData, String keyword, int startPage, int endPage) throws SealException {
        PdfDocument pdfDocument = null;
        try {
            // Same as the stream overload with start and end pages, but only IOException is
            // wrapped.
            String methodName = MethodCostTimeUtil.recordStartTime("keyword locationExtraction total");
            PdfReader pdfReader = new PdfReader(sourceData);
            pdfDocument = new PdfDocument(pdfReader, true);
            HashMap<Integer, List<Rectangle>> result = PDFUtil.locationExtraction(pdfDocument, keyword, startPage, endPage);
            MethodCostTimeUtil.recordEndTime(methodName);
            pdfDocument.close();
            return result;
        } catch (IOException e) {
            businessLog.error("locationExtraction failed keyword=" + keyword, e);
            throw new SealException("locationExtraction failed keyword=" + keyword, e);
        } finally {
            if (null != pdfDocument) {
                pdfDocument.close();
            }
        }
    }

    /**
     * @param sourceData PDF byte data
     * @param keyword    关键字
     * @param pageNum    关键字所在页号
     * @return 定位坐标集合
     */
    public static List<Rectangle> locationExtraction(byte[] sourceData, String keyword, int pageNum) throws SealException {
        PdfReader pdfReader = null;
        try {
            // Returns the hit list for one page without a page-number key; both space flags
            // default to true.
            pdfReader = new PdfReader(sourceData);
            return locationExtraction(pdfReader, keyword, pageNum);
        } catch (IOException e) {
            businessLog.error("locationExtraction failed pageNum=" + pageNum, e);
            throw new SealException("locationExtraction failed pageNum=" + pageNum, e);
        }
    }


    public static List<Rectangle> locationExtraction(InputStream input, String keyword, int pageNum) throws SealException {
        try {
            // Same single-page search for a stream; only IOException from opening the reader is
            // wrapped here.
            return locationExtraction(
                    new PdfReader(input), keyword, pageNum);
        } catch (IOException e) {
            businessLog.error("locationExtraction failed pageNum=" + pageNum, e);
            throw new SealException("locationExtraction failed pageNum=" + pageNum, e);
        }
    }

    /**
     * @param reader PdfReader
     * @param keyword             关键字
     * @param pageNum             关键字所在页号
     * @return 定位坐标集合
     */
    private static List<Rectangle> locationExtraction(PdfReader reader, String keyword, int pageNum) throws SealException {
        // Defaults replaceSpace to true.
        return locationExtraction(reader, keyword, pageNum, true);
    }

    /**
     * 关键字定位 ignoreCharNumSpace 默认字母和数字的空格忽略 其他字符需要匹配
     * @param reader   PdfReader
     * @param keyword  关键字
     * @param pageNum  关键字所在页号
     * @param replaceSpace 是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @return 定位坐标集合
     */
    public static List<Rectangle> locationExtraction(PdfReader reader, String keyword, int pageNum, boolean replaceSpace) throws SealException {
        // Defaults ignoreCharNumSpace to true.
        return locationExtraction(reader, keyword, pageNum, replaceSpace, true);
    }

    /**
     * 关键字定位
     * @param reader   PdfReader
     * @param keyword  关键字
     * @param pageNum  关键字所在页号
     * @param replaceSpace 是否替换空格替换空格问题 true 所有的空格直接忽略 false 空格不忽略
     * @param ignoreCharNumSpace  <p>true  数字+数字,字母+字母        以及     数字地址+字母地址  字母地址+数字地址  地址----> 数字 or 字母 的之间的空格需忽略
     *                   <p> false 而   汉字和数字和字母之间  还有各种特殊字符之间/汉字和汉字之间 则统一都认为不能忽略 需要匹配
     * @return 定位坐标集合
     */
    public static List<Rectangle> locationExtraction(PdfReader reader, String keyword, int pageNum, boolean replaceSpace, boolean ignoreCharNumSpace) throws SealException {
        PdfDocument pdfDocument = null;
        try {
            pdfDocument = new PdfDocument(reader);
            // pageNum is checked by ParamsCheckUtil before the page is fetched; any exception from
            // that check is wrapped in a new SealException by the catch below.
            ParamsCheckUtil.checkPageNum(pdfDocument, pageNum);
            PdfPage page = pdfDocument.getPage(pageNum);
            // Same normalisation as the multi-page searches.
            String newKeyword = keyword;
            if (replaceSpace) {
                boolean isReplace = false;
                //包含数字字母忽略空格
                if (StringUtil.isContainNumberChar(keyword)) {
                    //忽略空格则有数字字母需要直接替换
                    if (ignoreCharNumSpace) {
                        isReplace = true;
                    } else {
                        //关键字中  只有所有空格 都忽略 才能全部替换 关键字特殊处理
                        newKeyword = getKeywordWithOneSpace(keyword);
                    }
                } else {
                    //除去数字字母其他字符不需考虑空格
                    ignoreCharNumSpace = true;
                    //只要不包含数字字母 空格都可以忽略
                    isReplace = true;
                }
                if (isReplace) {
                    newKeyword = keyword.replaceAll(" ", "")
                            .replaceAll("\u00a0", "");
                }
            }
            int[] kmpnext = KMPUtil.kmpnext(newKeyword);
            ILocationExtractionStrategy strategy = null;
            if (replaceSpace) {
                strategy = new KeywordLocationExtractionStrategy(newKeyword, kmpnext, ignoreCharNumSpace);
            } else {
                strategy = new OldKeywordLocationExtractionStrategy(newKeyword, kmpnext, keyword);
            }
            PdfKeywordCanvasProcessor parser = new PdfKeywordCanvasProcessor(strategy);
            // A fresh parser processes the single page; its raw hits are then mapped to the
            // rotated view.
            List<Rectangle> rectangleCollection = processPage(parser, page);
            //根据转动的角度进行 坐标点系统的转换
            ArrayList<Rectangle> newRectangleCollection = new ArrayList<Rectangle>();
            if (!rectangleCollection.isEmpty()) {
                int size = rectangleCollection.size();
                Rectangle originalRectangle, newRectangle;
                for (int j = 0; j < size; j++) {
                    originalRectangle = rectangleCollection.get(j);
                    newRectangle = rectangleFromDocumentToView(page, originalRectangle);
                    newRectangleCollection.add(newRectangle);
                }
            }
            parser.reset();
            // Returns an empty list when nothing matches; the finally block closes the document in
            // every case.
            return newRectangleCollection;
        } catch (Exception e) {
            businessLog.error("locationExtraction failed pageNum=" + pageNum, e);
            throw new SealException("locationExtraction failed pageNum=" + pageNum, e);
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
    }


    /**
     * 处理一页，返回关键字定位坐标
     *
     * @param strategy 策略
     * @param page     页
     * @return 集合
     */
    public static List<Rectangle> processPage(ILocationExtractionStrategy strategy, PdfPage page) throws SealException {
        try {
            PdfKeywordCanvasProcessor parser;
            // Each call creates its own parser around the given strategy and does not reset the
            // strategy, so hits it already holds are read out along with this page's.
            parser = new PdfKeywordCanvasProcessor(strategy);
            parser.processPageContent(page);
            List<Rectangle> retval = new ArrayList<Rectangle>();

            // Rectangles are returned in the strategy's own page coordinates, without rotation
            // handling and without a page number being set here.
            for (IPdfTextLocation location : strategy.getResultantLocations()) {
                retval.add(location.getRectangle());
            }
            return retval;
        } catch (Exception e) {
            businessLog.error("processPage failed ", e);
            throw new SealException("processPage failed ", e);
        }
    }

    /**
     * 使用已有解析器处理一页，返回关键字定位坐标
     */
    public static List<Rectangle> processPage(PdfKeywordCanvasProcessor parser, PdfPage page) throws SealException {
        try {
            // Uses the caller's parser as is and does not reset it; the loops in this class reset
            // it between pages.
            parser.processPageContent(page);
            List<Rectangle> retval = new ArrayList<Rectangle>();
            // The parser's listener must be an ILocationExtractionStrategy; any other listener
            // causes a ClassCastException, which is wrapped in a SealException.
            ILocationExtractionStrategy strategy = (ILocationExtractionStrategy) parser.getEventListener();

            for (IPdfTextLocation location : strategy.getResultantLocations()) {
                retval.add(location.getRectangle());
            }
            return retval;
        } catch (Exception e) {
            businessLog.error("processPage failed ", e);
            throw new SealException("processPage failed ", e);
        }
    }

    /**
     * mutilprocess page
     */
    public static HashMap<String, List<Rectangle>> mutiProcessPage(ILocationMapExtractionStrategy strategy, PdfPage page, int pageNum) throws SealException {
        try {
            PdfKeywordCanvasProcessor parser;
            // As with processPage, a new parser is made per call; the map strategy's results are
            // read after the page is processed.
            parser = new PdfKeywordCanvasProcessor(strategy);
            parser.processPageContent(page);
            HashMap<String, List<Rectangle>> keywordsLocations = new HashMap<String, List<Rectangle>>();
            HashMap<String, List<IPdfTextLocation>> map = strategy.getResultantLocations();
            Iterator<String> iterator = map.keySet().iterator();
            String keyword;
            List<IPdfTextLocation> locations;
            Rectangle newRectangle;
            while (iterator.hasNext()) {
                List<Rectangle> retval = new ArrayList<Rectangle>();
                keyword = iterator.next();
                locations = map.get(keyword);
                for (IPdfTextLocation location : locations) {
                    // Unlike processPage, each rectangle is converted to the rotated view and
                    // given pageNum. On an unrotated page the strategy's own Rectangle is the one
                    // stamped.
                    newRectangle = rectangleFromDocumentToView(page, location.getRectangle());
                    newRectangle.setPageNum(pageNum);
                    retval.add(newRectangle);
                }
                // Every keyword present in the strategy's map gets an entry, even if its location
                // list is empty.
                keywordsLocations.put(keyword, retval);
            }

            return keywordsLocations;
        } catch (Exception e) {
            businessLog.error("processPage failed ", e);
            throw new SealException("processPage failed ", e);
        }
    }

    /**
     * Variant that reuses a caller's parser, whose listener must be an
     * ILocationMapExtractionStrategy; the cast happens before the page is processed, so a wrong
     * listener fails without parsing.
     */
    public static HashMap<String, List<Rectangle>> mutiProcessPage(PdfKeywordCanvasProcessor parser, PdfPage page, int pageNum) throws SealException {
        try {
            ILocationMapExtractionStrategy strategy = (ILocationMapExtractionStrategy) parser.getEventListener();
            parser.processPageContent(page);
            HashMap<String, List<Rectangle>> keywordsLocations = new HashMap<String, List<Rectangle>>();
            HashMap<String, List<IPdfTextLocation>> map = strategy.getResultantLocations();
            Iterator<String> iterator = map.keySet().iterator();
            String keyword;
            List<IPdfTextLocation> locations;
            Rectangle newRectangle;
            while (iterator.hasNext()) {
                List<Rectangle> retval = new ArrayList<Rectangle>();
                keyword = iterator.next();
                locations = map.get(keyword);
                for (IPdfTextLocation location : locations) {
                    newRectangle = rectangleFromDocumentToView(page, location.getRectangle());
                    newRectangle.setPageNum(pageNum);
                    retval.add(newRectangle);
                }
                keywordsLocations.put(keyword, retval);
            }

            return keywordsLocations;
        } catch (Exception e) {
            businessLog.error("processPage failed ", e);
            throw new SealException("processPage failed ", e);
        }
    }

    /**
     * get data
     */
    public static byte[] getSourceData(RASInputStream rg) throws Exception {
        // Copies the stream in 64 KiB chunks until read returns zero or less; the stream is not
        // closed here.
        ByteArrayOutputStream result = new ByteArrayOutputStream(64 * 1024);
        byte[] buf = new byte[64 * 1024];
        int rd;
        while ((rd = rg.read(buf, 0, buf.length)) > 0) {
            result.write(buf, 0, rd);
        }
        return result.toByteArray();
    }

    /**
     * 将一张图片纵向分割为n块
     * @param imgInputStream 输入流
     * @param formatName     图片格式
     * @param n              要分割的份数
     */
    public static ImageData[] subImages(InputStream imgInputStream, String formatName, int n) throws IOException {
        // Splits the image into n side-by-side columns of full height. n 0 fails on the division
        // below; an n larger than the width gives zero-width columns that getSubimage rejects.
        ImageData[] nImage = new ImageData[n];
        ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
        BufferedImage img = ImageIO.read(imgInputStream);
        int h = img.getHeight();
        int w = img.getWidth();
        // Each column is w / n wide and the last takes the leftover, so w 10 and n 3 give widths
        // 3, 3 and 4 at x 0, 3 and 6.
        int sw = w / n;
        for (int i = 0; i < n; i++) {
            BufferedImage subImg;
            if (i != n - 1) {
                subImg = img.getSubimage(i * sw, 0, sw, h);
            } else {
                subImg = img.getSubimage(i * sw, 0, w - i * sw, h);
            }
            // The output buffer is reset after each column, so each ImageData is built from that
            // column's bytes alone.
            ImageIO.write(subImg, formatName, out);
            //将分割后的图片重新加载到数据流中
            nImage[i] = ImageDataFactory.create(out.toByteArray());

            out.flush();
            out.reset();
        }

        return nImage;
    }

    /**
     * Uses all pages (pageRangeOption 0), the image's own DPI or the default, and no target
     * rectangle.
     */
    public static ArrayList<SplittedImage> splitImage(PdfDocument pdfDocument, InputStream inputStream, String format, int startPageNo, int endPageNo, int crosspageStyle) throws IOException {
        return splitImage(pdfDocument, inputStream, format, startPageNo, endPageNo, crosspageStyle, 0, null);
    }

    /**
     * Plans positions only: the SplittedImage records get page numbers, rectangles and offsets but
     * no image bytes.
     */
    public static ArrayList<SplittedImage> splitRectangle(PdfDocument pdfDocument, byte[] imageBytes, String format, int startPageNo, int endPageNo, int crosspageStyle, int pageRangeOption, int dpi, Rectangle rect, float firstPagePercent, float lastPagePercent) throws IOException {

        int step = 1;
        int pages = endPageNo - startPageNo + 1;
        // pageRangeOption 1 keeps odd pages and 2 even pages: startPageNo moves to the first page
        // of that parity and step becomes 2. Pages 2 to 7 with option 1 start at 3 and count pages
        // 3, 5 and 7, so pages is 3. Any other non-zero value also sets step 2 but leaves
        // startPageNo and the full page count as they were.
        if (pageRangeOption != 0) {
            step = 2;
            int evenNum = 0;
            int oddNum = 0;
            if (pageRangeOption == 1) {
                if (startPageNo % 2 == 0) {
                    startPageNo++;
                }
            } else if (pageRangeOption == 2) {
                if (startPageNo % 2 != 0) {
                    startPageNo++;
                }
            }
            // Counts the odd and even pages from the adjusted start to endPageNo inclusive; only
            // the count for the chosen parity is kept.
            for (int i = startPageNo; i <= endPageNo; i++) {
                if ((i % 2) == 0) {
                    evenNum++;
                } else {
                    oddNum++;
                }
            }
            if (pageRangeOption == 1) {
                pages = oddNum;
            } else if (pageRangeOption == 2) {
                pages = evenNum;
            }
        }
        ArrayList<SplittedImage> splittedImages = new ArrayList<SplittedImage>();
        int pixelsWidth = 0, pixelsHeight = 0;
        // Starts from the configured default DPI; a raster image replaces it with the DPI read
        // from its data.
        int dpiX = SysEnv.getDefaultDPI();
        // SVG input is recognised by the bytes "</svg>" anywhere in the data, and it keeps the
        // default DPI. If its size cannot be read, the failure is logged and thrown.
        if (BytesUtil.isContainsBytes(imageBytes, "</svg>".getBytes("UTF8"))) {
            try {
                float[] svgRect = SVGUtil.getSVGPixel(imageBytes);
                pixelsWidth = (int) svgRect[0];
                pixelsHeight = (int) svgRect[1];
            } catch (Exception e) {
                businessLog.error("getSVGPixel failed:", e);
                throw new IOException("getSVGPixel failed", e);
            }
        } else {
            // Raster input is decoded twice: ImageIO gives the pixel size and ImageDataFactory
            // gives the DPI.
            BufferedImage bufImage = ImageIO.read(new ByteArrayInputStream(imageBytes));
            pixelsWidth = bufImage.getWidth();
            pixelsHeight = bufImage.getHeight();
            ImageData imageData = ImageDataFactory.create(imageBytes, true);
            dpiX = imageData.getDpiX();
        }

        // A positive dpi argument overrides the image's own value; otherwise a DPI of 0 from the
        // image falls back to the default.
        if (dpi <= 0) {
            dpiX = (dpiX == 0) ? SysEnv.getDefaultDPI() : dpiX;
        } else {
            dpiX = dpi;
        }
        // calculate the size of input image
        float poundsWidth0 = (pixelsWidth / (float) dpiX) * POUNDS_PER_INCH;
        // Sizes in page units are rounded half up to int, while the unrounded values are kept for
        // the halving and striping below. 300 by 150 pixels at 150 DPI give 144 by 72.
        int poundsWidth = (int) (poundsWidth0 + 0.5f);
        float poundsHeight0 = (pixelsHeight / (float) dpiX) * POUNDS_PER_INCH;
        int poundsHeight = (int) (poundsHeight0 + 0.5f);
        // With isUseDPIChangeSize off and a target rect given, the printed size comes from rect.
        // When the aspect ratios match within 1e-07, the size is rect's size truncated to int.
        // Otherwise the width becomes rect's longer side and the height follows the image's ratio:
        // an image of 200 by 100 points placed into a rect of 80 by 60 gives 80 by 40. dpiX is
        // then scaled by poundsWidth0 / max, which here is 200 / 80 = 2.5, and the split sizes
        // follow the new size.
        if (!SysEnv.isUseDPIChangeSize() && rect != null) {
            float objectWidth = rect.getWidth();
            float objectHeight = rect.getHeight();

            float max = Math.max(objectWidth, objectHeight);

            float originRadio = poundsWidth0 / poundsHeight0;
            float realRadio = objectWidth / objectHeight;

            poundsWidth = (int) rect.getWidth();
            poundsHeight = (int) rect.getHeight();

            if (!(Math.abs(originRadio - realRadio) < 1e-07)) {
                poundsWidth = (int) max;
                poundsHeight = (int) (max / originRadio);
            }
            float originDpi = (poundsWidth0 / max);
            dpiX = (int) (originDpi * dpiX);
            poundsWidth0 = poundsWidth;
            poundsHeight0 = poundsHeight;
        }

        // crosspageStyle chooses the layout: 1 and 3 put strips at the bottom of page i and the
        // top of page i+1, 2 and 4 at the right edge of page i and the left edge of page i+1, 5
        // and 6 go to splitRectangle, 7 and 8 to splitRectangleX. Styles 1 to 4 visit every page
        // from start to end minus one and do not use step.
        switch (crosspageStyle) {
            case 1:
                // Style 1 gives each half the full width and half the height. For pages 1 to 3 the
                // loop runs for i 1 and 2, so page 2 gets a top piece and a bottom piece as two
                // records.
                float splittedPoundsHeight = poundsHeight0 / 2;
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first splitted image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    // Centred horizontally on the page's rotated width and placed on the bottom
                    // edge.
                    float x = (pageRect.getWidth() - poundsWidth) / 2;
                    float y = 0;
                    float width = poundsWidth;
                    float height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second splitted image in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = (pageRect.getWidth() - poundsWidth) / 2;
                    // Top edge of the next page: its height minus the piece height.
                    y = pageRect.getHeight() - splittedPoundsHeight;
                    width = poundsWidth;
                    height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 2:
                // Style 2 halves the width instead; page i's piece sits on its right edge and page
                // i+1's on its left, both centred vertically.
                float splittedPoundsWidth = poundsWidth0 / 2;
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first splitted image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = pageRect.getWidth() - splittedPoundsWidth;
                    float y = (pageRect.getHeight() - poundsHeight) / 2;
                    float width = splittedPoundsWidth;
                    float height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second splitted image in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = 0;
                    y = (pageRect.getHeight() - poundsHeight) / 2;
                    width = splittedPoundsWidth;
                    height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 3:
                // Style 3 divides the height into 2 * (end - start) equal strips; pages 1 to 3
                // give n 4, so each strip is a quarter of the height, placed as in style 1.
                int n = (endPageNo - startPageNo) * 2;
                splittedPoundsHeight = poundsHeight0 / n;
                int j = 0;
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first stripe in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = (pageRect.getWidth() - poundsWidth) / 2;
                    float y = 0;
                    float width = poundsWidth;
                    float height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second stripe in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = (pageRect.getWidth() - poundsWidth) / 2;
                    y = pageRect.getHeight() - splittedPoundsHeight;
                    width = poundsWidth;
                    height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 4:
                // Style 4 divides the width the same way; page i's strip sits on the right edge
                // and page i+1's on the left, both centred vertically.
                n = (endPageNo - startPageNo) * 2;
                splittedPoundsWidth = poundsWidth0 / n;
                j = 0;
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first stripe in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = pageRect.getWidth() - splittedPoundsWidth;
                    float y = (pageRect.getHeight() - poundsHeight) / 2;
                    float width = splittedPoundsWidth;
                    float height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second stripe in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = 0;
                    y = (pageRect.getHeight() - poundsHeight) / 2;
                    width = splittedPoundsWidth;
                    height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 5:
                n = pages;
                // Style 5 places pieces at the left edge of each page (isLeft true); startFromLeft
                // is false unless pageRangeOption is 2.
                if (pageRangeOption != 2) {
                    splitRectangle(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                            poundsHeight, poundsWidth, false, true, firstPagePercent, lastPagePercent);
                } else {
                    splitRectangle(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                            poundsHeight, poundsWidth, true, true, firstPagePercent, lastPagePercent);
                }
                break;

            case 6:
                n = pages;
                // Style 6 places pieces at the right edge of each page; startFromLeft is true
                // unless pageRangeOption is 2.
                if (pageRangeOption != 2) {
                    splitRectangle(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                            poundsHeight, poundsWidth, true, false, firstPagePercent, lastPagePercent);
                } else {
                    splitRectangle(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                            poundsHeight, poundsWidth, false, false, firstPagePercent, lastPagePercent);
                }
                break;

            case 7:
                // Styles 7 and 8 share the height across pages through splitRectangleX, 7 placing
                // pieces at the top of each page and 8 at the bottom.
                splitRectangleX(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                        poundsHeight, poundsWidth, false, true, firstPagePercent, lastPagePercent);
                break;
            case 8:
                splitRectangleX(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step,
                        poundsHeight, poundsWidth, false, false, firstPagePercent, lastPagePercent);
                break;
            // Any other style is logged and reported as an IOException.
            default:
                businessLog.error("Unsupportted cross page style!");
                throw new IOException("Unsupportted cross page style!");
        }
        return splittedImages;
    }

    /**
     * split the input image for cross-page signature
     */
    public static ArrayList<SplittedImage> splitImage(PdfDocument pdfDocument, InputStream inputStream, String format, int startPageNo, int endPageNo, int crosspageStyle, int pageRangeOption, int dpi, Rectangle rect) throws IOException {

        // Page range handling is the same as in splitRectangle: option 1 keeps odd pages, 2 even
        // pages, both with step 2.
        int step = 1;
        int pages = endPageNo - startPageNo + 1;
        if (pageRangeOption != 0) {
            step = 2;
            int evenNum = 0;
            int oddNum = 0;
            if (pageRangeOption == 1) {
                if (startPageNo % 2 == 0) {
                    startPageNo++;
                }
            } else if (pageRangeOption == 2) {
                if (startPageNo % 2 != 0) {
                    startPageNo++;
                }
            }
            for (int i = startPageNo; i <= endPageNo; i++) {
                if ((i % 2) == 0) {
                    evenNum++;
                } else {
                    oddNum++;
                }
            }
            if (pageRangeOption == 1) {
                pages = oddNum;
            } else if (pageRangeOption == 2) {
                pages = evenNum;
            }
        }
        ArrayList<SplittedImage> splittedImages = new ArrayList<SplittedImage>();
        // The whole stream is read into memory once so the image can be decoded twice, by ImageIO
        // for pixels and by ImageDataFactory for the DPI.
        byte[] imageBytes = StreamUtil.inputStreamToArray(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(64 * 1024);
        BufferedImage bufImage = ImageIO.read(new ByteArrayInputStream(imageBytes));
        ImageData imageData = ImageDataFactory.create(imageBytes, true);
        int dpiX = imageData.getDpiX();

        //校验dpi
        if (dpi <= 0) {
            // A positive dpi argument wins; otherwise the image's DPI is used, or the default when
            // the image reports 0.
            dpiX = (dpiX == 0) ? SysEnv.getDefaultDPI() : dpiX;
        } else {
            dpiX = dpi;
        }
        // calculate the size of input image
        int pixelsWidth = bufImage.getWidth();
        int pixelsHeight = bufImage.getHeight();
        float poundsWidth0 = (pixelsWidth / (float) dpiX) * POUNDS_PER_INCH;
        // Rounded half up to whole page units; the float values drive the strip sizes below.
        int poundsWidth = (int) (poundsWidth0 + 0.5f);
        float poundsHeight0 = (pixelsHeight / (float) dpiX) * POUNDS_PER_INCH;
        int poundsHeight = (int) (poundsHeight0 + 0.5f);
        // A target rect sizes the seal as in splitRectangle.
        if (!SysEnv.isUseDPIChangeSize() && rect != null) {
            float objectWidth = rect.getWidth();
            float objectHeight = rect.getHeight();

            float max = Math.max(objectWidth, objectHeight);

            float originRadio = poundsWidth0 / poundsHeight0;
            float realRadio = objectWidth / objectHeight;

            poundsWidth = (int) rect.getWidth();
            poundsHeight = (int) rect.getHeight();

            if (!(Math.abs(originRadio - realRadio) < 1e-07)) {
                poundsWidth = (int) max;
                poundsHeight = (int) (max / originRadio);
            }
            float originDpi = (poundsWidth0 / max);
            dpiX = (int) (originDpi * dpiX);
            poundsWidth0 = poundsWidth;
            poundsHeight0 = poundsHeight;
        }

        // Each style crops the decoded image into pieces, encodes each piece in format and records
        // it with its page and position. Styles 1 and 2 share the same two byte arrays across
        // every page pair.
        switch (crosspageStyle) {
            case 1:
                float splittedPoundsHeight = poundsHeight0 / 2;
                float splittedPixelsHeight = pixelsHeight / 2;
                // generate image
                BufferedImage subImage = bufImage.getSubimage(0, 0, pixelsWidth, (int) (splittedPixelsHeight + 0.5f));
                ImageIO.write(subImage, format, baos);
                byte[] upHalfBytes = baos.toByteArray();
                baos.reset();
                subImage = bufImage.getSubimage(0, (int) (splittedPixelsHeight + 0.5f), pixelsWidth,
                        (int) (splittedPixelsHeight + 0.5f));
                ImageIO.write(subImage, format, baos);
                byte[] downHalfBytes = baos.toByteArray();
                baos.reset();
                // Pages are paired as (i, i+1) for every i below endPageNo, so a middle page gets
                // both halves as separate records.
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first splitted image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.imageBytes = upHalfBytes;
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = (pageRect.getWidth() - poundsWidth) / 2;
                    float y = 0;
                    float width = poundsWidth;
                    float height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second splitted image in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.imageBytes = downHalfBytes;
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = (pageRect.getWidth() - poundsWidth) / 2;
                    y = pageRect.getHeight() - splittedPoundsHeight;
                    width = poundsWidth;
                    height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 2:
                float splittedPoundsWidth = poundsWidth0 / 2;
                // The left half goes to the right edge of page i and the right half to the left
                // edge of page i+1; each half is pixelsWidth / 2 columns wide.
                float splittedPixelsWidth = pixelsWidth / 2;
                subImage = bufImage.getSubimage(0, 0, (int) (splittedPixelsWidth + 0.5f), pixelsHeight);
                ImageIO.write(subImage, format, baos);
                byte[] leftHalfBytes = baos.toByteArray();
                baos.reset();
                subImage = bufImage.getSubimage((int) (splittedPixelsWidth + 0.5f), 0, (int) (splittedPixelsWidth + 0.5f),
                        pixelsHeight);
                ImageIO.write(subImage, format, baos);
                byte[] rightHalfBytes = baos.toByteArray();
                baos.reset();
                for (int i = startPageNo; i < endPageNo; i++) {
                    // gen first splitted image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.imageBytes = leftHalfBytes;
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = pageRect.getWidth() - splittedPoundsWidth;
                    float y = (pageRect.getHeight() - poundsHeight) / 2;
                    float width = splittedPoundsWidth;
                    float height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second splitted image in iteration
                    splittedImage = new SplittedImage();
                    splittedImage.imageBytes = rightHalfBytes;
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = 0;
                    y = (pageRect.getHeight() - poundsHeight) / 2;
                    width = splittedPoundsWidth;
                    height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 3:
                // Style 3 crops n horizontal strips top to bottom, j advancing twice per loop:
                // page i gets strip 2k at its bottom and page i+1 strip 2k+1 at its top. A
                // 400-pixel image over pages 1 to 3 gives four 100-row strips starting at rows 0,
                // 100, 200 and 300.
                int n = (endPageNo - startPageNo) * 2;
                splittedPoundsHeight = poundsHeight0 / n;
                splittedPixelsHeight = pixelsHeight / n;
                // generate image
                int j = 0;
                for (int i = startPageNo; i < endPageNo; i++) {
                    subImage = bufImage.getSubimage(0, (int) (splittedPixelsHeight + 0.5f) * (j++), pixelsWidth,
                            (int) (splittedPixelsHeight + 0.5f));
                    ImageIO.write(subImage, format, baos);
                    byte[] stripeImageBytes = baos.toByteArray();
                    baos.reset();
                    // gen first stripe of image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.imageBytes = stripeImageBytes;
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = (pageRect.getWidth() - poundsWidth) / 2;
                    float y = 0;
                    float width = poundsWidth;
                    float height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second stripe of image in iteration
                    subImage = bufImage.getSubimage(0, (int) (splittedPixelsHeight + 0.5f) * (j++), pixelsWidth,
                            (int) (splittedPixelsHeight + 0.5f));
                    ImageIO.write(subImage, format, baos);
                    stripeImageBytes = baos.toByteArray();
                    baos.reset();
                    splittedImage = new SplittedImage();
                    splittedImage.imageBytes = stripeImageBytes;
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = (pageRect.getWidth() - poundsWidth) / 2;
                    y = pageRect.getHeight() - splittedPoundsHeight;
                    width = poundsWidth;
                    height = splittedPoundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 4:
                // Style 4 does the same with vertical strips left to right: page i gets its strip
                // on the right edge and page i+1 on the left edge.
                n = (endPageNo - startPageNo) * 2;
                splittedPoundsWidth = poundsWidth0 / n;
                splittedPixelsWidth = pixelsWidth / n;
                // generate image
                j = 0;
                for (int i = startPageNo; i < endPageNo; i++) {
                    subImage = bufImage.getSubimage((int) (splittedPixelsWidth + 0.5f) * (j++), 0,
                            (int) (splittedPixelsWidth + 0.5f), pixelsHeight);
                    ImageIO.write(subImage, format, baos);
                    byte[] stripeImageBytes = baos.toByteArray();
                    baos.reset();
                    // gen first stripe of image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.imageBytes = stripeImageBytes;
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();
                    float x = pageRect.getWidth() - splittedPoundsWidth;
                    float y = (pageRect.getHeight() - poundsHeight) / 2;
                    float width = splittedPoundsWidth;
                    float height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                    // gen second stripe of image in iteration
                    subImage = bufImage.getSubimage((int) (splittedPixelsWidth + 0.5f) * (j++), 0,
                            (int) (splittedPixelsWidth + 0.5f), pixelsHeight);
                    ImageIO.write(subImage, format, baos);
                    stripeImageBytes = baos.toByteArray();
                    baos.reset();
                    splittedImage = new SplittedImage();
                    splittedImage.imageBytes = stripeImageBytes;
                    splittedImage.pageNo = i + 1;
                    pdfPage = pdfDocument.getPage(i + 1);
                    pageRect = pdfPage.getPageSizeWithRotation();
                    x = 0;
                    y = (pageRect.getHeight() - poundsHeight) / 2;
                    width = splittedPoundsWidth;
                    height = poundsHeight;
                    splittedImage.imageRect = new Rectangle(x, y, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            case 5:
                n = pages;
                // Style 5 cuts columns through splittImage and places them at the left edge;
                // startFromLeft is true only for pageRangeOption 2.
                if (pageRangeOption != 2) {
                    splittImage(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step, poundsHeight,
                            dpiX, bufImage, format, false, true);
                } else {
                    splittImage(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step, poundsHeight,
                            dpiX, bufImage, format, true, true);
                }
                break;

            case 6:
                n = pages;
                // Style 6 places the columns at the right edge; startFromLeft is false only for
                // pageRangeOption 2.
                if (pageRangeOption != 2) {
                    splittImage(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step, poundsHeight,
                            dpiX, bufImage, format, true, false);
                } else {
                    splittImage(pdfDocument, splittedImages, startPageNo, endPageNo, pages, step, poundsHeight,
                            dpiX, bufImage, format, false, false);
                }
                break;

            case 7:
                n = pages;
                // Style 7 cuts horizontal bands, one per page visited, each placed at the top of
                // its page with the same height in page units.
                splittedPoundsHeight = poundsHeight0 / n;
                int splitedWidth = 0;
                float singleLength = pixelsHeight / (float) pages;
                int upperSingleLength = (int) Math.floor(singleLength);
                // pixelsHeight % pages is always below pages, so remainerPixel starts at 1 and the
                // remainder is handed out one row per page. 302 rows over 3 pages give
                // singleLength 100, remainer 2, and bands of 101, 101 and 100.
                int remainer = pixelsHeight % pages;
                int remainerPixel = 1;
                if (remainer < pages) {
                    remainerPixel = 1;
                } else {
                    remainerPixel = remainer / (pages);
                }

                // Walks the pages with step, so with odd or even pages only every second page gets
                // a band.
                for (int i = startPageNo; i <= endPageNo; i += step) {
                    // 余下的像素逐页分摊
                    if (remainer > 0) {
                        remainer -= remainerPixel;
                    } else {
                        remainerPixel = 0;
                    }
                    // each band ends where the previous one began
                    splitedWidth += upperSingleLength + remainerPixel;

                    // getSubImage measures from the bottom here, so the first page gets the bottom
                    // band: with 302 rows the bands start at rows 201, 100 and 0.
                    subImage = getSubImage(bufImage, upperSingleLength + remainerPixel, false, pixelsWidth, pixelsHeight, false, splitedWidth);
                    ImageIO.write(subImage, format, baos);
                    byte[] stripeImageBytes = baos.toByteArray();
                    baos.reset();
                    // gen stripe of image in iteration
                    SplittedImage splittedImage = new SplittedImage();
                    splittedImage.imageBytes = stripeImageBytes;
                    splittedImage.pageNo = i;
                    PdfPage pdfPage = pdfDocument.getPage(i);
                    Rectangle pageRect = pdfPage.getPageSizeWithRotation();

                    float x = (pageRect.getWidth() - poundsWidth) / 2;
                    float y = pageRect.getHeight();
                    float width = poundsWidth;
                    float height = splittedPoundsHeight;
                    // The rectangle's lower edge is the page height minus the band height, so the
                    // band sits flush with the top of the page.
                    splittedImage.imageRect = new Rectangle(x, y - height, width, height);
                    splittedImages.add(splittedImage);
                }
                break;

            default:
                businessLog.error("Unsupportted cross page style!");
                throw new IOException("Unsupportted cross page style!");
        }
        return splittedImages;
    }

    /**
     * Forwards with dpi 0, so the image's DPI or the default is used.
     */
    public static ArrayList<SplittedImage> splitImage(PdfDocument pdfDocument, InputStream inputStream, String format, int startPageNo, int endPageNo, int crosspageStyle, int pageRangeOption, Rectangle rect) throws IOException {
        return splitImage(pdfDocument, inputStream, format, startPageNo, endPageNo, crosspageStyle, pageRangeOption, 0, rect);
    }


    /**
     * One piece of a split seal: the page it goes on, its rectangle on that page, its image bytes
     * when the split crops pixels (splitRectangle leaves them null), and offsets that
     * splitRectangle and splitRectangleX fill in while splitImage leaves them at 0.
     */
    public static class SplittedImage {
        // cropped image in bytes
        public byte[] imageBytes;
        // the position(page number) of splitted image
        public int pageNo;
        // the location of splitted image (left-lower corner)
        public Rectangle imageRect;
        //偏移量
        public float offsetX = 0, offsetY = 0;
    }

    /**
     * 检查PDF长度是否超过规定的最大长度
     */
    public static void checkLength(long sourceLength) throws SealException {
        // Only a length strictly above SysEnv's maximum fails; a length equal to it passes.
        if (sourceLength > SysEnv.getMaxPdfFileLength()) {
            businessLog.error("Max PDF file length is " + SysEnv.getMaxPdfFileLength() + ",current length is " + sourceLength);
            throw new SealException("Max PDF file length is " + SysEnv.getMaxPdfFileLength() + ",current length is " + sourceLength);
        }
    }

    /**
     * converter byte to x509Certificate
     *
     * @throws PKIException 证书解析失败
     */
    public static final X509Certificate certFrom(byte[] certBytes) throws PKIException {
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(certBytes);
            // Each call creates a new BouncyCastleProvider instance for the factory, and only the
            // first certificate in the bytes is parsed.
            CertificateFactory fact = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
            return (X509Certificate) fact.generateCertificate(bIn);
        } catch (CertificateException e) {
            businessLog.error("certFrom failure", e);
            throw new PKIException("certFrom failure", e);
        }

    }

    /**
     * get PDF existed signature num
     */
    public static int getSignatureNum(byte[] pdfData) {
        // Returns 0 when the data cannot be read, so 0 means either no signatures or an unreadable
        // PDF.
        int sigNum = 0;
        try {
            PdfReader reader = new PdfReader(pdfData);
            return getSignatureNum(reader);
        } catch (Exception e) {
            businessLog.error("getSignatureNum failed", e);
        }
        return sigNum;
    }


    /**
     * get PDF existed signature num
     */
    public static int getSignatureNum(InputStream inputStream) {
        int sigNum = 0;
        try {
            PdfReader reader = new PdfReader(inputStream);
            return getSignatureNum(reader);
        } catch (Exception e) {
            businessLog.error("getSignatureNum failed", e);
        }
        return sigNum;
    }

    /**
     * get PDF existed signature num
     */
    public static int getSignatureNum(PdfReader reader) {
        int sigNum = 0;
        PdfDocument pdfDoc = null;
        try {
            // The count is the size of SignatureUtil's name list; any failure while opening or
            // reading is logged and 0 is returned.
            pdfDoc = new PdfDocument(reader);
            SignatureUtil signatureUtil = new SignatureUtil(pdfDoc, true);
            List<String> sigNames = signatureUtil.getSignatureNames();
            sigNum = sigNames.size();
        } catch (Exception e) {
            businessLog.error("getSignatureNum failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
        return sigNum;
    }

    /**
     * get PDF total page nums
     */
    public static int getPageNums(InputStream inputStream) throws SealException {
        PdfDocument pdfDoc = null;
        try {
            // Failures from the reader or the inner count are logged and wrapped; the inner method
            // opens and closes the document.
            PdfReader reader = new PdfReader(inputStream);
            return getPageNums(reader);
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }


    /**
     * get PDF total page nums
     */
    public static int getPageNums(byte[] pdfData) throws SealException {
        PdfDocument pdfDoc = null;
        try {
            PdfReader reader = new PdfReader(pdfData);
            return getPageNums(reader);
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * get PDF total page nums
     */
    public static int getPageNums(PdfReader reader) throws SealException {
        PdfDocument pdfDoc = null;
        try {
            // The page count is read and the document closed in finally before the value reaches
            // the caller.
            pdfDoc = new PdfDocument(reader);
            return pdfDoc.getNumberOfPages();
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * get PDF page size with rotation
     */
    public static Rectangle getPageSize(InputStream inputStream) throws SealException {
        // Defaults to page 1.
        return getPageSize(inputStream, 1);
    }

    /**
     * get PDF page size with rotation
     */
    public static Rectangle getPageSize(byte[] pdfData, int pageNum) throws SealException {
        try {
            // A SealException from the inner call is rethrown unchanged; other exceptions, such as
            // an unreadable PDF, are wrapped.
            PdfReader reader = new PdfReader(pdfData);
            return getPageSize(reader, pageNum);
        } catch (SealException e) {
            businessLog.error("getPageSize failed", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        }
    }

    /**
     * get PDF page size with rotation
     */
    public static Rectangle getPageSize(InputStream inputStream, int pageNum) throws SealException {
        try {
            PdfReader reader = new PdfReader(inputStream);
            return getPageSize(reader, pageNum);
        } catch (SealException e) {
            businessLog.error("getPageSize failed", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        }
    }

    /**
     * get PDF page size with rotation
     */
    public static Rectangle getPageSize(PdfReader reader, int pageNum) throws SealException {
        Rectangle retval = null;
        PdfDocument pdfDoc = null;
        try {
            // Uses the size with the page's rotation applied, unlike rectangleFromDocumentToView,
            // which works from the unrotated size.
            pdfDoc = new PdfDocument(reader);

            // 注意：getPageSizeWithRotation
            retval = pdfDoc.getPage(pageNum).getPageSizeWithRotation();
            return retval;
        } catch (Exception e) {
            businessLog.error("getPageSize failed", e);
            throw new SealException("getPageSize failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * get the signatureFormField of target signatureFormfieldName
     */
    public static PdfSignatureFormField getSignatureFormField(InputStream inputStream, String sigFieldName) throws SealException {
        PdfSignatureFormField sigField = null;
        PdfDocument pdfDoc = null;
        PdfAcroForm form = null;
        try {
            // Returns the signature field whose name equals sigFieldName exactly, or null when no
            // signature carries that name.
            PdfReader reader = new PdfReader(inputStream);
            pdfDoc = new PdfDocument(reader);
            SignatureUtil signatureUtil = new SignatureUtil(pdfDoc);
            List<String> sigNames = signatureUtil.getSignatureNames();
            {
                // The AcroForm is fetched with its create flag true, and a field is looked up only
                // once its name is found among the signature names.
                form = PdfAcroForm.getAcroForm(pdfDoc, true);
                for (int i = 0; i < sigNames.size(); i++) {
                    String sigName = sigNames.get(i);
                    if (sigName.equals(sigFieldName)) {
                        sigField = (PdfSignatureFormField) form.getField(sigFieldName);
                    }
                }
            }
        } catch (Exception e) {
            businessLog.error("getSignatureFormField failed", e);
            throw new SealException("getSignatureFormField failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
        return sigField;
    }

    /**
     * 判断字符串是否含有数字
     *
     * @param str 字符串
     * @return 是否
     */
    public static boolean isInteger(String str) {
        boolean result = false;
        // Null, empty or all-whitespace input returns false before any digit is checked.
        if (str == null || str.trim().isEmpty()) {
            return result;
        }

        // True when any digit occurs anywhere, so "a1" is true and "abc" is false; the whole
        // string need not be numeric.
        for (String key : INTEGER_RULE) {
            if (str.contains(key)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 转义正则表达式中的特殊字符
     *
     * @param keyword 关键字
     * @return 返回正则逻辑表达式意义的keyword
     */
    public static String escapeExprSpecialWord(String keyword) {
        // Null and blank input are returned as given.
        if (keyword == null || keyword.trim().isEmpty()) {
            return keyword;
        }
        for (String key : REX_KEYWORD) {
            if (keyword.contains(key)) {
                // Every occurrence of the character gets a backslash before it, so a.b(c) becomes
                // a\.b\(c\).
                keyword = keyword.replace(key, "\\" + key);
            }
        }

        return keyword;
    }

    /**
     * 检查内容是否包含UCS4(辅助平面)字符
     *
     * @param content PDF内容
     * @return 是否
     */
    public static boolean containsUCS4Glyph(String content) {
        boolean containUcs4 = false;
        // Null is treated as containing no such character.
        if (null == content) {
            return containUcs4;
        }

        for (int i = 0; i < content.length(); i++) {
            // codePointAt differs from charAt only where a high surrogate is followed by a low
            // surrogate, so U+1F600 in the text makes this true, while a lone surrogate does not.
            if (content.codePointAt(i) != content.charAt(i)) {
                containUcs4 = true;
                break;
            }
        }

        return containUcs4;
    }


    /**
     * @param startFromLeft 是否从左边开始
     * @param isLeft        是否靠左边放置
     */
    private static void splitRectangle(PdfDocument pdfDocument, ArrayList<SplittedImage> splittedImages,
                                       int startPageNo, int endPageNo,
                                       int pages, int step,
                                       float poundsHeight, float poundsWidth,
                                       boolean startFromLeft, boolean isLeft, float firstPagePercent, float lastPagePercent)
            throws IOException {

        // Shares the seal's width out across pages in page units. With firstPagePercent or
        // lastPagePercent above 0, that page gets that fraction of the width and drops out of the
        // even share. Width 100 over 5 pages with 0.3 and 0.2 gives 30 to the first, 20 to the
        // last and 50 / 3 to each of the 3 middle pages.
        float firstPageWidth = 0f;
        float lastPageWidth = 0f;
        float middleTotalWidth = poundsWidth;

        if (firstPagePercent > 0) {
            pages--;
            firstPageWidth = poundsWidth * firstPagePercent;
            middleTotalWidth = poundsWidth - firstPageWidth;
        }

        if (lastPagePercent > 0) {
            pages--;
            lastPageWidth = poundsWidth * lastPagePercent;
            middleTotalWidth -= lastPageWidth;
        }

        float offsetX = 0, offsetY = 0, lastWidth = 0;
        // singleWidth is only used for pages that are neither the first with a percentage nor the
        // last with one.
        float splitedWidth = 0, singleWidth = middleTotalWidth / pages;
        for (int i = startPageNo; i <= endPageNo; i += step) {
            SplittedImage splittedImage = new SplittedImage();
            // the position where REAL signature starts
            splittedImage.pageNo = i;
            // calculate signature starting position
            PdfPage pdfPage = pdfDocument.getPage(i);
            Rectangle pageRect = pdfPage.getPageSizeWithRotation();

            float x = 0;
            //第一页的宽
            if (firstPageWidth > 0 && i == startPageNo) {
                // The last page is recognised as the one after which another step would pass
                // endPageNo.
                splitedWidth = firstPageWidth;
            } else if (lastPageWidth > 0 && (i + step) > endPageNo) {
                splitedWidth = lastPageWidth;
            } else {
                splitedWidth = singleWidth;
            }

            // Every piece is centred vertically at the seal's full height.
            float y = (pageRect.getHeight() - poundsHeight) / 2;
            float width = splitedWidth;
            float height = poundsHeight;
            // check the position relative to rotation
            if (!isLeft) {
                // With isLeft false the piece is pushed against the right page edge; otherwise it
                // starts at x 0.
                x = pageRect.getWidth() - width;
            }
            if (startFromLeft) {
                // start from left
                if (i > startPageNo) {
                    // Starting from the left, each page's offset goes down by the previous page's
                    // width: four pieces of 25 give 0, -25, -50 and -75.
                    offsetX -= lastWidth;//行尾
                }
            } else {
                // start from right
                if (i == startPageNo) {
                    // Starting from the right, the offset starts at minus the full width and each
                    // page adds its own width: four pieces of 25 in a seal 100 wide give -75, -50,
                    // -25 and 0.
                    offsetX -= poundsWidth;
                }
                offsetX += width;
            }
            lastWidth = width;

            // offsetY is never changed in this method and stays 0.
            splittedImage.offsetX = offsetX;//行偏移
            splittedImage.offsetY = offsetY;//列偏移
            splittedImage.imageRect = new Rectangle(x, y, width, height);
            splittedImages.add(splittedImage);

        }
    }

    private static void splitRectangleX(PdfDocument pdfDocument, ArrayList<SplittedImage> splittedImages,
                                        int startPageNo, int endPageNo,
                                        int pages, int step,
                                        float poundsHeight, float poundsWidth,
                                        boolean startFromLeft, boolean isTop, float firstPagePercent, float lastPagePercent) {

        // Height counterpart of splitRectangle: the seal's height is shared across pages, with the
        // optional first and last percentages taken out first. Height 120 over 4 pages with
        // firstPagePercent 0.25 gives 30 to the first page and 30 to each of the other three.
        float firstPageHeight = 0f;
        float lastPageHeight = 0f;
        float middleSumHeight = poundsHeight;

        if (firstPagePercent > 0) {
            pages--;
            firstPageHeight = poundsHeight * firstPagePercent;
            middleSumHeight = poundsHeight - firstPageHeight;
        }

        if (lastPagePercent > 0) {
            pages--;
            lastPageHeight = poundsHeight * lastPagePercent;
            middleSumHeight -= lastPageHeight;
        }


        float splitedheight = 0;

        float singleLength = middleSumHeight / pages;
        float offsetY = 0;
        float lastHeight = 0;
        for (int i = startPageNo; i <= endPageNo; i += step) {
            // First and last pages with a percentage get their fixed heights; the last page is the
            // one where one more step passes endPageNo.
            if (i == startPageNo && firstPageHeight > 0) {
                splitedheight = firstPageHeight;
            } else if ((i + step) > endPageNo && lastPageHeight > 0) {
                splitedheight = lastPageHeight;
            } else {
                splitedheight = singleLength;
            }
            // gen first stripe of image in iteration
            SplittedImage splittedImage = new SplittedImage();
            splittedImage.pageNo = i;
            PdfPage pdfPage = pdfDocument.getPage(i);
            Rectangle pageRect = pdfPage.getPageSizeWithRotation();
            // Pieces are centred horizontally at the full seal width.
            float x = (pageRect.getWidth() - poundsWidth) / 2;
            float y = pageRect.getHeight();
            float width = poundsWidth;
            // isTop places the piece flush with the page top, at page height minus piece height;
            // otherwise it sits at y 0.
            if (!isTop) {
                y = 0;
            } else {
                y -= splitedheight;
            }
            splittedImage.imageRect = new Rectangle(x, y, width, splitedheight);
            // From the top, offsets fall by the previous height: 0, -30, -60 and -90 for four
            // pieces of 30. From the bottom, the first offset is minus the full height plus its
            // own height and each page adds its height: -90, -60, -30 and 0.
            if (isTop) {
                // start from top
                if (i > startPageNo) {
                    offsetY -= lastHeight;//行尾
                }
            } else {
                // start from down
                if (i == startPageNo) {
                    offsetY -= poundsHeight;
                }
                offsetY += splitedheight;
            }
            lastHeight = splitedheight;

            splittedImage.offsetY = offsetY;
            splittedImages.add(splittedImage);
        }
    }

    private static void splittImage(PdfDocument pdfDocument, ArrayList<SplittedImage> splittedImages,
                                    int startPageNo, int endPageNo,
                                    int pages, int step,
                                    int poundsHeight, float dpi, BufferedImage bufImage, String format, boolean startFromLeft, boolean isLeft)
            throws IOException {
        // Cuts the image into vertical columns, one per page visited, encodes each in format and
        // places it at the left or right page edge.
        int pixelsHeight = bufImage.getHeight();

        int pixelsWidth = bufImage.getWidth();

        int splitedWidth = 0;
        // The leftover columns are spread one pixel each over the first pages; remainer is always
        // below pages, so remainerPixel starts at 1. 302 pixels over 3 pages give columns of 101,
        // 101 and 100.
        int remainer = pixelsWidth % pages;
        int singleLength = (pixelsWidth - remainer) / pages;
        int remainerPixel = 1;
        if (remainer < pages) {
            remainerPixel = 1;
        } else {
            remainerPixel = remainer / (pages);
        }

        for (int i = startPageNo; i <= endPageNo; i += step) {
            // gen first stripe of image in iteration

            if (remainer > 0) {
                remainer -= remainerPixel;
            } else {
                // Once the remainder is used up, remainerPixel drops to 0 and the remaining pages
                // get singleLength columns.
                remainerPixel = 0;
            }
            // With startFromLeft, columns are taken left to right from x 0. Otherwise splitedWidth
            // counts this column too, so the first column ends at the right edge and each later
            // column ends where the previous one began.
            if (!startFromLeft) {
                //从后开始获取数据
                splitedWidth += singleLength + remainerPixel;
            }
            // With startFromLeft, x is the running width before this column; otherwise getSubImage
            // takes x as pixelsWidth - splitedWidth. For 302 pixels from the right the columns
            // start at 201, 100 and 0; from the left at 0, 101 and 202.
            BufferedImage subImage = getSubImage(bufImage, singleLength + remainerPixel, startFromLeft, pixelsWidth, pixelsHeight, true, splitedWidth);
            // A new stream per column, so no bytes from an earlier column are included.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(subImage, format, baos);
            byte[] stripeImageBytes = baos.toByteArray();
            baos.reset();
            // gen first stripe of image in iteration
            SplittedImage splittedImage = new SplittedImage();
            splittedImage.imageBytes = stripeImageBytes;
            splittedImage.pageNo = i;
            PdfPage pdfPage = pdfDocument.getPage(i);
            Rectangle pageRect = pdfPage.getPageSizeWithRotation();
            float x = 0;
            int splittedPixelsWidth = subImage.getWidth();
            if (startFromLeft) {
                // From the left the running width grows after the crop, by the column's real
                // width.
                splitedWidth += splittedPixelsWidth;
            }
            if (!isLeft) {
                // Placed width in page units is pixels / dpi * 72, so 101 pixels at 144 dpi are
                // 50.5 wide; with isLeft false the piece ends at the right page edge.
                x = pageRect.getWidth() - (splittedPixelsWidth / dpi) * POUNDS_PER_INCH;
            }
            // Centred vertically using the rounded seal height.
            float y = (pageRect.getHeight() - poundsHeight) / 2;
            float width = (splittedPixelsWidth / dpi) * POUNDS_PER_INCH;
            int height = poundsHeight;

            splittedImage.imageRect = new Rectangle(x, y, width, height);
            splittedImages.add(splittedImage);
        }
    }


    /**
     * @param singleLength 截取长度
     * @param isFromLeft   是否从左边开始
     */
    private static BufferedImage getSubImage(BufferedImage bufImage, int singleLength, boolean isFromLeft,
                                             int totalWidth, int totalHeight, boolean verticalCut, int splittedWidth) {
        // verticalCut takes a full-height column singleLength wide at x; otherwise a full-width
        // band singleLength high at y.
        if (verticalCut) {
            int x = splittedWidth;
            //isFromLeft false 从后面取值,isFromLeft true从前面取值
            if (!isFromLeft) {
                // Counting from the far side, splittedWidth is the distance covered so far
                // including this piece, so the piece starts at total minus that distance; a
                // negative start is clamped to 0, and getSubimage throws if the piece still
                // extends past the image.
                x = totalWidth - splittedWidth;
                if (x < 0) {
                    x = 0;
                }
            }
            return bufImage.getSubimage(x, 0, singleLength, totalHeight);
        } else {
            int y = splittedWidth;
            //isFromLeft false 从后面取值,isFromLeft true从前面取值
            if (!isFromLeft) {
                // Same rule vertically: with totalHeight 302 and splittedWidth 101 the band starts
                // at row 201.
                y = totalHeight - splittedWidth;
                if (y < 0) {
                    y = 0;
                }
            }
            return bufImage.getSubimage(0, y, totalWidth, singleLength);
        }
    }

    /**
     * 提供除法运算,四舍五入
     *
     * @param f       被除数
     * @param divisor 除数
     * @return 两个参数的商
     */
    public static float div(float f, float divisor) {
        // new BigDecimal(float) keeps the float's exact binary value, and the quotient is rounded
        // half up to 10 significant digits. So div(10f, 4f) is 2.5 and div(7.5f, 2f) is 3.75. A
        // zero divisor throws ArithmeticException.
        BigDecimal a = new BigDecimal(f);
        BigDecimal b = new BigDecimal(divisor);
        return a.divide(b, new MathContext(10, RoundingMode.HALF_UP)).floatValue();
    }

    /**
     * 转换关键字
     *
     * @param keyword 关键字
     * @return 转换后的关键字
     */
    private static String getKeywordWithOneSpace(String keyword) {
        // Collapses each run of characters accepted by KMPUtil.isSpaceOrSpecial to the first one
        // of the run; other characters are kept. preChar tracks the last kept character and starts
        // at -1, so the first character is compared against -1.
        int keyLength = keyword.length();
        int preChar = -1;
        char currentChar;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyLength; i++) {
            currentChar = keyword.charAt(i);
            // A character is dropped only if both it and the last kept one satisfy
            // isSpaceOrSpecial; if that check accepts spaces, A, two spaces, B becomes A, one
            // space, B.
            if (!(KMPUtil.isSpaceOrSpecial(currentChar) && KMPUtil.isSpaceOrSpecial(preChar))) {
                sb.append(currentChar);
                preChar = currentChar;
            }
        }
        return sb.toString();
    }
}
