/*
 * Maps UsersOrder objects to and from rows of the USERS_ORDER SQLite table through greenDAO's
 * AbstractDao. The static createTable and dropTable methods manage the schema. Both bindValues
 * overloads write an entity into a prepared statement, and the readEntity pair turn a cursor row
 * back into an entity. All of them depend on the same fixed column order, 0 to 13, that Properties
 * declares, so a column change must be made in every one of them. The Status enum is kept as an
 * integer through one StatusConverter shared by writes and reads, and attachEntity hands the
 * constructor's DaoSession to each entity the base class attaches.
 */
package com.lorrilio.gates.software.retouchnow.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USERS_ORDER".
*/
public class UsersOrderDao extends AbstractDao<UsersOrder, Long> {

    /**
     * Quoted in the SQL below, so the index statement and any hand-written query must use the same
     * spelling.
     */
    public static final String TABLENAME = "USERS_ORDER";

    /**
     * Properties of entity UsersOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: readEntity reads it at offset plus this
         * number, and bindValues binds it at this number plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OderID = new Property(1, String.class, "oderID", false, "ODER_ID");
        public final static Property ServerOrderID = new Property(2, String.class, "serverOrderID", false, "SERVER_ORDER_ID");
        public final static Property DownloadID = new Property(3, Long.class, "downloadID", false, "DOWNLOAD_ID");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property IsViewved = new Property(5, Boolean.class, "isViewved", false, "IS_VIEWVED");
        public final static Property IsRated = new Property(6, Boolean.class, "isRated", false, "IS_RATED");
        /**
         * Only this property uses primitive boolean, which matches the NOT NULL DOWNLOADED column
         * and is why it is bound and read with no null check.
         */
        public final static Property Downloaded = new Property(7, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property OriginalPhoto = new Property(8, String.class, "originalPhoto", false, "ORIGINAL_PHOTO");
        public final static Property ResultPhoto = new Property(9, String.class, "resultPhoto", false, "RESULT_PHOTO");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property CreatedDate = new Property(11, Long.class, "createdDate", false, "CREATED_DATE");
        public final static Property ReceivedDate = new Property(12, Long.class, "receivedDate", false, "RECEIVED_DATE");
        public final static Property Modifications = new Property(13, String.class, "modifications", false, "MODIFICATIONS");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * on to the entity.
     */
    private DaoSession daoSession;

    /**
     * Shared by both bindValues overloads and both readEntity methods, so a Status written and
     * then read comes back through the same int mapping.
     */
    private final UsersOrder.StatusConverter statusConverter = new UsersOrder.StatusConverter();

    public UsersOrderDao(DaoConfig config) {
        super(config);
    }
    
    public UsersOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a second call is a no-op rather than an error when the table and
        // index already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY it aliases SQLite's rowid. The unique index rejects a
        // second row with the same DOWNLOAD_ID, ODER_ID, USER_ID and CREATED_DATE. SQLite treats
        // NULLs as distinct in unique indexes, so rows with a null in any of those four columns
        // never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"USERS_ORDER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ODER_ID\" TEXT," + // 1: oderID
                "\"SERVER_ORDER_ID\" TEXT," + // 2: serverOrderID
                "\"DOWNLOAD_ID\" INTEGER," + // 3: downloadID
                "\"USER_ID\" TEXT," + // 4: userId
                "\"IS_VIEWVED\" INTEGER," + // 5: isViewved
                "\"IS_RATED\" INTEGER," + // 6: isRated
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 7: downloaded
                "\"ORIGINAL_PHOTO\" TEXT," + // 8: originalPhoto
                "\"RESULT_PHOTO\" TEXT," + // 9: resultPhoto
                "\"STATUS\" INTEGER," + // 10: status
                "\"CREATED_DATE\" INTEGER," + // 11: createdDate
                "\"RECEIVED_DATE\" INTEGER," + // 12: receivedDate
                "\"MODIFICATIONS\" TEXT);"); // 13: modifications
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USERS_ORDER_DOWNLOAD_ID_ODER_ID_USER_ID_CREATED_DATE_DESC ON USERS_ORDER" +
                " (\"DOWNLOAD_ID\" ASC,\"ODER_ID\" ASC,\"USER_ID\" ASC,\"CREATED_DATE\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USERS_ORDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UsersOrder entity) {
        // Clearing first resets every parameter to NULL. When a statement is reused, a null field
        // therefore writes NULL and not the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next rowid, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String oderID = entity.getOderID();
        if (oderID != null) {
            stmt.bindString(2, oderID);
        }
 
        String serverOrderID = entity.getServerOrderID();
        if (serverOrderID != null) {
            stmt.bindString(3, serverOrderID);
        }
 
