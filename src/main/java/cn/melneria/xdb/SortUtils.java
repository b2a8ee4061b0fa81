/*
 * Concatenates the given lists into a new list and stable-sorts it with the comparator, leaving
 * the inputs unchanged.
 */
package cn.melneria.xdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtils {

	public static <T> List<T> sort(Comparator<T> comparator, List<T>... args){
		List<T> result = new ArrayList<T>();
		for(List<T> lst : args){
			result.addAll(lst);
		}
		Collections.sort(result, comparator);
		return result;
	}
	
}
