package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.bean.form.FormFieldInfo;

class FormFieldUtilTest {

    /** The check boxes come from the check-box list, one field per entry. */
    @Test
    void checkBoxGroupIsMadeFromTheCheckBoxList() throws Exception {
        FormFieldInfo info = new FormFieldInfo();
        info.setFieldType(FormFieldInfo.FieldType.CHECKBOX_FIELD);
        info.setPageNum(1);
        info.setRect(new Rectangle(100, 500, 300, 40));
        info.setCheckBoxList(Arrays.asList("Yes", "No", "Maybe"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FormFieldUtil.addCheckBoxFormField(new ByteArrayInputStream(SealSignatureUtilTest.pdf()), out, info);

        Map<String, PdfFormField> fields = FormFieldUtil.getAllFields(out.toByteArray());
        assertEquals(3, fields.size(), fields.keySet().toString());
        assertTrue(fields.keySet().containsAll(Arrays.asList("checkbox0", "checkbox1", "checkbox2")));
    }
}
