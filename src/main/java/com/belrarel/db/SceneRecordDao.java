/*
 * Maps SceneRecord to the SCENE_RECORD table for greenDAO's AbstractDao. createTable and dropTable
 * issue the DDL; bindValues writes an entity's fields into an insert or update statement by
 * position; readKey and the two readEntity methods read them back from a cursor starting at an
 * offset; getKey and updateKeyAfterInsert expose pictureId, a text key, as the identity. Column
 * order 0 to 6 must agree across Properties, the CREATE statement, bindValues (1-based) and
 * readEntity (offset-based).
 */
package com.belrarel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SCENE_RECORD".
*/
public class SceneRecordDao extends AbstractDao<SceneRecord, String> {

    public static final String TABLENAME = "SCENE_RECORD";

    /**
     * Properties of entity SceneRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the fourth marks the primary key; PictureId
         * is the only key column.
         */
        public final static Property PictureId = new Property(0, String.class, "pictureId", true, "PICTURE_ID");
        public final static Property CloudTargetId = new Property(1, String.class, "cloudTargetId", false, "CLOUD_TARGET_ID");
        public final static Property LocalScenePath = new Property(2, String.class, "localScenePath", false, "LOCAL_SCENE_PATH");
        public final static Property LocalTargetId = new Property(3, String.class, "localTargetId", false, "LOCAL_TARGET_ID");
        public final static Property Version = new Property(4, Integer.class, "version", false, "VERSION");
        public final static Property SceneId = new Property(5, String.class, "sceneId", false, "SCENE_ID");
        public final static Property Date = new Property(6, java.util.Date.class, "date", false, "DATE");
    };


    public SceneRecordDao(DaoConfig config) {
        super(config);
    }
    
    public SceneRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SCENE_RECORD'
        // (...), so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SCENE_ID is NOT NULL alongside the key; DATE is an INTEGER holding epoch milliseconds,
        // as bindValues and readEntity show.
        db.execSQL("CREATE TABLE " + constraint + "'SCENE_RECORD' (" + //
                "'PICTURE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: pictureId
                "'CLOUD_TARGET_ID' TEXT," + // 1: cloudTargetId
                "'LOCAL_SCENE_PATH' TEXT," + // 2: localScenePath
                "'LOCAL_TARGET_ID' TEXT," + // 3: localTargetId
                "'VERSION' INTEGER," + // 4: version
                "'SCENE_ID' TEXT NOT NULL ," + // 5: sceneId
                "'DATE' INTEGER);"); // 6: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCENE_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SceneRecord entity) {
        // Clears values left from the previous entity, because the null fields skipped below would
        // otherwise keep them; an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        String pictureId = entity.getPictureId();
        if (pictureId != null) {
            // Bind indices are 1-based, one above the Properties ordinals; a null pictureId stays
            // unbound and the insert then breaks the NOT NULL key.
            stmt.bindString(1, pictureId);
        }
 
        String cloudTargetId = entity.getCloudTargetId();
        if (cloudTargetId != null) {
            stmt.bindString(2, cloudTargetId);
        }
 
        String localScenePath = entity.getLocalScenePath();
        if (localScenePath != null) {
            stmt.bindString(3, localScenePath);
        }
 
        String localTargetId = entity.getLocalTargetId();
        if (localTargetId != null) {
            stmt.bindString(4, localTargetId);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(5, version);
        }
        // No null check: sceneId must be non-null to match the NOT NULL column, and Android's
        // bindString throws IllegalArgumentException for null.
        stmt.bindString(6, entity.getSceneId());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; a Date one second after the epoch is written
            // as 1000 and read back by new Date(1000).
            stmt.bindLong(7, date.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so entity column 0 is offset
        // + 0; this lets a query put other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SceneRecord readEntity(Cursor cursor, int offset) {
        // Argument order matches the seven-argument SceneRecord constructor and the column order;
        // sceneId is read without a null check because its column is NOT NULL.
        SceneRecord entity = new SceneRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pictureId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cloudTargetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localScenePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localTargetId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // version
            cursor.getString(offset + 5), // sceneId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SceneRecord entity, int offset) {
        // Refreshes an existing instance in place with the same mapping as the constructor-based
        // readEntity; sceneUrl, progress and listener keep their values.
        entity.setPictureId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCloudTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalScenePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalTargetId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSceneId(cursor.getString(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SceneRecord entity, long rowId) {
        // The key is the caller-supplied pictureId, so the SQLite rowId is ignored.
        return entity.getPictureId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SceneRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getPictureId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
