/*
 * Tests the sorting and top-N helpers on small in-memory inputs: rows are single-entry maps under
 * key "V", and beans expose their key through a getter named by string. One test expects the top
 * three across two lists in descending order, with null ranked above every number. The other
 * expects the lists merged into one ascending order by getName.
 */
package cn.melneria.xdb;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LibraryTest {

	static Map<String, Object> row(Integer v) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("V", v);
		return row;
	}

	static List<Object> values(List<Map<String, Object>> rows) {
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			values.add(row.get("V"));
		}
		return values;
	}

	@Test
	public void topOfSeveralListsDescendingWithNullLargest() {
		List<Map<String, Object>> result = TopUtils.top(3, new MapComparator("V", true),
				Arrays.asList(row(5), row(9)), Arrays.asList(row(null), row(7), row(1)));
		// Null comes first even though it sits in the second list, which shows that both lists are
		// ranked together.
		assertEquals(Arrays.asList(null, 9, 7), values(result));
	}

	public static class Bean {
		private final String name;

		public Bean(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	@Test
	public void sortBeansByGetter() {
		List<Bean> result = SortUtils.sort(new EntityComparator("getName"),
				Arrays.asList(new Bean("c"), new Bean("a")), Arrays.asList(new Bean("b")));
		// The "b" from the second list lands between the two beans of the first, so the result is
		// one merged ordering and not two sorted runs.
		assertEquals("a", result.get(0).getName());
		assertEquals("b", result.get(1).getName());
		assertEquals("c", result.get(2).getName());
	}
}
