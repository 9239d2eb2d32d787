/*
 * Saves and reads reply messages tied to a wrong topic by wrongTopicId, without any user filter.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.WrongTopicMessage;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class WrongTopicMessageDAO extends BaseDAO<WrongTopicMessage> {

	public WrongTopicMessageDAO(Context context) {
		super(context);
	}
	
	/** 更新数据库错题回复 */
	public void saveOrUpdataAll(List<WrongTopicMessage> list){
		try {
			// Inserts or replaces each message by id; an error is printed and nothing is reported
			// back.
			create.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/** 查询某错题的所有回复记录 */
	public List<WrongTopicMessage> queryMessages(String wrongTopicId) {
		List<WrongTopicMessage> findAll = new ArrayList<WrongTopicMessage>();
		try {
			// false asks xUtils for ascending order, so the oldest reply comes first.
			findAll = create.findAll(Selector.from(WrongTopicMessage.class)
					.where("wrongTopicId", "=", wrongTopicId)
					.orderBy("createdTime", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}
	
}
