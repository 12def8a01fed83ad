/*
 * Drives the inspection code from main and prints what comes out. MemoryStore.save fills the
 * in-memory data, MemoryStore.create builds the bills, and the project's code is then called. The
 * first half saves match dimensions, field maps and three inspection schemes, lets
 * InspectProMatchHelper pick a scheme for each row of one bill, and prints the scheme number
 * written into each row. The second half runs urgent-pass, inventory-scheme and wide/strict
 * plug-ins and validators through run, which prints each result's errors and message. Both halves
 * share one static store that is never cleared, and the current user set near the end stays set.
 */
package kd.qmc.qcbd.example;

import static kd.bos.servicehelper.MemoryStore.create;
import static kd.bos.servicehelper.MemoryStore.save;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectDealArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProGlobalCache;
import kd.qmc.qcbd.business.commonmodel.inspectpro.InspectProMatchHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.opplugin.invinspectschem.InvInspectSchemValidator;
import kd.qmc.qcbd.opplugin.invinspectschem.InvInspectSchemeAutoExecOp;
import kd.qmc.qcbd.opplugin.urgentpass.UrgentPassResultOp;
import kd.qmc.qcbd.opplugin.urgentpass.UrgentPassSaveOp;
import kd.qmc.qcbd.opplugin.widestrict.WsAuditValidator;

/**
 * Runs the project's code on the platform stand-in, doing the part that the platform and the
 * calling plug-ins do: data in the store, a bill, and the calls.
 */
public class Example {
    /**
     * Ids of the two match-dimension records saved in matchInspectPro; the transaction type and
     * every scheme list both of them, material first.
     */
    static final long MATERIAL_DIMEN = 1599303399160004608L;
    static final long SUPPLIER_DIMEN = 1599887438686307328L;
    /**
     * Entity name of the bill whose rows get schemes; it is also the id and number of the entity
     * object that the field maps point at.
     */
    static final String BILL = "qcbd_example_bill";

    public static void main(String[] args) {
        matchInspectPro();
        runOperations();
    }

    /**
     * A bare object holding only an id, used where a field refers to another record; store filters
     * compare such a value by its id, so ref(10) matches a stored 10.
     */
    static DynamicObject ref(long id) {
        return create(null, "id", id);
    }

