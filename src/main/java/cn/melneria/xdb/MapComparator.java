/*
 * Orders maps by the value stored under sortColumn, comparing non-null values through their
 * reflective compareTo; a missing key counts as null.
 */
package cn.melneria.xdb;

import java.util.Comparator;
import java.util.Map;

public class MapComparator implements Comparator<Map<String, Object>> {

	private String sortColumn;
	private boolean desc;

	public MapComparator(String sortColumn) {
		this(sortColumn, false);
	}

	public MapComparator(String sortColumn, boolean desc) {
		this.sortColumn = sortColumn;
		this.desc = desc;
	}

	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		Object a = null, b = null;
		if(desc){			
			b = o1.get(sortColumn);
			a = o2.get(sortColumn);
		}else{
			a = o1.get(sortColumn);
			b = o2.get(sortColumn);
		}
		// Nulls go last ascending and first descending, because desc swaps the operands before
		// these tests.
		if(a!=null && b!=null){
			try {
				return (Integer) a.getClass().getMethod("compareTo", Object.class).invoke(a, b);
			} catch (Exception ex) {
				// A value class without a public compareTo(Object) ends up here as a
				// RuntimeException.
				throw new RuntimeException(ex);
			}
		}else if(a==null && b==null){
			return 0;
		}else if(a==null && b!=null){
			return 1;
		}else if(a!=null && b==null){
			return -1;
		}else{
			return 0;
		}
	}

}
