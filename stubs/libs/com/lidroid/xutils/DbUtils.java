// Stand-in for xUtils 2's DbUtils (not served by any registry): an entity store on
// android.database.sqlite.SQLiteDatabase (file in context.getDatabasePath). One instance per
// database file. Mapping rules are in db/table/Table. findAll returns null when the table does
// not exist and a (possibly empty) list otherwise; findFirst/findById return null when nothing
// matches. Batch calls (saveAll, saveOrUpdateAll, updateAll) run in one transaction.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private final Set<String> tables = Collections.synchronizedSet(new HashSet<String>());
    private boolean debug;

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        File file = context.getDatabasePath(dbName);
        String key = file.getAbsolutePath();
        DbUtils utils = INSTANCES.get(key);
        if (utils == null || !utils.db.isOpen()) {
            file.getParentFile().mkdirs();
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(key, utils);
            int oldVersion = utils.db.getVersion();
            if (oldVersion != dbVersion) {
                // When the stored version differs and no listener is given, the existing tables
                // are kept. xUtils 2 instead drops every table before setting the new version.
                if (oldVersion != 0 && listener != null) {
                    listener.onUpgrade(utils, oldVersion, dbVersion);
                }
                utils.db.setVersion(dbVersion);
            }
        }
        return utils;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = Table.get(entityType);
        if (!tables.contains(table.name)) {
            exec(table.createTableSql());
            tables.add(table.name);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        Table table = Table.get(entityType);
        exec("DROP TABLE IF EXISTS " + table.name);
        tables.remove(table.name);
    }

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        // This writes the generated row id back into an entity whose key was empty, and saveAll
        // does the same through insert. xUtils 2 does that only in saveBindingId; its save and
        // saveAll leave the entity's key field untouched.
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        createTableIfNotExist(entities.get(0).getClass());
        begin();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes the given columns (all but the key when none) of the row with the entity's key. */
    public void update(Object entity, String... columnNames) throws DbException {
        Table table = Table.get(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        List<Field> fields = null;
        if (columnNames != null && columnNames.length > 0) {
            fields = new ArrayList<Field>();
            for (String name : columnNames) {
                Field f = table.column(name);
                if (f == null) {
                    // A name that is not a column of the table throws here. xUtils 2 leaves out
                    // update column names it does not know.
                    throw new DbException("no column " + name + " in " + table.name);
                }
                fields.add(f);
            }
        }
        ContentValues values = table.values(entity, fields, false);
        log("UPDATE " + table.name + " SET " + values + " WHERE " + table.id.getName() + "=" + table.idValue(entity));
        try {
            db.update(table.name, values, "[" + table.id.getName() + "] = ?", idArgs(table.idValue(entity)));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void updateAll(List<?> entities, String... columnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                update(entity, columnNames);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        deleteWhere(table, "[" + table.id.getName() + "] = ?", idArgs(table.idValue(entity)));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = Table.get(entityType);
        deleteWhere(table, "[" + table.id.getName() + "] = ?", idArgs(idValue));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = Table.get(entityType);
        if (whereBuilder == null) {
            deleteWhere(table, null, null);
        } else {
            deleteWhere(table, whereBuilder.getSql(), whereBuilder.getArgs());
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = Table.get(entityType);
        if (!tableExists(table)) {
            return null;
        }
        List<T> list = queryEntities(entityType, new SqlInfo("SELECT * FROM " + table.name + " WHERE ["
                + table.id.getName() + "] = ? LIMIT 1", idArgs(idValue)[0]));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableExists(Table.get(selector.getEntityType()))) {
            return null;
        }
        return queryEntities((Class<T>) selector.getEntityType(), selector.toSqlInfo(null, -1));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableExists(Table.get(selector.getEntityType()))) {
            return null;
        }
        List<T> list = queryEntities((Class<T>) selector.getEntityType(), selector.toSqlInfo(null, 1));
        return list.isEmpty() ? null : list.get(0);
    }

    public long count(Selector selector) throws DbException {
        if (!tableExists(Table.get(selector.getEntityType()))) {
            return 0;
        }
        Cursor cursor = query(selector.toSqlInfo("COUNT(*)", -1));
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        return query(new SqlInfo(sql));
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> models = new ArrayList<DbModel>();
        Cursor cursor = query(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                models.add(CursorUtils.getDbModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public List<DbModel> findDbModelAll(Selector selector) throws DbException {
        if (!tableExists(Table.get(selector.getEntityType()))) {
            return null;
        }
        return findDbModelAll(selector.toSqlInfo(null, -1));
    }

    public DbModel findDbModelFirst(Selector selector) throws DbException {
        if (!tableExists(Table.get(selector.getEntityType()))) {
            return null;
        }
        List<DbModel> models = findDbModelAll(selector.toSqlInfo(null, 1));
        return models.isEmpty() ? null : models.get(0);
    }

    private void insert(Object entity, boolean replace) throws DbException {
        Table table = Table.get(entity.getClass());
        boolean generateId = table.idIsEmpty(entity);
        ContentValues values = table.values(entity, null, !generateId);
        log((replace ? "REPLACE INTO " : "INSERT INTO ") + table.name + " " + values);
        try {
            long rowId = replace ? db.replaceOrThrow(table.name, null, values)
                    : db.insertOrThrow(table.name, null, values);
            if (generateId) {
                table.setId(entity, rowId);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void deleteWhere(Table table, String where, String[] args) throws DbException {
        if (!tableExists(table)) {
            return;
        }
        log("DELETE FROM " + table.name + (where == null ? "" : " WHERE " + where));
        try {
            db.delete(table.name, where, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> queryEntities(Class<T> entityType, SqlInfo sqlInfo) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                list.add(CursorUtils.getEntity(this, cursor, entityType, 0));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private Cursor query(SqlInfo sqlInfo) throws DbException {
        log(sqlInfo.getSql());
        try {
            return db.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void exec(String sql) throws DbException {
        log(sql);
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Table table) throws DbException {
        if (tables.contains(table.name)) {
            return true;
        }
        Cursor cursor = query(new SqlInfo("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", table.name));
        try {
            if (cursor.moveToNext()) {
                tables.add(table.name);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private void begin() throws DbException {
        try {
            db.beginTransaction();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String[] idArgs(Object idValue) {
        return new String[]{String.valueOf(Table.toDbValue(idValue))};
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
