package com.talvivan.scut.model.pojo;

/**
 * Implementations return complete SQL text for one table. Values are written into that text, so
 * quoting them is each implementation's job.
 */
public interface MchPojo {
	/**
	 * 应用于SQLite创建表
	 * @return createSQL
	 */
	public String getPojoCreateSql();
	/**
	 * 用于在SQLLite数据库中插入新的记录
	 * @return
	 */
	public String getPojoInsertSql();
	/**
	 * 以主键为where条件进行数据库更新
	 * @return
	 */
	public String getPojoUpdateSql();
	/**
	 * 通过主键查询数据库
	 * @return
	 */
	public String getPojoSelectByPKSql();
	/**
	 * 通过主键删除数据库记录
	 * @return
	 */
	public String getPojoDeleteSql();
	/**
	 * 清除所有数据库记录
	 * @return
	 */
	public String getPojoClearSql();
	/**
	 * 用于以Pojo为where条件查询其他对应Pojo集合的记录
	 * @return
	 */
	public String getExtraSql(int type);
	/**
	 * 
	 * 获取对应的Pojo表名
	 * @return
	 */
	public String getPojoTableName();
	/**
	 * 获取对应Pojo主键名
	 */
	public String getPojoPrimaryKey();
	
	
	
}
