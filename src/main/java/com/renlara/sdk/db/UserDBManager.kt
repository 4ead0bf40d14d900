/*
 * Keeps one SQLite row per userId for users stored on this device. Each write stamps a growing
 * seq, and every query returns rows newest-first by that seq. Reads rebuild a UserInfo through its
 * setters, including a fresh VerifyBean.
 */
package com.renlara.sdk.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renlara.sdk.common.utils_business.cache.BaseCache
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.account.bean.VerifyBean

/**
 * 本机登录过的用户（按 userId 唯一），最近写入的排在前面
 */
class UserDBManager private constructor(context: Context) :
    SQLiteOpenHelper(context, "road7_user.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // userId is the primary key, so storing the same user again replaces the row rather than
        // adding one.
        db.execSQL(
            "CREATE TABLE $TABLE (userId INTEGER PRIMARY KEY, gameUserId TEXT, userName TEXT, sdkToken TEXT, " +
                    "abstractToken TEXT, sdkLoginToken TEXT, age INTEGER, verified INTEGER, telephone TEXT, " +
                    "userType INTEGER, accountType INTEGER, firstLogin INTEGER, verifyType INTEGER, verifyCode TEXT, " +
                    "password TEXT, pwd TEXT, clientDate TEXT, seq INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table and all stored users.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    @Synchronized
    fun insertOrUpdate(userInfo: UserInfo) {
        val db = writableDatabase
        // Next seq is the current maximum plus one, or 1 for an empty table, so the user just
        // written sorts first.
        val seq = db.compileStatement("SELECT IFNULL(MAX(seq), 0) + 1 FROM $TABLE").simpleQueryForLong()
        val values = ContentValues().apply {
            put("userId", userInfo.userId)
            put("gameUserId", userInfo.gameUserId)
            put("userName", userInfo.userName)
            put("sdkToken", userInfo.sdkToken)
            put("abstractToken", userInfo.abstractToken)
            put("sdkLoginToken", userInfo.sdkLoginToken)
            put("age", userInfo.age)
            put("verified", userInfo.verified)
            put("telephone", userInfo.telephone)
            put("userType", userInfo.userType)
            put("accountType", userInfo.accountType)
            put("firstLogin", userInfo.firstLogin)
            // Without a VerifyBean the type is stored as 0 and the code as null.
            put("verifyType", userInfo.verifyBean?.verifyType ?: 0)
            put("verifyCode", userInfo.verifyBean?.verifyCode)
            put("password", userInfo.password)
            put("pwd", userInfo.pwd)
            put("clientDate", userInfo.clientDate)
            put("seq", seq)
        }
        // CONFLICT_REPLACE rewrites the full row for an existing userId, including its new seq.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * userId is unique, so the list has at most one element, and null means not stored.
     */
    fun queryUser(userId: Long): UserInfo? = query("userId = ?", arrayOf(userId.toString())).firstOrNull()

    /**
     * Every stored user, newest write first.
     */
    fun queryAllUser(): List<UserInfo> = query(null, null)

    /** 该类型中最近写入的用户（0 游客、1 普通、2 静默） */
    fun queryUserByUserType(userType: Int): UserInfo? = query("userType = ?", arrayOf(userType.toString())).firstOrNull()

    @Synchronized
    fun deleteUser(userInfo: UserInfo) {
        // Only userId is used to match the row; the other fields of the argument are ignored.
        writableDatabase.delete(TABLE, "userId = ?", arrayOf(userInfo.userId.toString()))
    }

    @Synchronized
    private fun query(selection: String?, args: Array<String>?): List<UserInfo> {
        val list = ArrayList<UserInfo>()
        readableDatabase.query(TABLE, null, selection, args, null, null, "seq DESC").use { c ->
            while (c.moveToNext()) list.add(read(c))
        }
        return list
    }

    /**
     * Maps the current cursor row to a new UserInfo; each column is looked up by name, so a
     * missing column throws.
     */
    private fun read(c: Cursor): UserInfo {
        fun str(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
        fun int(name: String): Int = c.getInt(c.getColumnIndexOrThrow(name))
        return UserInfo().apply {
            // Read as Long to match the long field, while the other integer columns are read as
            // Int.
            userId = c.getLong(c.getColumnIndexOrThrow("userId"))
            gameUserId = str("gameUserId")
            userName = str("userName")
            sdkToken = str("sdkToken")
            abstractToken = str("abstractToken")
            sdkLoginToken = str("sdkLoginToken")
            age = int("age")
            verified = int("verified")
            telephone = str("telephone")
            userType = int("userType")
            accountType = int("accountType")
            firstLogin = int("firstLogin")
            // Each read user gets a new VerifyBean, so verifyBean is never null here, although
            // verifyCode can be.
            verifyBean = VerifyBean(int("verifyType"), str("verifyCode"))
            password = str("password")
            pwd = str("pwd")
            clientDate = str("clientDate")
        }
    }

    companion object {
        private const val TABLE = "users"
        /**
         * Holds the single instance; access goes through the synchronized getInstance.
         */
        private var instance: UserDBManager? = null

        /** 使用 BaseCache 中的应用 Context */
        @JvmStatic
        @Synchronized
        fun getInstance(): UserDBManager =
            instance ?: UserDBManager(BaseCache.getInstance().context).also { instance = it }
    }
}
