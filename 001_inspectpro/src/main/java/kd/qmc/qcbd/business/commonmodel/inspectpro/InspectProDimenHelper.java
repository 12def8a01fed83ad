/*
 * Reads two kinds of inspection-plan configuration through the platform service helpers. One
 * method collects the bill field keys mapped to a given entity number in the field-map config. The
 * other collects every profield value set on match dimensions. The two lookups are independent
 * static methods and share no state.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class InspectProDimenHelper {

    public static Set<String> getBillFieldByDimenReflex(String entityName) {
        Set<String> billFields = new HashSet<>();

        String selectField = "billfield,entityobject";
        // The filter keeps config headers where any entry has this entity, so each loaded header
        // may still carry entries for other entities; the number check below skips those.
        Map<Object, DynamicObject> flexDyoMap = BusinessDataServiceHelper.loadFromCache("qcbd_pro_fieldmapconfig",
                selectField, new QFilter("entryentity.entityobject", "=", entityName).toArray());
        for (DynamicObject value : flexDyoMap.values()) {
            DynamicObjectCollection entrys = value.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                if (StringUtils.equals(entityName, entry.getDynamicObject("entityobject").getString("number"))) {
                    // Several entries or headers can map the same field, and the set keeps it
                    // once.
                    billFields.add(entry.getString("billfield"));
                }
            }
        }
        return billFields;
    }

    /**
     * 查询已有检验方案设置的所有匹配维度的字段
     */
    public static Set<String> getProfieldAllDimen() {
        String selectField = "profield";
        // With a null filter array every match-dimension row is read, and repeated profield values
        // collapse in the set.
        DynamicObjectCollection dimenReflexCol = QueryServiceHelper.query("qcbd_pro_matchdimen", selectField, null);
        return dimenReflexCol.stream().map(o -> o.getString("profield")).collect(Collectors.toSet());
    }
}
