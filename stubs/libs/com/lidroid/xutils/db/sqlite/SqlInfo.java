// Stand-in for xUtils 2's SqlInfo (not served by any registry): an SQL statement with its bind
// arguments.
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {

    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public String getSql() {
        return sql;
    }

    /** The bind arguments as the strings SQLiteDatabase.rawQuery takes. */
    public String[] getBindArgsAsStrArray() {
        if (bindArgs == null || bindArgs.length == 0) {
            return null;
        }
        String[] strings = new String[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            strings[i] = bindArgs[i] == null ? null : String.valueOf(bindArgs[i]);
        }
        return strings;
    }
}
