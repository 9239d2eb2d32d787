/*
 * Counts and lists WrongTopicInfo rows for the current user: due reviews, totals by subject or
 * wrong type, and the rows waiting to be synced. Most methods read the user id from userSp with
 * "visitor" as the fallback. findNeedReview falls back to userInfo.visitorId, and
 * updataVisitorData selects by userInfo.visitorId. DbException is printed and swallowed: counts
 * then return 0 and most list methods an empty list, while findAllNeedSync and findAllChanged
 * return null.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.WrongTopicInfo;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WrongTopicInfoDAO extends BaseDAO<WrongTopicInfo> {
	private Context context;
	/**
	 * Used for visitorId, both as a fallback user id and to find rows to reassign.
	 */
	private UserInfo userInfo;

	public WrongTopicInfoDAO(Context context) {
		super(context);
		context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		userInfo=UserInfo.getUserInfo(context);
	}


	
	public void saveOrUpdateAll(List<WrongTopicInfo> list){
		try {
			create.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when at least one row is due, meaning nextReviewTime is at or before now and reviewNode
	 * is not NODE_5; this matches queryCount4Review(now) > 0.
	 */
	public boolean queryHasToday(){
		boolean flag = false;
		try {
			Calendar calendar = Calendar.getInstance();
			long time = calendar.getTimeInMillis();
			long count = create.count(Selector.from(WrongTopicInfo.class)
					.where("nextReviewTime", "<=", time)
					.and("reviewNode", "!=", "NODE_5")
					.and("userId", "=", userSp.getString("userId", "visitor")));
			if (count > 0) {
				flag = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Matches the subject column exactly, within the current user's rows.
	 */
	public long querySubjectCount(String subject) {
		long count = 0;
		try {
			count = create.count(Selector.from(WrongTopicInfo.class)
					.where("subject", "=", subject)
					.and("userId", "=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	public long queryCount4All() {
		long count = 0;
		try {
			count = create.count(Selector.from(WrongTopicInfo.class).where("userId",
					"=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The bound is inclusive: a row with nextReviewTime equal to time is counted.
	 */
	public long queryCount4Review(Long time) {
		long count = 0;
		try {
			count = create.count(Selector.from(WrongTopicInfo.class)
					.where("nextReviewTime", "<=", time)
					.and("reviewNode", "!=", "NODE_5")
					.and("userId", "=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	public long queryWrongTypeCount(String wrongType) {
		long count = 0;
		try {
			count = create.count(Selector.from(WrongTopicInfo.class)
					.where("wrongType", "=", wrongType)
					.and("userId", "=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Runs the caller's selector unchanged; no userId filter is added, so the caller must include
	 * one.
	 */
	public List<WrongTopicInfo> queryByQuery(Selector selector) {
		List<WrongTopicInfo> list = new ArrayList<WrongTopicInfo>();
		try {
			list = create.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds the same query as queryCount4All.
	 */
	public long queryTotalCount() {
		long count = 0;
		try {
			count = create.count(Selector.from(WrongTopicInfo.class).where("userId",
					"=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 查询当前用户的全部错题（传入的时间未使用）
	 */
	public List<WrongTopicInfo> findAllOrderBy(long time) {
		List<WrongTopicInfo> wrongTopicInfos = new ArrayList<WrongTopicInfo>();
		StringBuilder sql = new StringBuilder();
		 sql.append("select * from ").append("com_brilalia_cuotibang_entity_WrongTopicInfo")
		 .append(" where ");
		 // AND binds tighter than OR, so this reads userId = X OR (reviewNode = 'NODE_5' AND
		 // userId = X). That matches every row of the user, NODE_5 rows included.
		 sql.append("userId = ").append("'"+userSp.getString("userId", "visitor")+"'").append(" or ")
		 .append("reviewNode = ").append("'"+"NODE_5"+"'").append(" and ")
		 .append("userId = ").append("'"+userSp.getString("userId", "visitor")+"'");
		 // Rows with reviewCount 0 come before reviewCount 1; among equal counts, the later
		 // createTime comes first.
		 sql.append(" ORDER BY").append(" ")
		 .append("reviewCount").append(" ASC, ")
		 .append("createTime").append(" DESC");		 
		wrongTopicInfos.addAll(findBySql(sql.toString()));
		return wrongTopicInfos;
	}

	/**
	 * 查看当前需要回顾的错题
	 * 
	 * @param time
	 *            当前时间
	 */
	public List<WrongTopicInfo> findNeedReview(long time) {
		List<WrongTopicInfo> wrongTopicInfos = new ArrayList<WrongTopicInfo>();

		StringBuilder sql = new StringBuilder();
		// time is appended as a bare number. Unlike findAllOrderBy, this excludes NODE_5 rows.
		sql.append("select * from ")
				.append("com_brilalia_cuotibang_entity_WrongTopicInfo")
				.append(" where ").append("nextReviewTime")
				.append(" <=").append(time)
				.append(" and ").append("userId")
				.append("= '")
				.append(userSp.getString("userId", userInfo.visitorId)).append("'")
				.append(" and ").append("reviewNode")
				.append(" != '").append("NODE_5").append("'");
		sql.append(" ORDER BY").append(" ")
				.append("reviewCount").append(" ASC, ")
				.append("createTime").append(" DESC");
		wrongTopicInfos.addAll(findBySql(sql.toString()));
		return wrongTopicInfos;
	}
	
	public List<WrongTopicInfo> findAllNeedSync(){
		// Starts as null, so a DbException makes this method return null rather than an empty
		// list.
		List<WrongTopicInfo> list = null; 
		try {
			list = create.findAll(Selector.from(WrongTopicInfo.class)
					.where("isNeedUpload", "=", true)
					.and("userId", "=", userSp.getString("userId", "visitor")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<WrongTopicInfo> findAllChanged() {
		List<WrongTopicInfo> list = null;
		try {
			// isNeedUpload = false keeps this set apart from findAllNeedSync's rows.
			list = create.findAll(Selector.from(WrongTopicInfo.class)
					.where("isChange","=", true)
					.and("userId", "=", userSp.getString("userId", "visitor"))
					.and("isNeedUpload","=", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 更新登录后数据库数据 */
	public void updataVisitorData(String userId, String grade) {
		try {
			List<WrongTopicInfo> visitorInfoList = create
					.findAll(Selector.from(WrongTopicInfo.class).where("userId",
							"=", userInfo.visitorId));
			for (WrongTopicInfo wrongTopicInfo : visitorInfoList) {
				wrongTopicInfo.setUserId(userId);
				wrongTopicInfo.setGrade(grade);
			}
			// Writes back only the userId and grade columns.
			create.updateAll(visitorInfoList, "userId","grade");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
