/*
 * Merges the given lists into a new list, sorts it and keeps only its first size elements.
 */
package cn.melneria.xdb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopUtils {

	@SuppressWarnings("unchecked")
	public static <T> List<T> top(int size, Comparator<T> comparator, List<T>... args){
		List<T> result = new ArrayList<T>();
		for(List<T> lst : args){
			result.addAll(lst);
		}
		int resultSize = result.size();
		if(resultSize<=size){
			Collections.sort(result, comparator);
		}else if(resultSize>2000 && size<200){
			Collections.sort(result, comparator);
			// Trims from the tail so that each remove hits the end of the ArrayList; with 5
			// elements and size 3 it removes index 4 and then index 3.
			int i = resultSize - size;
			int c = resultSize-1;
			while(i>0){
				result.remove(c);
				i--;
				c--;
			}
		}else{ // full sort
			Collections.sort(result, comparator);
			int i = resultSize - size;
			int c = resultSize-1;
			while(i>0){
				result.remove(c);
				i--;
				c--;
			}
		}
		return result;
	}

}
