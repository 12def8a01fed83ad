/*
 * Adds a localized error for each entity whose billtype is null; entities are checked
 * independently, so one batch can report several errors.
 */
package kd.qmc.qcbd.opplugin.validator;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 单据保存校验：单据类型必填
 */
public class BillSaveValidator extends AbstractValidator {
	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			if (Objects.isNull(dataEntity.getDataEntity().get("billtype"))) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("单据类型不能为空。",
						"BillSaveValidator_0", "qmc-qcbd-opplugin", new Object[0]));
			}
		}
	}
}
