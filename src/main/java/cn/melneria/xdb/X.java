/*
 * Maps a row's routing key to a target table index and name, and lists all target tables.
 */
package cn.melneria.xdb;

import java.sql.ResultSet;

public interface X {
	
	public int xtable(long xid);
	
	public String xtable(long xid, String tableName);
	
	public long getXid(ResultSet rs, String xidField) throws Exception;
	
	public int getTableCount();
	
	public String[] getTableNames(String tableName);

}
