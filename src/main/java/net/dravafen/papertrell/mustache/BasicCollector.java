/*
 * Reuses JMustache's variable lookup but wraps each fetcher it returns in this package's
 * VariableFetcher type, which only delegates. A null from the parent means no fetcher exists for
 * that name, and it is passed through unwrapped.
 */
package net.dravafen.papertrell.mustache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JMustache's BasicCollector (maps, lists, iterators and arrays), with its fetchers handed out as
 * this package's Mustache.VariableFetcher.
 */
public class BasicCollector extends com.samskivert.mustache.BasicCollector
{
    @Override
    public Mustache.VariableFetcher createFetcher(Object ctx, String name)
    {
        final com.samskivert.mustache.Mustache.VariableFetcher fetcher = super.createFetcher(ctx, name);
        if (fetcher == null) return null;
        return new Mustache.VariableFetcher() {
            @Override
            public Object get(Object ctx, String name) throws Exception
            {
                return fetcher.get(ctx, name);
            }
        };
    }

    @Override
    public <K, V> Map<K, V> createFetcherCache()
    {
        // ConcurrentHashMap lets several threads share the fetcher cache without extra locking,
        // and it refuses null keys and values.
        return new ConcurrentHashMap<K, V>();
    }
}
