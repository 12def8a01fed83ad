/*
 * Converts an entry row's quantity into the material's base unit, reading material, unit and
 * quantity by caller-given keys and caching conversion rows in a map the caller owns and may reuse
 * across rows.
 */
package kd.qmc.qcbd.common.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseUnitQtyConVertUtil {
    /**
     * 分录行数量换算为物料基本单位的数量：单位相同取原数量，否则按物料的单位换算(bd_measureunitconv)，
     * 换算按 物料_单位_基本单位 缓存；无法换算时返回null
     */
    public static BigDecimal getBaseQty(DynamicObject row, String materialKey, String unitKey, String qtyKey,
                                        Map<String, DynamicObject> cacheUnitConvertMap) {
        DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(row, materialKey);
        DynamicObject unit = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(row, unitKey);
        DynamicObject baseUnit = Objects.isNull(material) ? null : material.getDynamicObject("baseunit");
        // A missing material, a material without a base unit, or a missing unit all give null.
        if (Objects.isNull(unit) || Objects.isNull(baseUnit)) {
            return null;
        }
        // A null quantity reads as 0.
        BigDecimal qty = DynamicObjDataUtil.getDynamicObjectBigDecimalData(row, qtyKey);
        if (unit.getLong("id") == baseUnit.getLong("id")) {
            return qty;
        }
        // The key holds all three ids, e.g. 12_302_301; only found rows are cached, so a missing
        // conversion is queried again on every call.
        String cacheKey = material.getLong("id") + "_" + unit.getLong("id") + "_" + baseUnit.getLong("id");
        DynamicObject unitConvert = cacheUnitConvertMap.get(cacheKey);
        if (Objects.isNull(unitConvert)) {
            QFilter qFilter = new QFilter("material", "=", material.getLong("id"))
                    .and("srcunit", "=", unit.getLong("id")).and("desunit", "=", baseUnit.getLong("id"));
            unitConvert = QueryServiceHelper.queryOne("bd_measureunitconv", "numerator,denominator", qFilter.toArray());
            if (Objects.isNull(unitConvert)) {
                return null;
            }
            cacheUnitConvertMap.put(cacheKey, unitConvert);
        }
        // Qty 10 with numerator 12 and denominator 5 gives 10 × 12 / 5 = 24; DECIMAL64 caps the
        // quotient at 16 significant digits.
        return qty.multiply(unitConvert.getBigDecimal("numerator"))
                .divide(unitConvert.getBigDecimal("denominator"), MathContext.DECIMAL64);
    }
}
