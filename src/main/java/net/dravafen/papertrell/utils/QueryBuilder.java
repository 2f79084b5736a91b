/*
 * Each with-call appends one &key=value pair to a shared StringBuilder and returns the same
 * builder for chaining; values go in unencoded, and a key added twice appears twice.
 */
package net.dravafen.papertrell.utils;

/**
 * Builds the query of a Google Fonts provider request, e.g.
 * "name=Aleo&besteffort=true&italic=0.0&weight=400&width=1.0", in the order the parts are added.
 */
public class QueryBuilder {

    private final StringBuilder query;

    public QueryBuilder(String familyName) {
        query = new StringBuilder("name=").append(familyName);
    }

    public QueryBuilder withBestEffort(boolean bestEffort) {
        query.append("&besteffort=").append(bestEffort);
        return this;
    }

    public QueryBuilder withItalic(float italic) {
        // Floats print in Java's form, so 0 gives 0.0 and 1 gives 1.0.
        query.append("&italic=").append(italic);
        return this;
    }

    public QueryBuilder withWeight(int weight) {
        query.append("&weight=").append(weight);
        return this;
    }

    public QueryBuilder withWidth(float width) {
        query.append("&width=").append(width);
        return this;
    }

    public String build() {
        return query.toString();
    }
}
