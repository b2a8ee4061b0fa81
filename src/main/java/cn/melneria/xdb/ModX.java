/*
 * Routes rows by xid modulo tableCount, naming slot 0 with the bare table name and slot n as
 * name_n.
 */
package cn.melneria.xdb;

import java.sql.ResultSet;

public class ModX implements X{
	
	int tableCount;

	public ModX(int tableCount){
		this.tableCount = tableCount;
	}
	
	public int xtable(long xid) {
		// For example, tableCount 4 and xid 10 give 2, which is table T_2; a negative xid gives a
		// negative remainder, and XDB skips that row.
		return (int)(xid%tableCount);
	}

	public String xtable(long xid, String tableName) {
		int index = (int)(xid%tableCount);
		if(index==0){
			return tableName;
		}
		return tableName + "_" +index;
	}

	@Override
	public int getTableCount() {
		return tableCount;
	}

	@Override
	public long getXid(ResultSet rs, String xidField) throws Exception {
		return rs.getLong(xidField);
	}

	@Override
	public String[] getTableNames(String tableName) {
		String[] tableNames = new String[tableCount];
		for(int i=0; i<tableCount; i++){
			tableNames[i] = xtable(i, tableName);
		}
		return tableNames;
	}
	
}
