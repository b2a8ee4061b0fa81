/*
 * Base for per-column value renderers; returns null unless overridden, as in XDB.
 */
package cn.melneria.xdb;

import java.sql.ResultSet;

public class Formatter {

	String format(ResultSet rs, int index) throws Exception{
		return null;
	}
	
}
