package kd.qmc.qcbd.example;

import static kd.bos.servicehelper.MemoryStore.create;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;

/**
 * Runs the project's code on the platform stand-in, doing the part that the platform and the
 * calling plug-ins do: data in the store, a bill, and the calls.
 */
public class Example {
    static final long MATERIAL_DIMEN = 1599303399160004608L;
    static final long SUPPLIER_DIMEN = 1599887438686307328L;
    static final String BILL = "qcbd_example_bill";

    public static void main(String[] args) {
        matchInspectPro();
    }

    static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = create(entity, keyValues);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    static DynamicObject ref(long id) {
        return create(null, "id", id);
    }

    /** Job 1: a scheme for each row of a bill, written into the row by the caller's valuation factory. */
    static void matchInspectPro() {
        System.out.println("== inspection scheme for each bill row (priority matching)");
        save("qcbd_pro_matchdimen", "id", MATERIAL_DIMEN, "profield", "entryentity.materielid");
        save("qcbd_pro_matchdimen", "id", SUPPLIER_DIMEN, "profield", "entryentity.supplier");
        DynamicObject entity = create(null, "id", BILL, "number", BILL);
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(MATERIAL_DIMEN),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "material")));
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(SUPPLIER_DIMEN),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "supplier")));
        // material 11 belongs to group 91
        save("bd_materialgroupdetail", "material", ref(11), "group", ref(91));
        DynamicObject transacType = create(null, "id", 7L, "matchpriority", true, "promatchdimen",
                List.of(create(null, "fbasedataid_id", MATERIAL_DIMEN), create(null, "fbasedataid_id", SUPPLIER_DIMEN)));
        saveScheme("SCHEME-MAT-SUP", create(null, "materielid", ref(10), "supplier", ref(20)));
        saveScheme("SCHEME-MAT", create(null, "materielid", ref(10)));
        saveScheme("SCHEME-GROUP", create(null, "materieltype", ref(91)));

        DynamicObject bill = create(BILL, "org", ref(1), "transactype", transacType, "materialentry", List.of(
                create(null, "material", ref(10), "supplier", ref(20)),
                create(null, "material", ref(11), "supplier", ref(21))));
        InspectProVoluationFactory writeIntoRow = new InspectProVoluationFactory() {
            @Override
            public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache cache, DynamicObject inspectPro, Integer rowIndex) {
                args.getBillData().getDynamicObjectCollection("materialentry").get(rowIndex).set("inspectpro", inspectPro);
            }

            @Override
            public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache cache, DynamicObject inspectPro, Integer rowIndex) {
                voluationFormDeal(args, cache, inspectPro, rowIndex);
            }
        };
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, new InspproVoluationKeyModel("org", "materialentry"),
                writeIntoRow, InspectDealArgs.VOLUSTIONSCENE.OPERATE, Set.of(0, 1)), new InspectProGlobalCache());
        for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
            DynamicObject inspectPro = row.getDynamicObject("inspectpro");
            System.out.printf("row material %d, supplier %d -> %s%n", row.getLong("material.id"), row.getLong("supplier.id"),
                    inspectPro == null ? "no scheme" : inspectPro.getString("number"));
        }
    }

    static void saveScheme(String number, DynamicObject entryRow) {
        save("qcbd_inspectpro", "number", number, "useorg", ref(1), "enable", "1", "status", "C",
                "promatchdimen", List.of(create(null, "fbasedataid_id", MATERIAL_DIMEN), create(null, "fbasedataid_id", SUPPLIER_DIMEN)),
                "entryentity", List.of(entryRow));
    }
}
