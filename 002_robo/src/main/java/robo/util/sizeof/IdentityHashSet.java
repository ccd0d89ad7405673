/*
 * Set comparing elements by reference through an IdentityHashMap; MemoryUtil uses it so an object
 * reached twice is counted once.
 */
package robo.util.sizeof;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Set that uses object identity for element comparison.
 * 
 */
public final class IdentityHashSet extends AbstractSet<Object>
{
	private final Map<Object,Object> instanceMap = new IdentityHashMap<Object, Object>();

	@Override
	public void clear()
	{
		instanceMap.clear();
	}
	@Override
	public int size()
	{
		return instanceMap.size();
	}
	@Override
	public Iterator<Object> iterator()
	{
		return instanceMap.keySet().iterator();
	}
	
	private static final Object PRESENT = new Object();

	@Override
	public final boolean add( Object o )
	{
		// put returns null only for a new key, so a repeated reference yields false.
		return instanceMap.put(o, PRESENT)==null;
	}
	
}
