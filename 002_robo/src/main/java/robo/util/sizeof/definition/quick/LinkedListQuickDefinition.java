/*
 * Estimates a LinkedList's memory as a flat formula, then adds the size of each non-null element
 * through MemoryUtil, passing along the same definition map and set.
 */
package robo.util.sizeof.definition.quick;

import java.util.LinkedList;
import java.util.Set;

import robo.util.sizeof.ClassDefinition;
import robo.util.sizeof.ClassDefinitionMap;
import robo.util.sizeof.MemoryUtil;

public class LinkedListQuickDefinition extends ClassDefinition<LinkedList> {
    @Override
    public long sizeOf(LinkedList linkedList) {
        // fixed list overhead plus a per-node overhead for each element
        return 44L + linkedList.size() * 24L;
    }

    @Override
    public final boolean hasElements(LinkedList object) {
        return !object.isEmpty();
    }

    @Override
    public long sizeOfElements(LinkedList object, ClassDefinitionMap classDefinitionMap, Set<Object> set, long size)
            throws IllegalAccessException {
        for (Object element : object) {
            // Null entries add nothing beyond the node already counted in sizeOf; for example,
            // three elements give 44 + 3 * 24 = 116 before element sizes.
            if (element != null) {
                size += MemoryUtil.sizeOf(element, classDefinitionMap, set);
            }
        }
        return size;
    }
}
