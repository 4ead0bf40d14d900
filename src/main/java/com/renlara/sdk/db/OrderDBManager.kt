/*
 * Stores order records in one SQLite table keyed by orderId and returns them per app and user.
 * Each write stamps a growing seq number that breaks ties between equal times. One shared instance
 * serializes its own calls through @Synchronized.
 */
package com.renlara.sdk.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renlara.sdk.function.pay.bean.OrderBean

/**
 * 本地订单记录（充值记录），按 appId + userId 查询，最新的在前
 */
class OrderDBManager private constructor(context: Context) :
    SQLiteOpenHelper(context, "road7_order.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // orderId is the primary key, so writing an existing orderId replaces that row.
        db.execSQL(
            "CREATE TABLE $TABLE (orderId TEXT PRIMARY KEY, orderInfo TEXT, userId INTEGER, appId INTEGER, " +
                    "cpOrderId TEXT, productId TEXT, productName TEXT, amount INTEGER, status INTEGER, time INTEGER, " +
                    "seq INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, which discards every stored order.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * Synchronizing keeps the seq read and the insert atomic with respect to other calls on this
     * manager.
     */
    @Synchronized
    fun insertOrUpdate(order: OrderBean) {
        val db = writableDatabase
        // Next seq is the current maximum plus one: with rows 1 to 3 this gives 4, and an empty
        // table gives 0 + 1 = 1.
        val seq = db.compileStatement("SELECT IFNULL(MAX(seq), 0) + 1 FROM $TABLE").simpleQueryForLong()
        val values = ContentValues().apply {
            put("orderId", order.orderId)
            put("orderInfo", order.orderInfo)
            put("userId", order.userId)
            put("appId", order.appId)
            put("cpOrderId", order.cpOrderId)
            put("productId", order.productId)
            put("productName", order.productName)
            put("amount", order.amount)
            put("status", order.status)
            put("time", order.time)
            put("seq", seq)
        }
        // CONFLICT_REPLACE overwrites the whole row for a repeated orderId and gives it the new
        // seq.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    @Synchronized
    fun queryOrderList(appId: Long, userId: Long): List<OrderBean> {
        val list = ArrayList<OrderBean>()
        // Ordering by time and then seq, both descending, puts the most recently written row first
        // among orders with the same time.
        readableDatabase.query(
            TABLE, null, "appId = ? AND userId = ?", arrayOf(appId.toString(), userId.toString()),
            null, null, "time DESC, seq DESC"
        ).use { c ->
            fun str(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
            // The integer columns amount and status are read as Long and narrowed with toInt
            // below.
            fun long(name: String): Long = c.getLong(c.getColumnIndexOrThrow(name))
            while (c.moveToNext()) {
                list.add(
                    OrderBean(
                        orderId = str("orderId"), orderInfo = str("orderInfo"), userId = long("userId"),
                        appId = long("appId"), cpOrderId = str("cpOrderId"), productId = str("productId"),
                        productName = str("productName"), amount = long("amount").toInt(),
                        status = long("status").toInt(), time = long("time")
                    )
                )
            }
        }
        return list
    }

    @Synchronized
    fun deleteOrderList(appId: Long, userId: Long) {
        // Removes every order row matching both ids; other users and apps are untouched.
        writableDatabase.delete(TABLE, "appId = ? AND userId = ?", arrayOf(appId.toString(), userId.toString()))
    }

    companion object {
        private const val TABLE = "orders"
        /**
         * Holds the single instance; access goes through the synchronized getInstance.
         */
        private var instance: OrderDBManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OrderDBManager =
            instance ?: OrderDBManager(context.applicationContext ?: context).also { instance = it }
    }
}
