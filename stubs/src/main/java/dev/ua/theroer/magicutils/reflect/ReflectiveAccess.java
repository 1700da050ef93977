// Stand-in for the magicutils library's reflection helper.
package dev.ua.theroer.magicutils.reflect;

import java.lang.reflect.Method;
import java.util.Optional;

public final class ReflectiveAccess {
    private ReflectiveAccess() {
    }

    public static Optional<Method> publicMethod(Class<?> type, String name) {
        try {
            return Optional.of(type.getMethod(name));
        } catch (NoSuchMethodException error) {
            return Optional.empty();
        }
    }

    public static Optional<Object> invoke(Method method, Object target) {
        try {
            return Optional.ofNullable(method.invoke(target));
        } catch (ReflectiveOperationException | RuntimeException error) {
            return Optional.empty();
        }
    }
}
