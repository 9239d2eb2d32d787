// Stand-in for xUtils 2's CursorUtils (not served by any registry): maps a cursor row to an
// entity or a DbModel.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;

public class CursorUtils {

    private CursorUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getEntity(DbUtils db, Cursor cursor, Class<T> entityType, long findCacheSequence) {
        try {
            return (T) Table.get(entityType).fromCursor(cursor);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static DbModel getDbModel(Cursor cursor) {
        DbModel model = new DbModel();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            model.add(cursor.getColumnName(i), cursor.getString(i));
        }
        return model;
    }

    public static class FindCacheSequence {

        private FindCacheSequence() {
        }

        /** This stand-in caches no find results, so the sequence stays the same. */
        public static long getSeq() {
            return 0;
        }
    }
}
