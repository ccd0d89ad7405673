/*
 * Estimates the char[] footprint with the short-array formula, since char and short are both two
 * bytes.
 */
package robo.util.sizeof.definition;

import java.io.PrintStream;
import java.util.Set;

import robo.util.sizeof.ClassDefinition;
import robo.util.sizeof.ClassDefinitionMap;

public final class CharArrayDefinition extends ClassDefinition<char[]>
{
	@Override
	public long sizeOf(final char[] c)
	{
		// Example: 10 chars, minus 2, leave 8, giving 16 + 2*8 = 32 bytes.
		return sizeOfShortArray(c.length);
	}

	@Override
	public long sizeOfDebug(final char[] c, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream)
			throws IllegalAccessException
	{
		final long size = sizeOfShortArray(c.length);
		stream.println("new char["+c.length+"] "+size+" bytes");
		return size;
	}
		
}
