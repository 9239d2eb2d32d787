/*
 * Writes a list of knowledge-point entities through the inherited create handle, inserting or
 * updating each row; a DbException is only printed, so callers learn of no failure.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.knowPointInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class KnowPointInfoDao extends BaseDAO<knowPointInfo> {

	public KnowPointInfoDao(Context context) {
		super(context);
	}

	// 保存更新知识点
	public void saveOrUpdataAll(List<knowPointInfo> kpiList) {
		try {
			create.saveOrUpdateAll(kpiList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
}
