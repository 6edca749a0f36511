// Stand-in for Bukkit's PersistentDataType: the value types a data container stores.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Long, Long> LONG = new PersistentDataType<>(Long.class);
    public static final PersistentDataType<Double, Double> DOUBLE = new PersistentDataType<>(Double.class);
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>(Boolean.class);
    public static final PersistentDataType<int[], int[]> INTEGER_ARRAY = new PersistentDataType<>(int[].class);
    public static final PersistentDataType<long[], long[]> LONG_ARRAY = new PersistentDataType<>(long[].class);
    public static final PersistentDataType<byte[], byte[]> BYTE_ARRAY = new PersistentDataType<>(byte[].class);
    private final Class<C> complex;

    private PersistentDataType(Class<C> complex) { this.complex = complex; }

    public Class<C> getComplexType() { return complex; }
}
