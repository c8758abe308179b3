package com.tivoli.jmx.modelmbean;

import com.tivoli.jmx.ParameterTypes;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Reads class names off reflected members and values.
 */
public final class Reflector
{
    private Reflector()
    {}

    /** @return the declaring class of the getter, else of the setter; null with neither. */
    public static String getClassName(Method getter, Method setter)
    {
        // The getter takes precedence over the setter.
        return getClassName(getter != null ? getter : setter);
    }

    public static String getClassName(Method method)
    {
        return className(method);
    }

    public static String getClassName(Constructor constructor)
    {
        return className(constructor);
    }

    private static String className(Member member)
    {
        return member != null ? member.getDeclaringClass().getName() : null;
    }

    /**
     * Tells whether a value is of the named type, a primitive type name meaning its wrapper. The
     * names of the value's classes and interfaces are compared, so that no class has to be loaded.
     */
    static boolean isInstance(Object value, String typeName)
    {
        // A type name that has a wrapper class is compared under the wrapper's name, so a wrapper
        // object matches its primitive type name.
        Class wrapper = ParameterTypes.getPrimitiveWrapperClass(typeName);
        String name = wrapper != null ? wrapper.getName() : typeName;
        // A null value throws NullPointerException. Every superclass is checked, up to Object.
        for (Class c = value.getClass(); c != null; c = c.getSuperclass())
        {
            // Only names are compared, so a class of the same name from another class loader also
            // matches.
            if (c.getName().equals(name) || implementsNamed(c, name))
                return true;
        }
        return false;
    }

    private static boolean implementsNamed(Class c, String name)
    {
        Class[] interfaces = c.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            // Recurses into superinterfaces. Interfaces of superclasses are reached through the
            // loop in isInstance.
            if (interfaces[i].getName().equals(name) || implementsNamed(interfaces[i], name))
                return true;
        }
        return false;
    }
}
