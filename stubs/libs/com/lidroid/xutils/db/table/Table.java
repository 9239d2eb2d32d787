// Stand-in for xUtils 2's table mapping (not served by any registry): how DbUtils maps an entity
// class to a table. Table name = class name with '.' replaced by '_'. Columns = the non-static,
// non-transient fields (superclasses included) of type String, int/Integer, long/Long,
// boolean/Boolean (stored 0/1), double/Double, float/Float or Date (stored as millis); other
// fields are not stored. The key is the @Id field, else a field named "id" or "_id"; an int or
// long key is an autoincrement one.
package com.lidroid.xutils.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Table {

    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    public final String name;
    public final Field id;
    public final boolean autoIncrement;
    /** Every column, the key first. */
    public final List<Field> columns = new ArrayList<Field>();
    private final Map<String, Field> byName = new HashMap<String, Field>();
    private final Class<?> type;

    private Table(Class<?> type) {
        this.type = type;
        // Any @Table name is ignored here; xUtils takes the table name from that annotation when
        // present.
        this.name = type.getName().replace('.', '_');
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Field key = null;
        Field named = null;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !isColumnType(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                byName.put(f.getName().toLowerCase(Locale.ROOT), f);
                if (f.isAnnotationPresent(Id.class)) {
                    key = f;
                } else if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                    named = f;
                }
            }
        }
        if (key == null) {
            key = named;
        }
        if (key == null) {
            throw new RuntimeException("field 'id' not found in " + type.getName());
        }
        this.id = key;
        columns.remove(key);
        columns.add(0, key);
        Class<?> kt = key.getType();
        this.autoIncrement = kt == int.class || kt == Integer.class || kt == long.class || kt == Long.class;
    }

    public static synchronized Table get(Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        return table;
    }

    private static boolean isColumnType(Class<?> t) {
        // Fewer types than xUtils, which also stores byte, short, char, byte[] and java.sql.Date
        // fields.
        return t == String.class || t == int.class || t == Integer.class || t == long.class
                || t == Long.class || t == boolean.class || t == Boolean.class || t == double.class
                || t == Double.class || t == float.class || t == Float.class || t == Date.class;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    public String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (Field f : columns) {
            if (f != columns.get(0)) {
                sb.append(", ");
            }
            // Always the field name here; xUtils uses the name given in @Column when present.
            sb.append('[').append(f.getName()).append("] ").append(sqlType(f.getType()));
            if (f == id) {
                sb.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(')').toString();
    }

    /** The field of a column name, or null (SQLite column names ignore case). */
    public Field column(String columnName) {
        return byName.get(columnName.toLowerCase(Locale.ROOT));
    }

    public Object idValue(Object entity) {
        try {
            return id.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** True when an autoincrement key is still unset (null or 0), so an insert must generate it. */
    public boolean idIsEmpty(Object entity) {
        Object value = idValue(entity);
        return autoIncrement && (value == null || ((Number) value).longValue() == 0);
    }

    public void setId(Object entity, long rowId) {
        try {
            Class<?> t = id.getType();
            id.set(entity, (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Values of the given fields (all columns when none given), with the key only if withId. */
    public ContentValues values(Object entity, List<Field> fields, boolean withId) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields == null ? columns : fields) {
                if (f == id && !withId) {
                    continue;
                }
                Object v = toDbValue(f.get(entity));
                String key = f.getName();
                if (v == null) {
                    cv.putNull(key);
                } else if (v instanceof String) {
                    cv.put(key, (String) v);
                } else if (v instanceof Integer) {
                    cv.put(key, (Integer) v);
                } else if (v instanceof Long) {
                    cv.put(key, (Long) v);
                } else if (v instanceof Double) {
                    cv.put(key, (Double) v);
                } else if (v instanceof Float) {
                    cv.put(key, (Float) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /** A Java value as stored: booleans as 1/0 and dates as millis. */
    public static Object toDbValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    /** Builds an entity with the no-arg constructor and sets every field that has a column in the row. */
    public Object fromCursor(Cursor cursor) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Field f = column(cursor.getColumnName(i));
            if (f == null) {
                continue;
            }
            Class<?> t = f.getType();
            if (cursor.isNull(i)) {
                if (!t.isPrimitive()) {
                    f.set(entity, null);
                }
            } else if (t == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, cursor.getInt(i) == 1);
            } else if (t == double.class || t == Double.class) {
                f.set(entity, cursor.getDouble(i));
            } else if (t == float.class || t == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else if (t == Date.class) {
                f.set(entity, new Date(cursor.getLong(i)));
            }
        }
        return entity;
    }
}
