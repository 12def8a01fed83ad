/*
 * Bundles what one matching and assignment pass needs: the bill, the keys of its inspection org
 * field and entry, the factory that writes matched schemes back, the scene that chooses which
 * factory method runs, and the entry rows to match. Every field is final and set once by the
 * constructor.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;

/**
 * 检验方案匹配入参：单据数据、赋值字段、赋值工厂、赋值场景和要匹配的分录行号
 */
public class InspectDealArgs {

    /**
     * FORM leads to voluationFormDeal and OPERATE to voluationOperateDeal, as the matching tests
     * expect.
     */
    public enum VOLUSTIONSCENE { FORM, OPERATE }

    private final DynamicObject billData;
    private final InspproVoluationKeyModel voluationKeyModel;
    private final InspectProVoluationFactory factory;
    private final VOLUSTIONSCENE volustionScene;
    /**
     * Zero-based indexes into the entry named by the key model; empty when the bill is matched as
     * a whole.
     */
    private final Set<Integer> rowIndexSet;

    public InspectDealArgs(DynamicObject billData, InspproVoluationKeyModel voluationKeyModel,
                           InspectProVoluationFactory factory, VOLUSTIONSCENE volustionScene, Set<Integer> rowIndexSet) {
        this.billData = billData;
        this.voluationKeyModel = voluationKeyModel;
        this.factory = factory;
        this.volustionScene = volustionScene;
        this.rowIndexSet = rowIndexSet;
    }

    public DynamicObject getBillData() {
        return billData;
    }

    public InspproVoluationKeyModel getVoluationKeyModel() {
        return voluationKeyModel;
    }

    public InspectProVoluationFactory getFactory() {
        return factory;
    }

    public VOLUSTIONSCENE getVolustionScene() {
        return volustionScene;
    }

    public Set<Integer> getRowIndexSet() {
        return rowIndexSet;
    }
}
