/*
 * Declares administrative commands served under the "/api" resource: a forced server error, a
 * server-side sleep, forcing verification of an account, and exporting payment and messaging
 * manifests. The three commands that read or change account or app data require application
 * authorisation; the two test commands carry none. The payments manifest groups package names into
 * app families, lists in-app items by id and family, and lists products that name the in-app items
 * they cover. The static check and the family lookup scan these lists linearly, comparing strings
 * with equals.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Server(resource = "/api", value = Server.Type.connect)
@Path("admin")
public interface Admin {

    @Command("test-server-error")
    @Description("Test server error")
    @Example("")
    @NonNull
    Void testServerError();

    @Command("test-sleep")
    @Description("Test sleep on server in ms")
    @Example("")
    @NonNull
    Void testSleep(@Description("millis")
    @Example("1000")
    @Param("millis")
    @NonNull
    Long millis
    );

    /**
     * Void has no instance, so the only value this can return is null.
     */
    @Command("force-verify")
    @Description("Force verify user. Requires app authentication")
    @Authorisation(Authorisation.Type.application)
    @Nullable
    Void forceVerify(@Description("Account's email/id")
    @Example("user@test.com")
    @Param("account")
    @NonNull
    String accountId
    );

    @Command("export-payments-manifest")
    @Description("Export all payment mapping data")
    @Example("")
    @Authorisation(Authorisation.Type.application)
    @NonNull
    PaymentsManifest exportPaymentsManifest();

    @Command("export-messaging-manifest")
    @Description("Export messaging meta data for app server")
    @Example("")
    @Authorisation(Authorisation.Type.application)
    @NonNull
    MessagingManifest exportMessagingManifest();

    @Example("")
    class MessagingManifest {

        public MessagingManifest() {
        }

        public MessagingManifest(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
        }

        private String gcmSenderId;

        public String getGcmSenderId() {
            return gcmSenderId;
        }

        public void setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
        }
    }

    @Example("")
    class PaymentsManifest {
        private List<AppFamily> appFamilies = new ArrayList<>();

        private List<InAppItem> inAppItems = new ArrayList<>();

        private List<InAppProduct> inAppProducts = new ArrayList<>();

        private int maxDevicesPerPayment;

        public PaymentsManifest() {
        }

        /**
         * For an inclusive product, this scans its listed items and returns true on the first one
         * whose family and id both equal the queried item's. Example: if the product lists id X in
         * family "officesuite", querying X in "officesuite" gives true, while X in "fileman" gives
         * false. equals is called on each listed item's family and id, so a listed item with a
         * null family or id throws NullPointerException.
         */
        public static boolean checkIfInAppIsInProduct(InAppProduct product, InAppItem inAppItem) {
            for (InAppItem prodItem : product.getInapps()) {
                if (prodItem.getAppFamily().equals(inAppItem.getAppFamily())
                        && prodItem.getId().equals(inAppItem.getId())
                        && product.isInclusive()) {
                    return true;
                }
            }

            return !product.isInclusive();
        }

        /**
         * Returns the first family whose name equals the argument, or null when none does or when
         * the argument is null. A family with a null name throws NullPointerException.
         */
        public AppFamily findAppFamily(String appFamily) {
            for (AppFamily appFamily1 : appFamilies) {
                if (appFamily1.getFamilyName().equals(appFamily)) {
                    return appFamily1;
                }
            }

            return null;
        }

        /**
         * Builds a fixed sample manifest: three families, one in-app item, one product and a
         * device limit of five.
         */
        public PaymentsManifest(String connectKey) {
            // Arrays.asList returns a List, so this picks the List constructor rather than the
            // varargs one. The packages list stored here is fixed-size, and adding to it throws
            // UnsupportedOperationException.
            appFamilies.add(new AppFamily("officesuite", Arrays.asList(
                    "com.fenlerel.office",
                    "com.fenlerel.ios.office.free"
            )));

            appFamilies.add(new AppFamily("fileman", Arrays.asList(
                    "com.fenlerel.fileman"
            )));

            appFamilies.add(new AppFamily("web", Arrays.asList(
                    "com.fenlerel.web"
            )));

            // The grace period is given in milliseconds, so three days is 3 × 86,400,000 =
            // 259,200,000.
            inAppItems.add(new InAppItem("com.fenlerel.office.premium.acer50.yearly", TimeUnit.DAYS.toMillis(3), "officesuite"));

            // Built from an id only, so the product is non-inclusive, has a null description and
            // lists no in-app items.
            inAppProducts.add(new InAppProduct("OFFICESUITE_PREMIUM"));

            maxDevicesPerPayment = 5;
        }

        /**
         * Stores the caller's lists by reference without copying them, so later changes to those
         * lists show through.
         */
        public PaymentsManifest(int maxDevicesPerPayment, List<AppFamily> appFamilies, List<InAppItem> inAppItems, List<InAppProduct> inAppProducts) {
            this.appFamilies = appFamilies;
            this.inAppItems = inAppItems;
            this.inAppProducts = inAppProducts;
            this.maxDevicesPerPayment = maxDevicesPerPayment;
        }

        public List<AppFamily> getAppFamilies() {
            return appFamilies;
        }

        public List<InAppItem> getInAppItems() {
            return inAppItems;
        }

        public List<InAppProduct> getInAppProducts() {
            return inAppProducts;
        }

        public void setAppFamilies(List<AppFamily> appFamilies) {
            this.appFamilies = appFamilies;
        }

        public void setInAppItems(List<InAppItem> inAppItems) {
            this.inAppItems = inAppItems;
        }

        public void setInAppProducts(List<InAppProduct> inAppProducts) {
            this.inAppProducts = inAppProducts;
        }

        public int getMaxDevicesPerPayment() {
            return maxDevicesPerPayment;
        }

        public void setMaxDevicesPerPayment(int maxDevicesPerPayment) {
            this.maxDevicesPerPayment = maxDevicesPerPayment;
        }
    }

    @Example("")
    class AppFamily {

        public AppFamily() {
        }

        /**
         * Arrays.asList wraps the varargs array, so the resulting packages list is fixed-size and
         * backed by that array.
         */
        public AppFamily(String familyName, String... packages) {
            this.familyName = familyName;
            this.packages = Arrays.asList(packages);
        }

        /**
         * Keeps the field's default empty ArrayList for packages.
         */
        public AppFamily(String familyName) {
            this.familyName = familyName;
        }

        public AppFamily(String familyName, List<String> packages) {
            this.familyName = familyName;
            this.packages = packages;
        }

        @Description("Application family name")
        private String familyName;

        @Description("Application Id's")
        private List<String> packages = new ArrayList<>();

        public String getFamilyName() {
            return familyName;
        }

        public List<String> getPackages() {
            return packages;
        }

        public void setFamilyName(String product) {
            this.familyName = product;
        }

        public void setPackages(List<String> packages) {
            this.packages = packages;
        }

        @Override
        public String toString() {
            return familyName;
        }
    }

    @Example("")
    class InAppItem {

        public InAppItem() {
        }

        public InAppItem(String id) {
            this.id = id;
        }

        /**
         * In the sample manifest the grace period is a millisecond count, built with TimeUnit.
         */
        public InAppItem(String id, long gracePeriod, String appFamily) {
            this.id = id;
            this.gracePeriod = gracePeriod;
            this.appFamily = appFamily;
        }

        private String id;

        private long gracePeriod;

        private String appFamily;

        public String getAppFamily() {
            return appFamily;
        }

        public long getGracePeriod() {
            return gracePeriod;
        }

        public String getId() {
            return id;
        }

        public void setAppFamily(String appFamily) {
            this.appFamily = appFamily;
        }

        public void setGracePeriod(long gracePeriod) {
            this.gracePeriod = gracePeriod;
        }

        public void setId(String inAppId) {
            this.id = inAppId;
        }

        @Override
        public String toString() {
            // Gives id#family, for example
            // com.fenlerel.office.premium.acer50.yearly#officesuite.
            return id + "#" + appFamily;
        }
    }

    @Example("")
    class InAppProduct {

        public InAppProduct() {
        }

        public InAppProduct(String id) {
            this.id = id;
        }

        public InAppProduct(String id, String description, boolean inclusive, InAppItem... inappItems) {
            this(id, description, inclusive, Arrays.asList(inappItems));
        }

        /**
         * Copies the given items into this product's own list, so later changes to the argument do
         * not show through; a null list throws NullPointerException. setInapps, by contrast, keeps
         * the caller's list itself.
         */
        public InAppProduct(String id, String description, boolean inclusive, List<InAppItem> inapp) {
            this.id = id;
            this.description = description;
            this.inclusive = inclusive;
            inapps.addAll(inapp);
        }

        private String id;

        private String description;

        /**
         * Defaults to false for the no-arg and id-only constructors.
         */
        private boolean inclusive;

        private List<InAppItem> inapps = new ArrayList<>();

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public List<InAppItem> getInapps() {
            return inapps;
        }

        public boolean isInclusive() {
            return inclusive;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(String offer) {
            this.id = offer;
        }

        public void setInapps(List<InAppItem> inAppItems) {
            this.inapps = inAppItems;
        }

        public void setInclusive(boolean inclusive) {
            this.inclusive = inclusive;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
