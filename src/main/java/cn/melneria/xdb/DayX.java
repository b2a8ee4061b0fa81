/*
 * Routes rows to one table per calendar day over a window of the last tableCount days, counted
 * back from construction time, and names those tables name_yyyyMMdd; XDB asks it which table index
 * a row's timestamp belongs to.
 */
package cn.melneria.xdb;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayX implements X {

	/**
	 * Formats in the JVM default time zone, so day boundaries follow that zone both when the
	 * window is built and when a row is looked up.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	private int tableCount;
	private int[] tableArray;

	public DayX(int tableCount) {
		this.tableCount = tableCount;
		tableArray = new int[tableCount];
		Date today = new Date();
		for(int i=0; i<tableCount; i++){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(today);
			calendar.add(Calendar.DATE, -i);
			// Index 0 is today and index 1 is yesterday, and so on; the window does not move after
			// construction.
			tableArray[i] = Integer.parseInt(df.format(calendar.getTime()));
		}
	}

	@Override
	public String xtable(long xid, String tableName) {
		Date date = new Date(xid);
		String ymd = df.format(date);
		return tableName+"_"+ymd;
	}

	@Override
	public int xtable(long xid) {
		Date date = new Date(xid);
		int ymd = Integer.parseInt(df.format(date));
		for(int i=0; i<tableCount; i++){
			if(tableArray[i] == ymd){
				return i;
			}
		}
		// A day outside the window returns -1, which XDB.export treats as "do not write this row".
		return -1;
	}

	@Override
	public int getTableCount() {
		return tableCount;
	}

	@Override
	public long getXid(ResultSet rs, String xidField) throws Exception {
		return rs.getTimestamp(xidField).getTime();
	}

	@Override
	public String[] getTableNames(String tableName) {
		String[] tableNames = new String[tableCount];
		for(int i=0; i<tableCount; i++){
			tableNames[i] = tableName + '_' + tableArray[i];
		}
		return tableNames;
	}
	
	public static void main(String[] args) {
		DayX dayX = new DayX(100);
		System.out.println(dayX.xtable(System.currentTimeMillis(), "test"));
		for(String t : dayX.getTableNames("xxx")){
			System.out.println(t);
		}
	}
}
