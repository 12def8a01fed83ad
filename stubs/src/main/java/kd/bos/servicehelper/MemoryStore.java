// Stand-in of the platform's database: the saved objects of each entity, kept in memory by id.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    private MemoryStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /**
     * Makes an object as a form would, from key and value pairs; a list value becomes a collection
     * of those rows. A null entity makes a row or a bare referenced object.
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject create(String entity, Object... keyValues) {
        DynamicObject obj = new DynamicObject(entity == null ? null : MetadataServiceHelper.getDataEntityType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            if (keyValues[i + 1] instanceof List) {
                obj.getDynamicObjectCollection(key).addAll((List<DynamicObject>) keyValues[i + 1]);
            } else {
                obj.set(key, keyValues[i + 1]);
            }
        }
        return obj;
    }

    /** Creates an object as above and saves it. */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = create(entity, keyValues);
        put(obj);
        return obj;
    }

    /** Gives the object and each collection row without an id a new one, and keeps a copy. */
    public static void put(DynamicObject obj) {
        assignIds(obj);
        TABLES.computeIfAbsent(obj.getDataEntityType().getName(), name -> new LinkedHashMap<>())
                .put(obj.getPkValue(), obj.copy());
    }

    private static void assignIds(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", NEXT_ID.getAndIncrement());
        }
        obj.getCollectionKeys().forEach(key -> obj.getDynamicObjectCollection(key).forEach(MemoryStore::assignIds));
    }

    /** A copy of the stored object with that id, or null. */
    static DynamicObject get(String entity, Object id) {
        DynamicObject stored = TABLES.getOrDefault(entity, Map.of()).get(id);
        return stored == null ? null : stored.copy();
    }

    /** Copies of the stored objects on which the filters hold, on the object or on one row of a collection. */
    static List<DynamicObject> find(String entity, QFilter[] filters) {
        return TABLES.getOrDefault(entity, Map.of()).values().stream()
                .filter(obj -> test(obj, filters, null, null) || obj.getCollectionKeys().stream()
                        .anyMatch(key -> obj.getDynamicObjectCollection(key).stream()
                                .anyMatch(row -> test(obj, filters, key, row))))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    static boolean test(DynamicObject obj, QFilter[] filters, String collection, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(obj, collection, row));
    }
}
