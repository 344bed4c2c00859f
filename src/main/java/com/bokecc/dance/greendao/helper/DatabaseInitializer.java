package com.bokecc.dance.greendao.helper;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.entity.FollowRecord;
import com.bokecc.dance.greendao.DaoManager;
import com.bokecc.dance.greendao.UserVideoDao;

import java.util.List;

/**
 * database helper
 */
public class DatabaseInitializer {

	private static final String TAG = DatabaseInitializer.class.getSimpleName();

	/**
	 * @return UserVideoDao
	 */
	private static UserVideoDao getUserVideoDao() {
		// Each call resolves the DAO through the singleton's session. Nothing is cached in this
		// class.
		return DaoManager.getInstance().getDaoSession().getUserVideoDao();
	}

	/**
	 * 插入
	 */
	public static long insert(FollowRecord info) {
		return getUserVideoDao().insert(info);
	}

	/**
	 * 分配 record 维护自增id
	 */
	public static int assignIndex(FollowRecord info) {
		// Returns -1 and inserts nothing when a record for this video already carries flag "1".
		if (checkFlag(info)) {
			return -1;
		}

		int index = 1;

		List<FollowRecord> list = getUserVideoDao().queryBuilder()
				.where(UserVideoDao.Properties.UserId.eq(info.getUserId())).build().list();
		if (list != null && list.size() > 0) {
			// The index is stored as a string and parsed from every row the query returns; the
			// highest one is used. For example, "3" gives the new record "4". A non-numeric index
			// throws NumberFormatException.
			int max = 0;
			for (FollowRecord record : list) {
				max = Math.max(max, Integer.valueOf(record.getIndex()));
			}
			index = max + 1;
		}

		info.setIndex("" + index);

		insert(info);

		return index;
	}

	/**
	 * check record flag
	 */
	public static boolean checkFlag(FollowRecord info) {
		boolean isData = false;
		List<FollowRecord> list = getUserVideoDao().queryBuilder()
				.where(UserVideoDao.Properties.UserId.eq(info.getUserId())).build().list();
		if (list != null && list.size() > 0) {
			// Only the first matching row's flag is checked.
			if ("1".equals(list.get(0).getFlag())) {
				isData = true;
			}
		}

		return isData;
	}

	/**
	 * 数量大于等于1000清空数据
	 */
	public static void trimIfNeeded() {
		try {
			long ll = getUserVideoDao().count();
			LogUtils.log(TAG, "count :" + ll);
			// At 1000 rows or more, the whole table is cleared rather than trimmed to a size. Any
			// exception is swallowed, so callers never see a failure.
			if (ll >= 1000) {
				getUserVideoDao().deleteAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
