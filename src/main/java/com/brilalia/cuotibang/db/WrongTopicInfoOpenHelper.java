/*
 * Declares one private DbUtils field and no methods.
 */
package com.brilalia.cuotibang.db;

import com.lidroid.xutils.DbUtils;

/**
 *  错题
 */
public class WrongTopicInfoOpenHelper {
    private DbUtils dbUtils;

}