    /** A scheme for each row of a bill, written into the row by the caller's valuation factory. */
    static void matchInspectPro() {
        System.out.println("== inspection scheme for each bill row (priority matching)");
        // Each dimension's profield names the scheme field it matches on, an entryentity field of
        // qcbd_inspectpro.
        save("qcbd_pro_matchdimen", "id", MATERIAL_DIMEN, "profield", "entryentity.materielid");
        save("qcbd_pro_matchdimen", "id", SUPPLIER_DIMEN, "profield", "entryentity.supplier");
        DynamicObject entity = create(null, "id", BILL, "number", BILL);
        // The field maps tie each dimension to the bill field that supplies its value: materielid
        // to the row's material, supplier to the row's supplier.
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(MATERIAL_DIMEN),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "material")));
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(SUPPLIER_DIMEN),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "supplier")));
        // material 11 belongs to group 91
        save("bd_materialgroupdetail", "material", ref(11), "group", ref(91));
        // Priority matching over the two dimensions, listed as rows by id; every scheme saved by
        // saveScheme carries the same pair.
        DynamicObject transacType = create(null, "id", 7L, "matchpriority", true, "promatchdimen",
                List.of(create(null, "fbasedataid_id", MATERIAL_DIMEN), create(null, "fbasedataid_id", SUPPLIER_DIMEN)));
        // Bill row 1 (material 10, supplier 20) fits both SCHEME-MAT-SUP and SCHEME-MAT; row 2
        // (material 11, supplier 21) fits neither by material or supplier, and only its material's
        // group 91 is the one that SCHEME-GROUP names.
        saveScheme("SCHEME-MAT-SUP", create(null, "materielid", ref(10), "supplier", ref(20)));
        saveScheme("SCHEME-MAT", create(null, "materielid", ref(10)));
        saveScheme("SCHEME-GROUP", create(null, "materieltype", ref(91)));

        // Org 1 equals every scheme's useorg; the rows start without inspectpro, so a row left
        // unset after matching reads as null in the loop below.
        DynamicObject bill = create(BILL, "org", ref(1), "transactype", transacType, "materialentry", List.of(
                create(null, "material", ref(10), "supplier", ref(20)),
                create(null, "material", ref(11), "supplier", ref(21))));
        // Both scenes write the chosen scheme into row rowIndex of materialentry, the entry named
        // in the key model, so the loop below can read it back.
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
        // Asks for rows 0 and 1, the whole entry, in the operate scene, which writeIntoRow routes
        // to the same write as the form scene.
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, new InspproVoluationKeyModel("org", "materialentry"),
                writeIntoRow, InspectDealArgs.VOLUSTIONSCENE.OPERATE, Set.of(0, 1)), new InspectProGlobalCache());
        for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
            DynamicObject inspectPro = row.getDynamicObject("inspectpro");
            // material.id reads through the referenced object, so ref(10) prints as 10.
            System.out.printf("row material %d, supplier %d -> %s%n", row.getLong("material.id"), row.getLong("supplier.id"),
                    inspectPro == null ? "no scheme" : inspectPro.getString("number"));
        }
    }

    static void saveScheme(String number, DynamicObject entryRow) {
        // Every scheme gets use org 1, enable "1", status "C" and both dimensions; only the single
        // entry row differs.
        save("qcbd_inspectpro", "number", number, "useorg", ref(1), "enable", "1", "status", "C",
                "promatchdimen", List.of(create(null, "fbasedataid_id", MATERIAL_DIMEN), create(null, "fbasedataid_id", SUPPLIER_DIMEN)),
                "entryentity", List.of(entryRow));
    }

    /** The plug-ins run through the operation service, as the platform runs them. */
    static void runOperations() {
        System.out.println("== operation plug-ins");
        // Unit 301 is the material's base unit; the conversion saved below turns unit 302 into it.
        DynamicObject kg = ref(301);
        save("qcbd_inspectcfg", "id", 401L, "enable", "1", "status", "C", "useorg", ref(1),
                "entryentity", List.of(create(null, "biztype", create(null, "id", 501L, "number", "QC01"))));
        // With numerator 12 and denominator 1, the row's qty 5 in unit 302 comes to 5 × 12 / 1 =
        // 60 in unit 301.
        save("bd_measureunitconv", "material", ref(12), "srcunit", ref(302), "desunit", kg,
                "numerator", new BigDecimal("12"), "denominator", BigDecimal.ONE);
        // The biztype matches the entry of config 401 by id 501 and number QC01, and the row's
        // materialcfg points at that config.
        DynamicObject urgentPass = create("qcbd_urgentpass", "billtype", ref(601), "org", ref(1),
                "biztype", create(null, "id", 501L, "number", "QC01"), "billstatus", "A", "materialentry", List.of(
                        create(null, "seq", 1, "isfirstdraw", true, "materialcfg", ref(401), "materialid",
                                create(null, "id", 12L, "baseunit", kg), "unit", ref(302), "qty", new BigDecimal("5"))));
        // The interfacecheck variable goes with the save and the submit; the result run gets an
        // empty option instead.
        OperateOption byInterface = OperateOption.create();
        byInterface.setVariableValue("interfacecheck", "true");
        run("urgent pass save, by interface", "save", new UrgentPassSaveOp(), urgentPass, byInterface);
        // Read from the same object that was passed to run, so it shows whatever the save wrote
        // into the row.
        DynamicObject row = urgentPass.getDynamicObjectCollection("materialentry").get(0);
        System.out.printf("  row 1: base unit %d, base qty %s%n", row.getLong("baseunit.id"), row.getBigDecimal("baseqty"));
        // No config 402 was saved, and the bill type is now empty, for the submit run.
        urgentPass.set("billtype", null);
        row.set("materialcfg", ref(402));
        run("urgent pass submit, no bill type, cfg 402", "submit", new UrgentPassSaveOp(), urgentPass, byInterface);
        // billstatus is still "A" at this point.
        run("urgent pass result, bill not audited", "result", new UrgentPassResultOp(), urgentPass, null);

        // save gives the scheme and its two rows new ids and returns the object itself, which the
        // later autoexec runs pass as their bill; the store keeps a copy, so changes to this
        // object don't reach it.
        DynamicObject scheme = save("qcbd_invimpschem", "number", "INV-001", "datasource", "B", "applyorg", ref(1),
                "entryentity", List.of(create(null, "seq", 1, "splitreason", "lot"), create(null, "seq", 2, "splitreason", "lot")));
        // The base plug-in adds no validators, so InvInspectSchemValidator is the one that runs;
        // both rows give "lot" as split reason.
        run("inventory scheme submit, split reason twice", "submit", new AbstractOperationServicePlugIn(), scheme, null,
                new InvInspectSchemValidator());
        // A record whose entry row refers to wide/strict scheme 701, the id of the unsaved object
        // unaudited next; store lookups match a filter on a collection row as well as on the
        // object.
        save("qcbd_widestrict_rec", "entryentity", List.of(create(null, "etywsrule", ref(701))));
        run("wide/strict scheme 701 unaudit, has records", "unaudit", new AbstractOperationServicePlugIn(),
                create("qcbd_widestrict", "id", 701L), null, new WsAuditValidator());

        // RequestContext.get gives one shared instance, so user 801 stays current for both
        // autoexec runs.
        RequestContext.get().setCurrUserId(801L);
        // No perm_userperm record exists for user 801 yet; the next line saves one for app qcnp
        // and entity qcbd_invimpschem before the same run repeats.
        run("inventory scheme run, no permission", "autoexec", new InvInspectSchemeAutoExecOp(), scheme, null);
        save("perm_userperm", "user", ref(801), "app", "qcnp", "entity", "qcbd_invimpschem", "permitem", "2GVT0+WEIZAO");
        run("inventory scheme run, with permission", "autoexec", new InvInspectSchemeAutoExecOp(), scheme, null);
    }

    static void run(String what, String operateKey, AbstractOperationServicePlugIn plugIn, DynamicObject bill,
                    OperateOption option, AbstractValidator... validators) {
        // A null option becomes an empty one, on which every variable reads as null; the bill goes
        // alone in a one-element array, as the object itself, not a copy.
        var result = OperationServiceHelper.executeOperate(operateKey, plugIn, new DynamicObject[] {bill},
                option == null ? OperateOption.create() : option, validators);
        System.out.printf("%s: errors %s, message %s%n", what, result.getErrors(), result.getMessage());
    }
}
