/*
 * Command-line entry point that connects to Oracle with the given URL, user and password,
 * configures an XDB export of one table and reports how long it took.
 */
package cn.melneria.xdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;

@SuppressWarnings("all")
public class XDBRunner {

	public static void main(String[] args) throws Exception {
	    Class.forName("oracle.jdbc.driver.OracleDriver");  
		// Accepts exactly 4 arguments, or 7 or more; 5 or 6 arguments print the usage text and
		// return.
		if(args.length<7 && args.length!=4){
		  System.out.println("参数不正确，正确用法如下：");
		  System.out.println("XDBRunner db_url db_user db_password tableName");
		  System.out.println("- 或者 -");
		  System.out.println("XDBRunner db_url db_user db_password tableName xidField ModX|UdfX tableCount|config [sql]");
		  return;
		}
		String sql = null;
		// An eighth argument is a custom query, and any further arguments are ignored.
		if(args.length > 7){
			sql = args[7];
		}
		String dbUrl = args[0];
		String dbUser = args[1];
		String dbPassword = args[2];
		String tableName = args[3];
	    Connection con = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
		XDB xdb = new XDB();
		xdb.setConnection(con);
		if(sql != null){
			xdb.setUdfSql(sql);
		}
		xdb.setTableName(tableName);
	    // With 4 arguments no xid field is set, so every row goes to the single table, which is
	    // named after tableName itself.
	    if(args.length==4){
		  xdb.setX(new ModX(1));
	    }else{
			String xidField = args[4];
			String xClass = args[5];
			xdb.setXidField(xidField);
			if(xClass.equalsIgnoreCase("ModX")){
				xdb.setX(new ModX(Integer.parseInt(args[6])));
			}else if(xClass.equalsIgnoreCase("MonthX")){
				xdb.setX(new MonthX(Integer.parseInt(args[6])));
			}else if(xClass.equalsIgnoreCase("DayX")){
				xdb.setX(new DayX(Integer.parseInt(args[6])));
			}else if(xClass.equalsIgnoreCase("YearX")){
				xdb.setX(new YearX(Integer.parseInt(args[6])));
			}else{
				// Any other class name falls through to UdfX, which reads args[6] as a config file
				// path rather than as a count.
				xdb.setX(new UdfX(args[6]));
			}
		}
		long start = System.currentTimeMillis();
		System.out.println("Export " + tableName + " at " + new Date());
		xdb.export();
		System.out.println("-- Time usage: " +(System.currentTimeMillis()-start)+" ms");
	}
	
}
