// Stand-in for xUtils 2's Selector (not served by any registry): a SELECT on an entity's table.
// orderBy(column, true) sorts descending; select(...) picks columns for findDbModel*.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private String[] columns;
    private WhereBuilder where;
    private String groupBy;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = -1;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector select(String... columns) {
        this.columns = columns;
        return this;
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Selector groupBy(String column) {
        groupBy = column;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.add("[" + column + "]" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The query; selectExpr replaces the column list when given (e.g. "COUNT(*)"), limit too when >= 0. */
    public SqlInfo toSqlInfo(String selectExpr, int limitOverride) {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (selectExpr != null) {
            sb.append(selectExpr);
        } else if (columns != null && columns.length > 0) {
            for (int i = 0; i < columns.length; i++) {
                sb.append(i > 0 ? ", " : "").append('[').append(columns[i]).append(']');
            }
        } else {
            sb.append('*');
        }
        sb.append(" FROM ").append(Table.get(entityType).name);
        String[] args = null;
        if (where != null) {
            sb.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        if (groupBy != null) {
            sb.append(" GROUP BY [").append(groupBy).append(']');
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(orderBy.get(i));
            }
        }
        int n = limitOverride >= 0 ? limitOverride : limit;
        // A limit of 0 gives LIMIT 0 and no rows. An offset alone is kept by writing LIMIT -1,
        // which SQLite reads as no limit. xUtils 2 adds LIMIT and OFFSET only when the limit is
        // above 0.
        if (n >= 0 || offset > 0) {
            sb.append(" LIMIT ").append(n).append(" OFFSET ").append(offset);
        }
        return new SqlInfo(sb.toString(), (Object[]) args);
    }
}
