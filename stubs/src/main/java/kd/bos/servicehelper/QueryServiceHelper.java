// Stand-in of the platform: flat query rows from the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /**
     * Fields are "path alias" separated by commas. A field through a collection gives a row per
     * collection row on which the filters hold; a referenced object gives its id.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        String[][] fields = Arrays.stream(selectFields.split(",")).map(f -> f.trim().split("\\s+")).toArray(String[][]::new);
        // Rows are read from the in-memory store that SaveServiceHelper fills, whereas the
        // platform runs the query against its database.
        for (DynamicObject obj : MemoryStore.find(entityName, filters)) {
            String collection = Arrays.stream(fields).map(f -> f[0].split("\\.")[0])
                    .filter(head -> obj.get(head) instanceof DynamicObjectCollection).findFirst().orElse(null);
            List<DynamicObject> rows = collection == null ? Collections.singletonList(null)
                    : obj.getDynamicObjectCollection(collection).stream()
                            .filter(row -> MemoryStore.test(obj, filters, collection, row)).collect(Collectors.toList());
            for (DynamicObject row : rows) {
                DynamicObject flat = result.addNew();
                for (String[] field : fields) {
                    Object value = collection != null && field[0].startsWith(collection + ".")
                            ? row.get(field[0].substring(collection.length() + 1)) : obj.get(field[0]);
                    flat.set(field[field.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
