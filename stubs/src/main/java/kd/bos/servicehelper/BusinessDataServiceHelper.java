// Stand-in of the platform: loads whole objects from the in-memory store, as fresh copies.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** The stored objects of these ids, each once, in the order of the ids; unknown ids are left out. */
    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return Arrays.stream(ids).distinct().map(id -> MemoryStore.get(type.getName(), id))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return MemoryStore.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        MemoryStore.find(entityName, filters).forEach(obj -> result.put(obj.getPkValue(), obj));
        return result;
    }
}
