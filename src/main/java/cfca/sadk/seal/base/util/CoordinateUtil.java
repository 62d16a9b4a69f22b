/*
 * Converts rectangles between PDF coordinate systems and places seal boxes around found keywords.
 * convert flips a top-left-origin rectangle into the bottom-left origin PDF uses. The
 * getKeywordRect overloads set the seal box relative to a keyword's rectangle. The three
 * page-rotation methods map a rectangle between the unrotated page space and the rotated (viewed)
 * space using the page's rotation and size. rectangleToUntransformedCoordinate undoes
 * rectangleToTransformedCoordinate, so a box found in viewed space can be sent back to page space
 * for writing. Every method is static and stateless.
 */
package cfca.sadk.seal.base.util;

import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.seal.base.exception.SealException;

/**
 * 坐标系相关转换
 */
public class CoordinateUtil {

    /**
     * 将坐标点的坐标系由WORD_COORDINATE转换为ITEXP_COORDINATE
     *
     * @param pdfRect  pdfRect
     * @param rect     rect
     * @return Rectangle 坐标矩形
     * @throws SealException rect为空
     */
    public static Rectangle convert(PageSize pdfRect, Rectangle rect) throws SealException {

        // Only rect is checked here; pdfRect is read without a check.
        if (null == rect) {
            throw new SealException("Rectangle is null!");
        }
        float x = rect.getX();
        float y = rect.getY();

        float width = rect.getWidth();
        float height = rect.getHeight();
        float pageHeight = pdfRect.getHeight();
        // Mirrors the top-left y across the page height so the same area keeps its place; e.g.
        // page height 842, y 100, height 50 gives newY 842-100-50 = 692.
        float newY = pageHeight - y - height;

        Rectangle newRect = new Rectangle(x, newY, width, height);
        return newRect;
    }

    /**
     * 获取关键字签名时的真实坐标系统下的印章盒子坐标
     *
     * @param rect         关键字坐标（真实坐标系）
     * @param externalRect 外接盒子坐标 (已转化过坐标系的)
     * @param offsetX      X偏移
     * @param offsetY      Y偏移
     * @return Rectangle 外接盒子坐标
     */
    public static Rectangle getKeywordRect(Rectangle rect, Rectangle externalRect, float offsetX, float offsetY) {

        // Centres the seal box on the keyword's centre and then applies the offsets. For example,
        // keyword x 100 and width 40 with box width 80 gives x = 100-40+20 = 80, so both centres
        // sit at 120.
        float externalWidth = externalRect.getWidth();
        float externalHeight = externalRect.getHeight();

        float x = rect.getX() - externalWidth / 2 + rect.getWidth() / 2 + offsetX;

        float y = rect.getY() + rect.getHeight() / 2 - externalHeight / 2 + offsetY;

        // 这里创建的坐标可能已经越界
        return new Rectangle(x, y, externalWidth, externalHeight);
    }

    /**
     * 获取关键字签名时的真实坐标系统下的印章盒子坐标
     *
     * @param rect
     *            关键字坐标（真实坐标系）
     * @param externalRect
     *            外接盒子坐标 (已转化过坐标系的)
     * @param offsetX
     *            X偏移
     * @param offsetY
     *            Y偏移
     * @param style
     *            印章相对关键字的位置：2左，3右，4上，5下，其他居中
     * @return Rectangle 外接盒子坐标
     */
    public static Rectangle getKeywordRect(Rectangle rect, Rectangle externalRect, float offsetX, float offsetY,
                                           int style) {

        float externalWidth = externalRect.getWidth();
        float externalHeight = externalRect.getHeight();

        float x = 0, y = 0;
        // Every branch keeps the box size from externalRect and adds the offsets last; a style
        // outside 2 to 5 falls through to full centring, the same as the four-argument overload.
        if (style == 2) {
            // Puts the box's right edge on the keyword's left edge; e.g. keyword x 100 and box
            // width 80 gives x 20.
            x = rect.getX() - externalWidth  + offsetX;
            // y居中
            y = rect.getY() + rect.getHeight() / 2 - externalHeight / 2 + offsetY;
        } else if (style == 3) {
            // Puts the box's left edge on the keyword's right edge. Style 4 puts the box's bottom
            // on the keyword's top, and style 5 puts its top on the keyword's bottom, since y
            // grows upward.
            x = rect.getX() + rect.getWidth() + offsetX;
            // y居中
            y = rect.getY() + rect.getHeight() / 2 - externalHeight / 2 + offsetY;
        } else if (style == 4) {
            // x居中
            x = rect.getX() - externalWidth / 2 + rect.getWidth() / 2 + offsetX;
            // y上
            y = rect.getY() + rect.getHeight() + offsetY;
        } else if (style == 5) {
            // x居中
            x = rect.getX() - externalWidth / 2 + rect.getWidth() / 2 + offsetX;
            // y下
            y = rect.getY() - externalHeight + offsetY;
        } else {
            // x居中
            x = rect.getX() - externalWidth / 2 + rect.getWidth() / 2 + offsetX;
            // y居中
            y = rect.getY() + rect.getHeight() / 2 - externalHeight / 2 + offsetY;
        }

        // Nothing is clamped, so the box can extend past the page edges or get negative
        // coordinates.
        return new Rectangle(x, y, externalWidth, externalHeight);
    }




