/*
 * Validates urgent-pass bills. For every material row of every bill, it sends the material config
 * id, org id and business type number to CkInspectInfoHelper.judgeInspectInfo. It then flags
 * first-draw rows whose config id equals an inspectcfgid in the returned results. The error text
 * depends on whether the operation is save or submit.
 */
package kd.qmc.qcbd.opplugin.urgentpass;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.qmc.qcbd.business.helper.inspectexecute.CkInspectInfoHelper;
import kd.qmc.qcbd.common.util.DynamicObjPropUtil;

public class UrgentPassSaveValidator extends AbstractValidator {
	@Override
	public void validate() {
		String operate = this.getOperateKey();
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		//获取物料质检信息判定结果集合，保存提交时据此校验
		DynamicObjectCollection cfgJudgeResultCol = getCfgJudgeResult(dataEntities);
		checkInfo(dataEntities, operate, cfgJudgeResultCol);
	}

	/**
	 * Builds one request object per material row across all bills, so the helper is called once
	 * for the whole batch. Rows with the same config are not merged.
	 */
	private static DynamicObjectCollection getCfgJudgeResult(ExtendedDataEntity[] dataEntities) {
		List<JSONObject> lstReqObj = new ArrayList<>(10);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject billObj = dataEntity.getDataEntity();
			DynamicObjectCollection matEntrys = billObj.getDynamicObjectCollection("materialentry");
			for (DynamicObject dynamicObject : matEntrys) {
				JSONObject jso = new JSONObject();
				jso.put("materialCfg", dynamicObject.getLong("materialcfg.id"));
				jso.put("userOrg", billObj.getLong("org.id"));
				jso.put("bizType", billObj.getString("biztype.number"));
				lstReqObj.add(jso);
			}
		}
		return new CkInspectInfoHelper().judgeInspectInfo(lstReqObj);
	}

	public void checkInfo(ExtendedDataEntity[] dataEntities, String operate, DynamicObjectCollection cfgJudgeResultCol) {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObjectCollection entrys = dataEntity.getDataEntity().getDynamicObjectCollection("materialentry");
			//非空校验
			if (Objects.nonNull(cfgJudgeResultCol)) {
				for (DynamicObject entry : entrys) {
					// Rows that are not first draws are never compared against the results.
					if (DynamicObjPropUtil.isFirstDrawByDyo(entry)) { // 如果是首次领用
						for (DynamicObject cfgJudgeResult : cfgJudgeResultCol) {
							DynamicObject materialCfg = entry.getDynamicObject("materialcfg");
							// A row without a config is compared as id 0, so it matches only a
							// result whose inspectcfgid is 0.
							long materialCfgId = Objects.nonNull(materialCfg) ? materialCfg.getLong("id") : 0;
							int seq = entry.getInt("seq");
							// Every result is scanned for each row, so a row gets one error per
							// matching result.
							if (cfgJudgeResult.getLong("inspectcfgid") == materialCfgId) { //匹配到判定结果时，代表无可用的检验配置，不能保存和提交
								// Only save and submit add errors; any other operation with a
								// match passes.
								if ("save".equals(operate)) {
									this.addErrorMessage(dataEntity,
											String.format(ResManager.loadKDString("检验物料信息第%s行：物料质检信息不可用，无法保存。",
													"UrgentPassSaveValidator_0", "qmc-qcbd-opplugin", new Object[0]), seq));
								} else if ("submit".equals(operate)) {
									this.addErrorMessage(dataEntity,
											String.format(ResManager.loadKDString("检验物料信息第%s行：物料质检信息不可用，无法提交。",
													"UrgentPassSaveValidator_1", "qmc-qcbd-opplugin", new Object[0]), seq));
								}
							}
						}
					}
				}
			}
		}
	}
}
