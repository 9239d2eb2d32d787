/*
 * Reads and writes the current user's WrongTopicInfo2 rows through the inherited create handle,
 * and builds per-subject statistics with raw SQL. Most queries filter on the UserInfo userId and
 * on wrongDetele = 0, so rows marked deleted stay hidden; queryAllDelete returns exactly those
 * marked rows instead. Every method catches DbException, prints it, and returns whatever value it
 * held at the failure, usually an empty list or zero. queryStatistics runs one grouping query and
 * then two follow-up queries per subject group, filling a StatisticsInfo for each.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;
import android.text.TextUtils;

import com.brilalia.cuotibang.entity.StatisticsInfo;
import com.brilalia.cuotibang.entity.WrongTopicInfo2;
import com.brilalia.cuotibang.entity.WrongTopicKnowInfo;
import com.brilalia.cuotibang.util.Common;
import com.brilalia.cuotibang.util.UserInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WrongTopicInfo2DAO extends BaseDAO<WrongTopicInfo2> {

	/**
	 * Fetched in the constructor; its userId scopes the queries, and its visitorId picks the rows
	 * that updataVisitorData moves to a real user id.
	 */
	private UserInfo userInfo;

	public WrongTopicInfo2DAO(Context context) {
		super(context);
		userInfo = UserInfo.getUserInfo(context);
	}

	/** 根据ID插入或更新数据 */
	public void saveOrUpdataAll(List<WrongTopicInfo2> list) {
		// Inserts or replaces each row by id; a DbException is printed and swallowed, so callers
		// cannot tell whether the write happened.
		try {
			create.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 根据ID插入或更新数据 */
	@Override
	public void saveOrUpdata(WrongTopicInfo2 wInfo2) {
		try {
			create.saveOrUpdate(wInfo2);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 查询全部未上传信息 */
	public List<WrongTopicInfo2> queryAllUploading() {
		// A failed query returns this empty list rather than null.
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Pending uploads are undeleted rows with wrongUpdataStatus "1"; rows marked deleted
			// are collected separately by queryAllDelete.
			findAll = create.findAll(Selector.from(WrongTopicInfo2.class)
					.where("wrongUpdataStatus", "=", "1")
					.and("userId", "=", userInfo.userId)
					.and("wrongDetele", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 查询全部已更新状态的数据 */
	public List<WrongTopicInfo2> queryAllUpdataStatus() {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Differs from queryAllUploading only in testing wrongInfoUpdataStatus instead of
			// wrongUpdataStatus.
			findAll = create.findAll(Selector.from(WrongTopicInfo2.class)
					.where("wrongInfoUpdataStatus", "=", "1")
					.and("userId", "=", userInfo.userId)
					.and("wrongDetele", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 查询被删除的数据 */
	public List<WrongTopicInfo2> queryAllDelete() {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// There is no wrongDetele = 0 filter here: every marked row of the user is returned,
			// whatever its status.
			findAll = create.findAll(Selector.from(WrongTopicInfo2.class)
					.where("userId", "=", userInfo.userId)
					.and("wrongDetele", "=", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 查询状态为否的所有错题 */
	public List<WrongTopicInfo2> queryAllNoAdept() {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Three queries are concatenated in this order: items with a new reply (by
			// lastReplyTime), then never-reviewed items, then reviewed ones (both by createdTime).
			List<WrongTopicInfo2> hasNewReplyTrue = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("hasNewReply", "=", "true")
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("lastReplyTime", true));
			// If a later query throws, the rows already added are still returned, so a failure
			// yields a partial list.
			if (!Common.empty(hasNewReplyTrue)) {
				findAll.addAll(hasNewReplyTrue);
			}
			// hasNewReply != 'true' keeps this group apart from the first. Under SQL comparison a
			// NULL hasNewReply fails both = and !=, so such rows land in none of the three groups.
			List<WrongTopicInfo2> reviewCount0 = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("reviewCount", "=", "0")
							.and("hasNewReply", "!=", "true")
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("createdTime", true));
			if (!Common.empty(reviewCount0)) {
				findAll.addAll(reviewCount0);
			}
			// reviewCount > 0 complements the = 0 group. The true flag in orderBy asks xUtils for
			// descending order, so newer rows come first in each group.
			List<WrongTopicInfo2> reviewCount1 = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("reviewCount", ">", "0")
							.and("hasNewReply", "!=", "true")
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("createdTime", true));
			if (!Common.empty(reviewCount1)) {
				findAll.addAll(reviewCount1);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 查询全部是的错题 */
	public List<WrongTopicInfo2> queryAllAdept() {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Mastered items are ordered by lastReviewTime descending, so the most recently
			// reviewed comes first.
			findAll = create.findAll(Selector.from(WrongTopicInfo2.class)
					.where("wrongStatus", "=", "ADEPT")
					.and("userId", "=", userInfo.userId)
					.and("wrongDetele", "=", "0")
					.orderBy("lastReviewTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 根据科目查询状态为否的所有错题 */
	public List<WrongTopicInfo2> querySubjectIdNoAdept(String subjectName) {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Same three-part ordering as queryAllNoAdept, narrowed to one subjectName.
			List<WrongTopicInfo2> hasNewReplyTrue = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("hasNewReply", "=", "true")
							.and("subjectName", "=", subjectName)
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("lastReplyTime", true));
			// As in queryAllNoAdept, a failure in a later query leaves the earlier groups in the
			// returned list.
			if (!Common.empty(hasNewReplyTrue)) {
				findAll.addAll(hasNewReplyTrue);
			}
			List<WrongTopicInfo2> reviewCount0 = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("reviewCount", "=", "0")
							.and("hasNewReply", "!=", "true")
							.and("subjectName", "=", subjectName)
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("createdTime", true));
			if (!Common.empty(reviewCount0)) {
				findAll.addAll(reviewCount0);
			}
			List<WrongTopicInfo2> reviewCount1 = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "NOT_ADEPT")
							.and("reviewCount", ">", "0")
							.and("hasNewReply", "!=", "true")
							.and("subjectName", "=", subjectName)
							.and("userId", "=", userInfo.userId)
							.and("wrongDetele", "=", "0")
							.orderBy("createdTime", true));
			if (!Common.empty(reviewCount1)) {
				findAll.addAll(reviewCount1);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 根据科目查询状态为是的所有错题 */
	public List<WrongTopicInfo2> querySubjectIdAdept(String subjectName) {
		List<WrongTopicInfo2> findAll = new ArrayList<WrongTopicInfo2>();
		try {
			// Same as queryAllAdept, with an extra exact match on subjectName.
			findAll = create.findAll(Selector.from(WrongTopicInfo2.class)
					.where("wrongStatus", "=", "ADEPT")
					.and("subjectName", "=", subjectName)
					.and("userId", "=", userInfo.userId)
					.and("wrongDetele", "=", "0")
					.orderBy("lastReviewTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findAll;
	}

	/** 更新登录后数据库数据 */
	public void updataVisitorData(String userId) {
		try {
			// Selects all rows stored under visitorId, including those marked deleted.
			List<WrongTopicInfo2> visitorInfoList = create
					.findAll(Selector.from(WrongTopicInfo2.class).where(
							"userId", "=", userInfo.visitorId));
			for (WrongTopicInfo2 wrongTopicInfo : visitorInfoList) {
				wrongTopicInfo.setUserId(userId);
			}
			// Only the userId column is written back; the other fields of these rows stay as they
			// are.
			create.updateAll(visitorInfoList, "userId");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除错题
	 */
	public void deleteWrong(String wrongTopicId) {
		try {
			// Physically removes the row, unlike the wrongDetele mark; linked WrongTopicKnowInfo
			// rows are not touched here.
			create.delete(WrongTopicInfo2.class,
					WhereBuilder.b("wrongTopicId", "=", wrongTopicId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 已掌握的错题若下次回顾时间晚于七天后，则将其改为未掌握 */
	public void changeWrongStatus() {
		try {
			// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which fits in int arithmetic
			// before being added to the long. At now = T, only ADEPT rows with nextReviewTime
			// later than T + 604,800,000 are changed.
			long currTime = Calendar.getInstance().getTimeInMillis()
					+ 7 * 24 * 60 * 60 * 1000;

			// No wrongDetele filter is applied, so rows marked deleted are reset too.
			List<WrongTopicInfo2> findAll = create
					.findAll(Selector.from(WrongTopicInfo2.class)
							.where("wrongStatus", "=", "ADEPT")
							.and("nextReviewTime", ">", currTime)
							.and("userId", "=", userInfo.userId));
			for (WrongTopicInfo2 info : findAll) {
				info.setWrongStatus("NOT_ADEPT");
			}
			// Writes only the wrongStatus column of the rows just changed.
			create.updateAll(findAll, "wrongStatus");
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/** 查询掌握错题总数 */
	public Long queryAdeptCount() {
		Long count = 0L;
		try {
			// Counts rows marked wrongDetele as well, since none are excluded.
			count = create.count(Selector.from(WrongTopicInfo2.class)
					.where("wrongStatus", "=", "ADEPT")
					.and("userId", "=", userInfo.userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/** 查询有新回复的错题总数 */
	public Long queryhasNewReplyCount() {
		Long count = 0L;
		try {
			// Also counts rows marked deleted; it has no wrongStatus filter.
			count = create.count(Selector.from(WrongTopicInfo2.class)
					.where("hasNewReply", "=", "true")
					.and("userId", "=", userInfo.userId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 错题统计功能
	 */
	public List<StatisticsInfo> queryStatistics() {

		// Groups the current user's undeleted rows by subject remark and sorts subjects by
		// descending count. Rows with no matching subject form one group with a null remark.
		String querySqlForStatisticsInfo = "SELECT "
				+ "si.[name] AS subjectName,"
				+ "si.[remark] AS subjectRemark,"
				+ "COUNT(wti2.[wrongTopicId]) AS wtCount "
				+ " FROM "
				+ " com_brilalia_cuotibang_entity_WrongTopicInfo2 AS wti2 "
				+ "LEFT JOIN com_brilalia_cuotibang_entity_SubjectInfo AS si ON wti2.[subjectId] = si.[subjectId] "
				+ " WHERE wti2.[userId] = '" + userInfo.userId + "' AND wti2.[wrongDetele] = 0"
				+ " GROUP BY si.[remark] ORDER BY wtCount DESC";

		// On DbException, holds the subject entries finished before the failure.
		List<StatisticsInfo> findBySqlForStatisticsInfo = new ArrayList<StatisticsInfo>();
		try {
			// 知识点关联表可能还未建立(尚未选择过知识点)
			create.createTableIfNotExist(WrongTopicKnowInfo.class);
			List<DbModel> findBySqlForStatisticsInfoDbModeList = create
					.findDbModelAll(new SqlInfo(querySqlForStatisticsInfo));
			// Each subject group triggers two further queries, so n groups cost 2n + 1 queries in
			// all.
			for (int i = 0; i < findBySqlForStatisticsInfoDbModeList.size(); i++) {
				DbModel statisticsInfoDbMode = findBySqlForStatisticsInfoDbModeList.get(i);

				StatisticsInfo statisticsInfo = new StatisticsInfo();
				// Two subjects sharing a remark merge into one entry. SQLite takes subjectName
				// from one row of the group.
				statisticsInfo.setSubjectRemark(statisticsInfoDbMode.getString("subjectRemark"));
				statisticsInfo.setSubjectName(statisticsInfoDbMode.getString("subjectName"));
				// wtCount counts non-null wrongTopicId values in the group.
				statisticsInfo.setWtCount(statisticsInfoDbMode.getInt("wtCount"));

				// For the group with no matching subject the remark is null; String.valueOf turns
				// it into the text null, so the follow-up queries compare si.remark with that
				// literal.
				String mSubjectRemark = statisticsInfoDbMode.getString("subjectRemark");
				// 转义单引号，避免科目备注破坏SQL语句
				String escapedSubjectRemark = String.valueOf(mSubjectRemark).replace("'", "''");
				//查询某科目下，错题所属的知识点
				String queryForStatisticsWrongTopic = "SELECT "
						+ "si.[name] AS subjectName,"
						+ "si.[remark],"
						+ "COUNT(wti2.[wrongTopicId]) AS wtCount, "
						+ "kpi.[remark] AS wrongTopicName "
						+ "FROM "
						+ " com_brilalia_cuotibang_entity_WrongTopicInfo2 AS wti2 "
						+ "LEFT JOIN com_brilalia_cuotibang_entity_SubjectInfo AS si ON wti2.[subjectId] = si.[subjectId] "
						+ " LEFT JOIN com_brilalia_cuotibang_entity_WrongTopicKnowInfo AS wtki ON wti2.[wrongTopicId] = wtki.[wrongTopicId] "
						+ " LEFT JOIN com_brilalia_cuotibang_entity_knowPointInfo AS kpi ON wtki.[pointId] = kpi.[pointId] "
						+ " WHERE "
						+ "si.[remark] = '"
						+ escapedSubjectRemark + "'"
						+ " AND wti2.[userId] = '" + userInfo.userId + "' AND wti2.[wrongDetele] = 0"
						+ " GROUP BY kpi.[pointId] "
						+ " ORDER BY wtCount DESC "
						+ " LIMIT 0,3;";
				// LIMIT 0,3 keeps the three knowledge points with the most wrong topics. A topic
				// linked to two points counts once under each.
				List<DbModel> findBySqlForStatisticsWrongTopicDbModelList = create
						.findDbModelAll(new SqlInfo(queryForStatisticsWrongTopic));
				Map<String, Integer> wrongTopicMap = statisticsInfo.getWrongTopicMap();
				for (int j = 0; j < findBySqlForStatisticsWrongTopicDbModelList.size(); j++) {
					DbModel dbModel = findBySqlForStatisticsWrongTopicDbModelList.get(j);
					String wrongTopicName = dbModel.getString("wrongTopicName");
					// Topics with no linked point form a group with a null name through the LEFT
					// JOINs; skipping it means the map can hold fewer than three entries.
					if (!TextUtils.isEmpty(wrongTopicName)) {
						wrongTopicMap.put(wrongTopicName, dbModel.getInt("wtCount"));
					}
				}
				//查询某科目下，错误原因
				String ForStatisticsWrongCause = "SELECT "
						+ "si.[name] AS subjectName,"
						+ "si.[remark],"
						+ "COUNT(wti2.[wrongTopicId]) AS wtCount, "
						+ "wc.[name] AS wrongCauseName "
						+ "FROM "
						+ " com_brilalia_cuotibang_entity_WrongTopicInfo2 AS wti2 "
						+ "LEFT JOIN com_brilalia_cuotibang_entity_SubjectInfo AS si ON wti2.[subjectId] = si.[subjectId] "
						+ " LEFT JOIN com_brilalia_cuotibang_entity_WrongCause as wc ON wti2.[wrongCauseId] = wc.[wrongCauseId] "
						+ " WHERE "
						+ "si.[remark] = '"
						+ escapedSubjectRemark + "'"
						+ " AND wti2.[userId] = '" + userInfo.userId + "' AND wti2.[wrongDetele] = 0"
						+ " GROUP BY wc.[wrongCauseId] "
						+ " ORDER BY wtCount DESC "
						+ " LIMIT 0,3;";

				Map<String, Integer> wrongCauseMap = statisticsInfo.getWrongCauseMap();
				// Same pattern for wrong causes: at most three groups, largest count first,
				// grouped by wrongCauseId.
				List<DbModel> findBySqlForStatisticsWrongCauseDbModelList = create
						.findDbModelAll(new SqlInfo(ForStatisticsWrongCause));
				for (int j = 0; j < findBySqlForStatisticsWrongCauseDbModelList.size(); j++) {
					DbModel dbModel = findBySqlForStatisticsWrongCauseDbModelList.get(j);
					String wrongCauseName = dbModel.getString("wrongCauseName");
					// Drops the null-name group of topics whose wrongCauseId matches no WrongCause
					// row.
					if (!TextUtils.isEmpty(wrongCauseName)) {
						wrongCauseMap.put(wrongCauseName, dbModel.getInt("wtCount"));
					}
				}
				// Added only after both maps are filled, so a failure in either follow-up query
				// leaves this subject out.
				findBySqlForStatisticsInfo.add(statisticsInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return findBySqlForStatisticsInfo;
	}
}
