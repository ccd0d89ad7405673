/*
 * Estimates the short[] footprint: after the first two slots share the 16-byte base, two-byte
 * slots pack four per eight-byte word.
 */
package robo.util.sizeof.definition;

import java.io.PrintStream;
import java.util.Set;

import robo.util.sizeof.ClassDefinition;
import robo.util.sizeof.ClassDefinitionMap;

public final class ShortArrayDefinition extends ClassDefinition<short[]>
{
	@Override
	public long sizeOf(final short[] c)
	{
		// Example: 7 shorts leave 5, giving 16 + 8 + 8 = 32 bytes.
		return sizeOfShortArray(c.length);
	}

	@Override
	public long sizeOfDebug(final short[] c, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream)
			throws IllegalAccessException
	{
		final long size = sizeOfShortArray(c.length);
		stream.println("new short["+c.length+"] "+size+" bytes");
		return size;
	}
		
}
