/*
 * Reads and writes the version-management record. queryAll returns only the first row, or null
 * when the table is empty or a database error occurs.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.BaseTableVersionManage;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class BaseTableVersionManageDAO extends BaseDAO<BaseTableVersionManage> {

	public BaseTableVersionManageDAO(Context context) {
		super(context);
	}

	public void saveOrUpdataAll(List<BaseTableVersionManage> list){
		try {
			create.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public BaseTableVersionManage queryAll(){
		BaseTableVersionManage returnTableInfo = null;
		try {
			// Takes only the first row, so the table is treated as holding a single record.
			returnTableInfo = create.findFirst(Selector.from(BaseTableVersionManage.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return  returnTableInfo;
	}
}
