// Stand-in of the platform: a query filter, evaluated against the objects of the in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private static final String AND = "and";
    private static final String EXISTS = "exists";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    /** cp is one of =, !=, in, not in. */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Some row of the object's collection matches the filter. */
    public static QFilter exists(String collection, QFilter filter) {
        return new QFilter(collection, EXISTS, filter);
    }

    /** No row of the object's collection matches the filter. */
    public static QFilter notExists(String collection, QFilter filter) {
        return new QFilter(collection, "not " + EXISTS, filter);
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(AND, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        nests.forEach(nest -> copy.nests.add(new QFilterNest(nest.op, nest.filter.copy())));
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** With onlyAnd, the nests joined by and. */
    public List<QFilterNest> getNests(boolean onlyAnd) {
        return nests.stream().filter(nest -> !onlyAnd || AND.equals(nest.op)).collect(Collectors.toList());
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Stand-in only: whether the object matches, nests taken left to right. A property through
     * {@code collection} is read from {@code row}; a referenced object compares by id, an empty value as 0.
     */
    public boolean test(DynamicObject obj, String collection, DynamicObject row) {
        boolean result = testSelf(obj, collection, row);
        for (QFilterNest nest : nests) {
            boolean next = nest.filter.test(obj, collection, row);
            result = AND.equals(nest.op) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj, String collection, DynamicObject row) {
        // Any cp not ending in exists is tested as equality with the value or one of its members,
        // negated when cp starts with ! or not; unlike the platform's QFilter, which applies
        // comparisons such as > or like, this stub applies no other operator.
        boolean negate = cp.startsWith("!") || cp.startsWith("not");
        if (cp.endsWith(EXISTS)) {
            return negate != obj.getDynamicObjectCollection(property).stream()
                    .anyMatch(r -> ((QFilter) value).test(r, null, null));
        }
        Object actual;
        if (collection != null && property.startsWith(collection + ".")) {
            actual = row == null ? null : row.get(property.substring(collection.length() + 1));
        } else {
            actual = obj.get(property);
        }
        Stream<?> expected = value instanceof Collection ? ((Collection<?>) value).stream()
                : value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
        return negate != expected.anyMatch(v -> same(actual, v));
    }

    private static boolean same(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : value;
    }

    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
