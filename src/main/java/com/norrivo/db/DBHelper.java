/*
 * Manages a SQLite schema whose tables are built by reflecting over entity classes, turning each
 * supported field into a column of the same name. Objects are written by copying fields into
 * ContentValues and read back by matching cursor column names to field names, so a field name, a
 * column name and any upgrade ALTER statement must agree. The read and write methods work on the
 * database from AppContext.getDb() rather than on this helper's own handle. Insert, update and
 * delete are synchronized on this instance, but the query methods are not.
 */
package com.norrivo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrivo.AppContext;
import com.norrivo.db.table.Angel;
import com.norrivo.db.table.BUltraRecord;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.ChildTask;
import com.norrivo.db.table.EmotionRecord;
import com.norrivo.db.table.Feedback;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.IntegralSetting;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.KnowledgeDirectory;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.MensesRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;
import com.norrivo.db.table.PregnancyHistory;
import com.norrivo.db.table.PregnancyRecord;
import com.norrivo.db.table.SlipTask;
import com.norrivo.db.table.Task;
import com.norrivo.db.table.TaskHistory;
import com.norrivo.db.table.TaskQueue;
import com.norrivo.db.table.TaskStateRecord;
import com.norrivo.db.table.TaskString;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.db.table.TreatmentHistoryContent;
import com.norrivo.db.table.TreatmentHistoryHead;
import com.norrivo.db.table.User;
import com.norrivo.net.entity.OnlineMessage;
import com.norrivo.net.entity.TaskActionList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/***
 *<br> 类描述: 数据库工具类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The version number passed here is what triggers onUpgrade when an installed database has an
	 * older one.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * A fresh install builds every table at the current schema, so the onUpgrade branches only run
	 * for databases that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initTables(db);
	}
	
	/***
	 *<br> 方法描述:　初始化数据表
	 * @param db
	 */
	private void initTables(SQLiteDatabase db){
		//基础
		createTable(db, ITable.CHECK_TASK_LIB, CheckTask.class);
		// The order of these calls does not matter, because each one issues an independent CREATE
		// TABLE IF NOT EXISTS with no foreign keys. A new entity table needs a line here and a
		// matching step in onUpgrade.
		createTable(db, ITable.CHILD_TASK_LIB, ChildTask.class);
		createTable(db, ITable.SLIP_TASK_LIB, SlipTask.class);
		createTable(db, ITable.ANGEL, Angel.class);
		createTable(db, ITable.INTEGRAL_SETTING, IntegralSetting.class);
		createTable(db, ITable.KNOWLEDGE_DIRECTORY, KnowledgeDirectory.class);
		createTable(db, ITable.TASK_LIB, Task.class);
		createTable(db, ITable.TASK_QUEUE_LIB, TaskQueue.class);
		createTable(db, ITable.TASK_STRING, TaskString.class);
		//用户
		createTable(db, ITable.EMOTION_RECORD, EmotionRecord.class);
		createTable(db, ITable.MENSES_RECORD, MensesRecord.class);
		createTable(db, ITable.PHYSICAL_PERIOD_RECORD, PhysicalPeriodRecord.class);
		createTable(db, ITable.TASK_HISTORY_RECORD, TaskHistory.class);
		createTable(db, ITable.TASK_STATE_RECORD, TaskStateRecord.class);
		// The nested TaskAction class is reflected like any top-level entity; only its declared
		// fields become columns.
		createTable(db, ITable.TASK_ACTION_RECORD, TaskActionList.TaskAction.class);
		createTable(db, ITable.BULTRA_RECORD, BUltraRecord.class);
		createTable(db, ITable.INTEGRAL, Integral.class);
		createTable(db, ITable.FEED_BACK, Feedback.class);
		createTable(db, ITable.LIFE_RECORD, LifeRecord.class);
		createTable(db, ITable.OVULATION_RECORD, TestPaperRecord.class);
		createTable(db, ITable.INTERCOURSE_RECORD, IntercourseRecord.class);
		createTable(db, ITable.USER, User.class);
		createTable(db, ITable.ONLINEMESSAGE, OnlineMessage.class);
		
		//怀孕模块
		createTable(db, ITable.HORMONE_RECORD, HormoneRecord.class);
		// The same pregnancy module tables are also created in the version 13 upgrade step.
		createTable(db, ITable.PREGNANCY_HISTORY_RECORD, PregnancyHistory.class);
		createTable(db, ITable.TREATMENT_HISTORY_HEAD, TreatmentHistoryHead.class);
		createTable(db, ITable.TREATMENT_HISTORY_CONTENT, TreatmentHistoryContent.class);
		createTable(db, ITable.PREGNANCY_RECORD, PregnancyRecord.class);
	}
	
	/***
	 *<br> 方法描述:　清除用户数据
	 */
	public void clearUserData(){
		// Empties the rows but keeps every table. CHECK_TASK_LIB, CHILD_TASK_LIB, SLIP_TASK_LIB,
		// ANGEL, INTEGRAL_SETTING, KNOWLEDGE_DIRECTORY and TASK_LIB are left untouched, while
		// TASK_QUEUE_LIB and TASK_STRING are cleared. Each delete is its own call with no
		// enclosing transaction, so a failure partway leaves the earlier tables already emptied.
		delete(ITable.TASK_QUEUE_LIB);
		delete(ITable.LIFE_RECORD);
		delete(ITable.OVULATION_RECORD);
		delete(ITable.EMOTION_RECORD);
		delete(ITable.INTERCOURSE_RECORD);
		delete(ITable.MENSES_RECORD);
		delete(ITable.PHYSICAL_PERIOD_RECORD);
		delete(ITable.FEED_BACK);
		delete(ITable.TASK_STATE_RECORD);
		delete(ITable.TASK_HISTORY_RECORD);
		delete(ITable.TASK_ACTION_RECORD);
		delete(ITable.USER);
		delete(ITable.ONLINEMESSAGE);
		delete(ITable.TASK_STRING);
		delete(ITable.INTEGRAL);
		delete(ITable.BULTRA_RECORD);
		delete(ITable.HORMONE_RECORD);
		delete(ITable.PREGNANCY_HISTORY_RECORD);
		delete(ITable.TREATMENT_HISTORY_CONTENT);
		delete(ITable.TREATMENT_HISTORY_HEAD);
		delete(ITable.PREGNANCY_RECORD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are cumulative. For example, a database at version 5 runs both the version 9
		// and version 13 blocks in order. The createTable calls tolerate tables that already
		// exist, but the ALTER statements assume their columns are absent.
		if(oldVersion < 9){
			createTable(db, ITable.INTEGRAL_SETTING, IntegralSetting.class);
			createTable(db, ITable.KNOWLEDGE_DIRECTORY, KnowledgeDirectory.class);
			createTable(db, ITable.BULTRA_RECORD, BUltraRecord.class);
			createTable(db, ITable.INTEGRAL, Integral.class);
			// Each added column name must match a field name on its entity class, because
			// getContentValues and createObject pair columns with fields by name.
			db.execSQL("ALTER TABLE "+ ITable.OVULATION_RECORD +" ADD COLUMN photo text");
			db.execSQL("ALTER TABLE "+ ITable.INTERCOURSE_RECORD +" ADD COLUMN sextime text");
			db.execSQL("ALTER TABLE "+ ITable.INTERCOURSE_RECORD +" ADD COLUMN iscontracept integer");
			db.execSQL("ALTER TABLE "+ ITable.LIFE_RECORD +" ADD COLUMN type integer");
			db.execSQL("ALTER TABLE "+ ITable.LIFE_RECORD +" ADD COLUMN value text");
			db.execSQL("ALTER TABLE "+ ITable.USER +" ADD COLUMN physique integer");
			db.execSQL("ALTER TABLE "+ ITable.USER +" ADD COLUMN city text");
			// DEFAULT 0 gives existing rows 0 in the new column. The other added columns start as
			// NULL in old rows.
			db.execSQL("ALTER TABLE "+ ITable.TASK_LIB +" ADD COLUMN weight integer DEFAULT 0");
			db.execSQL("ALTER TABLE "+ ITable.ONLINEMESSAGE +" ADD COLUMN askDate text");
			// Dropping and recreating discards all stored feedback rows and rebuilds the table
			// from Feedback's current fields.
			db.execSQL("DROP TABLE "+ ITable.FEED_BACK +""); 
			createTable(db, ITable.FEED_BACK, Feedback.class);
		}
		if(oldVersion < 13){
			createTable(db, ITable.HORMONE_RECORD, HormoneRecord.class);
			createTable(db, ITable.PREGNANCY_HISTORY_RECORD, PregnancyHistory.class);
			createTable(db, ITable.TREATMENT_HISTORY_HEAD, TreatmentHistoryHead.class);
			createTable(db, ITable.TREATMENT_HISTORY_CONTENT, TreatmentHistoryContent.class);
			createTable(db, ITable.PREGNANCY_RECORD, PregnancyRecord.class);
			
			// The user table only gains the column here; fresh installs get it from User's fields
			// in createTable.
			db.execSQL("ALTER TABLE "+ ITable.USER +" ADD COLUMN pregnancymodel integer");
		}
	}
	
	/***
	 *<br> 方法描述:　创建数据表
	 * @param db
	 * @param tableName
	 * @param cla
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	private void createTable(SQLiteDatabase db, String tableName, Class cla) {
		StringBuilder sb = new StringBuilder();
		// IF NOT EXISTS leaves an existing table unchanged even if its class has gained fields, so
		// new columns on old databases come only from ALTER statements in onUpgrade.
		sb.append("create table if not exists ").append(tableName).append("(");
		// Every table gets this autoincrement key, and any field named _id is skipped below so it
		// is not declared twice.
		sb.append("_id"
				+ " integer primary key autoincrement,");
		
		// getDeclaredFields covers only this class's own fields, static ones included, in no
		// guaranteed order. Column order does not matter because reads and writes go by name.
		Field fs[] = cla.getDeclaredFields();
		for (Field field2 : fs) {
			Class ctype = field2.getType();
			String type = ctype.getName();
			String name = field2.getName();
			
			if (name.equals("_id"))
				continue;
			else if (type.equals("java.lang.String")) {
				// Types map as String to text, int and boolean to integer, and float and double to
				// real. Any other field type, such as long or Integer, gets no column.
				sb.append(name + " text,");
			} else if (type.equals("int")) {
				sb.append(name + " integer,");
			} else if (type.equals("float") || type.equals("double")) {
				sb.append(name + " real,");
			} else if (type.equals("boolean")) {
				sb.append(name + " integer,");
			}
		}
		// Drops the trailing comma. For a class with String name and int age, the SQL becomes
		// "create table if not exists t(_id integer primary key autoincrement,name text,age
		// integer)". With no mappable fields, it trims the comma after the _id column and still
		// gives valid SQL.
		sb.setLength(sb.length() - 1);
		sb.append(")");
		db.execSQL(sb.toString());
	}

	/***
	 *<br> 方法描述:　插入一条数据
	 * @param tablename
	 * @param t
	 * @return
	 */
	public synchronized  <T> long insert(String tablename, T t) {
		SQLiteDatabase db = AppContext.getDb();
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
		return db.insert(tablename, null, getContentValues(t));
	}
	
	/***
	 *<br> 方法描述:　插入多条数据
	 * @param tablename
	 * @param datas
	 */
	public synchronized  <T> void insertCollection(String tablename, List<T> datas) {
		SQLiteDatabase db = AppContext.getDb();
		// Wraps all the inserts in one transaction. An exception in the loop skips
		// setTransactionSuccessful, so endTransaction rolls back every row. The exception is only
		// printed, so the caller cannot tell that the rows were rolled back.
		db.beginTransaction();
		try {
			for (T t : datas) {
				db.insert(tablename, null, getContentValues(t));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/***
	 *<br> 方法描述:　按条件更新数据
	 * @param tablename
	 * @param t
	 * @param whereClause
	 * @param where
	 */
	public synchronized <T> void update(String tablename, T t, String whereClause, String[] where){
		SQLiteDatabase db = AppContext.getDb();
		// Every mappable non-_id field is written, so fields left at their defaults overwrite the
		// stored values. A null whereClause updates every row.
		ContentValues values = getContentValues(t);
		db.update(tablename, values , whereClause, where);
	}
	
	/***
	 *<br> 方法描述:　获取contentValues
	 * @param t
	 * @return
	 */
	public <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		@SuppressWarnings({ "rawtypes"})
		Class clz = t.getClass();
		Field fs[] = clz.getDeclaredFields();
		for (Field field : fs) {
			@SuppressWarnings("rawtypes")
			Class ctype = field.getType();
			String type = ctype.getName();
			String name = field.getName();
			// Skipping _id lets inserts take the autoincrement key and keeps updates from changing
			// it.
			if (name.equals("_id"))
				continue;
			// Needed to read private fields; without it, field.get throws and that field is left
			// out of the values.
			field.setAccessible(true);
			try {
				if (type.equals("java.lang.String")) {
					// A null String is stored as NULL. A failing field is printed and skipped, and
					// the other fields are still written.
					values.put(name, (String) field.get(t));
				} else if (type.equals("int")) {
					values.put(name, field.getInt(t));
				} else if (type.equals("float")) {
					values.put(name, field.getFloat(t));
				} else if (type.equals("double")) {
					values.put(name, field.getDouble(t));
				} else if (type.equals("boolean")) {
					int b = (field.getBoolean(t) ? 1 : 0);
					values.put(name, b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}

	/***
	 *<br> 方法描述:　删除数据
	 * @param tablename
	 * @param whereClause
	 * @param where
	 */
	public synchronized void delete(String tablename, String whereClause,
			String[] where) {
		SQLiteDatabase db = AppContext.getDb();
		// A null whereClause deletes every row, which is how the one-argument overload below
		// empties a table.
		db.delete(tablename, whereClause, where);
	}
	
	/***
	 *<br> 方法描述:　删除表所有数据
	 * @param tablename
	 */
	public synchronized void delete(String tablename) {
		delete(tablename, null, null);
	}

	/***
	 *<br> 方法描述:　按条件查询第一条数据
	 * @param tablename
	 * @param cl
	 * @param whereClause
	 * @param where
	 * @param orderby
	 * @return
	 */
	public <T> T query(String tablename, Class<T> cl, String whereClause,
			String[] where, String orderby) {
		SQLiteDatabase db = AppContext.getDb();
		// orderby decides which row counts as first. The result is null when no row matches or
		// building the object throws.
		Cursor cursor = db.query(tablename, null, whereClause, where, null, null, orderby);
		T t = null;
		if (cursor.moveToFirst()) {
			try {
				t = createObject(cl, cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return t;
	}
	
	/***
	 *<br> 方法描述:　创建对象
	 * @param cl
	 * @param cursor
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("rawtypes")
	private <T> T createObject(Class<T> cl, Cursor cursor) throws InstantiationException, IllegalAccessException {
		T t;
		// Needs an accessible no-argument constructor. Fields with no matching column keep that
		// constructor's defaults.
		t = cl.newInstance();
		Field fs[] = cl.getDeclaredFields();
		for (Field field : fs) {
			Class ctype = field.getType();
			String type = ctype.getName();
			String name = field.getName();
			field.setAccessible(true);
			// Unlike the write path, _id is not skipped here, so an _id field of a supported type
			// is filled from the primary key.
			int i = cursor.getColumnIndex(name);
			if (i != -1) {
				if (type.equals("java.lang.String")) {
					field.set(t, cursor.getString(i));
				} else if (type.equals("int")) {
					field.setInt(t, cursor.getInt(i));
				} else if (type.equals("float")) {
					field.setFloat(t, cursor.getFloat(i));
				} else if (type.equals("double")) {
					field.setDouble(t, cursor.getDouble(i));
				} else if (type.equals("boolean")) {
					// Only a stored 1 reads back as true, matching the 1/0 that getContentValues
					// writes.
					field.setBoolean(t, cursor.getInt(i)== 1);
				}
			}
		}
		return t;
	}
	
	/***
	 *<br> 方法描述:　按条件查询第一条数据
	 * @param tablename
	 * @param cl
	 * @param whereClause
	 * @param where
	 * @return
	 */
	public <T> T query(String tablename, Class<T> cl, String whereClause,
			String[] where) {
		return query(tablename, cl, whereClause, where, null);
	}
	
	/***
	 *<br> 方法描述:　查询所有数据
	 * @param tablename
	 * @param cl
	 * @param whereClause
	 * @param where
	 * @param orderby
	 * @return
	 */
	public <T> List<T> queryAll(String tablename, Class<T> cl, String whereClause,
			String[] where, String orderby) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppContext.getDb();
			cursor = db.query(tablename, null, whereClause, where, null, null, orderby);
			// The cursor starts before the first row, so moveToNext visits every row. An exception
			// ends the loop and returns the rows built so far. The list is never null.
			while (cursor.moveToNext()) {
				T t = createObject(cl, cursor);
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/***
	 *<br> 方法描述:　获取条件下数据个数
	 * @param tablename
	 * @param whereClause
	 * @param where
	 * @return
	 */
	public int count(String tablename, String whereClause,
			String[] where) {
		SQLiteDatabase db = AppContext.getDb();
		// Loads every column of the matching rows just to read getCount, and returns 0 when
		// nothing matches.
		Cursor cursor = db.query(tablename, null, whereClause, where, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/***
	 *<br> 方法描述:　查询所有数据
	 * @param tablename
	 * @param cl
	 * @param whereClause
	 * @param where
	 * @return
	 */
	public <T> List<T> queryAll(String tablename, Class<T> cl, String whereClause,
			String[] where) {
		return queryAll(tablename, cl, whereClause, where, null);
	}
	
	/***
	 *<br> 方法描述:　查询所有数据
	 * @param tablename
	 * @param cl
	 * @return
	 */
	public <T> List<T> queryAll(String tablename, Class<T> cl) {
		return queryAll(tablename, cl, null, null);
	}
	
	/***
	 *<br> 方法描述:　查询所有数据
	 * @param sql
	 * @param whereArgs
	 * @param cl
	 * @return
	 */
	public <T> List<T> queryAll(String sql,
			String[] whereArgs, Class<T> cl) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = AppContext.getDb();
			// Fields are filled from the SELECT's column names, so aliases must equal field names.
			// Result columns with no matching field are ignored.
			cursor = db.rawQuery(sql, whereArgs);
			while (cursor.moveToNext()) {
				T t = createObject(cl, cursor);
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/***
	 *<br> 方法描述:　获取更新时间的最大值
	 * @param tablename
	 * @return
	 */
	public String getTableMaxUpdateTime(String tablename){
		// Returns "0" when the table has no rows. Otherwise it returns updatetime from the first
		// row in descending updatetime order, which requires the table to have an updatetime
		// column.
		String updatetime = "0";
		SQLiteDatabase db = AppContext.getDb();
		Cursor cursor = db.query(tablename, null, null, null, null, null, "updatetime desc");
		if(cursor.moveToFirst()){
			updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
		}
		cursor.close();
		return updatetime;
	}
}
