/*
 * Loads the current user's service messages sorted on createdTime, taking userId from the
 * inherited userSp with "visitor" as the fallback.
 */
package com.brilalia.cuotibang.dao;

import android.content.Context;

import com.brilalia.cuotibang.entity.ServiceMessageInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ServiceMessageInfoDAO extends BaseDAO<ServiceMessageInfo> {

    public ServiceMessageInfoDAO(Context context) {
        super(context);
    }

    /**
     * 查询表中所有消息，按升序排序
     *
     * @return
     */
    public List<ServiceMessageInfo> findAllOrderByCreatTimeAsc() {
        // Stays null when the query throws, so callers must check for null before iterating.
        List<ServiceMessageInfo> list = null;
        try {
            list = create.findAll(Selector.from(ServiceMessageInfo.class)
                    .where("userId", "=", userSp.getString("userId", "visitor"))
                    .orderBy("createdTime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


}
