package com.tivoli.jmx;

/**
 * Turns the type names of signatures (such as "int" or "java.lang.String") into classes.
 */
public final class ParameterTypes
{
    /**
     * The three arrays run in step: index i names, gives the primitive class of and the wrapper
     * class of the same type, so their orders must match.
     */
    private static final String[] PRIMITIVE_NAMES = { "boolean", "byte", "char", "short", "int",
            "long", "float", "double" };

    private static final Class[] PRIMITIVE_TYPES = { Boolean.TYPE, Byte.TYPE, Character.TYPE,
            Short.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE };

    private static final Class[] WRAPPER_TYPES = { Boolean.class, Byte.class, Character.class,
            Short.class, Integer.class, Long.class, Float.class, Double.class };

    private ParameterTypes()
    {}

    /**
     * @return the wrapper class of a primitive type name, null for any other name.
     */
    public static Class getPrimitiveWrapperClass(String typeName)
    {
        int index = primitiveIndex(typeName);
        return index < 0 ? null : WRAPPER_TYPES[index];
    }

    /**
     * @return the class of a type name, found through the loader; a primitive name gives its
     *         primitive class.
     */
    public static Class getClassType(String typeName, ClassLoader loader)
            throws ClassNotFoundException
    {
        int index = primitiveIndex(typeName);
        // Initialize false loads the class without running its static initializers; an unknown
        // name throws ClassNotFoundException.
        return index < 0 ? Class.forName(typeName, false, loader) : PRIMITIVE_TYPES[index];
    }

    /**
     * Exact, case-sensitive match; a null or unknown name gives -1.
     */
    private static int primitiveIndex(String typeName)
    {
        for (int i = 0; i < PRIMITIVE_NAMES.length; i++)
        {
            if (PRIMITIVE_NAMES[i].equals(typeName))
                return i;
        }
        return -1;
    }
}
