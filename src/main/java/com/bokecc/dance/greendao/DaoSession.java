/*
 * Per-session holder for the single UserVideoDao, built from a copy of the config that DaoMaster
 * registered.
 */
package com.bokecc.dance.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.bokecc.dance.entity.FollowRecord;

/**
 * session manager
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig daoConfig;

	private final UserVideoDao userVideoDao;

	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// The config is cloned so this session's identity scope is set on a private copy, not on
		// the map shared by other sessions.
		daoConfig = daoConfigMap.get(UserVideoDao.class).clone();
		daoConfig.initIdentityScope(type);

		userVideoDao = new UserVideoDao(daoConfig, this);

		// Registered under FollowRecord.class, so session-level entity calls for FollowRecord are
		// routed to userVideoDao.
		registerDao(FollowRecord.class, userVideoDao);
	}

	public UserVideoDao getUserVideoDao() {
		return userVideoDao;
	}

}
