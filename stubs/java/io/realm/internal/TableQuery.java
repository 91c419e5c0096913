// Stand-in for io.realm.internal.TableQuery over the in-memory store: b = rawPredicate for
// "field = $n" predicates, a = find (the first matching row index, -1 when none), f = validated.
package io.realm.internal;

import io.realm.internal.core.NativeRealmAny;
import io.realm.internal.objectstore.OsKeyPathMapping;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

public class TableQuery {
    private final List<?> rows;
    private String fieldName;
    private Object value;
    public boolean f = true;

    public TableQuery(List<?> rows) {
        this.rows = rows;
    }

    public void b(OsKeyPathMapping mapping, String predicate, long[] nativePointers) {
        String[] parts = predicate.split("(?<!\\\\) = \\$");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Unsupported predicate: " + predicate);
        }
        this.fieldName = parts[0].replace("\\ ", " ");
        this.value = NativeRealmAny.valueOf(nativePointers[Integer.parseInt(parts[1])]);
    }

    public long a() {
        synchronized (rows) {
            for (int i = 0; i < rows.size(); i++) {
                Object row = rows.get(i);
                try {
                    // Only public fields of the row's class are compared.
                    Field field = row.getClass().getField(fieldName);
                    if (Objects.equals(field.get(row), value)) {
                        return i;
                    }
                } catch (NoSuchFieldException e) {
                    // This row's class has no such field: no match.
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return -1;
    }
}
