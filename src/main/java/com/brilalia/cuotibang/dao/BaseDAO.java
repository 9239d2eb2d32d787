/*
 * Generic data access base that binds each subclass to one entity table in the "cuotibang.db"
 * database. The constructor finds the entity class from the subclass's type argument and creates
 * the table if it is missing. Every method catches database errors, prints them, and returns null
 * or an empty result instead of throwing. findBySql runs raw SQL, maps each row to the entity, and
 * keeps the result in a per-instance cache keyed by the SQL text.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDAO<T> {
	protected DbUtils create;
	private Class clazz;
	private Cursor cursor;
	protected Context context;
	protected String dbName="cuotibang.db";
	protected SharedPreferences userSp;
	private final FindTempCache findTempCache = new FindTempCache();
	public BaseDAO(Context context) {
		this.context=context;
		userSp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Works only when the subclass directly extends BaseDAO with a concrete type, such as
        // BaseDAO<GradeInfo>; otherwise the cast to ParameterizedType fails.
        ParameterizedType type=(ParameterizedType) this.getClass().getGenericSuperclass();
		clazz=(Class) type.getActualTypeArguments()[0];
		// Every DAO instance creates its DbUtils on the same database name, and the constructor
		// ensures the table exists before any query runs.
		create=DbUtils.create(context, dbName);
		try {
			create.createTableIfNotExist(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void save(T t){
		try {
			create.save(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void saveOrUpdata(T t){
		try {
			create.saveOrUpdate(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void update(T t){
		try {
			create.update(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void delete(T t){
		try {
			create.delete(t);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void deleteById(Object id){
		try {
			create.deleteById(clazz, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A database error returns an empty list rather than null.
	 */
	public List<T> findAll(){
		List<T> list=new ArrayList<T>();
		try {
			list=create.findAll(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public T find(Object id){
		T t=null;
		try {
			t=(T) create.findById(clazz,id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}

	public List<T> findBySql(String querySql){
		List<T> result = new ArrayList<T>();
		// The sequence is read once before the query and passed to every getEntity call, so all
		// rows from this call share it.
		long seq = CursorUtils.FindCacheSequence.getSeq();
		try {
			create.configDebug(true);
			cursor=create.execQuery(querySql);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
						T entity = (T) CursorUtils.getEntity(create, cursor, clazz, seq);
						result.add(entity);
					}
				// Only a fully read result is cached; a mapping error skips this line and returns
				// whatever rows were collected so far.
				findTempCache.put(querySql, result);
				return result;
			} catch (Throwable e) {
				try {
					throw new DbException(e);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		}
		return result;
	}
	/**
	 * Results are kept per SQL string. setSeq clears everything when it is given a sequence
	 * different from the one stored.
	 */
	private class FindTempCache {
		private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
		private long seq = 0;

		public void put(String sql, Object result) {
			if (sql != null && result != null) {
				cache.put(sql, result);
			}
		}

		public Object get(String sql) {
			return cache.get(sql);
		}

		public void setSeq(long seq) {
			if (this.seq != seq) {
				cache.clear();
				this.seq = seq;
			}
		}
	}
}
