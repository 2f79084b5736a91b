/*
 * Holds one compiled JMustache template; it is compiled once and can then be executed many times
 * with different contexts.
 */
package net.dravafen.papertrell.mustache;

/**
 * A compiled Mustache template.
 */
public class Template
{
    private final com.samskivert.mustache.Template template;

    /**
     * Package-private, so a Template comes only from Mustache.Compiler.compile.
     */
    Template(com.samskivert.mustache.Template template)
    {
        this.template = template;
    }

    /**
     * Fills the template from context (a Map, a List or any object) and returns the text.
     */
    public String execute(Object context)
    {
        return template.execute(context);
    }
}
