/*
 * Save operation for urgent-pass bills. It registers BillSaveValidator and
 * UrgentPassSaveValidator. Before the transaction it completes each material row: a missing base
 * unit is copied from the material, and a zero base quantity is filled by unit conversion. This
 * filling happens only when OppUtil.interFaceCheck on the operation options returns true. One
 * conversion cache map serves every row of every bill in a single call.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.qmc.qcbd.common.util.BaseUnitQtyConVertUtil;
import kd.qmc.qcbd.common.util.DynamicObjDataUtil;
import kd.qmc.qcbd.common.util.OppUtil;
import kd.qmc.qcbd.opplugin.validator.BillSaveValidator;

public class UrgentPassSaveOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Loads the row fields that setBaseUnitConvDef reads and writes.
		e.getFieldKeys().add("billtype");
		e.getFieldKeys().add("biztype");
		e.getFieldKeys().add("materialid");
		e.getFieldKeys().add("unit");
		e.getFieldKeys().add("baseunit");
		e.getFieldKeys().add("qty");
		e.getFieldKeys().add("baseqty");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new BillSaveValidator());

		//单据保存校验器
		e.addValidator(new UrgentPassSaveValidator());
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		// 操作传入的单据数据
		DynamicObject[] dataEntities = e.getDataEntities();
		// Conversion cache handed to BaseUnitQtyConVertUtil for every row, so it lives for one
		// operation call only.
		Map<String, DynamicObject> cacheUnitConvertMap = new HashMap<>(10);
		// The flag is read once from the options and applies to all rows of all bills.
		Boolean interfaceCheckFlag = OppUtil.interFaceCheck(this.getOption());
		for (DynamicObject dataEntity : dataEntities) {
			// 获取单据分录
			DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("materialentry");
			for (DynamicObject row : rows) {
				if (interfaceCheckFlag) {
					this.setBaseUnitConvDef(row, cacheUnitConvertMap);
				}
			}
		}
	}

	/**
	 * 处理基本单位数量来源于物料档案的单位转换信息
	 *
	 * @param materialentryRow 物料分录行数据
	 */
	private void setBaseUnitConvDef(DynamicObject materialentryRow, Map<String, DynamicObject> cacheUnitConvertMap) {
		//基本单位为空且物料不为空时取物料的基本单位；基本数量为0时按单位换算填充
		DynamicObject baseUnitObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(materialentryRow, "baseunit");
		DynamicObject matObj = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(materialentryRow, "materialid");
		BigDecimal qty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(materialentryRow, "qty");
		BigDecimal baseQty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(materialentryRow, "baseqty");

		// An existing base unit is never overwritten; a row with no material keeps an empty base
		// unit.
		if (baseUnitObj == null && matObj != null) {
			baseUnitObj = matObj.getDynamicObject("baseunit");
			materialentryRow.set("baseunit", baseUnitObj);
		}
		// compareTo ignores scale, so a base quantity of 0.00 also counts as zero. With qty 5 and
		// baseqty 0 the row is converted. With qty -1, or with baseqty already 3, the row is left
		// unchanged.
		if (qty.compareTo(BigDecimal.ZERO) >= 0 && baseQty.compareTo(BigDecimal.ZERO) == 0) {
			baseQty = BaseUnitQtyConVertUtil.getBaseQty(materialentryRow, "materialid", "unit", "qty",
				cacheUnitConvertMap);
			// A null conversion result leaves the zero base quantity in place.
			if (baseQty != null) {
				materialentryRow.set("baseqty", baseQty);
			}
		}
	}
}