    /**
     * 将view size的坐标系的矩形框转换为document的坐标系，这两个坐标系的不同，在对pdf进行旋转后会呈现出来
     *
     * @param pdfPage  pdfPage 由PdfPage/PdfDocument获获取诶的
     * @param rectView 在viewer或scaler中选中区域的矩形框
     * @return rectDocument 可以在pdf中直接使用的区域
     */
    public static Rectangle rectangleFromViewToDocument(PdfPage pdfPage, Rectangle rectView) {

        // Uses the unrotated page size, so width and height below are those of the page before
        // rotation.
        int rotation = pdfPage.getRotation();//页面旋转的角度
        Rectangle pageSize = pdfPage.getPageSize();
        Rectangle viewRect = rectView;
        // For rotation 0, or any value the branches don't match, the caller's own rectangle object
        // is returned, not a copy.
        Rectangle docRect = viewRect;

        // Reduces multiples such as 450 to 90. A negative value such as -90 stays negative,
        // matches no branch and is returned as it came in.
        rotation = rotation % 360;

        //由于旋转的依据是page的左下角，所以在旋转后，便需要对选择矩形的左下角进行调整,如下面的图：
        if (90 == rotation) {
            /*                /|----------------|\ (180)
             *                 |                |
             *   (90)  /|      |     doc	       |      |\ (270)
             *                 |                |
             *       (0)	\|----------------|/         大圈为可视view,小矩形为需要获取的区域
             */

            //计算转90度后的show size上的选择区域所对应的矩形框大小
            float x = pageSize.getWidth() - viewRect.getHeight() - viewRect.getY();
            // At 90° view x becomes page y and the sides swap. Example: page width 595 and view
            // rect (100, 200, 50, 30) give x = 595-30-200 = 365, y = 100, width 30, height 50.
            float y = viewRect.getX();
            float width = viewRect.getHeight();
            float height = viewRect.getWidth();

            docRect = new Rectangle(x, y, width, height);
        } else if (180 == rotation) {
            /*               /|----------------|\ (180)
             *                 |                |
             *   (90)  /|      |     doc	   |    |\ (270)
             *                 |                |
             *        (0)	\|----------------|/          大圈为可视view,小矩形为需要获取的区域
             */

            float x = pageSize.getWidth() - viewRect.getX() - viewRect.getWidth();
            // At 180° both axes are mirrored; e.g. page 595×842 and rect (100, 200, 50, 30) give
            // (445, 612, 50, 30).
            float y = pageSize.getHeight() - viewRect.getY() - viewRect.getHeight();
            float width = viewRect.getWidth();
            float height = viewRect.getHeight();
            docRect = new Rectangle(x, y, width, height);
        } else if (270 == rotation) {
            /*                /|----------------|\ (180)
             *                 |                |
             *   (90)  /|      |     doc	       |    |\ (270)
             *                 |                |
             * 	      (0)	\|----------------|/          大圈为可视view,小矩形为需要获取的区域
             */

            float x = viewRect.getBottom();
            // At 270° the view bottom becomes page x and y is mirrored across the page height.
            // Page height 842 and rect (100, 200, 50, 30) give (200, 692, 30, 50).
            float y = pageSize.getHeight() - viewRect.getLeft() - viewRect.getWidth();
            float width = viewRect.getHeight();
            float height = viewRect.getWidth();

            docRect = new Rectangle(x, y, width, height);
        }

        return docRect;
    }


