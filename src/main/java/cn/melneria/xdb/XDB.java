/*
 * Exports one query result as SQL insert scripts, one .sql file per target table. export runs the
 * query, and buildFormatter picks a renderer per column from its type name and builds the column
 * list. Each row is then rendered as a value tuple and handed to the XTable that the X strategy
 * chooses from the row's xid. connection, tableName and x must be set before export is called.
 */
package cn.melneria.xdb;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

@SuppressWarnings("all")
public class XDB {

	private String tableName;
	/**
	 * When set, this query replaces "select * from tableName" as the export source; tableName
	 * still names the output files.
	 */
	private String udfSql;
	private String xidField;
	private X x;
	private int batchSize = 100;
	private Connection connection;
	private Formatter[] formatters;
	private String sqlBody;
	
	private XTable[] xtables;

	public XDB(){
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setXidField(String xidField) {
		this.xidField = xidField;
	}
	
	public void setX(X x) {
		this.x = x;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void export() throws Exception {
		String sql = udfSql;
		if(sql == null){
			sql = "select * from " + tableName;
		}
		Statement stmt = connection.createStatement();
		System.out.println("--" + sql + "--");
		ResultSet rs = stmt.executeQuery(sql);
		buildFormatter(rs);
		// 初始化XTable缓存
		xtables = new XTable[x.getTableCount()];
		for(int i=0; i<xtables.length; i++){
			// Table i receives the rows whose xtable index is i, so the names must come in the
			// same order as X's indexes.
			xtables[i] = new XTable(x.getTableNames(tableName)[i], batchSize, sqlBody);
			xtables[i].init();
		}
		// 开始读取数据
		int columnCount = rs.getMetaData().getColumnCount();
		StringBuilder buf = new StringBuilder();
		int records = 0;
		while(rs.next()){
			records++;
			if(records % 100000 == 0){
				System.out.println("-- "+records);
			}
			buf.append("(");
			for (int i = 0; i < columnCount; i++) {
				buf.append(formatters[i].format(rs, i)).append(",");
			}
			buf.deleteCharAt(buf.length() - 1).append(")");
			// Without an xid field every row goes to the first table, which is the only table when
			// the runner uses ModX(1).
			if(xidField == null){
				xtables[0].insert(buf);
			}else{
				int ti = x.xtable(x.getXid(rs, xidField));
				// An index of -1 means the key matches none of the strategy's tables, so the row
				// is not written but still counts in records.
				if(ti>-1){
					try{
						xtables[ti].insert(buf);
					}catch(Exception ex){
						System.out.println("-------"+ti);
						throw ex;
					}
				}
			}
			// insert copies the tuple's characters, so this builder can be cleared and reused for
			// the next row.
			buf.delete(0, buf.length());
		}
		// 提交剩余数据
		for(XTable xtable : xtables){
			xtable.flush();
		}
		System.out.println("-- Total records: "+records);
		rs.close();
		stmt.close();
	}
	
	void buildFormatter(ResultSet rs) throws SQLException {
		int columnCount = rs.getMetaData().getColumnCount();
		formatters = new Formatter[columnCount];
		StringBuilder sql = new StringBuilder();
		sql.append("(");
		for (int i = 0; i < columnCount; i++) {
			sql.append(rs.getMetaData().getColumnName(i + 1)).append(",");
			String type = rs.getMetaData().getColumnTypeName(i + 1)
					.toLowerCase();
			// Type names are matched in lowercase. Text types are quoted and escaped, date and
			// timestamp types become quoted date strings, and any other type is written raw.
			if (type.equals("varchar2") || type.equals("nvarchar2") || type.equals("char") || type.equals("nchar")
					|| type.equals("clob") || type.equals("nclob") || type.equals("long")) {
				formatters[i] = StringFormatter.FMT;
			} else if (type.equals("date")) {
				formatters[i] = DateFormatter.FMT;
			} else if (type.startsWith("timestamp")) {
				formatters[i] = DateFormatter.FMT;
			} else {
				formatters[i] = NumberFormatter.FMT;
			}
		}
		sql.deleteCharAt(sql.length() - 1).append(") values ");
		sqlBody = sql.toString();
	}
	
	void setUdfSql(String udfSql) {
		this.udfSql = udfSql;
	}

	static class XTable {
		String tableName;
		/**
		 * Counts the rows inserted so far; a new statement starts whenever the count is a multiple
		 * of batchSize, so batchSize must be positive or the % operation throws
		 * ArithmeticException.
		 */
		int count;
		int batchSize;
		String sqlBody;
		StringBuilder buf = new StringBuilder();
		BufferedWriter bw = null;

		public XTable(String tableName, int batchSize, String sqlBody) {
			this.tableName = tableName;
			this.batchSize = batchSize;
			this.sqlBody = "insert into " + tableName + sqlBody;
		}

		void insert(StringBuilder value) throws IOException {
			// With batchSize 2, three rows produce "insert into T(A) values (1),(2);" here and
			// "insert into T(A) values (3);" on flush.
			if (count % batchSize == 0) {
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1).append(";");
					write(buf);
					buf.delete(0, buf.length());
				}
				buf.append(sqlBody);
			}
			buf.append(value).append(',');
			count++;
		}

		void flush() throws IOException {
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.length() - 1).append(";");
				write(buf);
			}
			// init must run first because it opens bw; flush closes the file, so no insert may
			// follow it.
			bw.close();
		}

		void write(StringBuilder data) throws IOException {
			data.append("\n");
			bw.write(data.toString());
		}

		void init() throws IOException {
			// Files are named tableName.sql in the working directory; an existing file is deleted,
			// and a failed delete ends the process with status 1.
			File file = new File(tableName + ".sql");
			if (file.exists()) {
				if (!file.delete()) {
					System.out.println(file.toString() + " delete fail! ");
					System.exit(1);
				}
			}
			bw = new BufferedWriter(new FileWriter(file));
		}
	}
	
	static class NumberFormatter extends Formatter {
		String format(ResultSet rs, int index) throws Exception{
			// Columns are 0-based here and 1-based in JDBC, hence index + 1; SQL NULL becomes the
			// NULL keyword.
			String value = rs.getString(index + 1);
			return value == null ? "NULL" : value;
		}
		static final NumberFormatter FMT = new NumberFormatter();
	}

	static class StringFormatter extends Formatter {

		String format(ResultSet rs, int index) throws Exception{
			String value = rs.getString(index + 1);
			if (value == null) {
				return "NULL";
			}
			StringBuilder sb = new StringBuilder();
			sb.append('\'');
			int c = value.length();
			for (int i = 0; i < c; i++) {
				char ch = value.charAt(i);
				// Escapes NUL, newline, carriage return and backslash with a backslash and doubles
				// single quotes, so it's becomes 'it''s'.
				switch (ch) {
				case 0:
					sb.append('\\').append('0');
					break;
				case '\n':
					sb.append('\\').append('n');
					break;
				case '\r':
					sb.append('\\').append('r');
					break;
				case '\'':
					sb.append('\'').append('\'');
					break;
				case '\\':
					sb.append('\\').append('\\');
					break;
				default:
					sb.append(ch);
				}
			}
			sb.append('\'');
			return sb.toString();
		}

		static final StringFormatter FMT = new StringFormatter();
	}
	
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static class DateFormatter extends Formatter {
		String format(ResultSet rs, int index) throws Exception{
			Object value = rs.getTimestamp(index + 1);
			if (value == null) {
				return "NULL";
			}
			return '\'' + dateFormat.format(value) + '\'';
		}
		static final DateFormatter FMT = new DateFormatter();
	}
	
}
