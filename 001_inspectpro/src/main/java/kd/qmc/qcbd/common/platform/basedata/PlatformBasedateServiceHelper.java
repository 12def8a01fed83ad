/*
 * Passes the entity name and org straight to the platform base data filter and returns its result.
 */
package kd.qmc.qcbd.common.platform.basedata;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class PlatformBasedateServiceHelper {
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return BaseDataServiceHelper.getBaseDataFilter(entityName, orgId);
    }
}
