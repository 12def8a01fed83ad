/*
 * Null-aware readers over DynamicObject fields: base data passes through as is, while numbers fall
 * back to zero so callers can do arithmetic without a null check.
 */
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjDataUtil {
    /** 基础资料字段的值，为空时返回null */
    public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject obj, String key) {
        return obj.getDynamicObject(key);
    }

    /** 数值字段的值，为空时返回0 */
    public static BigDecimal getDynamicObjectBigDecimalData(DynamicObject obj, String key) {
        BigDecimal value = obj.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }
}
