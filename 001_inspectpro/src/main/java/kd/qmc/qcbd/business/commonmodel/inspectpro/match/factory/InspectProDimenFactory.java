/*
 * Builds the scheme filter for one match dimension from a bill or entry row; implementations may
 * record the mapped field and default flag in the args.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;

public interface InspectProDimenFactory {
    /**
     * 构建一个匹配维度的检验方案过滤条件，返回null表示该维度匹配不上
     */
    QFilter buildQfilter(MatchQfilterArgs args, InspectProGlobalCache inspectProGlobalCache, DynamicObject proMatchDimen);
}
