package com.jalbenia.commons.db;

import java.util.List;

/**
 * <pre>
 * 需要子类设置<code>CONTENT_URI</code>的原因:
 * 1.该<code>CONTENT_URI</code>唯一标识一个表, 所以每个表都需要维护有自己的<code>CONTENT_URI</code>.
 *   该<code>CONTENT_URI</code>需要在子类中定义.
 * </pre>
 */
public interface ContentProviderUtil<T> {
    
    /**
     * 插入单个object对象到数据库
     * @param object Object
     * @return id:object在数据库中主键<code>_id</code>的值
     */
	public int insert(T object);
	
	/**
	 * 插入对象集合list到数据库
	 * @param list 对象集合list
	 * @return 是否成功
	 */
	public boolean bulkInsert(List<T> list);
	
	/**
	 * 删除主键为 <code>_id</code>的元素
	 * @param _id 主键<code>_id</code>的值
	 */
	public void delete(int _id);
	
	/**
	 * 删出条件为 "column=?"(values) 的元素
	 * @param column 列名
	 * @param values column的值
	 */
	public void delete(String column, String values);
	
	/**
	 * 删除条件为 "c1 and c2 and ... cn"(values) 的元素
	 * @param columns 列名
	 * @param values 列名对应的值
	 */
	public void delete(List<String> columns, List<String> values);
	
	/**
	 * 删除where条件为 selection(values) 的元素
	 * @param selection where条件内容. 例如: "column=? and (column2=?)"
	 * @param values where参数的值
	 */
	public void delete(String selection, String[] values);
	
	/**
	 * 删除表中所有元素
	 */
	public void deleteAll();
	
	/**
	 * 获取表中第一个元素(如果存在)
	 * @return T
	 */
	public T get();
	
	/**
	 * 获取主键为<code>_id</code>的元素(如果存在)
	 * @param _id 主键<code>_id</code>的值
	 * @return T
	 */
	public T get(int _id);
	
	/**
	 * 获取按<code>sortOrder</code>排序后的表第一个元素
	 * @param sortOrder 排序
	 * @return T
	 */
	public T get(String sortOrder);
	
	/**
	 * 获取条件为 "columns=?"(values) 的第一个元素(如果存在)
	 * @param column 列名
	 * @param values column的值
	 * @return T
	 */
	public T get(String column, String values);
	
	/**
	 * 获取条件为 "columns=?"(values) 按<code>sortOrder</code>排序后的第一个元素(如果存在)
	 * @param column 列名
	 * @param values column的值
	 * @param sortOrder 排序
	 * @return T
	 */
	public T get(String column, String values, String sortOrder);
	
	/**
	 * 获取条件为 "column1=? and ...and columnN=?"(values) 的第一个元素(如果存在)
	 * @param columns 列名
	 * @param values_cn 列存储对应的值
	 * @return T
	 */
	public T get(List<String> columns, List<String> values_cn);
	
	/**
	 * 获取$1的基础上按<code>sortOrder</code>排序后的第一个元素(如果存在)
	 * @param columns 列名
	 * @param values_cn 列存储对应的值
	 * @param sortOrder 排序
	 * @return T
	 */
	public T get(List<String> columns, List<String> values_cn, String sortOrder);
	
	/**
	 * 获取where等于selection(values)的条件的第一个元素
	 * @param selection where条件内容. 例如: "column=? and (column2=?)"
	 * @param values where参数的值
	 * @param sortOrder 排序
	 * @return T
	 */
	public T get(String selection, String[] values, String sortOrder);
	
	/**
	 * 获取表中的全部元素列表
	 * @return List<T>
	 */
	public List<T> getAll();
	
	/**
	 * 获取按<code>sortOrder</code>排序后, 表中的元素列表
	 * @param sortOrder 排序
	 * @return List<T>
	 */
	public List<T> getAll(String sortOrder);
	
	/**
	 * 获取条件为 "columns=?"(values) 的元素列表
	 * @param column 列名
	 * @param values column的值
	 * @return List<T>
	 */
	public List<T> getList(String column, String values);
	
	/**
	 * 获取$1的基础上按<code>sortOrder</code>排序后的元素列表
	 * @param column 列名
	 * @param values column的值
	 * @param sortOrder 排序
	 * @return List<T>
	 */
	public List<T> getList(String column, String values, String sortOrder);
	
	/**
	 * 获取条件为 "column1=? and ...and columnN=?"(values) 的元素列表
	 * @param columns 字段列表名
	 * @param values_cn 字段列对应的值
	 * @return List<T>
	 */
	public List<T> getList(List<String> columns, List<String> values_cn);
	
	/**
	 * 获取$1的基础上按<code>sortOrder</code>排序后的元素列表
	 * @param columns 列名
	 * @param values_cn 列存储对应的值
	 * @param sortOrder 排序
	 * @return List<T>
	 */
	public List<T> getList(List<String> columns, List<String> values_cn, String sortOrder);
	
	/**
	 * 获取条件为 "columns=?"(values) 的元素列表
	 * @param selection where条件内容. 例如: "column=? and (column2=?)"
	 * @param values where参数的值
	 * @param sortOrder 排序
	 * @return List<T>
	 */
	public List<T> getList(String selection, String[] values, String sortOrder);
	
	/**
	 * 根据主键_id修改元素对象为object
	 * @param object 需要修改
	 * @param _id 主键_id
	 * @return boolean 是否成功
	 */
	public boolean update(T object, int _id);
	
	/**
	 * 根据条件为 "column=?"(values)修改元素对象为object
	 * @param object 需要修改
	 * @param column 列名
	 * @param values column对应的值
	 * @return boolean 是否成功
	 */
	public boolean update(T object, String column, String values);
	
	/**
	 * 根据条件为 "column1=? and ...and columnN=?"(values) 修改元素对象为object
	 * @param object 需要修改
	 * @param columns 列名列表
	 * @param values_cn 列名对应的值
	 * @return boolean 是否成功
	 */
	public boolean update(T object, List<String> columns, List<String> values_cn);
	
	/**
	 * 根据where参数selection(values)修改元素对象为object
	 * @param object 需要修改
	 * @param selection where条件内容. 例如: "column=? and (column2=?)"
	 * @param values values where参数的值
	 * @return boolean 是否成功
	 */
	public boolean update(T object, String selection, String[] values);
	
	/** 统计所有数据 **/
	public int countAll();
	
	/**
	 * 统计条件为 "columns=?"(values)的数据
	 * @param column 列名
	 * @param values column的值
	 **/
	public int count(String column, String values);
	
	/** 
	 * 统计条件为 "columns=?"(values)的数据
	 * @param columns 列名列表
	 * @param values_cn 列名对应的值
	 **/
	public int count(List<String> columns, List<String> values_cn);
	
	/**
	 * 统计where参数等于selection(values)
	 * @param selection where条件内容. 例如: "column=? and (column2=?)"
	 * @param values values where参数的值
	 **/
	public int count(String selection, String[] values);
}
