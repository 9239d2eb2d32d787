/*
 * Maintains subject rows of two kinds: default ones keyed by gradeId and custom ones keyed by
 * userId. List queries append results into a fresh ArrayList in sequence order. Single lookups
 * read one column through findDbModelFirst and yield null when nothing is found or the query
 * fails. The UserInfo fetched in the constructor supplies the userId only for deleteCustomSubject,
 * while the queries take their ids as parameters.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.SubjectInfo;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * @包名 com.brilalia.cuotibang.dao
 * @类名 SubjectInfoDAO.java
 * @描述 科目相关操作
 */
public class SubjectInfoDAO extends BaseDAO<SubjectInfo>
{
	/**
	 * The reference is taken once at construction, and deleteCustomSubject reads its userId at
	 * call time.
	 */
	private UserInfo userInfo;
	
	public SubjectInfoDAO(Context context)
	{
		super(context);
		userInfo = UserInfo.getUserInfo(context);
	}
	
	

	/**
	 * 保存或者更新科目
	 * 
	 * @param skgList
	 */
	public void saveOrUpdataAll(List<SubjectInfo> skgList)
	{
		try
		{
			create.saveOrUpdateAll(skgList);
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 查询科目，包括默认和自定义
	 * 
	 * @return
	 */
	public List<SubjectInfo> querySubject(String gradeId, String userId)
	{
		List<SubjectInfo> subjectInfoList = new ArrayList<>();
		try
		{
			List<SubjectInfo> daseSubjectList = null;
			// Default subjects for the grade come first, in ascending sequence because the desc
			// flag is false. Custom subjects are appended after them, so a row matching both
			// gradeId and userId appears twice.
			daseSubjectList = create.findAll(Selector.from(SubjectInfo.class)
					.where("gradeId", "=", gradeId).orderBy("sequence", false));
			if (!Common.empty(daseSubjectList))
			{
				subjectInfoList.addAll(daseSubjectList);
			}

			List<SubjectInfo> customList = null;
			customList = create.findAll(Selector.from(SubjectInfo.class)
					.where("userId", "=", userId).orderBy("sequence", false));
			if (!Common.empty(customList))
			{
				subjectInfoList.addAll(customList);
			}
			
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return subjectInfoList;
	}

	public List<SubjectInfo> queryOneselfSubject(String userId)
	{
		List<SubjectInfo> subjectInfoList = new ArrayList<>();
		try
		{
			List<SubjectInfo> customList = null;
			// This is the same custom-subject query as the second half of querySubject, without
			// the grade defaults.
			customList = create.findAll(Selector.from(SubjectInfo.class)
					.where("userId", "=", userId).orderBy("sequence", false));
			if (!Common.empty(customList))
			{
				subjectInfoList.addAll(customList);
			}
			
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return subjectInfoList;
	}

	/**
	 * 查询用户已上传的自定义科目
	 * 
	 * @return
	 */
	public List<SubjectInfo> queryOneselfUloadSubject(String userId)
	{
		List<SubjectInfo> subjectInfoList = new ArrayList<>();
		try
		{
			
			// isUpload is compared with the string "1". This result replaces the fresh ArrayList,
			// which is kept only if the query throws.
			subjectInfoList = create.findAll(Selector.from(SubjectInfo.class)
					.where("userId", "=", userId).and("isUpload", "=", "1").orderBy("sequence", false));
			

			
			
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return subjectInfoList;
	}

	/**
	 * 根据科目subjectId查询科目namer
	 * 
	 * @param subjectId
	 * @return
	 */
	public String querySubjectId(String subjectId)
	{
		String name = null;
		try
		{
			// When no row matches, dm is null and the name stays null.
			DbModel dm = create.findDbModelFirst(Selector.from(SubjectInfo.class)
					.select("name").where("subjectId", "=", subjectId));
			if (dm != null)
				name = dm.getString("name");
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 根据科目namer查询科目subjectId
	 * 
	 * @param name
	 * @return
	 */
	public String querySubjectName(String gradeId, String name)
	{
		String subjectId = null;
		try
		{
			// Both name and gradeId must match, and only the subjectId column is read from the
			// first such row.
			DbModel dm = create.findDbModelFirst(Selector.from(SubjectInfo.class)
					.select("subjectId").where("name", "=", name).and("gradeId", "=", gradeId));
			if (dm != null)
				subjectId = dm.getString("subjectId");
		} catch (DbException e)
		{
			e.printStackTrace();
		}
		return subjectId;
	}

	/**
	 * 根据科目subjectId查询description
	 * 
	 * @param subjectId
	 * @return
	 */
	public String getRemark(String subjectId)
	{
		String remark = null;
		try
		{
			// The handler catches Exception rather than DbException, so any exception raised while
			// reading leaves remark null.
			DbModel dm = create.findDbModelFirst(Selector.from(SubjectInfo.class)
					.select("remark").where("subjectId", "=", subjectId));
			remark = dm.getString("remark");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return remark;
	}

	/**
	 * 删除自定义科目，根据userId删除
	 */
	public void deleteCustomSubject()
	{
		try
		{
			// Deletes every row whose userId equals the one held by userInfo, leaving the
			// grade-level defaults that carry a different userId.
			create.delete(SubjectInfo.class,
					WhereBuilder.b("userId", "=", userInfo.userId));
		} catch (DbException e)
		{
			e.printStackTrace();
		}
	}

}
