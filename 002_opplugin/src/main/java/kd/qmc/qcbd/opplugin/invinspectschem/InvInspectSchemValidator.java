/*
 * Checks inventory inspection scheme records when they are submitted or audited. When the data
 * source is "B", the record must have an apply org. Across the entry rows, each split reason may
 * appear only once, and every repeat is reported against its own row. Any other operation key
 * passes with no checks.
 */
package kd.qmc.qcbd.opplugin.invinspectschem;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class InvInspectSchemValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntitys = this.getDataEntities();
        String operateKey = this.getOperateKey();
        // Save and every other operation skip all checks below; only submit and audit are
        // validated.
        if("submit".equals(operateKey)||"audit".equals(operateKey)){
            for(ExtendedDataEntity dataEntity : dataEntitys){
                String num=dataEntity.getDataEntity().getString("number");
                String dataSource = dataEntity.getDataEntity().getString("datasource");
                if ("B".equals(dataSource)) {
                    Object applyorg = dataEntity.getDataEntity().get("applyorg");
                    if (applyorg == null) {
                        String errMessage = String.format(ResManager.loadKDString("数据源为物料主数据时，申请组织不能为空。",
                            "InvInspectSchemValidator_0", "qmc-qcbd-opplugin",new Object[0]));
                        this.addErrorMessage(dataEntity,errMessage);
                    }
                }

                DynamicObjectCollection entity = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
                // Holds the split reasons already seen in this record and is rebuilt for each
                // record, so repeats are only found within one record's entries. The first row
                // with a value is kept and each later equal value is flagged. For example, rows
                // with reasons A, B, A produce one error, on the third row's seq.
                List<String> strList=new ArrayList<>();
                for (DynamicObject dyn : entity) {
                    String splitreason = dyn.getString("splitreason");
                    int seq = dyn.getInt("seq");
                    if(strList.contains(splitreason)){
                        String errMessage = String.format(ResManager.loadKDString( "单据[%1$s]，第[%2$s]行：检验申请分单依据不可重复。",
                            "InvInspectSchemValidator_1", "qmc-qcbd-opplugin",new Object[0]),num,seq);
                        this.addErrorMessage(dataEntity,errMessage );
                    }else{
                            strList.add(splitreason);    
                        }
                }
            }
        }
    }
}
