/*
 * Static queries and writes for saved orders, each reaching the greenDAO UsersOrderDao through the
 * application singleton's session. Status is matched as the enum ordinal, the same integer the
 * entity stores.
 */
package com.lorrilio.gates.software.retouchnow.db;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.model.UsersOrderDao;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Collections;
import java.util.List;

public class OrdersStorage {
    /**
     * Finished orders of the given user that are not yet marked downloaded and have no download ID
     * yet, so no download has been started for them.
     */
    public static List<UsersOrder> getToDownloadOrderList(String userID) {
        return RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().where(
                UsersOrderDao.Properties.UserId.eq(userID),
                UsersOrderDao.Properties.Status.eq(UsersOrder.Status.DONE.ordinal()),
                UsersOrderDao.Properties.Downloaded.eq(false),
                UsersOrderDao.Properties.DownloadID.isNull()).list();
    }


    /**
     * Counts finished orders that have been downloaded but not yet viewed, without loading the
     * rows.
     */
    public static long getNewCount(String userID) {
        return RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().where(
                UsersOrderDao.Properties.UserId.eq(userID),
                UsersOrderDao.Properties.Status.eq(UsersOrder.Status.DONE.ordinal()),
                UsersOrderDao.Properties.Downloaded.eq(true),
                UsersOrderDao.Properties.IsViewved.eq(false)).count();
    }

    /**
     * Inserts the order, or replaces the stored row that has the same primary key.
     */
    public static void saveOrder(UsersOrder order) {
        RetouchApp.getInstance().getDaoSession().getUsersOrderDao().insertOrReplace(order);
    }

    public static List<UsersOrder> getOrders() {
        GoogleSignInAccount account = RetouchApp.getInstance().getAcct();
        List<UsersOrder> users;
        // With no signed-in account, the problem is reported and an empty immutable list is
        // returned, so callers must not add to it.
        if (account == null) {
            FirebaseCrash.report(new Exception("Orders storage: account is null"));
            users = Collections.emptyList();
        } else {
            // Newest orders come first because the list is sorted by descending creation time.
            users = RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().where(UsersOrderDao.Properties.UserId.eq(account.getId())).orderDesc(UsersOrderDao.Properties.CreatedDate).list();
        }
        return users;

    }

    public static List<UsersOrder> getAllOrdersForDebug() {
        return RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().list();
    }

    /**
     * unique() returns null when nothing matches and throws when more than one row shares this
     * download ID.
     */
    public static UsersOrder getOrderByDownloadID(Long downloadID) {
        return RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().where(UsersOrderDao.Properties.DownloadID.eq(downloadID)).unique();
    }

    /**
     * Looks up by the local order ID that UsersOrder.create assigns; unique() throws if that ID
     * occurs twice.
     */
    public static UsersOrder getByUserOrderID(String oderID) {
        return RetouchApp.getInstance().getDaoSession().getUsersOrderDao().queryBuilder().where(UsersOrderDao.Properties.OderID.eq(oderID)).unique();
    }

    public static void delete(UsersOrder order) {
        RetouchApp.getInstance().getDaoSession().getUsersOrderDao().delete(order);
    }
}
