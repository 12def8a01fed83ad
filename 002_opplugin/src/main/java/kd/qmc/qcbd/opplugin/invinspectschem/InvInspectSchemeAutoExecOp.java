/*
 * Runs a permission check just before the operation transaction on inventory inspection schemes.
 * If the current user is neither an administrator nor holds the named execute permission on
 * "qcbd_invimpschem" in "qcnp", each scheme gets an execution log entry marked "B" with the error
 * text. The schemes are then saved and that text becomes the operation message. Otherwise the
 * scheme ids go to the "autoExecInvScheme" business service, and the ids it returns become the
 * message. onPreparePropertys makes sure the id and execution-log fields are loaded on the records
 * this plugin reads and saves.
 */
package kd.qmc.qcbd.opplugin.invinspectschem;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.qmc.qcbd.business.commonmodel.helper.invhelper.InventoryInspHelper;

/**
 * @Description 描述：库存检验方案自动执行操作插件
 *
 */
public class InvInspectSchemeAutoExecOp extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(InvInspectSchemeAutoExecOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // These fields must be prepared here, or the records handed to
        // beforeExecuteOperationTransaction would lack the id and log entry data it reads and then
        // saves.
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("entryentitylog");
        e.getFieldKeys().add("exectime");
        e.getFieldKeys().add("execstep");
        e.getFieldKeys().add("execres");
        e.getFieldKeys().add("execlog_tag");
    }
    /**
     * 操作事务开始之前的操作
     * @param e
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        DynamicObject[] invSchemeEntities = e.getDataEntities();
        List<Long> invSchemeIds = new ArrayList<>();

        //校验执行权限，有权限时调用服务接口自动执行方案
        Long userId = RequestContext.get().getCurrUserId();
        logger.info("库存检验自动执行userId" + userId);
        boolean isAdmin = PermissionServiceHelper.isAdminUser(userId, AdminType.Administrator);
        logger.info("库存检验自动执行是否超级管理员" + isAdmin);
        // An administrator skips the permission lookup entirely because of the short-circuit OR.
        boolean hasItemExec = isAdmin || PermissionServiceHelper.checkPermission(userId, "qcnp", "qcbd_invimpschem", "2GVT0+WEIZAO");
        logger.info("库存检验自动执行是否具有执行权限" + hasItemExec);
        if (!hasItemExec) {
            logger.info("库存检验自动执行不具有执行权限");
            String errLog = ResManager.loadKDString("您没有执行方案的执行权限，请联系管理员。", "InvInspectSchemeAutoExecOp_0", "qmc-qcbd-opplugin",new Object[0]);
            for (DynamicObject invScheme : invSchemeEntities) {
                invSchemeIds.add(invScheme.getLong("id"));
                InventoryInspHelper.setExeLog(invScheme, "B", errLog);
            }
            // Saves the schemes directly with their new log entries, since this method runs before
            // the operation's own transaction.
            SaveServiceHelper.save(invSchemeEntities);
            this.getOperationResult().setMessage(errLog);
        } else {
            logger.info("库存检验自动执行具有执行权限");
            for (DynamicObject invScheme : invSchemeEntities) {
                invSchemeIds.add(invScheme.getLong("id"));
            }
            // The service receives the whole id list in one call, and its result is cast to a list
            // of ids. The message is that list as JSON plus a trailing "#", so ids 1 and 2 give
            // "[1,2]#".
            List<Long> targetIds = (List<Long>) DispatchServiceHelper.invokeBizService("qmc", "qcnp", "InventoryInspectionService", "autoExecInvScheme", new Object[]{invSchemeIds});
            //自定义反馈信息
            this.getOperationResult().setMessage(String.format("%s#", JSON.toJSONString(targetIds)));
        }
    }
}
