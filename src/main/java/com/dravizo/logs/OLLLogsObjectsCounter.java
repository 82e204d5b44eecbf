package com.dravizo.logs;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts constructor and finalize calls per class to help find leaked objects.
 */
public class OLLLogsObjectsCounter {

	/**
	 * Plain HashMaps guarded by the class lock, since finalize is usually called on a different thread from
	 * constructors.
	 */
	private static final Map<Class<?>, Integer> CONSTRUCTOR_CALLED_COUNTS = new HashMap<Class<?>, Integer>();
	private static final Map<Class<?>, Integer> FINALIZE_CALLED_COUNTS = new HashMap<Class<?>, Integer>();

	/**
	 * Called to indicate that one constructor of the given object class
	 * has been called
	 * 
	 * @param objectClass
	 */
	public static void constructorCalled(Class<?>objectClass)
	{
		OLLLogsObjectsCounter.incrementCountForMap(OLLLogsObjectsCounter.CONSTRUCTOR_CALLED_COUNTS, objectClass);
	}

	/**
	 * Called to indicate that one finalize of the given object class
	 * has been called
	 * 
	 * @param objectClass
	 */
	public static void finalizeCalled(Class<?> objectClass)
	{
		OLLLogsObjectsCounter.incrementCountForMap(OLLLogsObjectsCounter.FINALIZE_CALLED_COUNTS, objectClass);
	}

	/**
	 * Returns the number of times a constructor of the given object
	 * has been called
	 * 
	 * @param objectClass
	 * @return
	 */
	public static int getConstructorCallsCount(Class<?> objectClass)
	{
		return OLLLogsObjectsCounter.getCountForMap(OLLLogsObjectsCounter.CONSTRUCTOR_CALLED_COUNTS, objectClass);
	}

	private static synchronized int getCountForMap(Map<Class<?>, Integer> map, Class<?> objectClass)
	{
		Integer i = map.get(objectClass);
		if (i == null)
		{
			// A class never recorded counts as zero rather than missing.
			return 0;
		}
		else
		{
			return i.intValue();
		}
	}

	/**
	 * Returns the number of times a finalize of the given object
	 * has been called
	 * 
	 * @param objectClass
	 * @return
	 */
	public static int getFinalizeCallsCount(Class<?> objectClass)
	{
		return OLLLogsObjectsCounter.getCountForMap(OLLLogsObjectsCounter.FINALIZE_CALLED_COUNTS, objectClass);
	}

	private static synchronized void incrementCountForMap(Map<Class<?>, Integer> map, Class<?> objectClass)
	{
		// The read then write runs under the class lock, so concurrent calls do not lose an increment.
		Integer i = map.get(objectClass);
		if (i == null)
		{
			map.put(objectClass, Integer.valueOf(1));
		}
		else
		{
			map.put(objectClass, Integer.valueOf(i.intValue()+1));
		}
	}

}
