/*
 * Carries out the ContentProviderUtil operations through the ContentResolver, always against the
 * URI from the supplied ColumnsType, which also turns objects into ContentValues and cursor rows
 * back into instances of cls. Column/value overloads build a "column=?" selection, list overloads
 * join "key=?" terms with " and " through getWhere, and the shorter overloads delegate to fuller
 * ones with a null sort order. Reads close their cursor in finally, log and swallow conversion
 * errors, and return null or an empty list when nothing is found.
 */
package com.jalbenia.commons.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.jalbenia.commons.util.CollectionUtil;
import com.jalbenia.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentProviderUtilImp<T> implements ContentProviderUtil<T> {

    private static final String TAG = "ContentProviderUtilImp";
	
	protected final Context context;
    /**
     * Supplies the content URI and the object/row conversion for every operation; several
     * overloads have a list parameter also named columns, which is why they reach this field
     * through this.columns.
     */
    protected final ColumnsType<T> columns;
    protected final Class<T> cls;

    /**
     * cls must be the same type T that columnsType converts, because create instantiates it once
     * per row.
     */
    public ContentProviderUtilImp(Context context, ColumnsType<T> columnsType, Class<T> cls) {
        this.context = context;
        this.columns = columnsType;
        this.cls = cls;
    }

    @Override
    public int insert(T object) {
        ContentValues values = columns.createContentValues(object);
        Uri uri = context.getContentResolver().insert(columns.getContentUri(), values);
        return uri != null ? Integer.parseInt(uri.getPathSegments().get(1)) : 0;
    }

    @Override
    public boolean bulkInsert(List<T> list) {
        // Every element is converted before a single bulkInsert call, and success means the
        // provider reported more than zero rows inserted.
        int length = list.size();
        ContentValues[] valuesArray = new ContentValues[length];
        for (int i = 0; i < length; i++) {
            valuesArray[i] = columns.createContentValues(list.get(i));
        }
        
        return (context.getContentResolver().bulkInsert(columns.getContentUri(), valuesArray) > 0);
    }

    @Override
    public void delete(int _id) {
        // Ids of zero or below, such as the 0 that insert returns when no URI comes back, issue no
        // delete.
        if (_id > 0) {
            delete(BaseColumns._ID, _id+"");
        }
    }
    
    @Override
    public void delete(String column, String values) {
        context.getContentResolver().delete(columns.getContentUri(), column
                + "=?", new String[]{values});
    }
    
    @Override
    public void delete(List<String> columns, List<String> values_cn) {
        // Both lists must be non-empty and the same length, because getWhere emits one "?" per key
        // and each value fills one placeholder in order.
        if (CollectionUtil.isEmpty(columns) || CollectionUtil.isEmpty(values_cn)) {
            throw new IllegalArgumentException("keys and values should not be null");
        }
        
        if (columns.size() != values_cn.size()) {
            throw new IllegalArgumentException("the length of keys and values should be equal");
        }
        
        context.getContentResolver().delete(this.columns.getContentUri(), getWhere(columns), 
                values_cn.toArray(new String[values_cn.size()]));
    }
    
    @Override
    public void delete(String selection, String[] values) {
        context.getContentResolver().delete(columns.getContentUri(), selection, values);
    }

    @Override
    public void deleteAll() {
        // Null selection and arguments ask the provider to delete every row of the table.
        context.getContentResolver().delete(columns.getContentUri(), null, null);
    }
    
    @Override
    public T get() {
        // Loads the whole table to return only its first row; null when the table is empty or the
        // read failed.
        List<T> list = getAll();
        return CollectionUtil.isEmpty(list) ? null : list.get(0);
    }

    @Override
    public T get(int _id) {
        // The id is turned into the string argument for "_id=?".
        return get(BaseColumns._ID, _id + "");
    }
    
    @Override
    public T get(String sortOrder) {
        List<T> list = getAll(sortOrder);
        return CollectionUtil.isEmpty(list) ? null : list.get(0);
    }

    @Override
    public T get(String column, String values) {
        return get(column, values, null);
    }

    @Override
    public T get(String column, String values, String sortOrder) {
        T object = null;
        // Selection is "column=?" with values as its only argument, e.g. column name and value Ann
        // query name=? with {Ann}.
        Cursor cursor = context.getContentResolver().query(columns.getContentUri(), null,
                column + "=?", new String[]{values}, sortOrder);
        if (cursor != null) {
            try {
                // Only the first matching row is converted; further matches are ignored.
                if (cursor.moveToFirst()) {
                    object = columns.create(cls, cursor);
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return object;
    }
    
    @Override
    public T get(List<String> columns, List<String> values_cn) {
        return get(columns, values_cn, null);
    }
    
    @Override
    public T get(List<String> columns, List<String> values_cn, String sortOrder) {
        T object = null;
        
        // values_cn pairs with columns by position: columns [name, age] and values [Ann, 30] give
        // "name=? and age=?" with arguments {Ann, 30}; unlike the list delete, the lists are not
        // checked here.
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, 
                getWhere(columns), values_cn.toArray(new String[values_cn.size()]), sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    object = this.columns.create(cls, cursor);
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return object;
    }
    
    @Override
    public T get(String selectoin, String[] values, String sortOrder) {
        T object = null;
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, selectoin, values, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    object = this.columns.create(cls, cursor);
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return object;
    }

    @Override
    public List<T> getAll() {
        return getAll(null);
    }
    
    @Override
    public List<T> getAll(String sortOrder) {
        List<T> list;
        Cursor cursor = context.getContentResolver().query(columns.getContentUri(), null,
                null, null, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The list is presized to the cursor's row count and filled row by row;
                    // returning inside try still runs finally, so the cursor is closed.
                    list = new ArrayList<T>(cursor.getCount());
                    do {
                        list.add(columns.create(cls, cursor));
                    } while (cursor.moveToNext());
                    return list;
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        // The shared immutable empty list is returned when the cursor is null or has no rows, so
        // callers cannot add to that result.
        return (List<T>) Collections.emptyList();
    }

    @Override
    public List<T> getList(String column, String values) {
        return getList(column, values, null);
    }
    
    @Override
    public List<T> getList(String column, String values, String sortOrder) {
        List<T> list;
        Cursor cursor = context.getContentResolver().query(columns.getContentUri(), null,
                column + "=?", new String[]{values}, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<T>(cursor.getCount());
                    do {
                        list.add(columns.create(cls, cursor));
                    } while (cursor.moveToNext());
                    return list;
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return (List<T>) Collections.emptyList();
    }
    
    @Override
    public List<T> getList(List<String> columns, List<String> values) {
        return getList(columns, values, null);
    }

    @Override
    public List<T> getList(List<String> columns, List<String> values_cn, String sortOrder) {
        List<T> list;
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, 
                getWhere(columns), values_cn.toArray(new String[values_cn.size()]), sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<T>(cursor.getCount());
                    do {
                        list.add(this.columns.create(cls, cursor));
                    } while (cursor.moveToNext());
                    return list;
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return (List<T>) Collections.emptyList();
    }
    
    @Override
    public List<T> getList(String selection, String[] values, String sortOrder) {
        List<T> list;
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, 
                selection, values, sortOrder);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<T>(cursor.getCount());
                    do {
                        list.add(this.columns.create(cls, cursor));
                    } while (cursor.moveToNext());
                    return list;
                }
            } catch (Exception e) {
                if(e != null && StringUtil.isNotEmpty(e.getMessage())) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                cursor.close();
            }
        }
        return (List<T>) Collections.emptyList();
    }

    @Override
    public boolean update(T object, int _id) {
        return update(object, BaseColumns._ID, _id+"");
    }
    
    @Override
    public boolean update(T object, String column, String values) {
        boolean isSuccess = false;
        // All mapped fields of object are written, so matching rows get every one of those columns
        // replaced, not only the changed ones; _id is never written because createContentValues
        // leaves it out.
        ContentValues contentValues = this.columns.createContentValues(object);        
        int count = context.getContentResolver().update(columns.getContentUri(),
                contentValues, column + "=?", new String[]{values});
        
        // True when at least one row matched and was updated; zero matches give false.
        if (count > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }
    
    @Override
    public boolean update(T object, List<String> keys, List<String> values_cn) {
        boolean isSuccess = false;
        ContentValues contentValues = this.columns.createContentValues(object);
        String selection = getWhere(keys);
        // values_cn becomes the argument array in list order, one value per key.
        String[] selectionArgs = values_cn.toArray(new String[values_cn.size()]);
        
        int count = context.getContentResolver().update(this.columns.getContentUri(), contentValues,
                selection, selectionArgs);
        if (count > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }
    
    @Override
    public boolean update(T object, String selection, String[] values) {
        boolean isSuccess = false;
        ContentValues contentValues = this.columns.createContentValues(object);
        int count = context.getContentResolver().update(this.columns.getContentUri(), contentValues,
                selection, values);
        if (count > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }
    
    /**
     * Each key becomes "key=?" followed by " and ", then the trailing " and " is cut: keys [a, b]
     * build "a=? and b=? and " and return "a=? and b=?". At least one key is needed, since the cut
     * removes five characters from the end.
     */
    private String getWhere(List<String> keys) {
        StringBuilder where = new StringBuilder();
        final String midChar = "=?";
        final String juncturChar = " and ";
        for (String key : keys) {
            where.append(key).append(midChar).append(juncturChar);
        }
        where.delete(where.length() - juncturChar.length(), where.length());
        return where.toString();
    }
    
    @Override
    public int countAll() {
        // Counts by fetching every row with all columns and reading the cursor's row count; a null
        // cursor counts as 0.
        Cursor cursor = context.getContentResolver().query(columns.getContentUri(), null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
    
    @Override
    public int count(String column, String values) {
        Uri uri = columns.getContentUri();
        // Matches with "column=?" and the single value, as get does, then counts the returned
        // rows.
        Cursor cursor = context.getContentResolver().query(uri, null, column + "=?", 
                new String[]{values}, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @Override
    public int count(List<String> columns, List<String> values_cn) {
        // Keys and values are paired by position through getWhere; the lists are not
        // length-checked here.
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, 
                getWhere(columns), values_cn.toArray(new String[values_cn.size()]), null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
    
    @Override
    public int count(String selection, String[] values) {
        Cursor cursor = context.getContentResolver().query(this.columns.getContentUri(), null, selection, values, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
