/*
 * Finds the inspection plan (qcbd_inspectpro) that applies to a bill, or to each chosen entry row,
 * and hands it to the valuation factory for the form or operate scene. getInspectPro starts from
 * the org's base-data permission filter. It adds one condition per match dimension listed on the
 * bill's transaction type and builds a result cache key from the condition values. It queries only
 * when at least one value is not a default. getInspro keeps plans whose dimension set equals the
 * transaction type's, then picks one either by descending entry material or by the four-level
 * ranking in levelSort, and cuts the plan down to the hit entry row. InspectProGlobalCache holds
 * the maps for org filters, dimensions, material groups and plans, so rows with equal values reuse
 * earlier lookups. The helpers for departments and users stand apart from this flow.
 */
package kd.qmc.qcbd.business.commonmodel.inspectpro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.MatchQfilterArgs;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.factory.InspectProDimenFactory;
import kd.qmc.qcbd.business.commonmodel.inspectpro.match.impl.InspectProDimenBase;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.InspproVoluationKeyModel;
import kd.qmc.qcbd.business.commonmodel.inspectpro.voluation.factory.InspectProVoluationFactory;
import kd.qmc.qcbd.common.platform.basedata.PlatformBasedateServiceHelper;
import kd.qmc.qcbd.common.platform.org.PlatformOrgUnitServiceHelper;
import kd.qmc.qcbd.common.util.UserUtil;

public class InspectProMatchHelper {

    /**
     * Key of the referenced base-data ID inside the multi-select promatchdimen rows, used to
     * compare dimension sets on the transaction type and on plans.
     */
    private static final String FBASEDATAID = "fbasedataid_id";
    private static final String TRANSACTYPE = "transactype";
    /**
     * Separator written after each condition value in the plan cache key.
     */
    private static final String XIAHUAXIAN = "_";
    private static final String XIAOSHUDIAN = ".";

    /**
     * Set to true at the start of getInspectPro; stays true only while every matched dimension
     * value is a default. Kept per thread, as lookups for different bills may run at once.
     */
    private static final ThreadLocal<Boolean> billValueAllDefault = ThreadLocal.withInitial(() -> false);

