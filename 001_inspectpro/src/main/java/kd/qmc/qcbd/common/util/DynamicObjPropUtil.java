/*
 * Reads the isfirstdraw flag of an entry row as a boolean.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjPropUtil {
    /** 分录行是否首次领用 */
    public static boolean isFirstDrawByDyo(DynamicObject row) {
        return row.getBoolean("isfirstdraw");
    }
}
