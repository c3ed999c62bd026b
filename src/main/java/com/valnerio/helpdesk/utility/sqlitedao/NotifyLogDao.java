/*
 * Keeps notification log entries in a local SQLite table whose queries are scoped to the engineer
 * ID from EweiDeskInfo. saveNotifyLogs writes all given logs in one INSERT built by concatenation.
 * It URL-encodes message, user and operater, the last two as Gson JSON, and queryLogs URL-decodes
 * and parses them back into User objects. setNotifyLogRead sets the read flag on one id, and
 * clearNotifyLog deletes the current engineer's rows. getMaxId reports the highest stored id, and
 * createTable drops any existing table before recreating it.
 */
package com.valnerio.helpdesk.utility.sqlitedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseSqlite;
import com.valnerio.helpdesk.entity.NotifyLog;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NotifyLogDao extends BaseSqlite {
    private static final String TABLE_NAME = "NotifyLogDaoInfo";

    public NotifyLogDao(Context context) {
        super(context);
    }

    @Override
    protected void createTable() {

        StringBuilder sb = new StringBuilder();

        // Dropping first wipes every stored log whenever the table is created.
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TABLE_NAME);
        execSql(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE \"");
        sb.append(TABLE_NAME);
        sb.append("\" (");
        // There is no primary key or unique constraint, so saving the same id twice stores two
        // rows and queryLogs returns both.
        sb.append("\"id\"  INTEGER,");
        sb.append("\"engineerId\"  TEXT,");
        sb.append("\"userId\"  TEXT,");
        sb.append("\"type\"  TEXT,");
        sb.append("\"message\"  TEXT,");
        sb.append("\"user\"  TEXT,");
        sb.append("\"createdAt\"  TEXT,");
        sb.append("\"targetId\"  INTEGER,");
        sb.append("\"operater\"  TEXT ,");
        sb.append("\"isRead\" INTEGER DEFAULT 0");
        sb.append(");");

        execSql(sb.toString());
    }

    public void saveNotifyLogs(List<NotifyLog> logs) {
        // Returning early avoids building an INSERT whose values list would be empty.
        if (logs == null || logs.isEmpty()) return;

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO " + TABLE_NAME + " ");
        sb.append("('id',");
        sb.append("'engineerId',");
        sb.append("'userId',");
        sb.append("'type',");
        sb.append("'message',");
        sb.append("'user',");
        sb.append("'createdAt',");
        sb.append("'targetId',");
        sb.append("'operater',");
        sb.append("'isRead') values ");

        // The flag puts a comma before every row but the first, e.g. two logs give "(...),(...)".
        boolean first = true;
        for (NotifyLog log : logs) {
            if (first) {
                sb.append("(");
                first = false;
            } else {
                sb.append(",(");
            }

            // id, userId and targetId are appended unquoted, as numbers.
            sb.append(log.id + ",");
            // The engineer ID is stored as text, matching the String.valueOf argument bound in the
            // WHERE clauses of the other queries.
            sb.append("'" + String.valueOf(EweiDeskInfo.getEngineerID()).replace("'", "''") + "',");
            sb.append(log.userId + ",");
            // single quotes are doubled so the value stays inside the SQL literal
            sb.append("'" + String.valueOf(log.type).replace("'", "''") + "',");
            // URLEncoder turns a single quote into %27, so the encoded text can sit inside the
            // quoted literal without doubling.
            sb.append("'" + URLEncoder.encode(log.message) + "',");
            sb.append("'" + URLEncoder.encode(GsonUtils.toJson(log.user)) + "',");
            // createdAt is stored with quotes doubled only, and queryLogs reads it back as stored.
            sb.append("'" + String.valueOf(log.createdAt).replace("'", "''") + "',");
            sb.append(log.targetId + ",");
            sb.append("'" + URLEncoder.encode(GsonUtils.toJson(log.operater)) + "',");
            // Every saved row starts unread, whatever the read state of the NotifyLog passed in.
            sb.append(0);

            sb.append(")");
        }
        sb.append(";");
        execSql(sb.toString());
        LogUtils.i(TABLE_NAME, sb.toString());
    }

    public void setNotifyLogRead(String id) {
        if (TextUtils.isEmpty(id)) return;
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE " +  TABLE_NAME + " SET isRead=1 WHERE id = ?");
        SQLiteDatabase database = getDatabase();
        if (database == null) return;
        try {
            // Errors are logged and swallowed, and an empty id or a missing database makes the
            // call a no-op.
            database.execSQL(sb.toString(), new Object[]{id});
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }
    }

    public void clearNotifyLog(){
        StringBuilder sb = new StringBuilder();
        // Only the current engineer's rows are removed, and other engineers' logs stay.
        sb.append("DELETE FROM " + TABLE_NAME + " WHERE engineerId = ?");
        SQLiteDatabase database = getDatabase();
        if (database == null) return;
        try {
            database.execSQL(sb.toString(), new Object[]{String.valueOf(EweiDeskInfo.getEngineerID())});
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }
    }


    public Integer getMaxId() {
        String sql = "SELECT MAX(id) as value FROM  " + TABLE_NAME + " WHERE engineerId = ?";
        String[] args = new String[]{String.valueOf(EweiDeskInfo.getEngineerID())};
        Cursor c = null;
        // Returns null when there is no database or the query throws.
        if (getDatabase() == null)
            return null;
        try {
			 SQLiteDatabase database = getDatabase();
			 if (!(database instanceof SQLiteDatabase)) {
			 c = database.rawQuery(sql, args);
			 } else {
			 c = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, args);
			 }
            // MAX is an aggregate, so the query yields a single row.
            if (c != null && c.moveToFirst()) {
                int maxId = c.getInt(c.getColumnIndex("value"));
                c.close();
                return maxId;
            }
        } catch (Exception e) {
            LogUtils.e(TABLE_NAME, e.toString());
        }

        return null;
    }

    public List<NotifyLog> queryLogs(int limit) {
        List<NotifyLog> logs = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows are newest-by-id first, e.g. a limit of 20 returns the 20 highest ids for this
            // engineer.
            String sqlStr = "select * from " + TABLE_NAME + " WHERE engineerId = ? ORDER BY id DESC LIMIT " + limit;
            String[] args = new String[]{String.valueOf(EweiDeskInfo.getEngineerID())};
			 SQLiteDatabase database = getDatabase();
			 if (!(database instanceof SQLiteDatabase)) {
			 c = database.rawQuery(sqlStr, args);
			 } else {
			 c = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sqlStr, args);
			 }
            // A null cursor gives an empty list, not null.
            if (c == null) return logs;
            while (c.moveToNext()) {
                NotifyLog log = new NotifyLog();
                log.id = c.getInt(c.getColumnIndex("id"));
                log.userId = c.getInt(c.getColumnIndex("userId"));
                log.targetId = c.getInt(c.getColumnIndex("targetId"));
                log.type = c.getString(c.getColumnIndex("type"));
                // message is decoded to reverse the encoding in saveNotifyLogs, while createdAt is
                // read back as stored.
                log.message = URLDecoder.decode(c.getString(c.getColumnIndex("message")));
                log.createdAt = c.getString(c.getColumnIndex("createdAt"));
                log.setRead(c.getInt(c.getColumnIndex("isRead")));

                // A parse failure here keeps the log with the fields already set. If user fails,
                // operater is never attempted.
                try {
                    String json = URLDecoder.decode(c.getString(c.getColumnIndex("user")));
                    Gson gson = GsonUtils.getGsonUtils();
                    if (!(gson instanceof Gson)) {
                        log.user = gson.fromJson(json, User.class);
                    } else {
                        log.user = NBSGsonInstrumentation.fromJson((Gson) gson, json, User.class);
                    }
                    json = URLDecoder.decode(c.getString(c.getColumnIndex("operater")));
                    gson = GsonUtils.getGsonUtils();
                    if (!(gson instanceof Gson)) {
                        log.operater = gson.fromJson(json, User.class);
                    } else {
                        log.operater = NBSGsonInstrumentation.fromJson((Gson) gson, json, User.class);
                    }
                } catch (Exception e) {
                    LogUtils.e(TABLE_NAME, e.toString());
                }

                logs.add(log);
            }
        } catch (Exception e) {
            // On an error mid-loop, the logs collected so far are still returned, and the finally
            // block closes the cursor on every path.
            LogUtils.e(TABLE_NAME, e.toString());
        } finally {
            if (c != null) c.close();
        }

        return logs;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void closeDataBase() {
        super.closeDataBase();
    }
}
