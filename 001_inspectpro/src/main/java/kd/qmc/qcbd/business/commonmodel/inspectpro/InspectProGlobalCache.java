/*
 * Holds lookups reused while matching so repeated rows skip the query: org filters keyed by
 * strings such as inspectpro_org_qfilter_1, matched schemes keyed by dimension values such as
 * 10_20, and material groups by material id. Nothing is ever removed, so a fresh instance is
 * needed to see new data.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 一次匹配过程共用的缓存：组织过滤条件、匹配维度、命中的检验方案、物料分类
 */
public class InspectProGlobalCache {
    private final Map<String, QFilter> orgBaseDataAuthCacheMap = new HashMap<>();
    private final Map<Long, Object> dimenCacheMap = new HashMap<>();
    private final Map<String, DynamicObject> proCacheMap = new HashMap<>();
    private final Map<Long, List<Long>> matTypeCacheMap = new HashMap<>();

    public Map<String, QFilter> getOrgBaseDataAuthCacheMap() {
        return orgBaseDataAuthCacheMap;
    }

    public Map<Long, Object> getDimenCacheMap() {
        return dimenCacheMap;
    }

    public Map<String, DynamicObject> getProCacheMap() {
        return proCacheMap;
    }

    public Map<Long, List<Long>> getMatTypeCacheMap() {
        return matTypeCacheMap;
    }
}
