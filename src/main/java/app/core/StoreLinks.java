/*
 * Builds and keeps a static table from small integer keys to store links, chosen by the market
 * MarketUtils.getMarket reports and by the premium license state, then resolves keys through
 * getStoreLink. Until initLinks has built a table, or while no table exists for the market, every
 * lookup by empty name gives null. When the detected store app is not installed, getStoreLink
 * rewrites a store-specific link into a web form for some markets and gives null for the rest.
 */
package app.core;

import java.util.HashMap;

import app.accounts.MarketUtils;
import app.connect.login.AppConfig;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.registration2.LicenseManager;

public final class StoreLinks
{
	/**
	 * Raw map from Integer keys to link strings, where a null value reads the same as an absent
	 * key. It stays null until initLinks builds a table, and key 2 is never put in any table, so a
	 * lookup of 2 always gives null.
	 */
	public static HashMap linkMap;
	/**
	 * Set on every initLinks run past the guard, even when no table results; since it is written
	 * before linkMap, it is set whenever linkMap is not null, which getStoreLink relies on.
	 */
	public static MarketUtils.StoreMarket storeType;

	public static void initLinks()
	{
		HashMap aMap;
		// The guard only skips when a table exists, so a run that ended with null (non-premium
		// MobirooMarket, or a market no branch matches) is repeated in full on the next call.
		if ( linkMap != null )
		{
			return;
		}
		MarketUtils.StoreMarket storemarket = MarketUtils.getMarket();
		storeType = storemarket;
		// Read once; a table built while not premium stays in place after the license changes,
		// because the guard stops any rebuild.
		boolean premium = LicenseManager.getInstance().isPremium();
		// DefaultMarket gets one table whatever the license: only keys 0 and 8 hold links, key 10
		// is absent and the rest are null.
		if ( storemarket instanceof MarketUtils.DefaultMarket )
		{
			HashMap adhashmap = new HashMap();
			adhashmap.put( 0, "market://details?id=jp.partnerco.gp.officesuite" );
			adhashmap.put( 8, "market://details?id=jp.partnerco.gp.filecommander" );
			adhashmap.put( 1, null );
			adhashmap.put( 3, null );
			adhashmap.put( 4, null );
			adhashmap.put( 5, null );
			adhashmap.put( 6, null );
			adhashmap.put( 7, null );
			adhashmap.put( 9, null );
			aMap = adhashmap;
		}
		else if ( storemarket instanceof MarketUtils.GoogleMarket )
		{
			// The premium and non-premium GoogleMarket tables differ only at key 6, which is null
			// for premium.
			if ( premium )
			{
				HashMap adhashmap1 = new HashMap();
				// A format pattern with fourteen positional placeholders, %5$d and %12$d being
				// integers; getStoreLink hands it back as is, placeholders included.
				adhashmap1.put( 0, AppConfig.getWebServer() + "/officesuite/android/updates.html?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s" );
				adhashmap1.put( 1, "market://details?id=com.acmesoft.ubreader_west" );
				adhashmap1.put( 3, "market://details?id=com.acmesoft.mobiscanner" );
				adhashmap1.put( 4, "market://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap1.put( 5, "market://details?id=com.acmesoft.fonts" );
				adhashmap1.put( 6, null );
				adhashmap1.put( 7, "market://search?q=pub:AcmeSoft" );
				adhashmap1.put( 8, "market://details?id=com.acmesoft.fileman" );
				adhashmap1.put( 9, "market://details?id=org.kman.AquaMail" );
				adhashmap1.put( 10, "market://details?id=com.acmesoft.soldatra" );
				aMap = adhashmap1;
			}
			else
			{
				HashMap adhashmap2 = new HashMap();
				adhashmap2.put( 0, AppConfig.getWebServer() + "/officesuite/android/updates.html?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s" );
				adhashmap2.put( 1, "market://details?id=com.acmesoft.ubreader_west" );
				adhashmap2.put( 3, "market://details?id=com.acmesoft.mobiscanner" );
				adhashmap2.put( 4, "market://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap2.put( 5, "market://details?id=com.acmesoft.fonts" );
				adhashmap2.put( 6, "market://details?id=com.acmesoft.inputmethod.latin" );
				adhashmap2.put( 7, "market://search?q=pub:AcmeSoft" );
				adhashmap2.put( 8, "market://details?id=com.acmesoft.fileman" );
				adhashmap2.put( 9, "market://details?id=org.kman.AquaMail" );
				adhashmap2.put( 10, "market://details?id=com.acmesoft.soldatra" );
				aMap = adhashmap2;
			}
		}
		else if ( storemarket instanceof MarketUtils.AmazonMarket )
		{
			// The two AmazonMarket tables differ only at key 8, which only the premium one fills.
			if ( premium )
			{
				HashMap adhashmap3 = new HashMap();
				// Built from the running app's package name, so it names this app's own listing.
				adhashmap3.put( 0, "amzn://apps/android?p=" + BaseApplication.get().getPackageName() );
				adhashmap3.put( 1, null );
				adhashmap3.put( 3, "amzn://apps/android?p=com.acmesoft.mobiscanner" );
				adhashmap3.put( 4, "amzn://apps/android?p=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish.full" );
				adhashmap3.put( 5, "amzn://apps/android?p=com.acmesoft.fontsv4" );
				adhashmap3.put( 6, null );
				adhashmap3.put( 7, "amzn://apps/android?s=acmesoft" );
				adhashmap3.put( 8, "amzn://apps/android?p=com.acmesoft.fileman" );
				adhashmap3.put( 9, null );
				adhashmap3.put( 10, null );
				aMap = adhashmap3;
			}
			else
			{
				HashMap adhashmap4 = new HashMap();
				adhashmap4.put( 0, "amzn://apps/android?p=" + BaseApplication.get().getPackageName() );
				adhashmap4.put( 1, null );
				adhashmap4.put( 3, "amzn://apps/android?p=com.acmesoft.mobiscanner" );
				adhashmap4.put( 4, "amzn://apps/android?p=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish.full" );
				adhashmap4.put( 5, "amzn://apps/android?p=com.acmesoft.fontsv4" );
				adhashmap4.put( 6, null );
				adhashmap4.put( 7, "amzn://apps/android?s=acmesoft" );
				adhashmap4.put( 8, null );
				adhashmap4.put( 9, null );
				adhashmap4.put( 10, null );
				aMap = adhashmap4;
			}
		}
		else if ( storemarket instanceof MarketUtils.SamsungMarket )
		{
			// Both SamsungMarket tables hold the same entries, and only they carry key 11.
			if ( premium )
			{
				HashMap adhashmap5 = new HashMap();
				adhashmap5.put( 0, "samsungapps://ProductDetail/" + BaseApplication.get().getPackageName() );
				adhashmap5.put( 11, "samsungapps://ProductDetail/com.acmesoft.office" );
				adhashmap5.put( 1, "samsungapps://ProductDetail/com.acmesoft.ubreader_west" );
				adhashmap5.put( 3, "samsungapps://ProductDetail/com.acmesoft.mobiscanner" );
				adhashmap5.put( 4, "samsungapps://ProductDetail/com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish.office" );
				adhashmap5.put( 5, "samsungapps://ProductDetail/com.acmesoft.fonts" );
				adhashmap5.put( 6, null );
				adhashmap5.put( 7, "samsungapps://SellerDetail/YOUR_SELLER_ID" );
				adhashmap5.put( 8, "samsungapps://ProductDetail/com.acmesoft.fileman" );
				adhashmap5.put( 9, "samsungapps://ProductDetail/org.kman.AquaMail" );
				adhashmap5.put( 10, "market://details?id=com.acmesoft.soldatra" );
				aMap = adhashmap5;
			}
			else
			{
				HashMap adhashmap6 = new HashMap();
				adhashmap6.put( 0, "samsungapps://ProductDetail/" + BaseApplication.get().getPackageName() );
				adhashmap6.put( 11, "samsungapps://ProductDetail/com.acmesoft.office" );
				adhashmap6.put( 1, "samsungapps://ProductDetail/com.acmesoft.ubreader_west" );
				adhashmap6.put( 3, "samsungapps://ProductDetail/com.acmesoft.mobiscanner" );
				adhashmap6.put( 4, "samsungapps://ProductDetail/com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish.office" );
				adhashmap6.put( 5, "samsungapps://ProductDetail/com.acmesoft.fonts" );
				adhashmap6.put( 6, null );
				adhashmap6.put( 7, "samsungapps://SellerDetail/YOUR_SELLER_ID" );
				adhashmap6.put( 8, "samsungapps://ProductDetail/com.acmesoft.fileman" );
				adhashmap6.put( 9, "samsungapps://ProductDetail/org.kman.AquaMail" );
				adhashmap6.put( 10, "market://details?id=com.acmesoft.soldatra" );
				aMap = adhashmap6;
			}
		}
		else if ( storemarket instanceof MarketUtils.MobimarketMarket )
		{
			// The premium MobimarketMarket table holds only key 0; the non-premium one adds
			// web-server links at keys 3 to 6.
			if ( premium )
			{
				HashMap adhashmap7 = new HashMap();
				adhashmap7.put( 0, AppConfig.getWebServer() + "/officesuite/android/updates.html?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s" );
				adhashmap7.put( 1, null );
				adhashmap7.put( 3, null );
				adhashmap7.put( 4, null );
				adhashmap7.put( 5, null );
				adhashmap7.put( 6, null );
				adhashmap7.put( 7, null );
				adhashmap7.put( 8, null );
				adhashmap7.put( 9, null );
				adhashmap7.put( 10, null );
				aMap = adhashmap7;
			}
			else
			{
				HashMap adhashmap8 = new HashMap();
				adhashmap8.put( 0, AppConfig.getWebServer() + "/officesuite/android/updates.html?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s" );
				adhashmap8.put( 1, null );
				adhashmap8.put( 3, AppConfig.getWebServer() + "/getProductFile.php?id=1175" );
				adhashmap8.put( 4, AppConfig.getWebServer() + "/getProductFile.php?id=1240" );
				adhashmap8.put( 5, AppConfig.getWebServer() + "/android/officesuite-font-pack" );
				adhashmap8.put( 6, AppConfig.getWebServer() + "/getProductFile.php?id=1174" );
				adhashmap8.put( 7, null );
				adhashmap8.put( 8, null );
				adhashmap8.put( 9, null );
				adhashmap8.put( 10, null );
				aMap = adhashmap8;
			}
		}
		else if ( storemarket instanceof MarketUtils.BazaarMarket )
		{
			if ( premium )
			{
				HashMap adhashmap9 = new HashMap();
				// While isTrial2 reports true, key 0 is null, so no own-listing link is offered.
				if ( LicenseManager.getInstance().isTrial2() )
				{
					adhashmap9.put( 0, null );
				}
				else
				{
					adhashmap9.put( 0, "bazaar://details?id=" + BaseApplication.get().getPackageName() );
				}
				adhashmap9.put( 1, "bazaar://details?id=com.acmesoft.ubreader.bazaar.key" );
				adhashmap9.put( 3, "bazaar://details?id=com.acmesoft.mobiscannerpro" );
				adhashmap9.put( 4, "bazaar://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap9.put( 5, "bazaar://details?id=com.acmesoft.fonts.cafebazaar" );
				adhashmap9.put( 6, null );
				adhashmap9.put( 7, "bazaar://collection?slug=by_author&aid=YOUR_AUTHOR_ID" );
				adhashmap9.put( 8, "market://details?id=com.acmesoft.fileman" );
				adhashmap9.put( 9, null );
				adhashmap9.put( 10, null );
				aMap = adhashmap9;
			}
			else
			{
				// This table mixes schemes: keys 1, 3, 4, 7 and 8 use market links and key 5 a web
				// address, all of which the Bazaar rewrite in getStoreLink leaves untouched.
				HashMap adhashmap10 = new HashMap();
				adhashmap10.put( 0, "bazaar://details?id=" + BaseApplication.get().getPackageName() );
				adhashmap10.put( 1, "market://details?id=com.acmesoft.ubreader_west" );
				adhashmap10.put( 3, "market://details?id=com.acmesoft.mobiscanner" );
				adhashmap10.put( 4, "market://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap10.put( 5, "https://cafebazaar.ir/app/com.acmesoft.fonts.cafebazaar/" );
				adhashmap10.put( 6, null );
				adhashmap10.put( 7, "market://search?q=pub:AcmeSoft" );
				adhashmap10.put( 8, "market://details?id=com.acmesoft.fileman&referrer=utm_source%%3Doffice" );
				adhashmap10.put( 9, null );
				adhashmap10.put( 10, null );
				aMap = adhashmap10;
			}
		}
		else if ( storemarket instanceof MarketUtils.MobirooMarket )
		{
			// Non-premium MobirooMarket gets no table, so the guard above lets the next call
			// rebuild.
			if ( premium )
			{
				HashMap adhashmap11 = new HashMap();
				if ( LicenseManager.getInstance().isTrial2() )
				{
					adhashmap11.put( 0, null );
				}
				else
				{
					adhashmap11.put( 0, "mma://app?id=" + BaseApplication.get().getPackageName() );
				}
				adhashmap11.put( 1, null );
				adhashmap11.put( 3, null );
				adhashmap11.put( 4, null );
				adhashmap11.put( 5, "mma://app?id=com.mobiroo.n.acmesoftinc.officesuitefontpackage" );
				adhashmap11.put( 6, null );
				adhashmap11.put( 7, null );
				adhashmap11.put( 8, "mma://app?id=com.mobiroo.n.acmesoft.fileman" );
				adhashmap11.put( 9, null );
				adhashmap11.put( 10, null );
				aMap = adhashmap11;
			}
			else
			{
				aMap = null;
			}
		}
		else if ( storemarket instanceof MarketUtils.HuaweiMarket )
		{
			// Both HuaweiMarket tables hold the same entries, and none contains "http", so each
			// gives null when that store app is not installed.
			if ( premium )
			{
				HashMap adhashmap12 = new HashMap();
				adhashmap12.put( 0, "appmarket://details?id=com.acmesoft.office&referrer=utm_source%3D{UTM_SOURCE}%26utm_campaign%3D{UTM_CAMPAIGN}" );
				adhashmap12.put( 1, null );
				adhashmap12.put( 3, "appmarket://details?id=com.acmesoft.mobiscanner" );
				adhashmap12.put( 4, "appmarket://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap12.put( 5, "market://details?id=com.acmesoft.fonts" );
				adhashmap12.put( 6, null );
				adhashmap12.put( 7, "appmarket://search?q=pub:AcmeSoft" );
				adhashmap12.put( 8, "appmarket://details?id=com.acmesoft.fileman" );
				adhashmap12.put( 9, "appmarket://details?id=org.kman.AquaMail" );
				adhashmap12.put( 10, null );
				aMap = adhashmap12;
			}
			else
			{
				HashMap adhashmap13 = new HashMap();
				adhashmap13.put( 0, "appmarket://details?id=com.acmesoft.office&referrer=utm_source%3D{UTM_SOURCE}%26utm_campaign%3D{UTM_CAMPAIGN}" );
				adhashmap13.put( 1, null );
				adhashmap13.put( 3, "appmarket://details?id=com.acmesoft.mobiscanner" );
				adhashmap13.put( 4, "appmarket://details?id=com.acmesoft.msdict.embedded.wireless.oxford.dictionaryofenglish" );
				adhashmap13.put( 5, "market://details?id=com.acmesoft.fonts" );
				adhashmap13.put( 6, null );
				adhashmap13.put( 7, "appmarket://search?q=pub:AcmeSoft" );
				adhashmap13.put( 8, "appmarket://details?id=com.acmesoft.fileman" );
				adhashmap13.put( 9, "appmarket://details?id=org.kman.AquaMail" );
				adhashmap13.put( 10, null );
				aMap = adhashmap13;
			}
		}
		else
		{
			aMap = null;
		}
		// Published only once the table is complete; a null result leaves the field null.
		linkMap = aMap;
	}

	public static String getStoreLink(String paramString, int paramInt)
	{
		String paramString1;

		// A null name or negative key gives null before the table is read.
		if ( ( paramString == null ) || ( paramInt < 0 ) )
		{
			return ( String ) null;
		}
		// Only an empty name consults the table; any other name comes back unchanged with the key
		// ignored, so getStoreLink("x", 3) gives "x".
		if ( paramString.equalsIgnoreCase( "" ) )
		{
			if ( linkMap != null )
			{
				// The int key boxes to an Integer equal to the stored keys; a missing key and a
				// null value both give null here.
				String myLink = ( String ) linkMap.get( paramInt );
				// With the store app installed the link is returned in its own scheme, null
				// included.
				if ( storeType.isInstalled() )
				{
					paramString1 = myLink;
				}
				else if ( myLink != null )
				{
					// Any link with "http" anywhere in it is kept as is, whatever the market.
					if ( myLink.contains( "http" ) )
					{
						paramString1 = myLink;
					}
					else if ( storeType instanceof MarketUtils.GoogleMarket )
					{
						// Only the scheme part is swapped, so the path after it, starting with
						// "/details", follows the web prefix.
						paramString1 = myLink.replace( "market:/", "https://play.google.com/store/apps" );
					}
					else if ( storeType instanceof MarketUtils.AmazonMarket )
					{
						// Likewise only the leading scheme part is swapped, leaving "/android?p="
						// and the rest after the web prefix.
						paramString1 = myLink.replace( "amzn://apps", "https://www.amazon.com/gp/mas/dl" );
					}
					else if ( storeType instanceof MarketUtils.SamsungMarket )
					{
						// SamsungMarket has no web form, so every link without "http" gives null
						// when its store app is missing.
						paramString1 = null;
					}
					else if ( storeType instanceof MarketUtils.BazaarMarket )
					{
						// the web prefix is assembled from two interleaved halves
						String aString = "hts/cfbza.r";
						StringBuilder url = new StringBuilder();
						// Takes all 11 characters of the first string and the first 10 of the
						// second, alternately and starting with the first, for 21 in all.
						for ( int i = 0; i < 11; i++ )
						{
							url.append( aString.charAt( i ) );
							if ( i < 10 )
							{
								url.append( "tp:/aeaari".charAt( i ) );
							}
						}
						// Only details links are rewritten; the market link at non-premium key 1
						// holds neither "http" nor the bazaar prefix and comes back unchanged, as
						// does the collection link at premium key 7.
						paramString1 = myLink.replace( "bazaar://details?id=", url.toString() + "/app/" );
					}
					else if ( storeType instanceof MarketUtils.MobirooMarket )
					{
						// The scheme is swapped and "/app?id=" with the rest is kept after the web
						// prefix.
						paramString1 = myLink.replace( "mma:/", "https://links.mobileplatform.solutions" );
					}
					else
					{
						// DefaultMarket, MobimarketMarket and HuaweiMarket links without "http"
						// end here as null.
						paramString1 = null;
					}
				}
				else
				{
					// A null link stays null whether or not the store app is installed, as with
					// GoogleMarket premium key 6.
					paramString1 = null;
				}
			}
			else
			{
				// With no table yet, or none for this market, every empty-name lookup gives null.
				String paramString2 = null;
				paramString1 = paramString2;
			}
		}
		else
		{
			paramString1 = paramString;
		}
		return paramString1;
	}
}
