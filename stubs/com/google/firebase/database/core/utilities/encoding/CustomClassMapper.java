// Stand-in for the Firebase SDK class com.google.firebase.database.core.utilities.encoding.CustomClassMapper:
// turns the app's values into plain Java types for writing (objects by their public getters, else
// public fields) and plain values read back into the asked-for class (numbers converted; objects made
// with their no-argument constructor and filled through setters, else public fields).
package com.google.firebase.database.core.utilities.encoding;

import com.google.firebase.database.DatabaseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomClassMapper {

    /** null, String, Boolean, a Number, Map of String to Object or List of Object. */
    public static Object convertToPlainJavaTypes(Object o) {
        // Any Number passes, BigDecimal or Short included, and toNode later turns it into a long
        // or double, while Firebase rejects numbers other than int, long, float or double with a
        // DatabaseException.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Number) {
            return o;
        }
        if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), convertToPlainJavaTypes(entry.getValue()));
            }
            return result;
        }
        if (o instanceof Collection) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Collection<?>) o) result.add(convertToPlainJavaTypes(item));
            return result;
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        // No annotations are read: a getter or field marked @Exclude is still written and
        // @PropertyName renames nothing, here and in toBean, while Firebase's mapper honours both.
        Map<String, Object> result = new HashMap<>();
        for (Method method : o.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property != null) result.put(property, convertToPlainJavaTypes(invoke(method, o)));
        }
        for (Field field : o.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                    && !result.containsKey(field.getName())) {
                result.put(field.getName(), convertToPlainJavaTypes(get(field, o)));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        return (T) convert(o, clazz);
    }

    private static Object convert(Object o, Type type) {
        Class<?> clazz = type instanceof Class ? (Class<?>) type
                : type instanceof java.lang.reflect.ParameterizedType
                ? (Class<?>) ((java.lang.reflect.ParameterizedType) type).getRawType() : Object.class;
        if (o == null) {
            return null;
        }
        if (clazz == Object.class) {
            return o;
        }
        if (clazz == String.class) {
            if (o instanceof String) return o;
            throw failed(o, "String");
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (o instanceof Boolean) return o;
            throw failed(o, "boolean");
        }
        if (clazz == Integer.class || clazz == int.class) {
            double d = number(o, "int").doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return ((Number) o).intValue();
        }
        if (clazz == Long.class || clazz == long.class) {
            return number(o, "long").longValue();
        }
        if (clazz == Double.class || clazz == double.class) {
            return number(o, "double").doubleValue();
        }
        if (clazz == Float.class || clazz == float.class) {
            return number(o, "float").floatValue();
        }
        if (Map.class.isAssignableFrom(clazz) || List.class.isAssignableFrom(clazz)
                || Collection.class.isAssignableFrom(clazz)) {
            // A Map or List comes back as stored, with its elements not converted to the type
            // argument, so a List<Foo> holds plain maps and a List<Integer> holds Longs, while
            // Firebase converts each element.
            if (clazz.isInstance(o)) return o;
            throw new DatabaseException("Expected a " + clazz.getSimpleName() + " while deserializing, but got a " + o.getClass());
        }
        if (clazz.isEnum()) {
            for (Object constant : clazz.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \"" + o + "\"");
        }
        if (!(o instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + o.getClass().getName()
                    + " to type " + clazz.getName());
        }
        return toBean((Map<?, ?>) o, clazz);
    }

    private static Object toBean(Map<?, ?> values, Class<?> clazz) {
        Object bean;
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + clazz.getName()
                    + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                setters.put(serializedName(name.substring(3)), method);
            }
        }
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String property = (String) entry.getKey();
            Method setter = setters.get(property);
            try {
                if (setter != null) {
                    setter.invoke(bean, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = clazz.getField(property);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(bean, convert(entry.getValue(), field.getGenericType()));
                }
            } catch (NoSuchFieldException e) {
                // as the real client: a property without setter or field is skipped
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not set " + property + " on " + clazz.getName(), e);
            }
        }
        return bean;
    }

    private static String getterProperty(Method method) {
        String name = method.getName();
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) return serializedName(name.substring(3));
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return serializedName(name.substring(2));
        }
        return null;
    }

    /** "FullName" -> "fullName", "URL" -> "url": leading capitals lowered, as the real client does. */
    private static String serializedName(String rest) {
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Number number(Object o, String type) {
        if (o instanceof Number) return (Number) o;
        throw failed(o, type);
    }

    private static DatabaseException failed(Object o, String type) {
        return new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + type);
    }

    private static Object invoke(Method method, Object o) {
        try {
            method.setAccessible(true);
            return method.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to read " + method.getName() + " of " + o.getClass().getName(), e);
        }
    }

    private static Object get(Field field, Object o) {
        try {
            field.setAccessible(true);
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new DatabaseException("Failed to read " + field.getName() + " of " + o.getClass().getName(), e);
        }
    }
}
