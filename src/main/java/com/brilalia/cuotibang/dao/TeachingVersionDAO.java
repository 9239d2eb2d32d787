/*
 * Stores teaching-version rows in bulk and reads back all of them without any filter or ordering.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.TeachingVersion;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class TeachingVersionDAO extends BaseDAO<TeachingVersion> {

	public TeachingVersionDAO(Context context) {
		super(context);
	}
	
	// 保存或更新 教学版本
	public void saveOrUpdataAll(List<TeachingVersion> teachingVersionList) {
		try {
			// A DbException during the batch is only printed.
			create.saveOrUpdateAll(teachingVersionList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	// 查询所有教材版本
	public List<TeachingVersion> queryAll() {
		List<TeachingVersion> teachingVersionList = new ArrayList<TeachingVersion>();
		try {
			// The fresh list is replaced by findAll's result and survives only when the query
			// throws.
			teachingVersionList = create.findAll(Selector
					.from(TeachingVersion.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return teachingVersionList;
	}

}
