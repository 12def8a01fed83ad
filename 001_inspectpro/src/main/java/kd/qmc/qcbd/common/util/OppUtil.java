/*
 * Any value of interfacecheck other than true, ignoring case, including a missing one, gives
 * false.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.dataentity.OperateOption;

public class OppUtil {
    /** 操作是否来自接口调用：操作参数interfacecheck为true */
    public static boolean interFaceCheck(OperateOption option) {
        return Boolean.parseBoolean(option.getVariableValue("interfacecheck"));
    }
}
