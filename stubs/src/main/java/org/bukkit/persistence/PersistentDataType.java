// Stand-in for Bukkit's PersistentDataType: the value types a data container stores.
package org.bukkit.persistence;

/**
 * Only three types are modelled, each by its complex class. Bukkit's interface also converts
 * values to and from a primitive type.
 */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<int[], int[]> INTEGER_ARRAY = new PersistentDataType<>(int[].class);
    private final Class<C> complex;

    private PersistentDataType(Class<C> complex) { this.complex = complex; }

    public Class<C> getComplexType() { return complex; }
}
