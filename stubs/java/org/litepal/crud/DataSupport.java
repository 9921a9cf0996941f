/*
 * Stand-in for LitePal's DataSupport (the LitePal library is not served): a small ORM over
 * android.database.sqlite. The database name, version and mapped classes come from
 * assets/litepal.xml; each mapped class is a table named after its simple name (lower case) whose
 * columns are its declared non-static fields (int, long, float, double, boolean, String), "id" being
 * the row id. Values go to SQLite as parameters. The database is opened for each operation and closed
 * after it.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    private static final String ID = "id";

    private static String sDbName;
    private static int sDbVersion;
    private static List<Class<?>> sMappings;

    public static Query where(String... conditions) {
        return new Query().where(conditions);
    }

    public static Query order(String column) {
        return new Query().order(column);
    }

    public static Query limit(int value) {
        return new Query().limit(value);
    }

    public static Query offset(int value) {
        return new Query().offset(value);
    }

    public static int count(Class<?> modelClass) {
        return new Query().count(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        SQLiteDatabase db = open();
        try {
            return db.delete(tableName(modelClass), where, args);
        } finally {
            db.close();
        }
    }

    /** Inserts this object and sets its id, or updates its row when it was already saved. */
    public void save() {
        // Unlike LitePal, whose save() returns false when saving fails, this stub returns nothing
        // and lets insert or reflection errors throw.
        try {
            Field idField = null;
            ContentValues values = new ContentValues();
            for (Field field : fields(getClass())) {
                // Only a field named id, in any letter case, is taken as the row id; LitePal also
                // accepts _id.
                if (ID.equalsIgnoreCase(field.getName())) {
                    idField = field;
                    continue;
                }
                Object value = field.get(this);
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
            long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
            SQLiteDatabase db = open();
            try {
                if (id > 0) {
                    db.update(tableName(getClass()), values, ID + "=?", new String[]{String.valueOf(id)});
                } else {
                    id = db.insertOrThrow(tableName(getClass()), null, values);
                    if (idField != null) {
                        setValue(idField, this, id);
                    }
                }
            } finally {
                db.close();
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes this object's row; it counts as unsaved afterwards. */
    public int delete() {
        try {
            for (Field field : fields(getClass())) {
                if (ID.equalsIgnoreCase(field.getName())) {
                    long id = ((Number) field.get(this)).longValue();
                    if (id <= 0) {
                        return 0;
                    }
                    setValue(field, this, 0);
                    SQLiteDatabase db = open();
                    try {
                        return db.delete(tableName(getClass()), ID + "=?", new String[]{String.valueOf(id)});
                    } finally {
                        db.close();
                    }
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : fields(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == float.class) {
                    field.setFloat(model, cursor.getFloat(index));
                } else if (type == double.class) {
                    field.setDouble(model, cursor.getDouble(index));
                } else {
                    setValue(field, model, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets an int, long or boolean field. */
    private static void setValue(Field field, Object model, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(model, (int) value);
        } else if (type == long.class) {
            field.setLong(model, value);
        } else if (type == boolean.class) {
            field.setBoolean(model, value != 0);
        }
    }

    /** The declared non-static fields of the supported types, from the class up to DataSupport. */
    private static List<Field> fields(Class<?> modelClass) {
        // Fields of other types, such as Date or wrapper classes, are skipped silently here;
        // LitePal maps those too.
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                boolean supported = type == int.class || type == long.class || type == float.class
                        || type == double.class || type == boolean.class || type == String.class;
                if (!supported || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        return type == float.class || type == double.class ? "real" : "integer";
    }

    static SQLiteDatabase open() {
        Context context = LitePalApplication.getContext();
        readConfig(context);
        return new SQLiteOpenHelper(context, sDbName, null, sDbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version bump only adds missing tables here; LitePal also adds and drops
                // columns to match the mapped classes.
                createTables(db);
            }
        }.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db) {
        for (Class<?> modelClass : sMappings) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(modelClass))
                    .append(" (").append(ID).append(" integer primary key autoincrement");
            for (Field field : fields(modelClass)) {
                if (!ID.equalsIgnoreCase(field.getName())) {
                    sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /** Reads dbname, version and the mapped classes from assets/litepal.xml, once. */
    private static synchronized void readConfig(Context context) {
        if (sMappings != null) {
            return;
        }
        List<Class<?>> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Other tags such as cases and storage are ignored, so table names stay lower case
                // whatever cases says, unlike LitePal.
                if ("dbname".equals(parser.getName())) {
                    sDbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(parser.getName())) {
                    sDbVersion = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if ("mapping".equals(parser.getName())) {
                    mappings.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml", e);
        }
        sMappings = mappings;
    }
}
