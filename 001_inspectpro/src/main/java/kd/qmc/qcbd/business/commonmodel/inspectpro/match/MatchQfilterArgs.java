/*
 * Carries the bill and one entry row into a dimension filter builder and brings back two results
 * it writes: the bill field mapped to the dimension and whether the value fell back to the
 * default.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.match;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 构建单个匹配维度过滤条件的入参；维度构建时回写单据字段和是否取了默认值
 */
public class MatchQfilterArgs {
    private final DynamicObject billData;
    private final DynamicObject entry;
    private String billField;
    /**
     * True when the value read was null or empty, in which case the filter compares with 0.
     */
    private boolean valueDefault;

    public MatchQfilterArgs(DynamicObject billData, DynamicObject entry) {
        this.billData = billData;
        this.entry = entry;
    }

    public DynamicObject getBillData() {
        return billData;
    }

    public DynamicObject getEntry() {
        return entry;
    }

    public String getBillField() {
        return billField;
    }

    public void setBillField(String billField) {
        this.billField = billField;
    }

    public boolean getValueDefault() {
        return valueDefault;
    }

    public void setValueDefault(boolean valueDefault) {
        this.valueDefault = valueDefault;
    }
}
