/*
 * A retouch order owned by one user: it holds the original and result photos, the status, dates,
 * and the flags for download, viewing, and rating. greenDAO stores it through UsersOrderDao, and
 * it travels between components as a Parcelable. Modifications are kept as a JSON string and
 * turned into objects with Gson when asked. Once __setDaoSession attaches it, delete, refresh, and
 * update act on its row; until then they throw.
 */
package com.lorrilio.gates.software.retouchnow.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.lorrilio.gates.software.retouchnow.utils.Utils;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class UsersOrder implements Parcelable {

    /**
     * Starts false, so a new order counts as not downloaded.
     */
    private boolean downloaded = false;

    public boolean isNotDownloaded() {
        // Only DONE orders can be pending download; PROCESSING and REJECT orders give false
        // whatever the flag holds.
        return status == Status.DONE && !downloaded;
    }

    /**
     * Ordinals are what get stored and parcelled, for example DONE is 1. Reordering or inserting
     * constants remaps orders that are already saved.
     */
    public enum Status
    {
        PROCESSING,
        DONE,
        REJECT
    }


    private Long id;
    private String oderID;
    private String serverOrderID;
    private Long downloadID;
    private String userId;
    /**
     * The boxed flags start false but can be set to null; the parcel code uses
     * writeValue/readValue, so null survives the round trip.
     */
    private Boolean isViewved = false;
    private Boolean isRated = false;
    /**
     * 0 means "not set"; the Date getters return null for 0.
     */
    private Long createdDate = 0l;
    private Long receivedDate = 0l;

    private Status status;
    private String originalPhoto;
    private String resultPhoto;

    private String modifications;

    public UsersOrder() {
    }

    /**
     * Sets every stored field, including the database id.
     */
    public UsersOrder(Long id, String oderID, String serverOrderID, Long downloadID, String userId, Boolean isViewved, Boolean isRated, boolean downloaded, String originalPhoto, String resultPhoto, Status status, Long createdDate, Long receivedDate, String modifications) {
        this.id = id;
        this.oderID = oderID;
        this.serverOrderID = serverOrderID;
        this.downloadID = downloadID;
        this.userId = userId;
        this.isViewved = isViewved;
        this.isRated = isRated;
        this.downloaded = downloaded;
        this.originalPhoto = originalPhoto;
        this.resultPhoto = resultPhoto;
        this.status = status;
        this.createdDate = createdDate;
        this.receivedDate = receivedDate;
        this.modifications = modifications;
    }

    /**
     * Leaves id, downloadID, and userId null and downloaded false; the primitive flags are boxed
     * on assignment.
     */
    public UsersOrder(String modifications, Status status, String resultPhoto, String originalPhoto, boolean isRated, boolean isViewved, Long receivedDate, Long createdDate, String oderID, String serverOrderID) {
        this.modifications = modifications;
        this.status = status;
        this.resultPhoto = resultPhoto;
        this.originalPhoto = originalPhoto;
        this.isRated = isRated;
        this.isViewved = isViewved;
        this.receivedDate = receivedDate;
        this.createdDate = createdDate;
        this.oderID = oderID;
        this.serverOrderID = serverOrderID;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(final boolean downloaded) {
        this.downloaded = downloaded;
    }
    public void setDownloadID(final Long downloadID) {
        this.downloadID = downloadID;
    }

    public String getServerOrderID() {
        return serverOrderID;
    }

    public void setServerOrderID(String serverOrderID) {
        this.serverOrderID = serverOrderID;
    }

    /**
     * Starts a new order as PROCESSING, timestamped with the current time, with a random local
     * order ID. OrdersStorage.getByUserOrderID looks orders up by that ID later.
     */
    public static UsersOrder create(String orginalPhoto, String userId) {
        UsersOrder order = new UsersOrder();
        order.setOderID(Utils.getRandomString());
        order.setCreatedDate(new Date().getTime());
        order.setStatus(UsersOrder.Status.PROCESSING);

        order.setOrginalPhoto(orginalPhoto);
        order.setUserId(userId);

        return order;
    }

    public void setIncommingDate(Date date) {
        // date must not be null, because getTime() is called on it.
        this.setReceivedDate(date.getTime());
    }

    public Date getIncommingDate() {
        // receivedDate must not be null here, since comparing it with 0 unboxes the Long.
        return getReceivedDate() == 0 ? null : new Date(getReceivedDate());
    }

    public Date getOutgoingDate() {
        // createdDate must not be null, for the same unboxing reason; 0 gives null.
        return getCreatedDate() == 0 ? null : new Date(getCreatedDate());
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public String getOriginalPhoto() {
        return originalPhoto;
    }

    public void setOrginalPhoto(String orginalPhoto) {
        this.originalPhoto = orginalPhoto;
    }

    public String getResultPhoto() {
        return resultPhoto;
    }

    public void setResultPhoto(String resultPhoto) {
        this.resultPhoto = resultPhoto;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getOderID() {
        return oderID;
    }

    public void setOderID(String oderID) {
        this.oderID = oderID;
    }

    public void setModificationsObject(Modifications obj) {
        Gson gson = new Gson();
        // Serializes the whole object to JSON and overwrites the stored string.
        this.modifications = gson.toJson(obj);
    }

    public Modifications getModificationsObject() {
        Gson gson = new Gson();
        // Gson returns null when modifications is null, so callers must handle a null result.
        return gson.fromJson(modifications, Modifications.class);
    }

    public Long getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Long receivedDate) {
        this.receivedDate = receivedDate;
    }



    public Boolean getIsViewved() {
        return isViewved;
    }

    public void setIsViewved(Boolean isViewved) {
        this.isViewved = isViewved;
    }

    public Boolean getIsRated() {
        return this.isRated;
    }

    public void setIsRated(Boolean isRated) {
        this.isRated = isRated;
    }

    public String getModifications() {
        return modifications;
    }

    public void setModifications(String modifications) {
        this.modifications = modifications;
    }

    public Long getDownloadID() {
        return downloadID;
    }

    public boolean getDownloaded() {
        return this.downloaded;
    }

    public void setOriginalPhoto(String originalPhoto) {
        this.originalPhoto = originalPhoto;
    }

    @Override
    public String toString() {
        return "UsersOrder{" +
                "oderID='" + oderID + '\'' +
                ", createdDate=" + createdDate +
                ", orginalPhoto='" + originalPhoto + '\'' +
                ", resultPhoto='" + resultPhoto + '\'' +
                ", status=" + status +

                '}';
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Only an entity attached by __setDaoSession has a DAO; a detached one throws instead of
        // touching the database.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.oderID);
        dest.writeString(this.userId);
        dest.writeValue(this.createdDate);
        dest.writeValue(this.receivedDate);
        dest.writeValue(this.isViewved);
        dest.writeValue(this.isRated);
        dest.writeString(this.originalPhoto);
        dest.writeString(this.resultPhoto);
        // A null status is written as -1, since an ordinal is never negative.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.modifications);
        dest.writeString(this.serverOrderID);
        dest.writeValue(this.downloadID);
        // writeValue boxes the primitive flag, which matches the Boolean cast when it is read
        // back.
        dest.writeValue(this.downloaded);
    }

    protected UsersOrder(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.oderID = in.readString();
        this.userId = in.readString();
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.receivedDate = (Long) in.readValue(Long.class.getClassLoader());
        this.isViewved = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isRated = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.originalPhoto = in.readString();
        this.resultPhoto = in.readString();
        int tmpStatus = in.readInt();
        // -1 turns back into null; any other value indexes Status.values(), for example 2 gives
        // REJECT.
        this.status = tmpStatus == -1 ? null : Status.values()[tmpStatus];
        this.modifications = in.readString();
        this.serverOrderID = in.readString();
        this.downloadID = (Long) in.readValue(Long.class.getClassLoader());
        // The value is unboxed into the primitive field, so it must have been written as a
        // non-null Boolean.
        this.downloaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<UsersOrder> CREATOR = new Parcelable.Creator<UsersOrder>() {
        @Override
        public UsersOrder createFromParcel(Parcel source) {
            return new UsersOrder(source);
        }

        @Override
        public UsersOrder[] newArray(int size) {
            return new UsersOrder[size];
        }
    };



        /**
         * Marked transient so the DAO links stay out of Java serialization, and Gson skips them by
         * default; they are null until __setDaoSession runs.
         */
        private transient UsersOrderDao myDao;
    private transient DaoSession daoSession;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, so delete, refresh, and update throw again.
        myDao = daoSession != null ? daoSession.getUsersOrderDao() : null;
    }

    static class StatusConverter {
        public Status convertToEntityProperty(Integer databaseValue) {
            // Maps a stored ordinal back to a constant; a value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return Status.values()[databaseValue];
        }

        public Integer convertToDatabaseValue(Status entityProperty) {
            // Stores the ordinal, the same integer OrdersStorage compares against in its status
            // filters.
            return entityProperty.ordinal();
        }
    }

}