    /**
     * 将原始坐标系（未旋转）下的矩形坐标转换为旋转后的坐标系，便于解析pdf
     *
     * @param pdfPage         pdfPage 由PdfPage/PdfDocument获获取诶的
     * @param untransformedRect 原始坐标系
     * @return rectDocument 旋转后坐标系
     */
    public static Rectangle rectangleToTransformedCoordinate(PdfPage pdfPage, Rectangle untransformedRect) {
        // Applies the same formulas as rectangleFromViewToDocument, including the modulo step and
        // returning the input itself when nothing matches.
        int rotation = pdfPage.getRotation();//页面旋转的角度
        Rectangle pageSize = pdfPage.getPageSize();
        Rectangle sourceRect = untransformedRect;
        Rectangle transformedRect = sourceRect;

        rotation = rotation % 360;

        //由于旋转的依据是page的左下角，所以在旋转后，便需要对选择矩形的左下角进行调整,如下面的图：
        if (90 == rotation) {
            /** x=pagesize.width-rect.height-rect.y
             * y=rect.x
             * w=rect.h
             * h=rect.w
             */

            float x = pageSize.getWidth() - sourceRect.getHeight() - sourceRect.getY();
            // For 90°, unrotated width 595 and rect (100, 200, 50, 30) give (365, 100, 30, 50).
            float y = sourceRect.getX();
            float width = sourceRect.getHeight();
            float height = sourceRect.getWidth();

            transformedRect = new Rectangle(x, y, width, height);
        } else if (180 == rotation) {
            /**
             * x=pagesize.width-rect.x-rect.w
             * y=pagesize.height-rect.y-rect.h
             * w=rect.w
             * h=rect.h
             */
            float x = pageSize.getWidth() - sourceRect.getX() - sourceRect.getWidth();
            // Mirrors within the unrotated page for 180°; applying this twice returns the first
            // rectangle.
            float y = pageSize.getHeight() - sourceRect.getY() - sourceRect.getHeight();
            float width = sourceRect.getWidth();
            float height = sourceRect.getHeight();
            transformedRect = new Rectangle(x, y, width, height);
        } else if (270 == rotation) {
            /**
             * x=rect.bottom
             * y=pagesize.height-rect.left-rect.w
             * w=rect.h
             * h=rect.w
             * */

            float x = sourceRect.getBottom();
            // For 270°, unrotated height 842 and rect (100, 200, 50, 30) give (200, 692, 30, 50).
            float y = pageSize.getHeight() - sourceRect.getLeft() - sourceRect.getWidth();
            float width = sourceRect.getHeight();
            float height = sourceRect.getWidth();

            transformedRect = new Rectangle(x, y, width, height);
        }

        return transformedRect;
    }


    /**
     * 将旋转后的坐标系（坐标原点始终为（0,0））下的矩形坐标
     * 转换为原始坐标系（坐标原点为pdf文件的坐标原点，未旋转）
     * 便于生成pdf的一些操作
     *
     * @param pdfPage       pdfPage 由PdfPage/PdfDocument获获取诶的
     * @param transformedRect 旋转后的坐标系
     * @return Rectangle      原始坐标系
     */
    public static Rectangle rectangleToUntransformedCoordinate(PdfPage pdfPage, Rectangle transformedRect) {

        PdfPage page = pdfPage;

        // The rotation is compared as read, without the modulo reduction the other two methods
        // apply.
        int rotation = page.getRotation();

        // Takes the rotated page size, whose width and height are swapped at 90° and 270°, so
        // pageSizeRect's height here equals the unrotated width the forward method used.
        Rectangle pageSizeRect = page.getPageSizeWithRotation();
        // A copy, so for unmatched rotations the caller still gets a separate object.
        Rectangle untransformedRect = new Rectangle(transformedRect);

        if (90 == rotation) {
            /** x=rect.y
             * 	y=pagesize.height-rect.x-rect.w
             * 	w=rect.h
             * 	h=rect.w
             * */

            float x = transformedRect.getY();
            // Reverses the forward 90° mapping: with rotated height 595, (365, 100, 30, 50) goes
            // back to x 100, y 595-365-30 = 200, width 50, height 30.
            float y = pageSizeRect.getHeight() - transformedRect.getX() - transformedRect.getWidth();
            float width = transformedRect.getHeight();
            float height = transformedRect.getWidth();

            untransformedRect = new Rectangle(x, y, width, height);
        } else if (180 == rotation) {
            /** x=pagesize.width-rect.x-rect.w
            * 	y=pagesize.height-rect.y-rect.h
            * 	w=rect.w
            * 	h=rect.h
            */
            float x = pageSizeRect.getWidth() - transformedRect.getX() - transformedRect.getWidth();
            float y = pageSizeRect.getHeight() - transformedRect.getY() - transformedRect.getHeight();
            float width = transformedRect.getWidth();
            float height = transformedRect.getHeight();
            untransformedRect = new Rectangle(x, y, width, height);
        } else if (270 == rotation) {
            /**
             * x=pagesize.width-rect.y-rect.h
             * 	y=rect.x
             * 	w=rect.h
             * 	h=rect.w
             */
            float x = pageSizeRect.getWidth() - transformedRect.getY() - transformedRect.getHeight();
            // Reverses the forward 270° mapping: with rotated width 842, (200, 692, 30, 50) goes
            // back to x 842-692-50 = 100, y 200, width 50, height 30.
            float y = transformedRect.getX();
            float width = transformedRect.getHeight();
            float height = transformedRect.getWidth();

            untransformedRect = new Rectangle(x, y, width, height);
        }

        return untransformedRect;
    }


}
