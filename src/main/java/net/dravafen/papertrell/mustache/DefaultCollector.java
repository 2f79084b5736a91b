/*
 * Adds reflection-based fallbacks to the base collector's iteration and variable lookup. When the
 * superclass returns no iterator, a Java array of any component type is walked through a list
 * view. When it returns no fetcher, the code looks along the class chain for a no-argument
 * non-void method, then a getter, then a field. The fetcher keeps the member it found and applies
 * it to each context passed in later.
 */
package net.dravafen.papertrell.mustache;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.Iterator;

public class DefaultCollector extends BasicCollector
{
    public DefaultCollector()
    {
        super();
    }

    @Override
    public Iterator<?> toIterator(Object value)
    {
        Iterator<?> iter = super.toIterator(value);
        if (iter == null) {
            // Array.getLength and Array.get also handle primitive arrays, so an int[] of length 3
            // yields three boxed Integers; any other value the superclass cannot iterate gives
            // null.
            if (value.getClass().isArray()) iter = new AbstractList<Object>()
            {
                @Override
                public int size()
                {
                    return Array.getLength(value);
                }

                @Override
                public Object get(int idx)
                {
                    return Array.get(value, idx);
                }
            }.iterator();
            else
                iter = null;
        }
        return iter;
    }

    @Override
    public Mustache.VariableFetcher createFetcher(Object ctx, String name)
    {
        // Reflection runs only when the superclass has no fetcher, and methods win over fields, so
        // a class with both count() and a count field reads count().
        Mustache.VariableFetcher fetcher = super.createFetcher(ctx, name);
        if (fetcher == null) {
            Class<?> cclass = ctx.getClass();
            Method m = getMethod(cclass, name);

            if (m != null) {
                fetcher = new Mustache.VariableFetcher() {
                    @Override
                    public Object get(Object ctx, String name) throws Exception
                    {
                        // The fetcher is bound to m, so the name argument is not consulted here.
                        return m.invoke(ctx);
                    }
                };
            } else {
                Field f = getField(cclass, name);
                if (f != null) {
                    fetcher = new Mustache.VariableFetcher() {
                        @Override
                        public Object get(Object ctx, String name) throws Exception
                        {
                            return f.get(ctx);
                        }
                    };
                } else {
                    fetcher = null;
                }
            }
        }
        return fetcher;
    }

    /**
     * For name "title" this tries title() and then getTitle() among this class's declared methods
     * before moving to the superclass; a void result or a thrown lookup falls through, and an
     * empty name fails at charAt inside the second try, which is swallowed.
     */
    protected Method getMethod(Class<?> clazz, String name)
    {
        Method m;
        try {
            m = clazz.getDeclaredMethod(name);
            if (!m.getReturnType().equals(void.class)) {
                if (!m.isAccessible()) m.setAccessible(true);
                return m;
            }
        } catch (Exception e) {}
        try {
            m = clazz.getDeclaredMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
            if (!m.getReturnType().equals(void.class)) {
                if (!m.isAccessible()) m.setAccessible(true);
                return m;
            }
        } catch (Exception e) {}

        Class<?> sclass = clazz.getSuperclass();

        // The search stops before Object, so Object's own methods are never found.
        if (sclass != Object.class && sclass != null) {
            m = getMethod(clazz.getSuperclass(), name);
        } else {
            m = null;
        }
        return m;
    }

    /**
     * The superclass is searched only when the lookup in this class throws, for example with
     * NoSuchFieldException.
     */
    protected Field getField(Class<?> clazz, String name)
    {
        Field f;
        try {
            f = clazz.getDeclaredField(name);
            if (!f.isAccessible()) f.setAccessible(true);
        } catch (Exception e) {
            Class<?> sclass = clazz.getSuperclass();
            if (sclass != Object.class && sclass != null) {
                f = getField(clazz.getSuperclass(), name);
            } else {
                f = null;
            }
        }
        return f;
    }
}
