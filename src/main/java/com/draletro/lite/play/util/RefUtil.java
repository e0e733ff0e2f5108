package com.draletro.lite.play.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

/**
 * Bridges objects between the host and the plugin class loader, where the same class name is two
 * different classes.
 */
public class RefUtil {

    /**
     * A proxy of the plugin interface that calls the host object's method of the same name; enum
     * arguments are mapped by name and other objects copied field by field.
     */
    public static Object createRefProxy(ClassLoader loader, Class<?> pluginInterface, final Object target) {
        return Proxy.newProxyInstance(loader, new Class<?>[]{pluginInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                int argc = args == null ? 0 : args.length;
                // Matched by name and argument count only; the first in getMethods order wins, so
                // overloads with the same count are not told apart.
                for (Method m : target.getClass().getMethods()) {
                    if (!StringUtil.isEqual(method.getName(), m.getName()) || m.getParameterTypes().length != argc) {
                        continue;
                    }
                    Object[] converted = new Object[argc];
                    Class<?>[] types = m.getParameterTypes();
                    for (int i = 0; i < argc; i++) {
                        // Arguments are converted to the host method's parameter types, as plugin
                        // classes of the same name are not assignable to them.
                        converted[i] = convert(types[i], args[i]);
                    }
                    // The return value goes back to the plugin unconverted.
                    return m.invoke(target, converted);
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                return null;
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Class<?> type, Object value) throws Exception {
        // Nulls, primitive parameters (their boxed values) and values already of the type pass
        // unchanged.
        if (value == null || type.isPrimitive() || type.isInstance(value)) {
            return value;
        }
        if (type.isEnum() && value instanceof Enum) {
            // Mapped by constant name; a name the host enum lacks throws IllegalArgumentException.
            return Enum.valueOf((Class<Enum>) type, ((Enum<?>) value).name());
        }
        // Any other object is copied field by field into a new instance of the parameter type.
        return fromObject(type, value.getClass(), value);
    }

    /**
     * A new targetClass instance with the fields of sourceClass copied from source by name.
     */
    public static Object fromObject(Class<?> targetClass, Class<?> sourceClass, Object source) throws Exception {
        if (source == null) {
            return null;
        }
        // targetClass needs an accessible constructor without parameters.
        Object target = targetClass.newInstance();
        // Only fields declared on sourceClass itself are copied, not inherited ones; fields the
        // target lacks are skipped.
        for (Field field : sourceClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Field targetField;
            try {
                targetField = targetClass.getDeclaredField(field.getName());
            } catch (NoSuchFieldException e) {
                continue;
            }
            field.setAccessible(true);
            targetField.setAccessible(true);
            // Each value goes through convert, so nested objects and enums are mapped as well.
            targetField.set(target, convert(targetField.getType(), field.get(source)));
        }
        return target;
    }
}
