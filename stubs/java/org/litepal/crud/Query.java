/*
 * Stand-in for LitePal's chained query (the LitePal library is not served): the object returned by
 * DataSupport.where / order / limit / offset. find and count run on the SQLite database named in
 * assets/litepal.xml; the condition's values, the limit and the offset are bound as parameters.
 */
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private String[] mConditions;
    private String mOrder;
    private int mLimit = -1;
    private int mOffset = -1;

    Query where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public Query order(String column) {
        mOrder = column;
        return this;
    }

    public Query limit(int value) {
        mLimit = value;
        return this;
    }

    public Query offset(int value) {
        mOffset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        StringBuilder sql = new StringBuilder("select * from ").append(DataSupport.tableName(modelClass));
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        if (mOrder != null && mOrder.length() > 0) {
            sql.append(" order by ").append(mOrder);
        }
        if (mLimit >= 0 || mOffset >= 0) {
            sql.append(" limit ?");
            args.add(String.valueOf(mLimit));
            if (mOffset >= 0) {
                sql.append(" offset ?");
                args.add(String.valueOf(mOffset));
            }
        }
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = DataSupport.open();
        try {
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    list.add(DataSupport.fromCursor(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return list;
    }

    public int count(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("select count(*) from ").append(DataSupport.tableName(modelClass));
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        SQLiteDatabase db = DataSupport.open();
        try {
            Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        } finally {
            db.close();
        }
    }

    private void appendWhere(StringBuilder sql, List<String> args) {
        if (mConditions != null && mConditions.length > 0 && mConditions[0] != null) {
            sql.append(" where ").append(mConditions[0]);
            for (int i = 1; i < mConditions.length; i++) {
                args.add(mConditions[i]);
            }
        }
    }
}
