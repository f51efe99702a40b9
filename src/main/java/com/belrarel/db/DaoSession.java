/*
 * Wires one DAO into a session: the constructor takes the SceneRecordDao config from the map,
 * gives it an identity scope of the requested type, builds the DAO on it with this session and
 * registers it for SceneRecord, so generic session calls for that entity reach it; clear() empties
 * that scope.
 */
package com.belrarel.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sceneRecordDaoConfig;
    private final SceneRecordDao sceneRecordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Works on a clone rather than the map's shared config; a map lacking a SceneRecordDao
        // entry makes this line throw NullPointerException.
        sceneRecordDaoConfig = daoConfigMap.get(SceneRecordDao.class).clone();
        sceneRecordDaoConfig.initIdentityScope(type);

        sceneRecordDao = new SceneRecordDao(sceneRecordDaoConfig, this);

        registerDao(SceneRecord.class, sceneRecordDao);
    }
    
    public void clear() {
        // Empties the cached entities only, so later loads build fresh objects; database rows are
        // untouched.
        sceneRecordDaoConfig.getIdentityScope().clear();
    }

    public SceneRecordDao getSceneRecordDao() {
        return sceneRecordDao;
    }

}
