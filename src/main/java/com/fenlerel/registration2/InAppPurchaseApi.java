/*
 * Models in-app purchase pricing: product kinds, bit-flagged billing durations, and a
 * Jackson-serializable Price built from Google Play Billing product-detail JSON or from explicit
 * values, plus callbacks, a duration filter, a request object and a catalog that a
 * PurchaseFlowListener receives. Data flows from a details JSONObject through the static parse
 * helpers into a factory, then into the main constructor, which precomputes the printf patterns
 * that every formatting getter reuses. When a Price is serialized, only id, amounts, currency,
 * trial, introductory and original-JSON fields are written, and the JsonCreator constructor
 * rebuilds type and duration from the id on read. A PriceCatalog gathers Price objects, and its
 * isReady flag marks when it is complete. The interface declares disconnect as its own method.
 */
package com.fenlerel.registration2;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.premium.config.InAppConfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DateFormatUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public interface InAppPurchaseApi
{
    /**
     * Each constant carries one distinct bit (oneoff 1, monthly 2, yearly 4, unknown 8), so
     * DurationFilter can OR several durations into one mask and test each one back out.
     */
    enum IapDuration
    {
        unknown(8),
        oneoff(1),
        monthly(2),
        yearly(4);
        /**
         * Single-bit value combined in DurationFilter.durationMask; giving two constants the same
         * bit would make filters unable to tell them apart.
         */
        public final int bitMask;
        IapDuration(int durations)
        {
            bitMask = durations;
        }
    }

    /**
     * Price's JsonCreator derives the kind from substrings of the product id, and Price.toString
     * has labels only for the first four constants; premium2 and premium3 print as UNKNOWN there.
     */
    enum IapType
    {
        premium,
        fontsExtended,
        fontsJapanese,
        fontsExtendedJapanese,
        premium2,
        premium3;
    }

    @JsonPropertyOrder({"id", "priceMicros", "currency", "freeTrialPeriod", "priceIntroductoryMicros",
                        "periodIntroductoryPrice", "cyclesIntroductoryPrice", "originalJson"})
    public class Price implements Serializable
    {
        // Divisor that turns micro-units into currency units, e.g. 4990000 micros / 1000000.0 =
        // 4.99; every getter that returns a decimal price divides by it.
        public static double MICROS = 1000000.0;
        @JsonProperty("id")private String _id;
        @JsonIgnore private IapType _type;
        @JsonIgnore private IapDuration _duration;
        @JsonProperty("currency") private String _currency;
        // Currency code, a space, then the pattern from getFormatForCurrency, e.g. "USD %.2f"; the
        // "withColumn" variants format with this, so their text includes the code.
        @JsonIgnore private String _format;
        // Only the bare pattern, e.g. "%.2f", used when a formatter is asked for the number
        // without the currency code.
        @JsonIgnore private String _formattedPrice;
        @JsonProperty("priceMicros") private Long _priceMicros;
        @JsonProperty("freeTrialPeriod") private String _freeTrialPeriod = null;
        @JsonProperty("priceIntroductoryMicros") private Long _priceIntroductoryMicros;
        @JsonProperty("periodIntroductoryPrice") private String _periodIntroductoryPrice = null;
        @JsonProperty("cyclesIntroductoryPrice") private Integer _cyclesIntroductoryPrice = null;
        @JsonProperty("originalJson") private String _originalJson = null;

        // Shorter constructors and the factories all delegate to the ten-argument constructor,
        // filling the fields they omit with null.
        public Price(Long priceMicros, String currency, String id, IapType type, IapDuration duration) {
            this(priceMicros, currency, id, type, duration, null/*freeTrialPeriod*/);
        }

        public Price(Long priceMicros, String currency, String id, IapType type, IapDuration duration, @Nullable String freeTrialPeriod) {
            this(priceMicros, currency, id, type, duration, freeTrialPeriod, null, null, null, null);
        }

        // Main constructor; all the others reach it. It stores the values as given and derives
        // both printf patterns once from the currency. A null currency gives "null %.2f" for
        // _format, because string concatenation writes null as "null", and "%.2f" for
        // _formattedPrice.
        public Price(Long priceMicros, String currency, String id, IapType type, IapDuration duration,
                     @Nullable String freeTrialPeriod, @Nullable Long priceIntroductoryMicros,
                     @Nullable String periodIntroductoryPrice, @Nullable Integer cyclesIntroductoryPrice,
                     @Nullable String originalJson) {
            _priceMicros = priceMicros;
            _priceIntroductoryMicros = priceIntroductoryMicros;
            _id = id;
            _type = type;
            _duration = duration;
            _currency = currency;
            _format = currency + " " + getFormatForCurrency(currency);
            _formattedPrice = "" + getFormatForCurrency(currency);
            _freeTrialPeriod = freeTrialPeriod;
            _periodIntroductoryPrice = periodIntroductoryPrice;
            _cyclesIntroductoryPrice = cyclesIntroductoryPrice;
            _originalJson = originalJson;
        }

        // Value-based factories always set type premium; only the JSON-based and five-argument
        // one-time factories take a type.
        public static Price createMonthly(Long priceMicros, String currency, String id) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.monthly);
        }

        public static Price createYearly(Long priceMicros, String currency, String id) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.yearly);
        }

        public static Price createMonthly(Long priceMicros, String currency, String id, @Nullable String freeTrialPeriod) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.monthly, freeTrialPeriod);
        }

        public static Price createYearly(Long priceMicros, String currency, String id, @Nullable String freeTrialPeriod) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.yearly, freeTrialPeriod);
        }

        // Full overload for callers that already have introductory-offer values; a non-null
        // introductory amount makes getDisplayPrice prefer it over the regular price.
        public static Price createMonthly(Long priceMicros, String currency, String id, @Nullable String freeTrialPeriod, @Nullable Long priceIntroductoryMicros,
                                          @Nullable String periodIntroductoryPrice, @Nullable Integer cyclesIntroductoryPrice, @NonNull String originalJson) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.monthly, freeTrialPeriod, priceIntroductoryMicros,
                             periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
        }

        public static Price createYearly(Long priceMicros, String currency, String id, @Nullable String freeTrialPeriod, @Nullable Long priceIntroductoryMicros,
                                         @Nullable String periodIntroductoryPrice, @Nullable Integer cyclesIntroductoryPrice, @NonNull String originalJson) {
            return new Price(priceMicros, currency, id, IapType.premium, IapDuration.yearly, freeTrialPeriod, priceIntroductoryMicros,
                             periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
        }

        // Builds a monthly Price from Play product details. The trial period comes from the
        // "freeTrialPeriod" key, is replaced by the offer's billing period when an offer is given,
        // and is cleared when there is no offer and isPlayToken is set. Amount, currency and id
        // use the parse helpers, which return null after reporting when a key is missing. An
        // introductory period that is absent or unreadable stays null, while absent or unreadable
        // cycles become -1, unlike the value-based factories, which pass null.
        public static Price createMonthly(JSONObject details, @NonNull String originalJson, IapType type,
                                          @Nullable com.android.billingclient.api.ProductDetails.PricingPhase offer, boolean isPlayToken) {
            String periodIntroductoryPrice = null;
            String freeTrialPeriod = details.optString("freeTrialPeriod", null);
            if (offer != null)
            {
                // PricingPhase.getBillingPeriod returns an ISO 8601 duration string such as "P1W",
                // which getFreeTrialPeriodInDays later turns into a day count.
                freeTrialPeriod = offer.getBillingPeriod();
            }
            else if (isPlayToken)
            {
                freeTrialPeriod = null;
            }
            Long priceMicros = parsePriceMicros(details);
            String currency = parseCurrencyCode(details);
            String id = parseProductId(details);
            Long priceIntroductoryMicros = parseIntroductoryPriceMicros(details);
            if (details.has("introductoryPricePeriod"))
            {
                try
                {
                    periodIntroductoryPrice = details.getString("introductoryPricePeriod");
                }
                catch (JSONException e)
                {
                    Debug.reportAssertCause(e);
                }
            }
            // Declared as int and boxed into the Integer parameter, so this path never stores
            // null; -1 marks "no cycles known".
            int cyclesIntroductoryPrice;
            if (details.has("introductoryPriceCycles"))
            {
                try
                {
                    cyclesIntroductoryPrice = details.getInt("introductoryPriceCycles");
                }
                catch (JSONException e)
                {
                    Debug.reportAssertCause(e);
                    cyclesIntroductoryPrice = -1;
                }
            }
            else
            {
                cyclesIntroductoryPrice = -1;
            }
            return new Price(priceMicros, currency, id, type, IapDuration.monthly, freeTrialPeriod, priceIntroductoryMicros,
                             periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
        }

        // Same steps as the JSON-based createMonthly except that the duration is yearly; keep both
        // methods in step when one changes.
        public static Price createYearly(JSONObject details, @NonNull String originalJson, IapType type,
                                         @Nullable com.android.billingclient.api.ProductDetails.PricingPhase offer, boolean isPlayToken) {
            String periodIntroductoryPrice = null;
            String freeTrialPeriod = details.optString("freeTrialPeriod", null);
            if (offer != null)
            {
                freeTrialPeriod = offer.getBillingPeriod();
            }
            else if (isPlayToken)
            {
                freeTrialPeriod = null;
            }
            Long priceMicros = parsePriceMicros(details);
            String currency = parseCurrencyCode(details);
            String id = parseProductId(details);
            Long priceIntroductoryMicros = parseIntroductoryPriceMicros(details);
            if (details.has("introductoryPricePeriod"))
            {
                try
                {
                    periodIntroductoryPrice = details.getString("introductoryPricePeriod");
                }
                catch (JSONException e)
                {
                    Debug.reportAssertCause(e);
                }
            }
            int cyclesIntroductoryPrice;
            if (details.has("introductoryPriceCycles"))
            {
                try
                {
                    cyclesIntroductoryPrice = details.getInt("introductoryPriceCycles");
                }
                catch (JSONException e)
                {
                    Debug.reportAssertCause(e);
                    cyclesIntroductoryPrice = -1;
                }
            }
            else
            {
                cyclesIntroductoryPrice = -1;
            }
            return new Price(priceMicros, currency, id, type, IapDuration.yearly, freeTrialPeriod, priceIntroductoryMicros,
                             periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
        }

        // One-time prices carry no trial or introductory fields, so getDisplayPrice always equals
        // getPrice for them.
        public static Price createOneTime(JSONObject details, String originalJson, IapType type) {
            return new Price(parsePriceMicros(details), parseCurrencyCode(details), parseProductId(details), type, IapDuration.oneoff,
                             null/*freeTrialPeriod*/, null/*priceIntroductoryMicros*/, null/*periodIntroductoryPrice*/,
                             null/*cyclesIntroductoryPrice*/, originalJson);
        }

        // Fixes the type to premium; the next overload lets the caller choose it.
        public static Price createOneTime(Long offerValueMicros, String currency, String id, String originalJson) {
            return new Price(offerValueMicros, currency, id, IapType.premium, IapDuration.oneoff,
                             null/*freeTrialPeriod*/, null/*priceIntroductoryMicros*/, null/*periodIntroductoryPrice*/,
                             null/*cyclesIntroductoryPrice*/, originalJson);
        }

        public static Price createOneTime(Long offerValueMicros, String currency, String id, IapType type, String originalJson) {
            return new Price(offerValueMicros, currency, id, type, IapDuration.oneoff, null, null, null, null, originalJson);
        }

        // formatting helpers
        public final String getFormatForCurrency(String currency)
        {
            // Two decimals unless the currency is listed below. Lowercasing uses Locale.ENGLISH so
            // that "KRW" becomes "krw" whatever the device locale, and a null currency keeps
            // "%.2f".
            String format = "%.2f";
            if (currency != null) switch (currency.toLowerCase(Locale.ENGLISH))
                                  {
                                      case "krw":
                                          case "idr":
                                              case "lbp":
                                                  case "clp":
                                                      case "cop":
                                                          case "vnd":
                                                              // Codes in this fall-through group get three
                                                              // decimals.
                                                              format = "%.3f";
                                                              break;
                                      case "jpy":
                                          case "huf":
                                              case "¥":
                                                  case "crc":
                                                  case "pkr":
                                                      // Zero decimals for this group, which matches the
                                                      // "¥" symbol as well as three-letter codes.
                                                      format = "%.0f";
                                                      break;
            }
            return format;
        }

        // monthly share of a yearly price: whole units for whole amounts of 100 or more, otherwise truncated to cents
        public static double complexRoundYearlyPriceForMonth(final double yearlyPrice)
        {
            // The int casts truncate toward zero rather than round. 59.99 has cents: 59.99/12 =
            // 4.99916, ×100 = 499.9, truncated to 499, giving 4.99. 99.0 is below 100: 8.25 stays
            // 8.25. 1300.0 is whole and at least 100: 108.33 is truncated to 108.
            if ((yearlyPrice - (int)yearlyPrice) > 0 || yearlyPrice < 100) // handle when there are cents or less valued amount
            {
                return ((int) ((yearlyPrice / 12.0) * 100)) / 100.0;
            }
            else
            {
                return (int) (yearlyPrice / 12);
            }
        }

        // saving of price against basePrice in whole percent; 0 if there is no saving
        public static long roundIapSaving(double price, double basePrice)
        {
            // Debug.reportIfTrue receives whether price is at or above basePrice; when it yields
            // true the saving is reported as 0 instead of a negative percentage.
            if (Debug.reportIfTrue(price >= basePrice))
            {
                return 0L;
            }
            // For example, price 47.99 against base 59.88: 11.89 × 100 / 59.88 = 19.86, which
            // Math.round makes 20.
            return Math.round((basePrice - price) * 100.0 / basePrice);
        }

        // monthly price for a yearly subscription
        @JsonIgnore
        public Double getPriceYearlyForMonth()
        {
            // Divides the display price (the introductory amount when present) by 12 without
            // rounding, e.g. 59.99 gives 4.99916; both micro amounts being null makes the unboxing
            // throw NullPointerException.
            return getDisplayPrice() / 12.0;
        }

        // formatted monthly price for a yearly subscription (regular price), using an approximation technique to round the amount per month.
        @JsonIgnore
        public String getYearlyPriceForMonthFormatted()
        {
            // String.format without a Locale uses the device's default locale, so the decimal
            // separator may be a comma, and the result includes the currency code, e.g. "USD
            // 4.99".
            double rounded = complexRoundYearlyPriceForMonth(getDisplayPrice());
            String value = String.format(_format, rounded);
            return value;
        }

        // formatted monthly price for a yearly subscription (discounted price), using an approximation technique to round the amount per month.
        @JsonIgnore
        public String getYearlyPriceForMonthDiscountedAndFormatted(float discount)
        {
            // The discount is a fraction below 1; at exactly 1 the double division below yields
            // Infinity rather than throwing.
            Debug.reportIfTrue(discount >= 1);
            double yearlyPriceForMonth = complexRoundYearlyPriceForMonth(getDisplayPrice());
            // Dividing by (1 - discount) gives the undiscounted amount from which the current
            // monthly price would be the discounted one, e.g. 4.99 with discount 0.5 gives 9.98.
            double roundedDiscounted = yearlyPriceForMonth / (1 - discount);
            String value = String.format(_format, roundedDiscounted);
            return value;
        }

        // (non-discounted) price helpers
        @JsonIgnore
        public String getPriceFormatted() { return String.format(_format, getDisplayPrice()); }
        // Uses the regular price and ignores any introductory amount; withColumn false prints only
        // the number, e.g. 4990000 micros gives "4.99".
        @JsonIgnore
        public String getPriceNonDiscountedFormatted(boolean withColumn) { return String.format(withColumn ? _format : _formattedPrice, getPrice()); }
        // Unboxes the stored micros, so a price built after parsePriceMicros returned null throws
        // NullPointerException here.
        @JsonIgnore
        public Double getPrice() { return (getPriceMicros()/MICROS); }
        public Long getPriceMicros() { return _priceMicros; }
        // discounted price
        public String getPriceDiscountedAndFormatted(float discount) { return getPriceDiscountedAndFormatted(discount, true); }
        // Same reconstruction as the yearly-per-month variant but on the full display price, e.g.
        // 2.99 with discount 0.4 gives 4.983, printed as "USD 4.98".
        @JsonIgnore
        public String getPriceDiscountedAndFormatted(float discount, boolean withColumn) {
            Debug.reportIfTrue(discount >= 1);
            double d = getDisplayPrice() / (1 - discount);
            String format = String.format(withColumn ? _format : _formattedPrice, d);
            return format;
        }
        // Returns 0 for a null or empty period. Otherwise it adds every match of
        // DateFormatUtils.durationPattern, reading group 2 times 365 when group 1 matched, group 4
        // times 7 when group 3 matched, and group 6 as days when group 5 matched; a match whose
        // week group holds 2 adds 14. Values that fail to parse are skipped and add nothing, and
        // units in other groups are never counted.
        public int getFreeTrialPeriodInDays() {
            if (TextUtils.isEmpty(_freeTrialPeriod)) return 0;
            int out = 0;
            String str = _freeTrialPeriod;
            Matcher matcher = DateFormatUtils.durationPattern.matcher(str);
            while (matcher.find())
            {
                if (matcher.group(1) != null)
                {
                    try
                    {
                        out += Integer.valueOf(matcher.group(2)) * 365; // years
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                if (matcher.group(3) != null)
                {
                    try
                    {
                        out += Integer.valueOf(matcher.group(4)) * 7; // weeks
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                if (matcher.group(5) != null)
                {
                    try
                    {
                        out += Integer.valueOf(matcher.group(6)); // days
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
            return out;
        }
        // freeTrialPeriod, introductoryPriceMicros, periodIntroductoryPrice, cyclesIntroductoryPrice
        public @Nullable String getFreeTrialPeriod() { return _freeTrialPeriod; }
        @JsonIgnore
        public @Nullable Long getIntroductoryPriceMicros() { return _priceIntroductoryMicros; }
        @JsonIgnore
        public @Nullable Double getIntroductoryPrice() { return _priceIntroductoryMicros == null ? null : (_priceIntroductoryMicros/MICROS); }
        public @Nullable String getOriginalJson() { return _originalJson; }
        // This test decides which amount getDisplayPrice and getDisplayPriceMicros return.
        public boolean hasIntroductoryPrice() { return (_priceIntroductoryMicros != null); }
        public @Nullable String introductoryPricePeriod() { return _periodIntroductoryPrice; }
        // Holds -1 when built by the JSON factories without readable cycles, and null when built
        // by the value-based factories without cycles.
        public @Nullable Integer introductoryPriceCycles() { return _cyclesIntroductoryPrice; }


        // The type label and the duration are written back to back, e.g. "PREMIUM_MONTHLY";
        // optional fields appear only when non-null.
        @Override
        public String toString()
        {
            StringBuilder result = new StringBuilder();
            result.append("Price(type=");
            switch(_type)
            {
                case premium: result.append("PREMIUM_"); break;
                case fontsExtended:result.append("FONTS_EXTENDED_"); break;
                case fontsJapanese:result.append("FONTS_JAPANESE_"); break;
                case fontsExtendedJapanese:result.append("FONTS_EXTENDED_JAPANESE_"); break;
                default: result.append("UNKNOWN"); break;
            }
            switch(_duration)
            {
                case oneoff:result.append("ONE_TIME"); break;
                case monthly:result.append("MONTHLY"); break;
                case yearly:result.append("YEARLY"); break;
                default: result.append("UNKNOWN"); break;
            }
            result.append(" format=").append(_format);
            // Formats with Locale.ENGLISH so the log text always uses a '.' decimal point, unlike
            // the display getters; _format also adds the currency code.
            result.append(" price=").append(String.format(Locale.ENGLISH, _format, getPriceMicros()/MICROS));
            result.append(" priceIntroductory=");
            if (_priceIntroductoryMicros != null)
            {
                result.append(String.format(Locale.ENGLISH, _format, _priceIntroductoryMicros/MICROS));
            }
            else
            {
                result.append("null");
            }
            result.append(" id=").append(_id);
            result.append(" freeTrialPeriod=").append(_freeTrialPeriod);
            result.append(" id=").append(_id);
            if (_periodIntroductoryPrice != null)
            {
            result.append(" periodIntroductoryPrice=").append(_periodIntroductoryPrice);
            }
            if (_cyclesIntroductoryPrice != null)
            {
            result.append(" cyclesIntroductoryPrice=").append(_cyclesIntroductoryPrice);
            }
            if (_originalJson != null)
            {
            result.append(" originalJson=").append(_originalJson);
            }
            result.append(")");
            return result.toString();
        }
        @JsonIgnore
        public boolean isMonthly() { return (_duration == IapDuration.monthly); }
        @JsonIgnore
        public boolean isYearly() { return (_duration == IapDuration.yearly); }
        @JsonIgnore
        public boolean isOneTime() { return (_duration == IapDuration.oneoff); }
        // Compares the exact type, so isExtendedFonts is false for fontsExtendedJapanese; the same
        // holds for isJapaneseFonts.
        @JsonIgnore
        public boolean isExtendedFonts() { return (_type == IapType.fontsExtended); }
        @JsonIgnore
        public boolean isJapaneseFonts() { return (_type == IapType.fontsJapanese); }
        @JsonIgnore
        public boolean isExtendedJapaneseFonts() { return (_type == IapType.fontsExtendedJapanese); }
        public String getCurrency() { return _currency; }
        // The introductory amount wins when present, e.g. regular 9.99 and introductory 0.99 give
        // 0.99. All yearly-per-month and discounted formatters start from this value, while
        // getPrice and getPriceNonDiscountedFormatted use the regular amount.
        @JsonIgnore
        public Double getDisplayPrice()
        {
            return _priceIntroductoryMicros != null ?
                   _priceIntroductoryMicros/MICROS :
                   _priceMicros/MICROS;
        }
        // Same choice as getDisplayPrice but in micros; the unboxing to long throws when both
        // amounts are null.
        @JsonIgnore
        public long getDisplayPriceMicros()
        {
            return _priceIntroductoryMicros != null ? _priceIntroductoryMicros : _priceMicros;
        }
        @JsonIgnore
        public String getFormat() { return _format; }
        @JsonIgnore
        public String getFormattedPrice() { return _formattedPrice; }
        public String getID() { return _id; }
        @JsonIgnore
        public IapDuration getDuration() { return _duration; }

        // Jackson entry point; it passes null type and duration to the main constructor and then
        // derives both from the id. The yearly test runs before the monthly one, so an id that
        // InAppConfig accepts as both counts as yearly. ".extended_japanese" is tested before
        // ".extended" because the latter is a substring of the former, e.g. "x.extended_japanese"
        // would otherwise become fontsExtended. The id must be non-null for the contains checks.
        @JsonCreator
        public Price(@JsonProperty("id") String id,
                     @JsonProperty("priceMicros") Long priceMicros,
                     @JsonProperty("currency") String currency,
                     @JsonProperty("freeTrialPeriod") @Nullable String freeTrialPeriod,
                     @JsonProperty("priceIntroductoryMicros") @Nullable Long priceIntroductoryMicros,
                     @JsonProperty("periodIntroductoryPrice") @Nullable String periodIntroductoryPrice,
                     @JsonProperty("cyclesIntroductoryPrice") @Nullable Integer cyclesIntroductoryPrice,
                     @JsonProperty("originalJson") @Nullable String originalJson) {
            this(priceMicros, currency, id, null, null, freeTrialPeriod,
                 priceIntroductoryMicros, periodIntroductoryPrice, cyclesIntroductoryPrice, originalJson);
            if (InAppConfig.isYearlySku(id))
            {
                _duration = IapDuration.yearly;
            }
            else if (InAppConfig.isMonthlySku(id))
            {
                _duration = IapDuration.monthly;
            }
            else
            {
                _duration = IapDuration.oneoff;
            }
            if (id.contains(".extended_japanese"))
            {
                _type = IapType.fontsExtendedJapanese;
            }
            else if (id.contains(".extended"))
            {
                _type = IapType.fontsExtended;
            }
            else if (id.contains(".japanese"))
            {
                _type = IapType.fontsJapanese;
            }
            else
            {
                _type = IapType.premium;
            }
        }

        // Reads the amount in micros; a missing or non-numeric key is reported and yields null,
        // which the Long constructor parameter accepts but unboxing getters later reject.
        public static Long parsePriceMicros(JSONObject jsonObject)
        {
            try
            {
                return jsonObject.getLong("price_amount_micros");
            }
            catch (JSONException e)
            {
                Debug.reportAssertCause(e);
                return null;
            }
        }
        public static String parseCurrencyCode(JSONObject jsonObject)
        {
            try
            {
                return jsonObject.getString("price_currency_code");
            }
            catch (JSONException e)
            {
                Debug.reportAssertCause(e);
                return null;
            }
        }
        // An absent key returns null without a report, since having no introductory price is
        // normal; only a present but unreadable value is reported.
        @Nullable
        public static Long parseIntroductoryPriceMicros(JSONObject jsonObject)
        {
            if (jsonObject.has("introductoryPriceAmountMicros"))
            {
                try
                {
                    return jsonObject.getLong("introductoryPriceAmountMicros");
                }
                catch (JSONException e)
                {
                    Debug.reportAssertCause(e);
                    return null;
                }
            }
            return null;
        }
        // Like the other required-key helpers, it reports and returns null on failure, so the
        // resulting Price may carry a null id.
        public static String parseProductId(JSONObject jsonObject)
        {
            try
            {
                return jsonObject.getString("productId");
            }
            catch (JSONException e)
            {
                Debug.reportAssertCause(e);
                return null;
            }
        }
    } // Price

    interface PurchaseMarker {}
    interface IntResultCallback {
        void onResult(int resultCode);
    }
    /**
     * Adds an availability query to the int result callback.
     */
    interface FlagResultCallback extends IntResultCallback {
        boolean isAvailable();
    }
    /**
     * Adds an optional product id to the int result callback.
     */
    interface PromoCodeCallback extends IntResultCallback {
        @Nullable String getProductId();
    }

    final class DurationFilter
    {
        public final int durationMask;
        public final boolean enabled;
        public final String code;

        public DurationFilter(String humanReadableCode, boolean enabled, IapDuration... durations)
        {
            // ORs the bits of the given durations, e.g. monthly and yearly give 2 | 4 = 6; passing
            // none leaves 0, which matches no duration.
            int mask = 0;
            for (IapDuration duration : durations) {
                mask |= duration.bitMask;
            }
            this.durationMask = mask;
            this.enabled = enabled;
            this.code = humanReadableCode;
        }

        public final boolean matchesDuration(IapDuration iapDuration)
        {
            // True only when every bit of the duration is set in the mask: with mask 6, monthly
            // gives 6 & 2 = 2 and matches, while oneoff gives 6 & 1 = 0 and does not.
            return iapDuration.bitMask == (durationMask & iapDuration.bitMask);
        }

        @Override
        public final boolean equals(Object obj)
        {
            // Equality looks only at the mask, so filters with different codes or enabled flags
            // but the same durations compare equal.
            return obj instanceof DurationFilter &&
                   this.durationMask == ((DurationFilter)obj).durationMask;
        }

        @NonNull
        @Override
        public final String toString() {
            // Appends Object.toString, so the text also shows the class name and identity hash.
            return "bitMask=" +
                   durationMask +
                   " hash=" +
                   super.toString();
        }
    }
    /**
     * Mutable request passed to PurchaseRequestHandler.onRequest; all fields are public and
     * default to null, except isTrial, which defaults to false.
     */
    final class SubscriptionPriceRequest
    {
        public String promoName;
        public InAppConfig forcedProductDef;

        public boolean isTrial = false;
        public String licenseLevel;
        public String channel;

        @Override
        @NonNull
        public final String toString() {
            return "SubscriptionPriceRequestExtra( " +
                   "promoname = " + promoName +
                   ", useIAP = " + null +
                   ", licenseLevel = " + licenseLevel +
                   ", isTrial = " + isTrial +
                   ", forcedProductDef = " + forcedProductDef +
                   ", source = " + null +
                   ", channel = " + channel +
                   " )" + super.toString();
        }
    }

    /**
     * Collects prices for listeners; onPricesLoaded in PurchaseFlowListener receives one. isReady
     * starts false, and toString does not print the map.
     */
    final class PriceCatalog
    {
        public Price oneTimePrice = null;

        public Price fontsExtendedPrice = null;
        public Price fontsJapanesePrice = null;
        public Price fontsExtendedJapanesePrice = null;
        /**
         * android.util.Pair compares both members in equals and hashCode, so a fresh Pair of the
         * same type and duration finds the stored Price.
         */
        public HashMap<Pair<IapType, IapDuration>, Price> pricesByTypeAndDuration = new HashMap<>();

        public boolean isReady = false;

        @Override
        public final String toString() {
            return "monthly:" + null + "; yearly:" + null + "; onetime:" + oneTimePrice + "; " +
                   "fonts_extended:" + fontsExtendedPrice + ";" +
                   " fonts_japanese:" + fontsJapanesePrice + ";" +
                   " fonts_extended_japanese:" + fontsExtendedJapanesePrice + "; ";
        }
    }

    /**
     * Callbacks for one purchase flow: retry scheduling, connection, loaded prices and an int
     * error code.
     */
    interface PurchaseFlowListener
    {
        void onRetry(long retryDelay);

        void onConnected();

        void onPricesLoaded(PriceCatalog prices);

        void onError(int resultCode);
    }

    void disconnect();

    /**
     * Receives a request together with the listener that should get its connection, price or error
     * callbacks.
     */
    interface PurchaseRequestHandler
    {
        public void onRequest(PurchaseFlowListener resultListener, SubscriptionPriceRequest prices);
    }

}
