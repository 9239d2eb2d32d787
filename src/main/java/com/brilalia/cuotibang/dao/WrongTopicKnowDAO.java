/*
 * Stores the links between wrong topics and knowledge points, each carrying an isUpload flag.
 * queryAll() returns the current user's rows flagged "1" for upload. changeUploadStatus writes
 * back whatever flag callers have set, and deleteAll clears rows flagged "0". Failures are printed
 * and swallowed.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于错题对应的知识点表DAO层操作类
 */

public class WrongTopicKnowDAO extends BaseDAO<WrongTopicKnowInfo> {

	/**
	 * Supplies the userId for queryAll().
	 */
	UserInfo userInfo;
	public WrongTopicKnowDAO(Context context) {
		super(context);
		userInfo=UserInfo.getUserInfo(context);
	}

	/** 更新数据库 */
	public void saveOrUpdataAll(List<WrongTopicKnowInfo> list){
		try {
			create.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts without checking existing ids, unlike saveOrUpdataAll, which replaces rows by id.
	 */
	public void saveAll(List<WrongTopicKnowInfo> list){
		try {
			create.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除错题记录
	 * @param wrongTopicId 错题的ID
	 */
	public void delete(String wrongTopicId){
		try {
			// Removes every link of the topic, for any user.
			create.delete(WrongTopicKnowInfo.class, WhereBuilder.b("wrongTopicId", "=", wrongTopicId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAll(){
		try {
			// Despite the name, deletes only rows whose isUpload is "0".
			create.delete(WrongTopicKnowInfo.class, WhereBuilder.b("isUpload", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据用户ID，查询需要上传的错题,isUpload为1
	 */
	public List<WrongTopicKnowInfo> queryAll(){
		List<WrongTopicKnowInfo> findAll = new ArrayList<WrongTopicKnowInfo>();
		try {
			findAll = create.findAll(Selector.from(WrongTopicKnowInfo.class)
					.where("userId", "=", userInfo.userId)
					.and("isUpload", "=", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}
	
	/**
	 * 根据错题的ID，查询对应的所有知识点
	 */
	public List<WrongTopicKnowInfo> queryAll(String wrongTopicId){
		List<WrongTopicKnowInfo> findAll = new ArrayList<WrongTopicKnowInfo>();
		try {
			// No user filter: it returns every link of the topic.
			findAll = create.findAll(Selector.from(WrongTopicKnowInfo.class)
					.where("wrongTopicId", "=", wrongTopicId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 更改上传状态 */
	public void changeUploadStatus(List<WrongTopicKnowInfo> findAll) {
		try {
			// Writes only the isUpload column, taking each value from the objects as the caller
			// left them.
			create.updateAll(findAll, "isUpload");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
