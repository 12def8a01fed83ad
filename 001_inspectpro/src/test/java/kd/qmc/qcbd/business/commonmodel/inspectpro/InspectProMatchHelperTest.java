/*
 * Exercises inspection scheme matching against an in-memory store. Each test starts from store(),
 * which saves three match dimensions, field mappings for two of them and one material group, then
 * builds schemes and bills with the helpers below. Assertions cover the scheme chosen, the scheme
 * rows kept, the shared cache, dimension and group filters, and the department and user checks.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import static kd.bos.servicehelper.MemoryStore.create;
import static kd.bos.servicehelper.MemoryStore.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;

class InspectProMatchHelperTest {
    /**
     * MAT and SUP are dimension ids whose profield is the scheme's material and supplier; store()
     * maps them to the bill fields material and supplier. UNMAPPED gets no mapping for BILL, so
     * any dimension list containing it cannot match.
     */
    static final long MAT = 1599303399160004608L;
    static final long SUP = 1599887438686307328L;
    static final long UNMAPPED = 3L;
    static final String BILL = "qcbd_testbill";

    /**
     * Shared by match(); a hit stays in proCacheMap, so tests that need a new search reassign it.
     */
    InspectProGlobalCache cache = new InspectProGlobalCache();

    /**
     * An unnamed object holding only an id, used for every base data field in these tests.
     */
    static DynamicObject ref(long id) {
        return create(null, "id", id);
    }

    /**
     * Each dimension row carries its id in fbasedataid_id, the shape of the promatchdimen lists on
     * schemes and transaction types.
     */
    static List<DynamicObject> dimens(long... ids) {
        return LongStream.of(ids).mapToObj(id -> create(null, "fbasedataid_id", id)).collect(Collectors.toList());
    }

    /**
     * Saves an enabled scheme with the given org, status, dimension list and rows; only status C
     * counts as audited in these tests. Returns the generated key.
     */
    static long scheme(long org, String status, List<DynamicObject> dimens, DynamicObject... rows) {
        return (Long) save("qcbd_inspectpro", "useorg", ref(org), "enable", "1", "status", status,
                "promatchdimen", dimens, "entryentity", List.of(rows)).getPkValue();
    }

    /**
     * A 0 leaves that field null, so row(0, 20, 0) is a supplier-only row and row(0, 0, 91) a
     * group-only row.
     */
    static DynamicObject row(long mat, long sup, long type) {
        return create(null, "materielid", mat == 0 ? null : ref(mat), "supplier", sup == 0 ? null : ref(sup),
                "materieltype", type == 0 ? null : ref(type));
    }

    /**
     * The transaction type carries the priority flag and dimension list; org is always 1.
     */
    static DynamicObject bill(boolean priority, List<DynamicObject> dimens, DynamicObject... rows) {
        return create(BILL, "org", ref(1), "transactype", create(null, "matchpriority", priority, "promatchdimen", dimens),
                "entry", List.of(rows));
    }

    /**
     * Entry rows use the field names material and supplier, which are the bill fields mapped in
     * store().
     */
    static DynamicObject billRow(long mat, long sup) {
        return create(null, "material", mat == 0 ? null : ref(mat), "supplier", sup == 0 ? null : ref(sup));
    }

    DynamicObject match(DynamicObject bill) {
        return InspectProMatchHelper.getInspectPro(bill, bill.getDynamicObjectCollection("entry").get(0), cache, 1L);
    }

    static Long id(DynamicObject obj) {
        return obj == null ? null : (Long) obj.getPkValue();
    }

    @BeforeEach
    void store() {
        // Each test starts from an empty store, so ids from earlier tests never leak in.
        MemoryStore.clear();
        save("qcbd_pro_matchdimen", "id", MAT, "profield", "entryentity.materielid");
        save("qcbd_pro_matchdimen", "id", SUP, "profield", "entryentity.supplier");
        save("qcbd_pro_matchdimen", "id", UNMAPPED, "profield", "entryentity.inspecttype");
        DynamicObject entity = create(null, "id", BILL, "number", BILL);
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(MAT),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "material")));
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(SUP),
                "entryentity", List.of(create(null, "entityobject", entity, "billfield", "supplier")));
        // Material 11 is in group 91, the group used by the priority and group filter tests.
        save("bd_materialgroupdetail", "material", ref(11), "group", ref(91));
    }

    @Test
    void inspectProDealHandsEachChosenRowToTheFactoryInItsScene() {
        // One scheme for material 10; bill rows 0 and 2 have material 10, row 1 has material 12
        // with no scheme.
        long scheme = scheme(1, "C", dimens(MAT), row(10, 0, 0));
        DynamicObject bill = bill(false, dimens(MAT), billRow(10, 0), billRow(12, 0), billRow(10, 0));
        Map<String, Long> calls = new HashMap<>();
        InspectProVoluationFactory factory = new InspectProVoluationFactory() {
            @Override
            public void voluationFormDeal(InspectDealArgs args, InspectProGlobalCache c, DynamicObject pro, Integer rowIndex) {
                calls.put("form" + rowIndex, id(pro));
            }

            @Override
            public void voluationOperateDeal(InspectDealArgs args, InspectProGlobalCache c, DynamicObject pro, Integer rowIndex) {
                calls.put("operate" + rowIndex, id(pro));
            }
        };
        InspproVoluationKeyModel rows = new InspproVoluationKeyModel("org", "entry");
        // Rows 0 and 1 go through the OPERATE scene, row 2 through FORM, sharing one cache.
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, rows, factory, InspectDealArgs.VOLUSTIONSCENE.OPERATE,
                Set.of(0, 1)), cache);
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, rows, factory, InspectDealArgs.VOLUSTIONSCENE.FORM,
                Set.of(2)), cache);
        // TreeMap sorts the keys so the string is stable; row 1 still reaches the factory, with a
        // null scheme.
        assertEquals("{form2=" + scheme + ", operate0=" + scheme + ", operate1=null}", new TreeMap<>(calls).toString());

        // a bill matched as a whole takes the values from its head
        calls.clear();
        DynamicObject wholeBill = bill(false, dimens(MAT));
        wholeBill.set("material", ref(10));
        // An empty entry key matches the whole bill, so the factory receives a null row index and
        // the key becomes formnull.
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(wholeBill, new InspproVoluationKeyModel("org", ""), factory,
                InspectDealArgs.VOLUSTIONSCENE.FORM, Set.of()), cache);
        assertEquals(Map.of("formnull", scheme), calls);

        // no inspection org or no transaction type: skipped
        calls.clear();
        bill.set("org", null);
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, rows, factory, InspectDealArgs.VOLUSTIONSCENE.FORM, Set.of(0)), cache);
        bill.set("org", ref(1));
        bill.set("transactype", null);
        InspectProMatchHelper.inspectProDeal(new InspectDealArgs(bill, rows, factory, InspectDealArgs.VOLUSTIONSCENE.FORM, Set.of(0)), cache);
        assertTrue(calls.isEmpty());
    }

    @Test
    void getInspectProTakesAnAuditedEnabledSchemeOfTheOrgWithTheSameDimensions() {
        // Only the last scheme qualifies: the others are unaudited, in org 2, short of SUP, or
        // carry the extra UNMAPPED dimension.
        scheme(1, "A", dimens(MAT, SUP), row(10, 20, 0));
        scheme(2, "C", dimens(MAT, SUP), row(10, 20, 0));
        scheme(1, "C", dimens(MAT), row(10, 20, 0));
        scheme(1, "C", dimens(MAT, SUP, UNMAPPED), row(10, 20, 0));
        long hit = scheme(1, "C", dimens(MAT, SUP), row(30, 40, 0), row(10, 20, 0));
        DynamicObject result = match(bill(false, dimens(MAT, SUP), billRow(10, 20)));

        assertEquals(hit, id(result));
        // The returned scheme keeps only the row that matched, not the 30/40 row.
        DynamicObjectCollection entrys = result.getDynamicObjectCollection("entryentity");
        assertEquals(1, entrys.size());
        assertEquals(10L, entrys.get(0).getLong("materielid.id"));
        // The hit is cached under the bill values joined as material_supplier, here 10_20.
        assertSame(result, cache.getProCacheMap().get("10_20"));
        // The org filter for org 1 is cached under its key and has no nested conditions here.
        assertTrue(cache.getOrgBaseDataAuthCacheMap().get("inspectpro_org_qfilter_1").getNests(true).isEmpty());

        // a hit is cached: found again once the stored scheme is emptied
        save("qcbd_inspectpro", "id", hit);
        assertSame(result, match(bill(false, dimens(MAT, SUP), billRow(10, 20))));
    }

    @Test
    void withoutPriorityTheRowWithAMaterialWins() {
        // All three schemes match supplier 20; only the middle one also has a row with material
        // 10.
        scheme(1, "C", dimens(SUP), row(0, 20, 0));
        long withMaterial = scheme(1, "C", dimens(SUP), row(0, 20, 0), row(10, 20, 0));
        scheme(1, "C", dimens(SUP), row(0, 20, 0));
        DynamicObject result = match(bill(false, dimens(SUP), billRow(0, 20)));
        assertEquals(withMaterial, id(result));
        // the hit row is the one kept
        assertEquals(10L, result.getDynamicObjectCollection("entryentity").get(0).getLong("materielid.id"));
    }

    @Test
    void noSchemeWhenADimensionHasNoMappedFieldOrAllValuesAreDefaults() {
        // The first scheme's dimensions include UNMAPPED; the second has a row with every field
        // empty.
        scheme(1, "C", dimens(MAT, UNMAPPED), row(10, 0, 0));
        scheme(1, "C", dimens(MAT, SUP), row(0, 0, 0));
        assertNull(match(bill(false, dimens(MAT, UNMAPPED), billRow(10, 0))));
        // A bill row with no material and no supplier finds nothing, with or without priority,
        // even against the all-empty scheme row.
        assertNull(match(bill(false, dimens(MAT, SUP), billRow(0, 0))));
        assertNull(match(bill(true, dimens(MAT, SUP), billRow(0, 0))));
    }

    @Test
    void priorityMatchingRanksMaterialAndGroupWithAndWithoutSupplier() {
        // material 11 belongs to group 91; levels 4 to 1: group, material, group & supplier, material & supplier
        DynamicObject[] worstFirst = {row(0, 0, 91), row(11, 0, 0), row(0, 21, 91), row(11, 21, 0)};
        // Each pass saves a scheme one level better than all stored so far and resets the cache,
        // so the newest scheme must win over every earlier one still in the store.
        for (DynamicObject level : worstFirst) {
            long scheme = scheme(1, "C", dimens(MAT, SUP), level);
            cache = new InspectProGlobalCache();
            assertEquals(scheme, id(match(bill(true, dimens(MAT, SUP), billRow(11, 21)))));
        }
        // a better hit is not displaced by a later row of a lower level
        store();
        long level3 = scheme(1, "C", dimens(MAT, SUP), row(11, 0, 0));
        scheme(1, "C", dimens(MAT, SUP), row(0, 0, 91));
        cache = new InspectProGlobalCache();
        assertEquals(level3, id(match(bill(true, dimens(MAT, SUP), billRow(11, 21)))));
        // Level 2 saved first, then levels 3 and 4: the first, best hit still wins.
        long level2 = scheme(1, "C", dimens(MAT, SUP), row(0, 21, 91));
        scheme(1, "C", dimens(MAT, SUP), row(11, 0, 0));
        scheme(1, "C", dimens(MAT, SUP), row(0, 0, 91));
        cache = new InspectProGlobalCache();
        assertEquals(level2, id(match(bill(true, dimens(MAT, SUP), billRow(11, 21)))));
    }

    @Test
    void getMatTypeGivesTheMaterialGroupsCached() {
        // With the group from store(), material 11 now has groups 91 and 92.
        save("bd_materialgroupdetail", "material", ref(11), "group", ref(92));
        assertEquals(List.of(91L, 92L), InspectProMatchHelper.getMatType(cache, 11L));
        // The later group 93 is not seen, since the first lookup is cached in matTypeCacheMap
        // under material 11.
        save("bd_materialgroupdetail", "material", ref(11), "group", ref(93));
        assertEquals(List.of(91L, 92L), InspectProMatchHelper.getMatType(cache, 11L));
    }

    @Test
    void buildDimenSameQfilterKeepsSchemesWithExactlyTheseDimensions() {
        // Same two dimensions in a different order; the other schemes have one fewer or one more.
        long same = scheme(1, "C", dimens(SUP, MAT), row(10, 0, 0));
        scheme(1, "C", dimens(MAT), row(10, 0, 0));
        scheme(1, "C", dimens(MAT, SUP, UNMAPPED), row(10, 0, 0));
        QFilter filter = new QFilter("useorg", "=", 1L);
        InspectProMatchHelper.buildDimenSameQfilter(bill(false, dimens(MAT, SUP)).getDynamicObject("transactype")
                .getDynamicObjectCollection("promatchdimen"), filter);
        assertEquals(List.of(same), schemeIds(filter));
        QFilter noDimens = new QFilter("useorg", "=", 1L);
        // With no dimensions nothing is added to the filter.
        InspectProMatchHelper.buildDimenSameQfilter(new DynamicObjectCollection(), noDimens);
        assertTrue(noDimens.getNests(false).isEmpty());
    }

    @Test
    void buildMatTypeQfilterWidensAMaterialFilterWithItsGroups() {
        long byMaterial = scheme(1, "C", dimens(MAT), row(11, 0, 0));
        long byGroup = scheme(1, "C", dimens(MAT), row(0, 0, 91));
        // Scheme rows are filtered by material 11 only; after widening, the group 91 row is found
        // too.
        QFilter filter = new QFilter("entryentity.materielid", "=", 11L);
        InspectProMatchHelper.buildMatTypeQfilter(cache, filter, ref(11));
        assertEquals(List.of(byMaterial, byGroup), schemeIds(filter));
        QFilter noGroups = new QFilter("entryentity.materielid", "=", 12L);
        // Material 12 has no group, so the filter is left without nested conditions.
        InspectProMatchHelper.buildMatTypeQfilter(cache, noGroups, ref(12));
        assertTrue(noGroups.getNests(false).isEmpty());
    }

    static List<Long> schemeIds(QFilter filter) {
        return QueryServiceHelper.query("qcbd_inspectpro", "id", filter.toArray()).stream()
                .map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void isContainDeptLooksBelowTheBusinessUnit() {
        // Only structures in view 02 count as departments; the one in view 01 is ignored, while
        // 102 under 101 still counts though it sits two levels below org 1.
        String admin = "02";
        save("bos_org_structure", "org", ref(101), "parent", ref(1), "view", admin);
        save("bos_org_structure", "org", ref(102), "parent", ref(101), "view", admin);
        save("bos_org_structure", "org", ref(103), "parent", ref(1), "view", "01");
        Map<Long, List<Long>> deptsOfOrg = new HashMap<>();
        assertTrue(InspectProMatchHelper.isContainDept(ref(1), ref(102), deptsOfOrg));
        assertFalse(InspectProMatchHelper.isContainDept(ref(1), ref(103), deptsOfOrg));
        // no departments found: no limit
        assertTrue(InspectProMatchHelper.isContainDept(ref(2), ref(103), deptsOfOrg));
        // Once the map holds departments for org 2 they are used instead of the store, so 103 is
        // no longer accepted.
        deptsOfOrg.put(2L, List.of(104L));
        assertFalse(InspectProMatchHelper.isContainDept(ref(2), ref(103), deptsOfOrg));
    }

    @Test
    void isContainUserChecksTheUsersOfTheQualityOrg() {
        // User 501 has department rows for orgs 2 and 1, user 502 only for org 2.
        save("bos_user", "id", 501L, "entryentity", List.of(create(null, "dpt", ref(2)), create(null, "dpt", ref(1))));
        save("bos_user", "id", 502L, "entryentity", List.of(create(null, "dpt", ref(2))));
        assertTrue(InspectProMatchHelper.isContainUser(ref(1), ref(501)));
        assertFalse(InspectProMatchHelper.isContainUser(ref(1), ref(502)));
        assertFalse(InspectProMatchHelper.isContainUser(ref(3), ref(502)));
    }

    @Test
    void getBillFieldByDimenReflexGivesTheFieldsMappedForTheEntity() {
        // A second mapping for UNMAPPED: its row for another entity is skipped and its row for
        // BILL repeats material, which the set collapses.
        save("qcbd_pro_fieldmapconfig", "matchdimen", ref(UNMAPPED), "entryentity", List.of(
                create(null, "entityobject", create(null, "id", "qcbd_other", "number", "qcbd_other"), "billfield", "inspecttype"),
                create(null, "entityobject", create(null, "id", BILL, "number", BILL), "billfield", "material")));
        assertEquals(Set.of("material", "supplier"), InspectProDimenHelper.getBillFieldByDimenReflex(BILL));
    }

    @Test
    void getProfieldAllDimenGivesTheSchemeFieldsOfAllDimensions() {
        assertEquals(Set.of("entryentity.materielid", "entryentity.supplier", "entryentity.inspecttype"),
                InspectProDimenHelper.getProfieldAllDimen());
    }
}
