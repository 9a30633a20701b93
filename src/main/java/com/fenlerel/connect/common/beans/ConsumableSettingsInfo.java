/*
 * Describes the consumable limits for one in-app item: a billing period plus, for each consumable
 * type, how many units are available in the trial and in the full period. UnitsResult holds those
 * two counts, and the outer map ties each ConsumableType to one UnitsResult. The String-argument
 * constructors build a fixed instance: a monthly period, with abbyy and translate each mapped to 5
 * trial units and 10 period units, and text_ai absent. Getters and setters hand over the same
 * objects they store, without copying.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Description("consumable settings result containing info for single in-app item")
public class ConsumableSettingsInfo {

    @Description("The billing period of the requested in-app item")
    private BillingPeriod period;

    /**
     * Keyed by ConsumableType, and a type with no entry has no limits listed at all, as text_ai in
     * the fixed instance. The getter returns this very map, so changes made through it are visible
     * here.
     */
    @Description("Consumable type to units map")
    private Map<ConsumableType, UnitsResult> unitsResultMap;

    @Description("unit result containing info for the max units available in the trial period and the actual period of the subscription")
    public static class UnitsResult {

        @Description("the max units available in the trial period of the subscription")
        @Example("5")
        private long unitsInTrial;

        @Description("the max units available in the period of the subscription")
        @Example("10")
        private long unitsInPeriod;

        public UnitsResult() {
        }

        public UnitsResult(long unitsInTrial, long unitsInPeriod) {
            this.unitsInTrial = unitsInTrial;
            this.unitsInPeriod = unitsInPeriod;
        }

        public long getUnitsInPeriod() {
            return unitsInPeriod;
        }

        public long getUnitsInTrial() {
            return unitsInTrial;
        }

        public void setUnitsInPeriod(long unitsInPeriod) {
            this.unitsInPeriod = unitsInPeriod;
        }

        public void setUnitsInTrial(long unitsInTrial) {
            this.unitsInTrial = unitsInTrial;
        }

        /**
         * Fixed counts: 5 units in the trial, 10 in the period.
         */
        public UnitsResult(String accountId) {
            unitsInTrial = 5;
            unitsInPeriod = 10;
        }
    }

    public ConsumableSettingsInfo() {
    }

    public ConsumableSettingsInfo(BillingPeriod period, Map<ConsumableType, UnitsResult> unitsResultMap) {
        this.period = period;
        this.unitsResultMap = unitsResultMap;
    }

    public BillingPeriod getPeriod() {
        return period;
    }

    public Map<ConsumableType, UnitsResult> getUnitsResultMap() {
        return unitsResultMap;
    }

    public void setPeriod(BillingPeriod period) {
        this.period = period;
    }

    public void setUnitsResultMap(Map<ConsumableType, UnitsResult> unitsResultMap) {
        this.unitsResultMap = unitsResultMap;
    }

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so listing the same type
     * twice in the stream would fail. Each entry gets its own fresh UnitsResult, so the two values
     * share no state.
     */
    public ConsumableSettingsInfo(String accountId) {
        period = BillingPeriod.montly;
        unitsResultMap = Stream.of(ConsumableType.abbyy, ConsumableType.translate)
                .collect(Collectors.toMap(ConsumableSettingsInfo::passThroughType, c -> createUnitsResult(accountId, c)));
    }

    /**
     * Key mapper for toMap: the type itself becomes the key.
     */
    private static ConsumableType passThroughType(ConsumableType consumableType) {
        return consumableType;
    }

    /**
     * Every type receives the same 5/10 counts, each in a new UnitsResult.
     */
    private static UnitsResult createUnitsResult(String accountId, ConsumableType c) {
        return new UnitsResult(accountId);
    }
}
