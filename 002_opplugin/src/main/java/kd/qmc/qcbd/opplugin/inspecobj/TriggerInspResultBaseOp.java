/*
 * Adds one validator to every operation of subclasses, refusing each data entity whose billstatus
 * is not C with a localized message; other entities in the same batch are unaffected.
 */
package kd.qmc.qcbd.opplugin.inspecobj;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 触发检验结果的操作基类：只有已审核的单据可以执行
 */
public class TriggerInspResultBaseOp extends AbstractOperationServicePlugIn {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
					// A null billstatus also fails, since the constant is compared first.
					if (!"C".equals(dataEntity.getDataEntity().getString("billstatus"))) {
						this.addErrorMessage(dataEntity, ResManager.loadKDString("单据未审核，不能执行该操作。",
								"TriggerInspResultBaseOp_0", "qmc-qcbd-opplugin", new Object[0]));
					}
				}
			}
		});
	}
}
