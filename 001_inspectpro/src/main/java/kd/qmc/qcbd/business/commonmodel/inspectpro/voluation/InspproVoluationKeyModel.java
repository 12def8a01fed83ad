/*
 * Immutable pair of keys read during matching; the tests pass org and entry, or org and an empty
 * entry key for a whole-bill match.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro.voluation;

/**
 * 单据上质检组织的字段和要匹配的分录；分录为空时整单匹配
 */
public class InspproVoluationKeyModel {
    private final String inspectOrgKey;
    private final String entryKey;

    public InspproVoluationKeyModel(String inspectOrgKey, String entryKey) {
        this.inspectOrgKey = inspectOrgKey;
        this.entryKey = entryKey;
    }

    public String getInspectOrgKey() {
        return inspectOrgKey;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
