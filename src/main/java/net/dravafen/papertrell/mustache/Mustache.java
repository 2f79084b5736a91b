/*
 * Wraps JMustache's compiler so callers see only this package's types. compiler() builds one with
 * DefaultCollector, escapeHTML returns a new wrapper, and compile wraps the result in Template.
 * Settings must be chained, for example compiler().escapeHTML(false).compile(text).
 */
package net.dravafen.papertrell.mustache;

/**
 * Entry point to the Mustache templates, which JMustache (com.samskivert.mustache) compiles and
 * runs. Values are looked up through this package's DefaultCollector.
 */
public class Mustache
{
    /**
     * Reads the value of one variable from a context object.
     */
    public interface VariableFetcher extends com.samskivert.mustache.Mustache.VariableFetcher
    {
    }

    public static Compiler compiler()
    {
        return new Compiler(com.samskivert.mustache.Mustache.compiler().withCollector(new DefaultCollector()));
    }

    public static class Compiler
    {
        private final com.samskivert.mustache.Mustache.Compiler compiler;

        private Compiler(com.samskivert.mustache.Mustache.Compiler compiler)
        {
            this.compiler = compiler;
        }

        /**
         * With false, variable values are inserted as written instead of HTML-escaped.
         */
        public Compiler escapeHTML(boolean escapeHTML)
        {
            // JMustache's compiler returns a new compiler for a changed setting, so this wrapper
            // keeps its old escaping and the caller must use the returned one.
            return new Compiler(compiler.escapeHTML(escapeHTML));
        }

        public Template compile(String template)
        {
            return new Template(compiler.compile(template));
        }
    }
}
