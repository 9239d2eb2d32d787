/*
 * Checks FileUtils' reflective helpers on Row, a plain class mixing boxed and primitive fields:
 * the string "true" is converted into both a Boolean and a boolean field, a Boolean is reset to
 * false, and Long, long and Float fields are read back.
 */
package com.brilalia.cuotibang;

import static org.junit.Assert.assertEquals;

import com.brilalia.cuotibang.util.FileUtils;

import org.junit.Test;

import java.lang.reflect.Field;

/** FileUtils' reflective field access, on boxed and primitive fields alike (no Android needed). */
public class FileUtilsTest {

    static class Row {
        Boolean flag;
        boolean done;
        Long count = 5L;
        long total = 7L;
        Float rate = 0.5f;
    }

    private static Field field(String name) throws Exception {
        return Row.class.getDeclaredField(name);
    }

    @Test
    public void boxedAndPrimitiveFieldsAreSetAndRead() throws Exception {
        Row row = new Row();
        FileUtils.setValueToFiled(field("flag"), row, "true");
        FileUtils.setValueToFiled(field("done"), row, "true");
        assertEquals(true, row.flag);
        assertEquals(true, row.done);
        FileUtils.setDefValueToFiled(field("flag"), row);
        assertEquals(false, row.flag);
        // getFieldValue returns Object, so a primitive long field must come back boxed as a Long
        // that equals 7L.
        assertEquals(5L, FileUtils.getFieldValue(field("count"), row));
        assertEquals(7L, FileUtils.getFieldValue(field("total"), row));
        assertEquals(0.5f, FileUtils.getFieldValue(field("rate"), row));
    }
}
