/*
 * Checks each request against the inspection config table with one query per request and collects
 * the ids that fail, so an empty result means every request has a usable config.
 */
package kd.qmc.qcbd.business.helper.inspectexecute;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CkInspectInfoHelper {
    /**
     * 判定物料质检信息：请求(materialCfg, userOrg, bizType)没有可用的检验配置时返回一行{inspectcfgid}；
     * 可用指检验配置已启用、已审核、使用组织为该组织，且有一行业务类型为该业务类型
     */
    public DynamicObjectCollection judgeInspectInfo(List<JSONObject> reqObjs) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (JSONObject reqObj : reqObjs) {
            long inspectCfgId = reqObj.getLongValue("materialCfg");
            // getLongValue turns a missing materialCfg or userOrg into 0, which then goes into the
            // filter and into the result row as is.
            QFilter qFilter = new QFilter("id", "=", inspectCfgId).and("enable", "=", "1").and("status", "=", "C")
                    .and("useorg", "=", reqObj.getLongValue("userOrg"))
                    .and("entryentity.biztype.number", "=", reqObj.getString("bizType"));
            if (QueryServiceHelper.queryOne("qcbd_inspectcfg", "id", qFilter.toArray()) == null) {
                result.addNew().set("inspectcfgid", inspectCfgId);
            }
        }
        return result;
    }
}
