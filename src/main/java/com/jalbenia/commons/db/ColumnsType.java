/*
 * Maps entity objects to and from content-provider rows by reflection, using field names as column
 * names. createContentValues reads an object's declared instance fields into ContentValues, and
 * create builds a new instance and fills its fields from same-named cursor columns. Only String,
 * int, float, double and boolean fields are handled, with booleans stored as 1 or 0. Subclasses
 * supply the content URI that ContentProviderUtilImp targets on every call.
 */
package com.jalbenia.commons.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.jalbenia.commons.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ColumnsType<T> {

	private static final String TAG = "ColumnsType";

    /*默认添加数据表的字段*/
	public static final String COLUMN_CREATE_TIME = "createtime";

    private static final String INT_NAME = "int";

    private static final String FLOAT_NAME = "float";

    private static final String DOUBLE_NAME = "double";

    private static final String BOOLEAN_NAME = "boolean";

    private static final String STRING_NAME = "java.lang.String";

	protected abstract String getTable();

	protected abstract String getType();

	protected abstract Uri getContentUri();

	/**
	 * Uses getDeclaredFields of the object's runtime class, so inherited fields are not written;
	 * _id is left out so the key is not part of the written values, and static constants are
	 * skipped.
	 */
	public ContentValues createContentValues(T object) {
		ContentValues values = new ContentValues();
		Class<?> clazz = object.getClass();
		for (Field field : clazz.getDeclaredFields()) {
			String typeName = field.getType().getName();
			String fieldName = field.getName();
			if (!fieldName.equals("_id") && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				try {
					if (typeName.equals(STRING_NAME)) {
						values.put(fieldName, (String) field.get(object));
					} else if (typeName.equals(INT_NAME)) {
						values.put(fieldName, field.getInt(object));
					} else if (typeName.equals(FLOAT_NAME)) {
						values.put(fieldName, field.getFloat(object));
					} else if (typeName.equals(DOUBLE_NAME)) {
						values.put(fieldName, field.getDouble(object));
					} else if (typeName.equals(BOOLEAN_NAME)) {
						// Booleans become integer 1 or 0; fields of any other type, such as long,
						// are left out of the values.
						values.put(fieldName, field.getBoolean(object) ? 1 : 0);
					}
				} catch (Exception e) {
                    if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                        Log.e(TAG, e.getMessage());
                    }
				}
			}
		}
		return values;
	}

	/**
	 * Needs cls to have an accessible no-argument constructor; unlike createContentValues, _id is
	 * filled here when the cursor has that column.
	 */
	public T create(Class<T> clazz, Cursor cursor)
			throws InstantiationException, IllegalAccessException {
		T object = clazz.newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			String typeName = field.getType().getName();
			String fieldName = field.getName();
			field.setAccessible(true);
			int columnIndex = cursor.getColumnIndex(fieldName);
			// Fields with no same-named column (index -1) keep the values the constructor gave
			// them.
			if (columnIndex != -1) {
                if (typeName.equals(STRING_NAME)) {
                    field.set(object, cursor.getString(columnIndex));
                } else if (typeName.equals(INT_NAME)) {
                    field.setInt(object, cursor.getInt(columnIndex));
                } else if (typeName.equals(FLOAT_NAME)) {
                    field.setFloat(object, cursor.getFloat(columnIndex));
                } else if (typeName.equals(DOUBLE_NAME)) {
                    field.setDouble(object, cursor.getDouble(columnIndex));
                } else if (typeName.equals(BOOLEAN_NAME)) {
                    // Only a stored 1 reads as true; 0, 2 or any other number gives false.
                    field.setBoolean(object, (cursor.getInt(columnIndex) == 1));
                }
            }
		}
		return object;
	}
}
