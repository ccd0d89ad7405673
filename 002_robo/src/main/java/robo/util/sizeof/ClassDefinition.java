package robo.util.sizeof;

import java.io.PrintStream;
import java.util.Set;

/**
 * Provides calculation of estimated heap sizes of instances of a class.
 */
public abstract class ClassDefinition<I>
{
	/**
	 * Maps a primitive class to its byte size; any other class, void.class included, throws.
	 */
	protected static final long sizeOfPrimitive(Class<?> clz )
	{
		if (clz.equals(boolean.class)) return MemoryUtil.SIZE_OF_BOOLEAN;
		if (clz.equals(char.class)) return MemoryUtil.SIZE_OF_CHAR;
		if (clz.equals(byte.class)) return MemoryUtil.SIZE_OF_BYTE;
		if (clz.equals(short.class)) return MemoryUtil.SIZE_OF_SHORT;
		if (clz.equals(int.class)) return MemoryUtil.SIZE_OF_INT;
		if (clz.equals(long.class)) return MemoryUtil.SIZE_OF_LONG;
		if (clz.equals(float.class)) return MemoryUtil.SIZE_OF_FLOAT;
		if (clz.equals(double.class)) return MemoryUtil.SIZE_OF_DOUBLE;
		throw new IllegalArgumentException("type is not primitive: "+clz);
	}	
	
	/**
	 * A 16-byte header plus 8 bytes per element, e.g. length 3 gives 40.
	 */
	protected static final long sizeOfLongArray(long length)
	{
		return 16 + length * MemoryUtil.SIZE_OF_LONG;
	}

	/**
	 * The first int fits in the 16-byte header and the rest pack two per 8-byte slot, e.g. length
	 * 4 gives 16 + 8 + 8 = 32. Zero and negative lengths give 16.
	 */
	protected static final long sizeOfIntArray(long length)
	{
		if (length <= 1) return 16;
		length--;
		return (16 + (length / 2) * MemoryUtil.SIZE_OF_LONG) + ((length % 2) == 0 ? 0 : MemoryUtil.SIZE_OF_LONG);
	}
	
	/**
	 * Two shorts fit in the header and the rest pack four per slot, e.g. length 7 gives 16 + 8 + 8
	 * = 32.
	 */
	protected static final long sizeOfShortArray(long length)
	{
		if (length <= 2) return 16;
		length -= 2;
		return (16 + (length / 4) * MemoryUtil.SIZE_OF_LONG) + ((length % 4) == 0 ? 0 : MemoryUtil.SIZE_OF_LONG);
	}
	
	/**
	 * Four bytes fit in the header and the rest pack eight per slot, e.g. length 13 gives 16 + 8 +
	 * 8 = 32.
	 */
	protected static final long sizeOfByteArray(long length)
	{
		if (length <= 4) return 16;
		length -= 4;
		return (16 + (length / 8) * MemoryUtil.SIZE_OF_LONG) + ((length % 8) == 0 ? 0 : MemoryUtil.SIZE_OF_LONG);
	}
	
	/**
	 * Shallow size of the instance only; referenced objects are added by sizeOfElements.
	 */
	public abstract long sizeOf( I instance );
	
	/**
	 * Indicates whether the instance has elements which also are to be handled.
	 * 
	 * @return true if it has sub elements
	 */
	public boolean hasElements(I instance) { return false; }
	
	/**
	 * Returns the size of the elements of the instance.
	 * 
	 * @param instance
	 * @param definitionMap
	 * @param instanceSet
	 * @param size
	 * @return size of the elements of the instance
	 * @throws IllegalAccessException
	 */
	public long sizeOfElements(I instance, ClassDefinitionMap definitionMap, Set<Object> instanceSet, long size ) throws IllegalAccessException
	{
		// MemoryUtil calls this only when hasElements is true, so a subclass that overrides one
		// must override both.
		throw new IllegalStateException("no elements");
	}

	/**
	 * Debug size of instance.
	 * 
	 * @param instance
	 * @param definitionMap
	 * @param instanceSet
	 * @param stream
	 * @throws IllegalAccessException
	 */
	public long sizeOfDebug(I instance, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream ) throws IllegalAccessException
	{
		throw new IllegalStateException("not implemented for class: "+instance.getClass());
	}

}
