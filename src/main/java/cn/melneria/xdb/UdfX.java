/*
 * Routes rows through an explicit map from xid to table index that is read from a config file.
 * Unknown xids go to table 0, which keeps the bare table name, and index n maps to name_n.
 */
package cn.melneria.xdb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UdfX implements X{
	
	private Map<Long, Integer> xidMap = new HashMap<Long, Integer>();
	private int tableCount;

	public UdfX(String config){
		try{
			Map<Integer, Integer> tableMap = new HashMap<Integer, Integer>();
			BufferedReader br = new BufferedReader(new FileReader(config));
			String line = br.readLine();
			while(line != null){
				// Each line must be "xid,index" with plain numbers, such as 1001,3. A blank or
				// malformed line makes parsing throw, and the error is rethrown as a
				// RuntimeException; a repeated xid keeps its last index.
				String[] items = line.split(",");
				xidMap.put(Long.parseLong(items[0]), Integer.parseInt(items[1]));
				tableMap.put(Integer.parseInt(items[1]), 1);
				line = br.readLine();
			}
			// The table count is the highest index plus one, so index 3 alone still yields four
			// tables; an empty file gives one table.
			tableCount = tableMap.isEmpty() ? 1 : Collections.max(tableMap.keySet()) + 1;
			tableMap.clear();
			br.close();
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	public String xtable(long xid, String tableName) {
		int index = xtable(xid);
		if(index==0){
			return tableName;
		}
		return tableName + "_" + index;
	}

	public int xtable(long xid) {
		if(xidMap.containsKey(xid)){
			return xidMap.get(xid);
		}else{
			return 0;
		}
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
		tableNames[0] = tableName;
		for(int i=1; i<tableCount; i++){
			tableNames[i] = tableName + "_" +i;
		}
		return tableNames;
	}

}
