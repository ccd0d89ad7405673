/*
 * Counts instances as zero bytes; the inherited hasElements returns false, so MemoryUtil never
 * follows their references.
 */
package robo.util.sizeof.definition;

import java.io.PrintStream;
import java.util.Set;

import robo.util.sizeof.ClassDefinition;
import robo.util.sizeof.ClassDefinitionMap;

public final class IgnoreDefinition<T> extends ClassDefinition<T>
{
	@Override
	public long sizeOf( T o )
	{
		return 0;
	}

	@Override
	public long sizeOfDebug( T o, ClassDefinitionMap definitionMap, Set<Object> instanceSet, PrintStream stream )
			throws IllegalAccessException
	{
		// Logs the skipped type so the debug trace shows it.
		stream.println("ignore "+o.getClass().getSimpleName()+" 0 bytes");
		return 0;
	}
		
}
