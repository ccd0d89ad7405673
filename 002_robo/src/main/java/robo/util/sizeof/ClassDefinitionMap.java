/*
 * Works out how many bytes an object of a class takes and keeps one ClassDefinition per exact
 * class. A fresh map starts with four ready-made definitions; any other class gets one built by
 * reflection on its first request, which is kept for later calls. For an ordinary class the
 * definition gives a fixed shallow size. Through sizeOfElements it also hands each referenced
 * value back to MemoryUtil.sizeOf with this same map, so nested objects reuse the cached
 * definitions.
 */
package robo.util.sizeof;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import robo.util.sizeof.definition.CharArrayDefinition;
import robo.util.sizeof.definition.ObjectArrayDefinition;
import robo.util.sizeof.definition.ShortArrayDefinition;
import robo.util.sizeof.definition.quick.LinkedListQuickDefinition;
import robo.util.sizeof.definition.quick.StringQuickDefinition;

/**
 * Holds one ClassDefinition per class, made on first use.
 */
public class ClassDefinitionMap {
    /**
     * The key is the exact class, so a subclass never uses its superclass's entry.
     */
    private final HashMap<Class<?>, ClassDefinition<?>> definitions = new HashMap<Class<?>, ClassDefinition<?>>();

    public ClassDefinitionMap() {
        definitions.put(char[].class, new CharArrayDefinition());
        definitions.put(short[].class, new ShortArrayDefinition());
        definitions.put(String.class, new StringQuickDefinition());
        definitions.put(LinkedList.class, new LinkedListQuickDefinition());
    }

    @SuppressWarnings("unchecked")
    public <T> ClassDefinition<T> get(Class<T> type) {
        // On a miss the definition is built and then stored; if create throws, nothing is stored
        // and the next call tries again.
        ClassDefinition<?> definition = definitions.get(type);
        if (definition == null) {
            definition = create(type);
            definitions.put(type, definition);
        }
        return (ClassDefinition<T>) definition;
    }

    private static ClassDefinition<?> create(final Class<?> type) {
        if (type.isArray()) {
            final Class<?> component = type.getComponentType();
            // Every array whose component is not primitive gets an ObjectArrayDefinition.
            if (!component.isPrimitive()) return new ObjectArrayDefinition();
            final long elementSize = ClassDefinition.sizeOfPrimitive(component);
            return new ClassDefinition<Object>() {
                public long sizeOf(Object array) {
                    int length = java.lang.reflect.Array.getLength(array);
                    // The array formula is chosen by element size; a size equal to none of the
                    // long, int or short sizes falls through to the byte formula.
                    return elementSize == MemoryUtil.SIZE_OF_LONG ? sizeOfLongArray(length)
                            : elementSize == MemoryUtil.SIZE_OF_INT ? sizeOfIntArray(length)
                            : elementSize == MemoryUtil.SIZE_OF_SHORT ? sizeOfShortArray(length) : sizeOfByteArray(length);
                }
            };
        }
        // Any other class: its own fields and those of its superclasses, references followed.
        final List<Field> references = new ArrayList<Field>();
        // The shallow size is the header plus each instance field, e.g. one int and one String
        // field give SIZE_OF_OBJECT_INSTANCE + sizeOfPrimitive(int) + SIZE_OF_NULL_POINTER.
        long shallow = MemoryUtil.SIZE_OF_OBJECT_INSTANCE;
        try {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static fields belong to the class rather than to the instance, so they add
                    // nothing.
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    if (f.getType().isPrimitive()) {
                        shallow += ClassDefinition.sizeOfPrimitive(f.getType());
                    } else {
                        shallow += MemoryUtil.SIZE_OF_NULL_POINTER;
                        // This lets sizeOfElements read private fields later.
                        f.setAccessible(true);
                        references.add(f);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new ClassDefinitionInitialisationException(e);
        }
        final long size = shallow;
        return new ClassDefinition<Object>() {
            public long sizeOf(Object instance) {
                return size;
            }

            public boolean hasElements(Object instance) {
                // This is true whenever the class has a reference field, even if every such field
                // holds null.
                return !references.isEmpty();
            }

            public long sizeOfElements(Object instance, ClassDefinitionMap definitionMap, Set<Object> instanceSet,
                    long size) throws IllegalAccessException {
                for (Field f : references) {
                    size += MemoryUtil.sizeOf(f.get(instance), definitionMap, instanceSet);
                }
                return size;
            }
        };
    }
}
