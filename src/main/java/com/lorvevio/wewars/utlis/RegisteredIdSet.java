/*
 * Static list of registered ids shared across the app. It allows duplicates, because add does not
 * check contains.
 */
package com.lorvevio.wewars.utlis;

import java.util.ArrayList;
import java.util.List;

public class RegisteredIdSet {
	private static List<Integer> registeredIds = new ArrayList<Integer>();
	
	public static boolean contains(int id){
		return registeredIds.indexOf(id) != -1;
	}
	
	public static void add(int id){
		registeredIds.add(id);
	}
	
	/**
	 * Removes the first occurrence by position and returns the stored value. For an id that is
	 * absent, indexOf gives -1 and remove(-1) throws IndexOutOfBoundsException.
	 */
	public static int remove(int id){
		int index = registeredIds.indexOf(id);
		return registeredIds.remove(index);
	}
	
	public static int size(){
		return registeredIds.size();
	}
	
	public static void clear(){
		registeredIds.clear();
	}
}
