// Stand-in of the platform's permission service, on bos_user (isadmin) and perm_userperm rows of the store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    /**
     * The adminType argument is ignored in this stub, so any bos_user row with isadmin true
     * counts; the platform checks for the given admin type.
     */
    public static boolean isAdminUser(long userId, AdminType adminType) {
        QFilter filter = new QFilter("id", "=", userId).and("isadmin", "=", true);
        return QueryServiceHelper.queryOne("bos_user", "id", filter.toArray()) != null;
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNum)
                .and("permitem", "=", permItemId);
        return QueryServiceHelper.queryOne("perm_userperm", "id", filter.toArray()) != null;
    }
}
