/*
 * Default dimension filter: looks up which bill field the dimension maps to for the bill's entity,
 * reads that field from the entry or the head, and compares the scheme's profield with it.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match.impl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory.InspectProDimenFactory;

public class InspectProDimenBase implements InspectProDimenFactory {

    @Override
    public QFilter buildQfilter(MatchQfilterArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject proMatchDimen) {
        DynamicObject billData = args.getBillData();
        // 取维度在当前单据上映射的单据字段，未配置时匹配不上
        QFilter mapFilter = new QFilter("matchdimen", "=", proMatchDimen.getLong("id"))
                .and("entryentity.entityobject", "=", billData.getDataEntityType().getName());
        DynamicObject fieldMap = QueryServiceHelper.queryOne("qcbd_pro_fieldmapconfig",
                "entryentity.billfield billfield", mapFilter.toArray());
        if (Objects.isNull(fieldMap)) {
            return null;
        }
        String billField = fieldMap.getString("billfield");
        args.setBillField(billField);
        // 分录上有值取分录的，否则取单据头的；基础资料取主键，空值取默认值0
        DynamicObject entry = args.getEntry();
        // The head is read only when there is no entry or the entry field is null, so a whole-bill
        // match uses head values.
        Object value = Objects.nonNull(entry) && Objects.nonNull(entry.get(billField)) ? entry.get(billField) : billData.get(billField);
        if (value instanceof DynamicObject) {
            // Base data compares by id: a material reference with id 10 gives
            // entryentity.materielid = 10.
            value = ((DynamicObject) value).getLong("id");
        }
        // Null or an empty string sets the default flag, and the filter then compares with 0L
        // instead of the value.
        args.setValueDefault(Objects.isNull(value) || value.toString().isEmpty());
        return new QFilter(proMatchDimen.getString("profield"), "=", args.getValueDefault() ? 0L : value);
    }
}
