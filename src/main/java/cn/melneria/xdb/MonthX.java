/*
 * Routes rows to one table per calendar month over a window of the last tableCount months, counted
 * back from construction, and uses name_yyyyMM names. A row whose month falls outside the window
 * maps to -1 and is not written by XDB.
 */
package cn.melneria.xdb;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MonthX implements X {

	static SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
	private int tableCount;
	private int[] tableArray;

	public MonthX(int tableCount) {
		this.tableCount = tableCount;
		tableArray = new int[tableCount];
		Date today = new Date();
		for(int i=0; i<tableCount; i++){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(today);
			calendar.add(Calendar.MONTH, -i);
			// Index 0 holds the current month as yyyyMM digits and index 1 the month before, so
			// getTableNames and xtable(long) share the same order.
			tableArray[i] = Integer.parseInt(df.format(calendar.getTime()));
		}
	}
	
	public String xtable(long xid, String tableName) {
		Date date = new Date(xid);
		String ym = df.format(date);
		return tableName+"_"+ym;
	}

	public int xtable(long xid) {
		Date date = new Date(xid);
		int ym = Integer.parseInt(df.format(date));
		for(int i=0; i<tableCount; i++){
			if(tableArray[i] == ym){
				return i;
			}
		}
		return -1;
	}

	public int getTableCount() {
		return tableCount;
	}

	public long getXid(ResultSet rs, String xidField) throws Exception {
		// Reads the routing key as the epoch milliseconds of a timestamp column.
		return rs.getTimestamp(xidField).getTime();
	}

	public String[] getTableNames(String tableName) {
		String[] tableNames = new String[tableCount];
		for(int i=0; i<tableCount; i++){
			tableNames[i] = tableName + '_' + tableArray[i];
		}
		return tableNames;
	}

	public static void main(String[] args) {
		MonthX monthX = new MonthX(10);
		System.out.println(monthX.xtable(System.currentTimeMillis(), "test"));
	}
	
}
