/*
 * Saves wrong-cause rows in bulk and lists those matching a subject type; DbExceptions are printed
 * and swallowed.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.WrongCause;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * @包名 com.brilalia.cuotibang.dao
 * @类名 WrongCauseDao
 * @描述 错因
 */
public class WrongCauseDAO extends BaseDAO<WrongCause>
{

	public WrongCauseDAO(Context context)
	{
		super(context);
	}

	public void saveOrUpdataAll(List<WrongCause> wrongCauseList)
	{
		try
		{
			// Each element is inserted or, if it already exists, updated.
			create.saveOrUpdateAll(wrongCauseList);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 按科目类型查询错因表
	 * 
	 * @param subjectType
	 * @return
	 */
	public List<WrongCause> queryAll(String subjectType)
	{
		List<WrongCause> wrongCauseList = new ArrayList<WrongCause>();
		try
		{
			// queryAll is filtered: only rows whose subjectType equals the argument are returned,
			// and on failure the empty list created above comes back.
			wrongCauseList = create.findAll(Selector.from(WrongCause.class)
					.where("subjectType", "=", subjectType));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return wrongCauseList;
	}

}
