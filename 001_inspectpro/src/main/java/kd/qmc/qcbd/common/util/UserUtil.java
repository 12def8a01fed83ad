/*
 * Only a QFilter is built; nothing is queried, and the org id is compared directly with
 * entryentity.dpt.
 */
package kd.qmc.qcbd.common.util;

import kd.bos.orm.query.QFilter;

public class UserUtil {
    /**
     * 用户(bos_user)的过滤条件：有一行部门分录属于该质检组织
     */
    public static QFilter getQualityOrgUserByOrgid(Long orgId) {
        return new QFilter("entryentity.dpt", "=", orgId);
    }
}
