/*
 * Runs operation plugins and validators through OperationServiceHelper.executeOperate against an
 * in-memory store and checks the messages and data they leave: qcbd_urgentpass save and submit
 * checks, base unit filling, the audited-only result operation, the widestrict unaudit check, the
 * inventory scheme validator, and the auto execution permission check with its log row.
 */
package kd.qmc.qcbd.opplugin;

import static kd.bos.servicehelper.MemoryStore.create;
import static kd.bos.servicehelper.MemoryStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.qmc.qcbd.opplugin.invinspectschem.InvInspectSchemValidator;
import kd.qmc.qcbd.opplugin.invinspectschem.InvInspectSchemeAutoExecOp;
import kd.qmc.qcbd.opplugin.urgentpass.UrgentPassResultOp;
import kd.qmc.qcbd.opplugin.urgentpass.UrgentPassSaveOp;
import kd.qmc.qcbd.opplugin.widestrict.WsAuditValidator;

class OpPluginTest {
    /**
     * Start of the error for row 2, whose materialcfg 402 is not stored; the operation's verb
     * follows.
     */
    static final String NO_CFG = "检验物料信息第2行：物料质检信息不可用，无法";

    static DynamicObject ref(long id) {
        return create(null, "id", id);
    }

    /**
     * interfacecheck is set as a string so OppUtil.interFaceCheck can parse it; a single result
     * message wins over the error list.
     */
    static List<String> run(String operateKey, AbstractOperationServicePlugIn plugIn, DynamicObject bill, boolean byInterface,
                            AbstractValidator... validators) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("interfacecheck", String.valueOf(byInterface));
        var result = OperationServiceHelper.executeOperate(operateKey, plugIn, new DynamicObject[] {bill}, option, validators);
        return result.getMessage() == null ? result.getErrors() : List.of(result.getMessage());
    }

    /**
     * billtype passes BillSaveValidator, org 1 and biz type QC01 fit config 401, and status A is
     * not audited.
     */
    static DynamicObject urgentPass(DynamicObject... rows) {
        return create("qcbd_urgentpass", "billtype", ref(1), "org", ref(1), "biztype", create(null, "number", "QC01"),
                "billstatus", "A", "materialentry", List.of(rows));
    }

    @BeforeEach
    void store() {
        MemoryStore.clear();
        // The only usable inspection config: enabled, audited, org 1, biz type QC01.
        save("qcbd_inspectcfg", "id", 401L, "enable", "1", "status", "C", "useorg", ref(1),
                "entryentity", List.of(create(null, "biztype", create(null, "number", "QC01"))));
        // Material 12 converts unit 302 to base unit 301 at 12/5.
        save("bd_measureunitconv", "material", ref(12), "srcunit", ref(302), "desunit", ref(301),
                "numerator", new BigDecimal("12"), "denominator", new BigDecimal("5"));
    }

    @Test
    void wsAuditValidatorRefusesUnauditOnceRecordsExist() {
        // A conversion record points at rule 701, so only 701 is refused.
        save("qcbd_widestrict_rec", "entryentity", List.of(create(null, "etywsrule", ref(701))));
        assertEquals(List.of("宽严度转换方案已生成转换记录，不可反审核。"), run("unaudit", new AbstractOperationServicePlugIn(),
                create("qcbd_widestrict", "id", 701L), false, new WsAuditValidator()));
        assertEquals(List.of(), run("unaudit", new AbstractOperationServicePlugIn(),
                create("qcbd_widestrict", "id", 702L), false, new WsAuditValidator()));
    }

    @Test
    void urgentPassSaveFillsBaseUnitAndQtyThroughTheInterfaceOnly() {
        PreparePropertysEventArgs fields = new PreparePropertysEventArgs();
        new UrgentPassSaveOp().onPreparePropertys(fields);
        // Fields the save plugin asks to load, in order.
        assertEquals(List.of("billtype", "biztype", "materialid", "unit", "baseunit", "qty", "baseqty"), fields.getFieldKeys());

        DynamicObject material = create(null, "id", 12L, "baseunit", ref(301));
        // Rows: plain conversion, base unit and base qty already set, negative qty, and a material
        // without a conversion.
        DynamicObject bill = urgentPass(
                create(null, "materialid", material, "unit", ref(302), "qty", new BigDecimal("10")),
                create(null, "materialid", material, "unit", ref(302), "baseunit", ref(303), "qty", BigDecimal.TEN,
                        "baseqty", new BigDecimal("7")),
                create(null, "materialid", material, "unit", ref(302), "qty", new BigDecimal("-1")),
                create(null, "materialid", create(null, "id", 13L, "baseunit", ref(301)), "unit", ref(302), "qty", BigDecimal.ONE));
        assertEquals(List.of(), run("save", new UrgentPassSaveOp(), bill, true));
        var rows = bill.getDynamicObjectCollection("materialentry");
        assertEquals(List.of(301L, 303L, 301L, 301L), rows.stream().map(r -> r.getLong("baseunit.id")).toList());
        // 10 × 12 / 5 = 24.
        assertEquals(new BigDecimal("24"), rows.get(0).getBigDecimal("baseqty"));
        // Row 1 keeps its own base unit 303 and base qty 7.
        assertEquals(new BigDecimal("7"), rows.get(1).getBigDecimal("baseqty"));
        // Rows 2 and 3 get base unit 301 but no base qty: a negative quantity and a missing
        // conversion.
        assertNull(rows.get(2).getBigDecimal("baseqty"));
        assertNull(rows.get(3).getBigDecimal("baseqty"));

        DynamicObject notByInterface = urgentPass(create(null, "materialid", material, "unit", ref(302), "qty", BigDecimal.ONE));
        // Not through the interface, the save passes but nothing is filled.
        assertEquals(List.of(), run("save", new UrgentPassSaveOp(), notByInterface, false));
        assertNull(notByInterface.getDynamicObjectCollection("materialentry").get(0).get("baseunit"));
        notByInterface.set("billtype", null);
        // With billtype cleared the validator fails even through the interface, and the row is
        // still not filled.
        assertEquals(List.of("单据类型不能为空。"), run("save", new UrgentPassSaveOp(), notByInterface, true));
        assertNull(notByInterface.getDynamicObjectCollection("materialentry").get(0).get("baseunit"));
    }

    @Test
    void urgentPassSaveValidatorRefusesFirstDrawRowsWithoutUsableQcInfo() {
        // Row 1 has usable config 401, row 2 missing config 402, row 3 missing 403 but not a first
        // draw, so only row 2 is reported.
        DynamicObject bill = urgentPass(create(null, "seq", 1, "isfirstdraw", true, "materialcfg", ref(401)),
                create(null, "seq", 2, "isfirstdraw", true, "materialcfg", ref(402)),
                create(null, "seq", 3, "isfirstdraw", false, "materialcfg", ref(403)));
        assertEquals(List.of(NO_CFG + "保存。"), run("save", new UrgentPassSaveOp(), bill, false));
        assertEquals(List.of(NO_CFG + "提交。"), run("submit", new UrgentPassSaveOp(), bill, false));
        // Audit runs no config check.
        assertEquals(List.of(), run("audit", new UrgentPassSaveOp(), bill, false));
        // In org 2 config 401 no longer fits, giving two errors.
        bill.set("org", ref(2));
        assertEquals(2, run("save", new UrgentPassSaveOp(), bill, false).size());
    }

    @Test
    void urgentPassResultNeedsAnAuditedBill() {
        DynamicObject bill = urgentPass();
        // Status A is refused by the base class validator; C passes.
        assertEquals(List.of("单据未审核，不能执行该操作。"), run("result", new UrgentPassResultOp(), bill, false));
        bill.set("billstatus", "C");
        assertEquals(List.of(), run("result", new UrgentPassResultOp(), bill, false));
    }

    @Test
    void invInspectSchemValidatorChecksApplyOrgAndSplitReasons() {
        // Datasource B without apply org, and split reason lot repeated at row 3.
        DynamicObject scheme = create("qcbd_invimpschem", "number", "INV-1", "datasource", "B", "entryentity", List.of(
                create(null, "seq", 1, "splitreason", "lot"), create(null, "seq", 2, "splitreason", "day"),
                create(null, "seq", 3, "splitreason", "lot")));
        List<String> errors = List.of("数据源为物料主数据时，申请组织不能为空。", "单据[INV-1]，第[3]行：检验申请分单依据不可重复。");
        assertEquals(errors, run("submit", new AbstractOperationServicePlugIn(), scheme, false, new InvInspectSchemValidator()));
        assertEquals(errors, run("audit", new AbstractOperationServicePlugIn(), scheme, false, new InvInspectSchemValidator()));
        // Save runs neither check.
        assertEquals(List.of(), run("save", new AbstractOperationServicePlugIn(), scheme, false, new InvInspectSchemValidator()));
        // Datasource A drops the apply org error, leaving the repeated split reason.
        scheme.set("datasource", "A");
        assertEquals(errors.subList(1, 2), run("submit", new AbstractOperationServicePlugIn(), scheme, false, new InvInspectSchemValidator()));
    }

    @Test
    void autoExecRunsWithPermissionAndElseLogsStepB() {
        DynamicObject scheme = save("qcbd_invimpschem", "number", "INV-1");
        // User 801 has no permission row and is not an admin.
        RequestContext.get().setCurrUserId(801L);
        String noPermission = "您没有执行方案的执行权限，请联系管理员。";
        assertEquals(List.of(noPermission), run("autoexec", new InvInspectSchemeAutoExecOp(), scheme, false));
        // The refusal is logged on the stored scheme with step B and the message as both result
        // and tag.
        DynamicObject log = BusinessDataServiceHelper.load(new Object[] {scheme.getPkValue()}, scheme.getDataEntityType())[0]
                .getDynamicObjectCollection("entryentitylog").get(0);
        assertEquals(List.of("B", noPermission, noPermission), List.of(log.get("execstep"), log.get("execres"), log.get("execlog_tag")));

        // Message expected once execution runs: the scheme key in brackets followed by #.
        String ran = "[" + scheme.getPkValue() + "]#";
        // A permission row for user 801 on this entity lets the scheme run.
        save("perm_userperm", "user", ref(801), "app", "qcnp", "entity", "qcbd_invimpschem", "permitem", "2GVT0+WEIZAO");
        assertEquals(List.of(ran), run("autoexec", new InvInspectSchemeAutoExecOp(), scheme, false));
        RequestContext.get().setCurrUserId(802L);
        // An admin user runs without a permission row of its own.
        save("bos_user", "id", 802L, "isadmin", true);
        assertEquals(List.of(ran), run("autoexec", new InvInspectSchemeAutoExecOp(), scheme, false));
    }
}
