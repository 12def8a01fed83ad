/*
 * Rejects the operation for each scheme that conversion records already refer to. It does this by
 * querying records whose entry rows hold the scheme's id and attaching an error to that scheme
 * when any are found.
 */
package kd.qmc.qcbd.opplugin.widestrict;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WsAuditValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (int i = 0; i < this.dataEntities.length; ++i) {
            // A scheme that has already produced conversion records cannot be unaudited
            QFilter qFilter = new QFilter("entryentity.etywsrule", "=", this.dataEntities[i].getBillPkId());
            // A record matches when any of its entry rows points at this scheme. Only the id and
            // that reference field are loaded.
            DynamicObject[] records = BusinessDataServiceHelper.load("qcbd_widestrict_rec", "id,entryentity.etywsrule", new QFilter[] { qFilter });
            // The error marks only this scheme, so the loop still checks the remaining ones.
            if (records.length > 0) {
                this.addErrorMessage(this.dataEntities[i], ResManager.loadKDString("宽严度转换方案已生成转换记录，不可反审核。", "WsAuditValidator_0", "qmc-qcbd-formplugin", new Object[0]));
            }
        }
    }
}
