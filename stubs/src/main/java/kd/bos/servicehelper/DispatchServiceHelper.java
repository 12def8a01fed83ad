// Stand-in of the platform's call to other apps' services, with a stand-in of the one service called.
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if ("qcnp".equals(appId) && "InventoryInspectionService".equals(serviceName) && "autoExecInvScheme".equals(methodName)) {
            return autoExecInvScheme((List<Long>) params[0]);
        }
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }

    /** Stand-in of the inventory inspection service: the ids of the given schemes that it finds. */
    private static List<Long> autoExecInvScheme(List<Long> schemeIds) {
        return QueryServiceHelper.query("qcbd_invimpschem", "id", new QFilter("id", "in", schemeIds).toArray()).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
