/*
 * Orders objects by the value of a no-argument method named by sortColumn, comparing non-null
 * values through their reflectively found compareTo. Nulls sort last ascending and first
 * descending.
 */
package cn.melneria.xdb;

import java.util.Comparator;

public class EntityComparator implements Comparator {

	private String sortColumn;
	private boolean desc;

	public EntityComparator(String sortColumn) {
		this(sortColumn, false);
	}

	public EntityComparator(String sortColumn, boolean desc) {
		this.sortColumn = sortColumn;
		this.desc = desc;
	}

	public int compare(Object o1, Object o2) {
		Object a = null, b = null;
		// Descending order swaps the operands instead of negating the result, which is why nulls
		// move to the front when desc is true.
		if(desc){			
			b = getProperty(o1, sortColumn);
			a = getProperty(o2, sortColumn);
		}else{
			a = getProperty(o1, sortColumn);
			b = getProperty(o2, sortColumn);
		}
		if(a!=null && b!=null){
			try {
				return (Integer) a.getClass().getMethod("compareTo", Object.class).invoke(a, b);
			} catch (Exception ex) {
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

	private static Object getProperty(Object obj, String property) {
		try {
			// sortColumn is used as the exact method name, such as getId, and any reflection
			// failure is rethrown unchecked.
			return obj.getClass().getMethod(property).invoke(obj);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
}
