/*
 * Lazily created singleton wrapping an ORMLite DAO for RepositoryCategory rows in the app's
 * DatabaseHelper. The constructor gets the helper from the application context and obtains the DAO
 * once, and every method then goes through that shared DAO. The setters replace the whole table by
 * clearing it and then inserting. The getters read the first row, the rows with a given state, or
 * all rows. SQLExceptions are printed and swallowed, so callers get null or an empty or partial
 * result instead of an exception.
 */
package com.norrivo.app.activity.person_info;

import com.norrivo.AppContext;
import com.norrivo.entity.RepositoryCategory;
import com.norrivo.utils.DatabaseHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类表类的单例模式管理
 */
public class CategoryManage {
    private DatabaseHelper databaseHelper;
    private Dao<RepositoryCategory, Integer> categoryDao;

    private static CategoryManage instance = null;

    private CategoryManage() {
        databaseHelper = DatabaseHelper.getInstance(AppContext.getInstance()
                .getApplicationContext());
        init();
    }

    public static CategoryManage getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CategoryManage.class) {
                if (instance == null) {
                    instance = new CategoryManage();
                }
            }
        }
        return instance;
    }

    /**
     * If getDao throws, categoryDao stays null for the life of the singleton.
     */
    private void init() {
        try {
            categoryDao = databaseHelper
                    .getDao(RepositoryCategory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回第一个分类
     *
     * @return 分类
     */
    public RepositoryCategory getCategory() {
        // Stays null when the table is empty or the query fails.
        RepositoryCategory category = null;
        try {
            category = categoryDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return category;
    }

    /**
     * 设置分类
     *
     * @param dbCategory 要设置的分类
     */
    public void setCategory(RepositoryCategory dbCategory) {
        try {
            // The table is cleared only if it holds at least one row, and then the given row is
            // inserted, so on success exactly one row remains. A failing create after the clear
            // leaves the table empty.
            if (categoryDao.queryBuilder().queryForFirst() != null)// 不为空，先删除全部的分类
                databaseHelper.clearData(RepositoryCategory.class);

            categoryDao.create(dbCategory);// 创建新的分类
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置分类列表
     *
     * @param dbList 要保存的分类列表
     */
    public void setCategoryList(List<RepositoryCategory> dbList) {
        try {
            // Loads every row only to test for emptiness. For example, with 5 stored rows and 3
            // given, the 5 are cleared and the 3 inserted.
            List<RepositoryCategory> list = categoryDao.queryForAll();
            if (list.isEmpty() == false)// 不为空，先删除全部的分类
                databaseHelper.clearData(RepositoryCategory.class);

            // An exception partway through stops the loop, keeping the rows inserted so far.
            for (int i = 0; i < dbList.size(); i++) {
                categoryDao.create(dbList.get(i));// 创建新的分类
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回指定状态的分类表
     *
     * @return 分类列表
     */
    public List<RepositoryCategory> getCategoryList(String state) {
        // Matches the "state" column exactly. On a query error this empty list is returned.
        List<RepositoryCategory> list = new ArrayList<RepositoryCategory>();
        try {
            list = categoryDao.queryBuilder().where()
                    .eq("state", state).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 返回分类表
     *
     * @return 分类列表
     */
    public List<RepositoryCategory> getCategoryListAll() {
        List<RepositoryCategory> list = new ArrayList<>();
        try {
            list = categoryDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
