/*
 * Appends one execution log row to an inventory inspection scheme, stamped with the current time;
 * the same log text fills both the result field and the execlog_tag field.
 */
package kd.qmc.qcbd.business.commonmodel.helper.invhelper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class InventoryInspHelper {
    /** 库存检验方案新增一行执行日志：执行时间、执行步骤、执行结果和日志 */
    public static void setExeLog(DynamicObject invScheme, String execStep, String log) {
        DynamicObject logRow = invScheme.getDynamicObjectCollection("entryentitylog").addNew();
        logRow.set("exectime", new Date());
        logRow.set("execstep", execStep);
        logRow.set("execres", log);
        logRow.set("execlog_tag", log);
    }
}
