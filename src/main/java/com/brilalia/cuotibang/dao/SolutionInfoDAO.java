/*
 * Looks up SolutionInfo rows by questionId, returning either the first matching solution or the
 * number of matches.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.SolutionInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class SolutionInfoDAO extends BaseDAO<SolutionInfo> {

	public SolutionInfoDAO(Context context) {
		super(context);
	}

	public SolutionInfo getByQustionId(String questionId) {
		SolutionInfo solutionInfo = null;
		try {
			// findFirst yields null when nothing matches, and a DbException also leaves the result
			// null.
			solutionInfo = create.findFirst(Selector
					.from(SolutionInfo.class).where("questionId", "=", questionId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return solutionInfo;
	}

	public int getSolutionCount(String questionId) {
		int result = 0;
		try {
			// The long count is narrowed to int; a failed query reports 0.
			result = (int) create.count(Selector.from(SolutionInfo.class).where(
					"questionId", "=", questionId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

}
