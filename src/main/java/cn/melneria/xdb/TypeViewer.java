/*
 * Command-line tool that connects to an Oracle database and reads at most one row from every table
 * of the schema named by the upper-cased user. It then prints each distinct column type name
 * together with a table that uses it.
 */
package cn.melneria.xdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class TypeViewer {

	public static void main(String[] args) throws Exception {
	    Class.forName("oracle.jdbc.driver.OracleDriver");  
		if(args.length != 3){
			System.out.println("args error");
			System.exit(1);
		}
		String dbUrl = args[0];
		String dbUser = args[1];
		String dbPassword = args[2];
	    Connection con = DriverManager.getConnection(dbUrl, dbUser, dbPassword);  
	    ResultSet rs = con.getMetaData().getTables(null, dbUser.toUpperCase(), null, new String[] { "TABLE" } );
	    Map<String, String> typeMap = new HashMap<String, String>();
	  	while (rs.next()) {
	  		// Column 3 of the getTables metadata is the table name.
	  		String tableName = rs.getString(3);
	  		Statement stmt = con.createStatement();
	  		ResultSet trs = stmt.executeQuery("select * from "+tableName+" where rownum < 2");
	  		int columnCount = trs.getMetaData().getColumnCount();
	  		for(int i=0; i<columnCount; i++){
				String columnType = trs.getMetaData().getColumnTypeName(i+1);
		  		// A later table with the same type overwrites the earlier entry, so the printed
		  		// table is the last one seen.
		  		typeMap.put(columnType, tableName);
	  		}
			trs.close();
			stmt.close();
	  	}
		rs.clearWarnings();
		con.close();
		for(String columnType : typeMap.keySet()){
	  		System.out.println(columnType + " " + typeMap.get(columnType));
		}
	}
	
}