    public static void inspectProDeal(InspectDealArgs args, InspectProGlobalCache inspectProGlobalCache) {
        InspectProVoluationFactory factory = args.getFactory();
        InspproVoluationKeyModel keyModel = args.getVoluationKeyModel();
        InspectDealArgs.VOLUSTIONSCENE volustionScene = args.getVolustionScene();

        DynamicObject billData = args.getBillData();
        DynamicObject inspectOrg = billData.getDynamicObject(keyModel.getInspectOrgKey());
        // A bill with no inspection org or no transaction type is left untouched and the factory
        // is never called.
        if (Objects.isNull(inspectOrg) || Objects.isNull(billData.get(TRANSACTYPE))) {
            return;
        }
        long inspectOrgId = inspectOrg.getLong("id");
        String entryKey = keyModel.getEntryKey();
        if (StringUtils.isNotBlank(entryKey)) {
            DynamicObjectCollection entrys = billData.getDynamicObjectCollection(entryKey);
            // Only the listed row indices are matched, each on its own, so rows of one bill may
            // receive different plans or null; each index must be within the entry collection's
            // size.
            for (Integer rowIndex : args.getRowIndexSet()) {
                DynamicObject entry = entrys.get(rowIndex);
                DynamicObject inspectPro = getInspectPro(billData, entry, inspectProGlobalCache, inspectOrgId);
                if (Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.FORM)) {
                    factory.voluationFormDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
                } else if (Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.OPERATE)) {
                    factory.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, rowIndex);
                }
            }
        } else {
            // Without an entry key the header alone is matched and the factory gets a null row
            // index; a scene other than FORM or OPERATE resolves the plan but passes it nowhere.
            DynamicObject inspectPro = getInspectPro(billData, null, inspectProGlobalCache, inspectOrgId);
            if (Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.FORM)) {
                factory.voluationFormDeal(args, inspectProGlobalCache, inspectPro, null);
            } else if (Objects.equals(volustionScene, InspectDealArgs.VOLUSTIONSCENE.OPERATE)) {
                factory.voluationOperateDeal(args, inspectProGlobalCache, inspectPro, null);
            }
        }
    }

    public static DynamicObject getInspectPro(DynamicObject billData, DynamicObject entry, InspectProGlobalCache inspectProGlobalCache, Long orgId) {
        // Every dimension condition is ANDed onto this filter, and the same filter object later
        // goes to getInspro.
        QFilter inspectProQfilter = getInspectProOrgQfilter(inspectProGlobalCache, orgId);
        DynamicObject inspectPro = null;
        DynamicObject transacType = billData.getDynamicObject(TRANSACTYPE);
        DynamicObjectCollection proMatchDimenMuls = transacType.getDynamicObjectCollection("promatchdimen");
        StringBuilder proCacheKey = new StringBuilder();
        // The flag is reset for each lookup because this thread may have cleared it for an earlier
        // bill. oldPriorityDeal and the loop below can only clear it, never set it.
        billValueAllDefault.set(true);

        // 优先级匹配时先单独构建物料和供应商维度的条件
        oldPriorityDeal(billData, entry, inspectProGlobalCache, inspectProQfilter, proMatchDimenMuls, proCacheKey);
        // If the transaction type lists no dimensions, nothing clears the flag, no query runs and
        // null is returned.
        for (DynamicObject proMatchDimenMul : proMatchDimenMuls) {
            DynamicObject proMatchDimen = getDimenDetail(inspectProGlobalCache, proMatchDimenMul.getLong(FBASEDATAID));
            long dimenPk = proMatchDimen.getLong("id");
            if (transacType.getBoolean("matchpriority")) {
                // 物料和供应商的维度值在优先级匹配策略时不去构建，因为后续优先级匹配代码会额外构建
                // 注：这个开关只控制是否做匹配策略，如果匹配策略里有物料分类和（或）供应商的维度，并且物料和供应商的维度没有开启，那么物料分类和（或）供应商的
                // 维度必须合法，否则还是以失败告终
                if (1599303399160004608L == dimenPk ||
                        1599887438686307328L == dimenPk) {
                    continue;
                }
            }
            // 一个维度匹配不上，直接返回null
            InspectProDimenFactory factory = new InspectProDimenBase();
            MatchQfilterArgs args = new MatchQfilterArgs(billData, entry);
            QFilter qFilter = factory.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
            if (Objects.nonNull(qFilter)) {
                inspectProQfilter.and(qFilter);
                // The key joins each condition value with a trailing separator in the order built,
                // priority-path values first. For example, values 100 then 200 give "100_200_",
                // cut to "100_200" for lookup, so rows with the same values share one cached plan.
                proCacheKey.append(qFilter.getValue());
                proCacheKey.append(XIAHUAXIAN);
                if (!args.getValueDefault()) {
                    billValueAllDefault.set(false);
                }
            } else {
                return null;
            }
        }
        // When every matched value was a default, no plan is looked up and null is returned.
        if (!billValueAllDefault.get()) {
            inspectPro = getInspro(billData.getDynamicObject(TRANSACTYPE).getBoolean("matchpriority"),
                    inspectProGlobalCache, inspectProQfilter, proMatchDimenMuls,
                    proCacheKey.substring(0, proCacheKey.lastIndexOf(XIAHUAXIAN)));
        }
        return inspectPro;
    }

    private static QFilter getInspectProOrgQfilter(InspectProGlobalCache inspectProGlobalCache, Long orgId) {
        // The permission filter is built once per org ID and kept in the shared map.
        String cacheKey = "inspectpro_org_qfilter_" + orgId;
        QFilter qFilter;
        Map<String, QFilter> orgBaseDataAuthCacheMap = inspectProGlobalCache.getOrgBaseDataAuthCacheMap();
        QFilter filterCache = orgBaseDataAuthCacheMap.get(cacheKey);
        if (Objects.nonNull(filterCache)) {
            qFilter = filterCache;
        } else {
            qFilter = PlatformBasedateServiceHelper.getBaseDataFilter("qcbd_inspectpro", orgId);
            orgBaseDataAuthCacheMap.put(cacheKey, qFilter);
        }
        // A copy is handed out because callers AND more conditions onto it; handing out the cached
        // instance would pile one row's conditions onto the next.
        return qFilter.copy();
    }

    /**
     * 根据维度主键进行缓存，这样所有检验方案取的匹配维值过程都是用的一个实例对象
     * @param dimenId 维度主键
     */
    private static DynamicObject getDimenDetail(InspectProGlobalCache inspectProGlobalCache, Long dimenId) {
        DynamicObject result;
        Map<Long, Object> dimenCacheMap = inspectProGlobalCache.getDimenCacheMap();
        Object dimenDyo = dimenCacheMap.get(dimenId);
        // A dimension that was never found is stored as null, which this check does not treat as
        // cached, so it is queried again on later calls.
        if (Objects.nonNull(dimenDyo)) {
            result = (DynamicObject) dimenDyo;
        } else {
            result = QueryServiceHelper.queryOne("qcbd_pro_matchdimen", "id,profield", new QFilter("id", "=", dimenId).toArray());
            dimenCacheMap.put(dimenId, result);
        }
        return result;
    }

    private static DynamicObject getInspro(boolean matchPriority, InspectProGlobalCache inspectProGlobalCache,
                                QFilter qFilter, DynamicObjectCollection proMatchDimenMuls, String proCacheKey) {

        DynamicObject result = null;
        Map<String, DynamicObject> proCacheMap = inspectProGlobalCache.getProCacheMap();
        // A hit returns the very object cached earlier, already cut to one entry row, and shared
        // by every row with the same key.
        DynamicObject cacheValue = proCacheMap.get(proCacheKey);
        if (Objects.nonNull(cacheValue)) {
            result = cacheValue;
        } else {
            // These two conditions are added only on a cache miss: only enabled plans with status
            // C are candidates.
            qFilter.and("enable", "=", "1");
            qFilter.and("status", "=", "C");
            // 连子表的id一起查询
            String selectProperties = "id,entryentity.id entryid,entryentity.materielid materielid";
            DynamicObjectCollection queryInspectPros = QueryServiceHelper.query("qcbd_inspectpro", selectProperties,
                    qFilter.toArray());
            // Full plans are loaded by those IDs, so the dimension check and levelSort see
            // complete entry and promatchdimen collections.
            DynamicObject[] loadInspectPros = BusinessDataServiceHelper.load(queryInspectPros.stream()
                            .map(o -> o.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType("qcbd_inspectpro"));
            List<DynamicObject> inspectProList = new ArrayList<>(10);
            for (DynamicObject loadInspectPro : loadInspectPros) {
                // 筛选出匹配维度的数量和匹配维度一致的检验方案单据
                Set<Long> billDimenIdSet = proMatchDimenMuls.stream()
                        .map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
                Set<Long> proDimenIdSet = loadInspectPro.getDynamicObjectCollection("promatchdimen").stream()
                        .map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
                // Equal sizes plus containment mean the sets are equal. For example, bill
                // dimensions {A,B} reject plans with {A} or {A,B,C}.
                if (billDimenIdSet.size() == proDimenIdSet.size() && billDimenIdSet.containsAll(proDimenIdSet)) {
                    inspectProList.add(loadInspectPro);
                }
            }
            // No plan with the exact dimension set yields null, and null is not cached, so the
            // next row with the same key queries again.
            if (CollectionUtils.isEmpty(inspectProList)) {
                return null;
            }
            // The filter's nested conditions are read only in the priority branch, to recover the
            // bill's material and supplier values.
            List<QFilter.QFilterNest> nests = qFilter.getNests(Boolean.TRUE);
            List<DynamicObject> queryInspectProsSorted = queryInspectPros;
            // 非优先级匹配时，按物料降序排序，取第一个命中的检验方案
            if (!matchPriority) {
                // Query rows are ordered by entry material ID, highest first. The first row whose
                // plan passed the dimension check decides the result.
                queryInspectProsSorted = queryInspectPros.stream()
                            .sorted(Comparator.comparing(o -> o.getLong("materielid"), Comparator.reverseOrder()))
                            .collect(Collectors.toList());
                for (DynamicObject queryInspectPro : queryInspectProsSorted) {
                        long id = queryInspectPro.getLong("id");
                        Optional<DynamicObject> resultOpt = inspectProList.stream().filter(o -> o.getLong("id") == id).findFirst();
                    if (resultOpt.isPresent()) {
                        result = resultOpt.get();
                        break;
                    }
                }
                // 比较优先级逻辑
            } else {
                // 从过滤条件中取出物料和供应商的值
                Long matPk = 0L;
                Long supPk = 0L;
                for (QFilter.QFilterNest nest : nests) {
                    QFilter nestFilter = nest.getFilter();
                    String property = nestFilter.getProperty();
                    if (StringUtils.equals("entryentity.materielid", property)) {
                        // Condition values are cast to Long. A supplier value of zero or less
                        // leaves supPk at 0, which no level-1 or level-2 entry can match.
                        matPk = (Long) nestFilter.getValue();
                    } else if (StringUtils.equals("entryentity.supplier", property)) {
                        Long value = (Long) nestFilter.getValue();
                        if (value > 0) {
                            supPk = value;
                        }
                    }
                }
                result = levelSort(inspectProGlobalCache, matPk, supPk, inspectProList);
            }
            if (null != result) {
                // 只保留命中的分录行
                long resultId = result.getLong("id");
                // In the priority branch this list is the unsorted query rows. The first row with
                // the chosen plan ID supplies the entryid that is kept.
                Optional<DynamicObject> queryResultOpt = queryInspectProsSorted.stream().filter(o -> o.getLong("id") == resultId)
                        .findFirst();
                if (queryResultOpt.isPresent()) {
                    DynamicObjectCollection entrys = result.getDynamicObjectCollection("entryentity");
                    // Entries are removed from the loaded plan itself, so both the returned object
                    // and the cached object hold one entry row.
                    entrys.removeIf(o -> queryResultOpt.get().getLong("entryid") != o.getLong("id"));
                }
                proCacheMap.put(proCacheKey, result);
            }
        }
        return result;
    }

    /**
     * 取物料的所属分类，按物料主键缓存
     */
    public static List<Long> getMatType(InspectProGlobalCache inspectProGlobalCache, Long matPk) {
        List<Long> matTypeIds;
        Map<Long, List<Long>> matTypeCacheMap = inspectProGlobalCache.getMatTypeCacheMap();
        List<Long> value = matTypeCacheMap.get(matPk);
        // An empty group list is non-null and is cached too, so a material with no group rows is
        // queried once per cache.
        if (Objects.nonNull(value)) {
            matTypeIds = value;
        } else {
            QFilter mattypeFilter = new QFilter("material", "=", matPk);
            DynamicObjectCollection matTypes = QueryServiceHelper.query("bd_materialgroupdetail", "group",
                    new QFilter[] {mattypeFilter});
            matTypeIds = matTypes.stream().map(o -> o.getLong("group")).collect(Collectors.toList());
            matTypeCacheMap.put(matPk, matTypeIds);
        }
        return matTypeIds;
    }

    private static void oldPriorityDeal(DynamicObject billData, DynamicObject entry, InspectProGlobalCache inspectProGlobalCache, QFilter inspectProQfilter, DynamicObjectCollection proMatchDimenMuls, StringBuilder proCacheKey) {
        // Runs only under matchpriority, and builds conditions just for the two fixed dimension
        // IDs that the loop in getInspectPro skips under that setting.
        if (billData.getDynamicObject(TRANSACTYPE).getBoolean("matchpriority")) {
            // 维度集合
            Set<Long> fbasedataIds = proMatchDimenMuls.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
            if (fbasedataIds.contains(1599303399160004608L)) {
                InspectProDimenBase inspectProDimen = new InspectProDimenBase();
                MatchQfilterArgs args = new MatchQfilterArgs(billData, entry);
                DynamicObject proMatchDimen = getDimenDetail(inspectProGlobalCache, 1599303399160004608L);
                QFilter qFilterMat = inspectProDimen.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
                // A null condition returns here without adding anything. getInspectPro then goes
                // on with its remaining dimensions.
                if (Objects.isNull(qFilterMat)) {
                    return;
                }
                dealDefaultValueAndCacheKey(proCacheKey, args, qFilterMat);
                // The value is read from the entry under the field that args reports after
                // building the condition, and that object's groups are passed on.
                DynamicObject matDyo = args.getEntry().getDynamicObject(args.getBillField());
                // The group alternative is ORed into qFilterMat before qFilterMat is ANDed onto
                // the main filter, so it widens only the material condition.
                buildMatTypeQfilter(inspectProGlobalCache, qFilterMat, matDyo);
                inspectProQfilter.and(qFilterMat);
                // The second fixed dimension is built only when the first one is present in the
                // set.
                if (fbasedataIds.contains(1599887438686307328L)) {
                    proMatchDimen = getDimenDetail(inspectProGlobalCache, 1599887438686307328L);
                    QFilter qFilterSup = inspectProDimen.buildQfilter(args, inspectProGlobalCache, proMatchDimen);
                    if (Objects.isNull(qFilterSup)) {
                        return;
                    }
                    dealDefaultValueAndCacheKey(proCacheKey, args, qFilterSup);
                    if (Objects.nonNull(entry.getDynamicObject(args.getBillField()))) {
                        // When the entry holds a value in that field, plan entries with supplier 0
                        // also qualify. Those are the entries levelSort ranks at levels 3 and 4.
                        qFilterSup.or("entryentity.supplier", "=", 0L);
                    }
                    inspectProQfilter.and(qFilterSup);
                }
            }
        }
    }

    /**
     * 按优先级比较检验方案分录行：
     * 1.物料 & 供应商
     * 2.物料分类 & 供应商
     * 3.物料，且无供应商
     * 4.物料分类，且无供应商
     * @param inspros 候选检验方案
     */
    private static DynamicObject levelSort(InspectProGlobalCache inspectProGlobalCache,
                                            Long matPk, Long supPk, List<DynamicObject> inspros) {
        DynamicObject insproResult = null;
        // 识别级别是否已经生效，主要是识别优先级，避免出现后面的循环又给出值的不正常情况发生
        boolean level1 = false;
        boolean level2 = false;
        boolean level3 = false;
        // Groups of the bill's material, used at levels 2 and 4.
        List<Long> matTypeIds = getMatType(inspectProGlobalCache, matPk);

        for (DynamicObject inspro : inspros) {
            DynamicObjectCollection entrys = inspro.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                // After a level-1 hit this break ends the current plan's entries, and every later
                // plan's entry loop ends at once, so the level-1 plan stands.
                if (level1) {
                    break;
                }
                DynamicObject curMat = entry.getDynamicObject("materielid");
                // A missing material, supplier or group counts as 0, and the positive-ID checks
                // below keep 0 from matching.
                long curMatPk = Objects.nonNull(curMat) ? curMat.getLong("id") : 0;
                DynamicObject curSup = entry.getDynamicObject("supplier");
                long curSupPk = Objects.nonNull(curSup) ? curSup.getLong("id") : 0;
                DynamicObject curMatType = entry.getDynamicObject("materieltype");
                long curMatTypePk = Objects.nonNull(curMatType) ? curMatType.getLong("id") : 0;
                // Example with bill material 10 and supplier 20: entry (10,20) is level 1; a group
                // of 10 with supplier 20 is level 2; (10, no supplier) is level 3; a group of 10
                // with no supplier is level 4.
                if (curMatPk > 0 && curSupPk > 0 && matPk == curMatPk && supPk == curSupPk) {
                    level1 = true;
                    insproResult = inspro;
                    continue;
                }
                // A level-2 hit overwrites any earlier level-2, level-3 or level-4 choice.
                if (matTypeIds.contains(curMatTypePk) && curSupPk > 0 && supPk == curSupPk) {
                    insproResult = inspro;
                    level2 = true;
                    continue;
                }
                if (curMatPk > 0 && matPk == curMatPk && curSupPk == 0) {
                    // A level-3 hit is ignored once any level-2 hit exists, but a later level-2
                    // hit still replaces it.
                    if (!level2) {
                        insproResult = inspro;
                        level3 = true;
                        continue;
                    }
                }
                if (matTypeIds.contains(curMatTypePk) && curSupPk == 0) {
                    // Level 4 applies only while neither level 2 nor level 3 has been found, and a
                    // later level-4 entry replaces an earlier one.
                    if (!(level2 || level3)) {
                        insproResult = inspro;
                    }
                }
            }
        }
        return insproResult;
    }

    /**
     * 构建匹配维度全部都是相同维度的匹配检验方案的过滤条件
     * @param dimens 检验方案匹配维度集合
     * @param qFilter 追加条件的过滤条件
     */
    public static void buildDimenSameQfilter(DynamicObjectCollection dimens, QFilter qFilter) {
        if (CollectionUtils.isEmpty(dimens)) {
            return;
        }
        // 每个维度都必须存在，且不存在集合之外的维度
        Set<Long> dimenIds = dimens.stream().map(o -> o.getLong(FBASEDATAID)).collect(Collectors.toSet());
        // One EXISTS per ID plus the NOT EXISTS below match plans whose set equals dimenIds. For
        // example, {1,2} matches {1,2} but not {1} or {1,2,3}.
        for (Long dimenId : dimenIds) {
            qFilter.and(QFilter.exists("promatchdimen", new QFilter(FBASEDATAID, "=", dimenId)));
        }
        qFilter.and(QFilter.notExists("promatchdimen", new QFilter(FBASEDATAID, "not in", dimenIds)));
    }

    /**
     * 构建物料分类的过滤条件，与传入的物料条件做或
     * @param qFilter qfilter
     * @param matDyo 物料
     */
    public static void buildMatTypeQfilter(InspectProGlobalCache inspectProGlobalCache, QFilter qFilter, DynamicObject matDyo) {
        // A null material uses ID 0, so groups are looked up and cached for 0. An empty group list
        // leaves qFilter unchanged.
        long matId = Objects.nonNull(matDyo) ? matDyo.getLong("id") : 0;
        List<Long> matTypeIds = getMatType(inspectProGlobalCache, matId);
        if (!CollectionUtils.isEmpty(matTypeIds)) {
            //因为物料所属单据体上的物料的值可以是物料也可以是物料分类，所以做或的关系
            qFilter.or("entryentity.materieltype", "in", matTypeIds);
        }
    }

    private static void dealDefaultValueAndCacheKey(StringBuilder proCacheKey, MatchQfilterArgs args, QFilter qFilter) {
        // These are the same key and flag steps as getInspectPro's loop, used for the conditions
        // built on the priority path.
        proCacheKey.append(qFilter.getValue());
        proCacheKey.append(XIAHUAXIAN);
        if (!args.getValueDefault()) {
            billValueAllDefault.set(false);
        }
    }

    /**
     * 判断输入的部门是否属于业务单元
     * @param org 业务单元
     * @param dept 部门
     * @param deptsOfOrg 部门过滤用的缓存
     * @return 是否
     */
    public static boolean isContainDept(DynamicObject org, DynamicObject dept, Map<Long, List<Long>> deptsOfOrg) {
        List<Long> deptids;
        Long orgId = (Long) org.getPkValue();
        // Lists fetched on a miss are not put into deptsOfOrg here, so the map saves calls only
        // when the caller fills it.
        if (deptsOfOrg.containsKey(orgId)) {
            deptids = deptsOfOrg.get(orgId);
        } else {
            deptids = PlatformOrgUnitServiceHelper.getAllToOrg(
                    OrgViewTypeEnum.IS_ORGUNIT.getViewType(), OrgViewTypeEnum.IS_ADMINISTRATIVE.getViewType(),
                    orgId, false
            );
        }
        // 此业务单元下未查到部门时不做限制
        if (CollectionUtils.isEmpty(deptids)) {
            return true;
        }

        // A null dept gives a null ID, which the contains check rejects unless the list holds
        // null.
        Long deptId = Objects.isNull(dept) ? null : dept.getLong("id");
        return deptids.contains(deptId);
    }

    public static boolean isContainUser(DynamicObject org, DynamicObject user) {
        // The user query runs on every call, with no caching. No matching users, or a user not
        // among them, yields false.
        QFilter qFilter = UserUtil.getQualityOrgUserByOrgid((Long) org.getPkValue());
        boolean result = false;
        DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id", new QFilter[]{qFilter});
        if (!CollectionUtils.isEmpty(users)) {
            List<Long> userIds = users.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            Long userId = Objects.isNull(user) ? null : user.getLong("id");
            result = userIds.contains(userId);
        }
        return result;
    }
}
