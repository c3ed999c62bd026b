/*
 * Looks up a MIME type for a file suffix in a two-column key/value SQLite table. When there is no
 * database, the suffix is empty or no value is stored, it falls back to
 * "application/octet-stream". createTable drops and recreates the table, and getTableName hands
 * its name to the base class.
 */
package com.valnerio.helpdesk.utility.sqlitedao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valnerio.helpdesk.base.BaseSqlite;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MimeTypeDao extends BaseSqlite {
    private static final String TAG = "SqlDao";
    private static final String TABLE_NAME = "TypeInfo";

    public MimeTypeDao(Context context) {
        super(context);
    }

    @Override
    protected void createTable() {

        StringBuilder sb = new StringBuilder();

        // Dropping first means every createTable call discards any previously stored suffix
        // mappings.
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TABLE_NAME);
        execSql(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE \"");
        sb.append(TABLE_NAME);
        sb.append("\" (");
        sb.append("\"key\"  TEXT,");
        sb.append("\"value\"  TEXT");
        sb.append(");");

        execSql(sb.toString());
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void closeDataBase() {
        super.closeDataBase();
    }

    public String getMimeType(String suffix) {
        String mimeType = "";
        String sql = "SELECT value FROM " + TABLE_NAME + " where key=?";
        String[] args = new String[]{suffix};
        Cursor c = null;
        // This returns before any query runs, so an empty suffix never reaches the database.
        if (getDatabase() == null || TextUtils.isEmpty(suffix))
            return "application/octet-stream";
        SQLiteDatabase database = getDatabase();
        if (!(database instanceof SQLiteDatabase)) {
            c = database.rawQuery(sql, args);
        } else {
            c = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, args);
        }
        // The cursor is closed whether or not a row was found.
        if (c != null && c.moveToFirst()) {
            // The key column has no uniqueness constraint, so if a suffix has several rows only
            // the first row the cursor returns is used.
            mimeType = c.getString(c.getColumnIndex("value"));
        }
        if (c != null) {
            c.close();
        }
        // A stored null or empty value also falls back, so callers never receive an empty MIME
        // type.
        return TextUtils.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
    }

}