        Long downloadID = entity.getDownloadID();
        if (downloadID != null) {
            stmt.bindLong(4, downloadID);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
 
        Boolean isViewved = entity.getIsViewved();
        if (isViewved != null) {
            // Booleans are stored as 1 or 0. A null Boolean leaves the column NULL, so the column
            // can hold true, false or unset.
            stmt.bindLong(6, isViewved ? 1L: 0L);
        }
 
        Boolean isRated = entity.getIsRated();
        if (isRated != null) {
            stmt.bindLong(7, isRated ? 1L: 0L);
        }
        // DOWNLOADED is NOT NULL, so this parameter is always bound and never left as NULL.
        stmt.bindLong(8, entity.getDownloaded() ? 1L: 0L);
 
        String originalPhoto = entity.getOriginalPhoto();
        if (originalPhoto != null) {
            stmt.bindString(9, originalPhoto);
        }
 
        String resultPhoto = entity.getResultPhoto();
        if (resultPhoto != null) {
            stmt.bindString(10, resultPhoto);
        }
 
        UsersOrder.Status status = entity.getStatus();
        if (status != null) {
            // Stored as the converter's int for the enum. For example, a Status the converter maps
            // to 2 is written as 2 in column 11 and read back through convertToEntityProperty(2).
            stmt.bindLong(11, statusConverter.convertToDatabaseValue(status));
        }
 
        Long createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(12, createdDate);
        }
 
        Long receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(13, receivedDate);
        }
 
        String modifications = entity.getModifications();
        if (modifications != null) {
            stmt.bindString(14, modifications);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UsersOrder entity) {
        // Same mapping as the DatabaseStatement overload, for the platform SQLiteStatement. The
        // two must stay identical in index order and null handling.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String oderID = entity.getOderID();
        if (oderID != null) {
            stmt.bindString(2, oderID);
        }
 
        String serverOrderID = entity.getServerOrderID();
        if (serverOrderID != null) {
            stmt.bindString(3, serverOrderID);
        }
 
        Long downloadID = entity.getDownloadID();
        if (downloadID != null) {
            stmt.bindLong(4, downloadID);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
 
        Boolean isViewved = entity.getIsViewved();
        if (isViewved != null) {
            stmt.bindLong(6, isViewved ? 1L: 0L);
        }
 
        Boolean isRated = entity.getIsRated();
        if (isRated != null) {
            stmt.bindLong(7, isRated ? 1L: 0L);
        }
        stmt.bindLong(8, entity.getDownloaded() ? 1L: 0L);
 
        String originalPhoto = entity.getOriginalPhoto();
        if (originalPhoto != null) {
            stmt.bindString(9, originalPhoto);
        }
 
        String resultPhoto = entity.getResultPhoto();
        if (resultPhoto != null) {
            stmt.bindString(10, resultPhoto);
        }
 
        UsersOrder.Status status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, statusConverter.convertToDatabaseValue(status));
        }
 
        Long createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(12, createdDate);
        }
 
        Long receivedDate = entity.getReceivedDate();
        if (receivedDate != null) {
            stmt.bindLong(13, receivedDate);
        }
 
        String modifications = entity.getModifications();
        if (modifications != null) {
            stmt.bindString(14, modifications);
        }
    }

    @Override
    protected final void attachEntity(UsersOrder entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity, giving it the session stored at
        // construction, which is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. A NULL _id gives a null key and not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UsersOrder readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. With offset 0, _id is column 0
        // and STATUS is column 10. With offset 5, the same fields come from columns 5 and 15.
        UsersOrder entity = new UsersOrder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // oderID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // serverOrderID
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // downloadID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isViewved
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isRated
            cursor.getShort(offset + 7) != 0, // downloaded
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // originalPhoto
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resultPhoto
            cursor.isNull(offset + 10) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 10)), // status
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // createdDate
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // receivedDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // modifications
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UsersOrder entity, int offset) {
        // Refreshes an existing instance in place and overwrites every field, including setting
        // fields to null where the row holds NULL, so no stale value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOderID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerOrderID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadID(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsViewved(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsRated(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDownloaded(cursor.getShort(offset + 7) != 0);
        entity.setOriginalPhoto(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResultPhoto(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : statusConverter.convertToEntityProperty(cursor.getInt(offset + 10)));
        entity.setCreatedDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setReceivedDate(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setModifications(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UsersOrder entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowid returned by the insert equals the stored
        // _id, so the entity's id matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UsersOrder entity) {
        // Accepts null and returns null, whereas hasKey calls getId directly and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UsersOrder entity) {
        // An entity whose id is null counts as not yet stored.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations on this entity type.
        return true;
    }
    
}
