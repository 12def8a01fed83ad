// Stand-in of the platform's org service, on the bos_org_structure rows (org, parent, view) of the store.
package kd.bos.servicehelper.org;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    /** The orgs below the org, at any depth, in the target view. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId, boolean includeSelf) {
        List<Long> result = new ArrayList<>();
        if (includeSelf) {
            result.add(orgId);
        }
        Deque<Long> parents = new ArrayDeque<>(List.of(orgId));
        while (!parents.isEmpty()) {
            QFilter filter = new QFilter("parent", "=", parents.pop()).and("view", "=", toViewType);
            for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", filter.toArray())) {
                result.add(row.getLong("org"));
                parents.push(row.getLong("org"));
            }
        }
        return result;
    }
}
