/*
 * Stores and looks up pairs of emoji codes in a SQLite table named EmojiData, whose two text
 * columns hold a unicode_value and an sbcode_value. The two getters are mirror lookups, one for
 * each direction, and EmojiUtils calls them while converting between emoji characters and #[1|N]
 * tokens. Both return an empty string rather than null when the database is unavailable, the key
 * is empty, no row matches, or the matched cell is empty or null.
 */
package com.valnerio.helpdesk.widget.emoji;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnerio.helpdesk.base.BaseSqlite;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class EmojiDataDao extends BaseSqlite{
   private static final String TABLE_NAME="EmojiData";
   private static final String TAG="EmojiData";

    public EmojiDataDao(Context context) {
        super(context);
    }

    @Override
    protected void createTable() {
        //创建表
        execSql("DROP TABLE IF EXISTS " + TABLE_NAME);
        // The table is dropped first, so each call to createTable discards every stored row.
        // Neither column is unique, so duplicate keys can exist, and the getters simply take the
        // first row the cursor returns.
        execSql("CREATE TABLE \"EmojiData\" (\"unicode_value\"  TEXT,\"sbcode_value\"  TEXT);");
    }

    /**
     * 根据sbcode查询表情的unicode编码
     */
    public String getUnicodeValue(String sbcode){
        String sbcodeValue = "";
        String querySql = "SELECT unicode_value FROM EmojiData where sbcode_value=?";
        // A null or empty key returns before any query runs.
        if (getDatabase() == null||TextUtils.isEmpty(sbcode)) {
            return sbcodeValue;
        }
        SQLiteDatabase db = getDatabase();
        String[] args = new String[]{sbcode};
        // db is known to be non-null here, so the instanceof test holds and the query always goes
        // through NBSSQLiteInstrumentation.rawQuery, with the key bound as a ? argument rather
        // than joined into the SQL.
        Cursor cursor = (!(db instanceof SQLiteDatabase)) ? db.rawQuery(querySql, args) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, querySql, args);
        if (cursor != null && cursor.moveToFirst()) {
            sbcodeValue = cursor.getString(cursor.getColumnIndex("unicode_value"));
        }
        if (cursor != null) {
            cursor.close();
        }
        // getString yields null for a SQL NULL cell, and isEmpty treats that like an empty string,
        // so callers always get a non-null result.
        if (TextUtils.isEmpty(sbcodeValue))
            return "";
        return sbcodeValue;
    }

    /**
     * 通过表情的unicode 编码查询 sbcode表情
     */
    public String getSbcodeValue(String unicode){
        String sbcodeValue = "";
        // This is the same lookup as getUnicodeValue with the columns swapped: the key is matched
        // against unicode_value and sbcode_value is returned.
        String querySql = "SELECT sbcode_value FROM EmojiData where unicode_value=?";

        if (getDatabase() == null||TextUtils.isEmpty(unicode)) {
            return sbcodeValue;
        }
        SQLiteDatabase db = getDatabase();
        String[] args = new String[]{unicode};
        Cursor cursor = (!(db instanceof SQLiteDatabase)) ? db.rawQuery(querySql, args) : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, querySql, args);
        if (cursor != null && cursor.moveToFirst()) {
            sbcodeValue = cursor.getString(cursor.getColumnIndex("sbcode_value"));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (TextUtils.isEmpty(sbcodeValue))
            return "";
        return sbcodeValue;
    }

    @Override
    public void closeDataBase() {
        super.closeDataBase();
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
