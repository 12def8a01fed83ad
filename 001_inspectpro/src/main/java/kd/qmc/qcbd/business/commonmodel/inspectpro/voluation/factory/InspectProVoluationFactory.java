/*
 * Callback that writes a matched scheme back to the bill; the scene in the args picks which of the
 * two methods runs, and inspectPro is null when no scheme matched.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;

/**
 * 匹配到的检验方案的赋值，由调用方实现；rowIndex为空时整单赋值
 */
public interface InspectProVoluationFactory {
    void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex);

    void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject inspectPro, Integer rowIndex);
}
