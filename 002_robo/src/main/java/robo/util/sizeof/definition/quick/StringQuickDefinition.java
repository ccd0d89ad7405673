/*
 * Estimates a String's size as a fixed overhead plus a short array sized by its character count.
 */
package robo.util.sizeof.definition.quick;

import robo.util.sizeof.ClassDefinition;

public final class StringQuickDefinition extends ClassDefinition<String> {
    @Override
    public long sizeOf(String string) {
        return 24L // fixed string overhead
                + sizeOfShortArray(string.length()); // Character array
    }
}
