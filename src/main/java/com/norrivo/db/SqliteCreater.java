/*
 * Stores plain objects in SQLite tables through reflection: only fields declared as String on the
 * object's own class are used, each one mapped to a text column of the same name, and createTable
 * adds an integer _id primary key. The write methods copy those String fields into ContentValues
 * and then insert or update a row. query and queryAll do the reverse, building a new instance with
 * the no-arg constructor and filling it from the cursor columns. Rows are matched on a column
 * named id, so classes used with insert(List) or query need a String field called id.
 */
package com.norrivo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqliteCreater {
	/**
	 * Builds a statement such as "create table if not exists t(_id integer primary key,id
	 * text,name text)" for a class whose String fields are id and name; fields of other types and
	 * inherited fields get no column.
	 */
	public void createTable(SQLiteDatabase db, String tableName, Class<?> _cls) {
		StringBuilder createTableStr = new StringBuilder();
		createTableStr.append("create table if not exists ").append(tableName).append("(");
		createTableStr.append("_id integer primary key,");
		Field[] fields = _cls.getDeclaredFields();
		for (Field field : fields) {
			String type = field.getType().getName();
			if (type.equals("java.lang.String")) {
				createTableStr.append(field.getName() + " text").append(",");
			}
		}
		// Drops the comma after the last column; with no String fields it drops the one after the
		// _id column, so the statement still ends in a valid form.
		createTableStr.deleteCharAt(createTableStr.length() - 1);
		createTableStr.append(")");
		db.execSQL(createTableStr.toString());
	}

	public void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("drop table if exists " + tableName);
	}

	/**
	 * Upserts each element in list order: it looks for a row whose id column equals the element's
	 * id field, then updates that row or inserts a new one. A class without an id field makes
	 * getDeclaredField throw, which ends the loop with earlier elements already written.
	 */
	@SuppressWarnings("unused")
	public <T> void insert(List<T> ls, SQLiteDatabase db, String tableName) throws Exception {
		for (int i = 0; i < ls.size(); i++) {
			T t = ls.get(i);
			Class<?> _cls = t.getClass();
			Field f = _cls.getDeclaredField("id");
			f.setAccessible(true);
			String id = (String) f.get(t);
			// a null id never matches an existing row
			Cursor c = id != null ? db.query(tableName, null, "id=?", new String[] { id }, null, null, null) : null;
			// Only the existence of a match is needed, so the cursor is closed before the values
			// are built.
			boolean hasId = c != null && c.moveToFirst();
			if (c != null) {
				c.close();
			}

			ContentValues cv = new ContentValues();
			Field[] fields = _cls.getDeclaredFields();
			for (Field field : fields) {
				String type = field.getType().getName();
				if (type.equals("java.lang.String")) {
					field.setAccessible(true);
					// A null field is stored as null, so an update clears that column rather than
					// leaving it unchanged.
					cv.put(field.getName(), (String) field.get(ls.get(i)));
				}
			}

			if (hasId) {
				db.update(tableName, cv, "id=?", new String[] { id });
			} else {
				db.insert(tableName, null, cv);
			}
		}
	}

	/**
	 * Always inserts without checking for an existing row, so calling it twice with the same
	 * object gives two rows with different _id values.
	 */
	public <T> void insert(T t, SQLiteDatabase db, String tableName) throws Exception {
		Class<?> _cls = t.getClass();
		ContentValues cv = new ContentValues();
		Field[] fields = _cls.getDeclaredFields();
		for (Field field : fields) {
			String type = field.getType().getName();
			if (type.equals("java.lang.String")) {
				field.setAccessible(true);
				cv.put(field.getName(), (String) field.get(t));
			}
		}
		db.insert(tableName, null, cv);
	}

	/**
	 * The caller's where clause is used both for the existence check and for the update, so the
	 * update changes every row it matches, not just the first one found.
	 */
	public <T> void insertOrUpdate(T t, SQLiteDatabase db, String tableName, String whereclause, String[] whereArgs) throws Exception {
		Cursor c = db.query(tableName, null, whereclause, whereArgs, null, null, null);
		boolean hasId = c.moveToFirst();
		Class<?> _cls = t.getClass();
		ContentValues cv = new ContentValues();
		Field[] fields = _cls.getDeclaredFields();
		for (Field field : fields) {
			String type = field.getType().getName();
			if (type.equals("java.lang.String")) {
				field.setAccessible(true);
				cv.put(field.getName(), (String) field.get(t));
			}
		}

		if (hasId) {
			db.update(tableName, cv, whereclause, whereArgs);
		} else {
			db.insert(tableName, null, cv);
		}
	}

	public String getMaxUpdateTime(SQLiteDatabase db, String tableName) {
		// Sorting on updatetime in descending order puts the largest value first, so the first row
		// holds the result.
		Cursor c = db.query(tableName, null, null, null, null, null, "updatetime desc");
		if (c.moveToFirst()) {
			return c.getString(c.getColumnIndex("updatetime"));
		}
		// "0" is the value returned for an empty table.
		return "0";
	}

	public <T> T query(SQLiteDatabase db, String tableName, Class<T> _cls, String id) throws Exception {
		// The instance is created before the lookup, so a null id or a missing row returns an
		// object that still holds its constructor defaults rather than null.
		T t = _cls.newInstance();
		Class<? extends Object> cls = t.getClass();
		// a null id never matches a row
		Cursor c = id != null ? db.query(tableName, null, "id=?", new String[] { id }, null, null, null) : null;
		if (c != null && c.moveToFirst()) {
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				String type = field.getType().getName();
				if (type.equals("java.lang.String")) {
					field.setAccessible(true);
					int columIndex = c.getColumnIndex(field.getName());
					// A field with no matching column keeps its default, so a class may declare
					// String fields the table lacks.
					if (columIndex == -1) {
						continue;
					} else {
						field.set(t, c.getString(columIndex));
					}
				}
			}
		}
		return t;
	}

	public <T> List<T> queryAll(SQLiteDatabase db, String tableName, Class<T> _cls, String selection, String[] selectionArgs)
			throws Exception {
		List<T> ls = new ArrayList<T>();
		// A null selection returns every row. Each row becomes a new object in cursor order, and
		// no match gives an empty list.
		Cursor c = db.query(tableName, null, selection, selectionArgs, null, null, null);
		while (c.moveToNext()) {
			T t = _cls.newInstance();
			Class<? extends Object> cls = t.getClass();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				String type = field.getType().getName();
				if (type.equals("java.lang.String")) {
					field.setAccessible(true);
					int columIndex = c.getColumnIndex(field.getName());
					if (columIndex == -1) {
						continue;
					} else {
						field.set(t, c.getString(columIndex));
					}
				}
			}
			ls.add(t);
		}
		return ls;
	}

	/**
	 * Removes all rows but keeps the table and its columns, unlike dropTable.
	 */
	public void clearTable(String tableName, SQLiteDatabase db) {
		db.delete(tableName, null, null);
	}
	
	public void delete(SQLiteDatabase db,String tableName,String selection,String[] selectionArgs) {
		db.delete(tableName, selection, selectionArgs);
	}
}
