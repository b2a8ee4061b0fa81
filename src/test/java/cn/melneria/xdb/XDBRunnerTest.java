/*
 * Runs the exporter end to end against a database built from a temporary SQL script, then parses
 * the .sql files it writes into the working directory. run captures standard output for the usage
 * and type listings, and ids pulls the leading ID out of each inserted tuple so tests can check
 * which rows went to which file. Exports are deleted after each test. Row dates are set relative
 * to SYSDATE so the date splits can be checked against today.
 */
package cn.melneria.xdb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class XDBRunnerTest {

	static String url;

	@BeforeClass
	public static void writeScript() throws Exception {
		File script = File.createTempFile("xdb", ".sql");
		script.deleteOnExit();
		// Dates are set for the splits: ID 1 today, 2 one day back, 3 one month back, 4 one year
		// back, and 5 a fixed 2001 timestamp outside every checked period. Doubled quotes are SQL
		// escapes, so row 1's name is O'Brien.
		Files.writeString(script.toPath(), "CREATE TABLE T (ID NUMBER(10), NAME VARCHAR2(20), D DATE, AMOUNT NUMBER(10,2));\n"
				+ "INSERT INTO T VALUES (1, 'O''Brien', SYSDATE, 1.5);\n"
				+ "INSERT INTO T VALUES (2, NULL, SYSDATE - 1, NULL);\n"
				+ "INSERT INTO T VALUES (3, 'c', ADD_MONTHS(SYSDATE, -1), 3);\n"
				+ "INSERT INTO T VALUES (4, 'd', ADD_MONTHS(SYSDATE, -12), 4);\n"
				+ "INSERT INTO T VALUES (5, 'e', TIMESTAMP '2001-02-03 04:05:06', 5);\n"
				+ "CREATE TABLE U (C CHAR(2), NOTE CLOB, TZ TIMESTAMP WITH TIME ZONE);\n"
				+ "INSERT INTO U VALUES ('ab', 'x''y', TIMESTAMP '2001-02-03 04:05:06 +00:00');\n");
		// Each connection runs the script into a fresh in-memory database, so tests never see each
		// other's changes.
		url = "jdbc:standin:" + script.getPath();
	}

	@After
	public void deleteExports() {
		for (File file : new File(".").listFiles()) {
			// Matches export names such as T.sql, T_1.sql or a date-suffixed T_ file, and leaves
			// other files alone.
			if (file.getName().matches("[TEU](_\\d+)?\\.sql")) {
				file.delete();
			}
		}
	}

	static String read(String tableName) throws Exception {
		return Files.readString(new File(tableName + ".sql").toPath());
	}

	static List<Integer> ids(String tableName) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// The column list "T(ID," has no digits after the parenthesis, so only tuples match;
		// "(1,'O''Brien'" yields 1.
		Matcher m = Pattern.compile("\\((\\d+),").matcher(read(tableName));
		while (m.find()) {
			ids.add(Integer.valueOf(m.group(1)));
		}
		return ids;
	}

	static String run(boolean typeViewer, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The original stream is restored in finally, so a main that throws cannot leave later
		// tests printing into this buffer.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			if (typeViewer) {
				TypeViewer.main(args);
			} else {
				XDBRunner.main(args);
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void wholeTable() throws Exception {
		run(false, url, "scott", "tiger", "T");
		String date = "'\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'";
		// All five rows are expected in one statement, with commas between tuples, NULL unquoted,
		// quotes kept doubled and dates as yyyy-MM-dd HH:mm:ss.
		assertTrue(read("T"), read("T").matches("insert into T\\(ID,NAME,D,AMOUNT\\) values \\(1,'O''Brien'," + date + ",1.5\\),"
				+ "\\(2,NULL," + date + ",NULL\\),\\(3,'c'," + date + ",3\\),\\(4,'d'," + date + ",4\\),"
				+ "\\(5,'e','2001-02-03 04:05:06',5\\);\n"));
		run(false, url, "scott", "tiger", "U");
		assertTrue(read("U"), read("U").matches("insert into U\\(C,NOTE,TZ\\) values \\('ab','x''y'," + date + "\\);\n"));
	}

	@Test
	public void modX() throws Exception {
		run(false, url, "scott", "tiger", "T", "ID", "ModX", "2");
		assertEquals(List.of(2, 4), ids("T"));
		// With a divisor of 2, remainder 0 keeps the bare table name and remainder 1 gets the _1
		// suffix.
		assertEquals(List.of(1, 3, 5), ids("T_1"));
	}

	@Test
	public void dateSplits() throws Exception {
		checkDateSplit("MonthX", "yyyyMM", ChronoUnit.MONTHS, 3);
		checkDateSplit("DayX", "yyyyMMdd", ChronoUnit.DAYS, 2);
		checkDateSplit("YearX", "yyyy", ChronoUnit.YEARS, 4);
	}

	void checkDateSplit(String xClass, String pattern, ChronoUnit unit, int previousId) throws Exception {
		// Files are named after the period of the date. The previous period holds ID 2 for days, 3
		// for months and 4 for years, and row 5 from 2001 must be in neither file.
		run(false, url, "scott", "tiger", "T", "D", xClass, "2");
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
		List<Integer> current = ids("T_" + LocalDate.now().format(fmt));
		List<Integer> previous = ids("T_" + LocalDate.now().minus(1, unit).format(fmt));
		assertTrue(xClass + current, current.contains(1));
		assertTrue(xClass + previous, previous.contains(previousId));
		assertFalse(xClass, current.contains(5) || previous.contains(5));
	}

	@Test
	public void udfX() throws Exception {
		File config = File.createTempFile("udf", ".csv");
		config.deleteOnExit();
		// Each line is id,bucket. Bucket 0 and unlisted IDs such as 2 and 5 stay in T.sql.
		Files.writeString(config.toPath(), "1,0\n3,1\n4,1\n");
		run(false, url, "scott", "tiger", "T", "ID", "UdfX", config.getPath());
		assertEquals(List.of(1, 2, 5), ids("T"));
		assertEquals(List.of(3, 4), ids("T_1"));
		Files.writeString(config.toPath(), "3,1\n4,2\n");
		// The second config shows that each nonzero bucket gets its own suffixed file.
		run(false, url, "scott", "tiger", "T", "ID", "UdfX", config.getPath());
		assertEquals(List.of(1, 2, 5), ids("T"));
		assertEquals(List.of(3), ids("T_1"));
		assertEquals(List.of(4), ids("T_2"));
	}

	@Test
	public void customSql() throws Exception {
		// The trailing query replaces the full-table select, and a divisor of 1 sends every row to
		// T.sql.
		run(false, url, "scott", "tiger", "T", "ID", "ModX", "1", "select * from T where ID > 3");
		assertEquals(List.of(4, 5), ids("T"));
	}

	@Test
	public void wrongArgumentsPrintUsage() throws Exception {
		String out = run(false, url, "scott", "tiger", "T", "ID");
		assertTrue(out, out.contains("XDBRunner db_url db_user db_password tableName xidField"));
		// Too few arguments must stop before any export is written.
		assertFalse(new File("T.sql").exists());
	}

	@Test
	public void typeViewer() throws Exception {
		List<String> lines = List.of(run(true, url, "scott", "tiger").split("\n"));
		assertTrue(lines.toString(), lines.containsAll(List.of("VARCHAR2 T", "NUMBER T", "TIMESTAMP T", "CLOB U")));
	}

	static XDB xdb(String tableName) throws Exception {
		XDB xdb = new XDB();
		xdb.setConnection(DriverManager.getConnection(url, "scott", "tiger"));
		xdb.setTableName(tableName);
		xdb.setX(new ModX(1));
		return xdb;
	}

	@Test
	public void batchesOfBatchSize() throws Exception {
		XDB xdb = xdb("T");
		xdb.setBatchSize(2);
		xdb.export();
		String[] statements = read("T").split("\n");
		// Five rows in batches of 2 give three statements (2, 2 and 1), each on its own line.
		assertEquals(3, statements.length);
		assertTrue(statements[2], statements[2].startsWith("insert into T(ID,NAME,D,AMOUNT) values (5,") && statements[2].endsWith(");"));
	}

	@Test
	public void stringEscapes() throws Exception {
		XDB xdb = xdb("E");
		xdb.setUdfSql("select 'a' || CHR(10) || CHR(13) || '\\' || CHR(0) || 'b' S from DUAL");
		xdb.export();
		// Newline, carriage return, backslash and NUL are each written as a backslash escape.
		assertEquals("insert into E(S) values ('a\\n\\r\\\\\\0b');\n", read("E"));
	}
}
