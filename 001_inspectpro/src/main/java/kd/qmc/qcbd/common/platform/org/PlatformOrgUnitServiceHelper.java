/*
 * Passes its four arguments unchanged to the platform call listing the orgs reached from an org
 * between two views.
 */
package kd.qmc.qcbd.common.platform.org;

import java.util.List;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PlatformOrgUnitServiceHelper {
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        return OrgUnitServiceHelper.getAllToOrg(fromViewType, toViewType, orgId, includeSelf);
    }
}
