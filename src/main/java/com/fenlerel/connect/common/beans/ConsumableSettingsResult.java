/*
 * Maps each in-app item id to the ConsumableSettingsInfo describing its consumables. The
 * no-argument constructor starts with an empty HashMap, and of() wraps a map the caller gives. The
 * String-argument constructor pairs two fixed ids, each with its own fixed ConsumableSettingsInfo.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Description("consumable settings response returning information for the consumables configured for the requested in-apps")
public class ConsumableSettingsResult {

   @Description("Result map of the requested in-app item ids containing info for the consumable setting")
   private Map<String, ConsumableSettingsInfo> inApps;

   public ConsumableSettingsResult() {
      inApps = new HashMap<>();
   }

   public Map<String, ConsumableSettingsInfo> getInApps() {
      return inApps;
   }

   public void setInApps(Map<String, ConsumableSettingsInfo> inApps) {
      this.inApps = inApps;
   }

   /**
    * Stores the caller's map as is, so passing null leaves inApps null instead of the empty map
    * the constructor made.
    */
   public static ConsumableSettingsResult of(Map<String, ConsumableSettingsInfo> inApps) {
      ConsumableSettingsResult consumableSettingsResult = new ConsumableSettingsResult();
      consumableSettingsResult.setInApps(inApps);
      return consumableSettingsResult;
   }

   /**
    * toMap would throw IllegalStateException if the two ids were equal. Each id gets a separate
    * ConsumableSettingsInfo instance.
    */
   public ConsumableSettingsResult(String accountId) {
      inApps = Stream.of("com.fileman.paypal.oneoff",
              "com.fenlerel.office.premiumconvert.2022.y_7trial.29.99.yearly")
         .collect(Collectors.toMap(c -> passThroughInAppId(c), c -> createSettingsInfo(accountId, c)));
   }

   private static String passThroughInAppId(String c) {
      return c;
   }

   private static ConsumableSettingsInfo createSettingsInfo(String accountId, String c) {
      return new ConsumableSettingsInfo(accountId);
   }
}
