package com.bokecc.dance.greendao;

import com.bokecc.dance.app.GlobalApplication;

/**
 * Opens the app's greenDAO database once and hands out its session.
 */
public class DaoManager {

    private static final String DB_NAME = "follow_record.db";
    private static DaoManager instance;
    private DaoSession daoSession;

    private DaoManager() {
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    /**
     * Opens the database with the application context; later calls keep the open session.
     */
    public static void init() {
        getInstance().getDaoSession();
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(GlobalApplication.getAppContext(), DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
