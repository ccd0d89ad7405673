/*
 * Sizes an Object[] as a reference array, then adds each non-null element through MemoryUtil with
 * the shared definition map and instance set, so elements seen before add zero; the debug path
 * prints each step.
 */
package robo.util.sizeof.definition;

import java.io.PrintStream;
import java.util.Set;

import robo.util.sizeof.ClassDefinition;
import robo.util.sizeof.ClassDefinitionMap;
import robo.util.sizeof.MemoryUtil;

public final class ObjectArrayDefinition extends ClassDefinition<Object[]>
{
	@Override
	public long sizeOf(final Object[] o)
	{
		// Slots are counted as four-byte references: 3 slots give 16 + 8 = 24 bytes, the first
		// slot fitting the 16-byte base.
		return sizeOfIntArray(o.length);
	}
	
	@Override
	public final boolean hasElements(final Object[] array)
	{
		// Empty arrays skip sizeOfElements entirely.
		return array.length > 0;
	}
	
	@Override
	public long sizeOfElements(final Object[] objects, ClassDefinitionMap definitionMap, Set<Object> instanceSet, long heapFootprint)
			throws IllegalAccessException
	{
		for (Object o : objects)
		{
			if (o!=null)
			{
				heapFootprint += MemoryUtil.sizeOf(o, definitionMap, instanceSet);
			}
		}
		
		return heapFootprint;
	}
	
	@Override
	public long sizeOfDebug(final Object[] objects, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream)
			throws IllegalAccessException
	{
		long size = sizeOfIntArray(objects.length);
		stream.println("new Object["+objects.length+"] "+size+" bytes");
		
		for (int i = 0 ; i < objects.length ; ++i )
		{
			final Object o = objects[i];
			if (o!=null)
			{
				long s = MemoryUtil.sizeOfDebug(o, definitionMap, instanceSet, stream);
				stream.println("Object["+i+"] "+s+" bytes");
				size += s;
			}
		}
		
		return size;
	}
		
}
