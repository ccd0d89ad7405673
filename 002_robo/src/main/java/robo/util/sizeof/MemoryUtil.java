package robo.util.sizeof;

import java.io.PrintStream;
import java.util.Set;

/**
 * Information about and usage of memory allocations.
 * 
 * @see Runtime#totalMemory()
 * @see Runtime#maxMemory()
 * @see Runtime#freeMemory()
 *
 */
public final class MemoryUtil
{
	public static final int SIZE_OF_BYTE = 1;
	/**
	 * Sizes come from bit widths, e.g. Long.SIZE 64 / 8 = 8.
	 */
	public static final int SIZE_OF_SHORT = Short.SIZE / Byte.SIZE;
	public static final int SIZE_OF_INT = Integer.SIZE / Byte.SIZE;
	public static final int SIZE_OF_LONG = Long.SIZE / Byte.SIZE;
	public static final int SIZE_OF_BOOLEAN = 1;
	public static final int SIZE_OF_CHAR = Character.SIZE / Byte.SIZE;
	public static final int SIZE_OF_FLOAT = Float.SIZE / Byte.SIZE;
	public static final int SIZE_OF_DOUBLE = Double.SIZE / Byte.SIZE;
	
	/** A null pointer. */
	public static final int SIZE_OF_NULL_POINTER = 4;

	public static final int SIZE_OF_OBJECT_INSTANCE = 8;
	
	public static long total()
	{
		return Runtime.getRuntime().totalMemory();
	}

	public static long max()
	{
		return Runtime.getRuntime().maxMemory();
	}

	public static long free()
	{
		return Runtime.getRuntime().freeMemory();
	}

	public static long used()
	{
		final Runtime rt = Runtime.getRuntime();
		// Heap in use, e.g. 256 MB total minus 100 MB free gives 156 MB.
		return rt.totalMemory() - rt.freeMemory();
	}
	
	/**
	 * Aligns to 8 bytes, e.g. 13 gives 16 and 16 stays 16.
	 */
	private static long roundUp(long size)
	{
		if (size % 8==0) return size;
		return ((size / 8) + 1 ) * 8;
	}
	
	/**
	 * Instances already contained in instanceSet are counted as 0 bytes.
	 * 
	 * @param o
	 * @param definitionMap
	 * @param instanceSet
	 * @return the number of bytes consumed by (est. heap footprint)
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("unchecked")
	public static <T> long sizeOf(T o, ClassDefinitionMap definitionMap, Set<Object> instanceSet) throws IllegalAccessException
	{
		if (o==null) return 0;
		// An instance already in the set counts 0, so shared objects are counted once. A null set
		// turns this check off.
		if (instanceSet!=null && !instanceSet.add(o)) return 0;
		
		long size;
		
		final Class<T> type = (Class<T>)o.getClass();
		final ClassDefinition<T> definition = definitionMap.get(type);
		size = definition.sizeOf(o);
		if (definition.hasElements(o))
		{
			// Children are sized through sizeOf and rounded on their own before being added here.
			size = definition.sizeOfElements(o, definitionMap, instanceSet, size);
		}
		
		size = roundUp(size);
		return size;
	}
	
	/**
	 * Estimates the heap footprint of the object using a fresh definition map and instance set.
	 * 
	 * @param o
	 * @throws IllegalAccessException
	 */
	public static long sizeOf(Object o) throws IllegalAccessException
	{
		if (o==null) return 0;
		// A fresh set per call means nothing is shared between separate calls.
		return sizeOf(o, new ClassDefinitionMap(), new IdentityHashSet());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> long sizeOfDebug(T o, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream) throws IllegalAccessException
	{
		if (o==null) return 0;
		// Follows the same rule as sizeOf. The definition prints its own lines.
		if (instanceSet!=null && !instanceSet.add(o)) return 0;
		
		final Class<T> type = (Class<T>)o.getClass();
		final ClassDefinition<T> definition = definitionMap.get(type);
		final long size = definition.sizeOfDebug(o, definitionMap, instanceSet, stream);
		
		return roundUp(size);
	}
	
	public static long sizeOfDebug(Object o, PrintStream stream) throws IllegalAccessException
	{
		if (o==null) return 0;
		return sizeOfDebug(o, new ClassDefinitionMap(), new IdentityHashSet(), stream);
	}
	
	/** Do not allow instances to be created. */
	private MemoryUtil() { }
	
}
