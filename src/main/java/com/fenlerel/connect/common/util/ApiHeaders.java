/*
 * Defines the names of the HTTP headers the API reads from requests, plus two names used in
 * responses. Each request header constant carries the RequestHeader marker, kept at runtime so it
 * can be found by reflection, along with example values and descriptions for documentation.
 * ALL_REQUEST_HEADERS lists the same names for code that iterates over them.
 */
package com.fenlerel.connect.common.util;

import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ApiHeaders
{
  @RequestHeader
  @Description("Token acquired from the server if the account is logged in")
  @Example("11dbd9cc-8f95-471a-a673-57f4d9e24f66")
  public static final String ACCESS_TOKEN = "tkn";

  @RequestHeader
  @Example("d6f8f409-ea90-4628-b878-bcd582607bed")
  @Description("Account id")
  public static final String ACCOUNT_ID = "account";

  @RequestHeader
  @Example("com.fenlerel.office")
  @Description("Application")
  public static final String APPLICATION_ID = "app";

  @RequestHeader
  @Example("...signature...")
  public static final String ACCESS_SIGN = "sign";

  @RequestHeader
  @Example("0123456789")
  public static final String ACCESS_TS = "ts";

  @RequestHeader
  @Example("msc://f51fa8fd-973c-40ba-ab25-337c68f8cb0d")
  @Description("Device id")
  public static final String PUSH_TOKEN = "pushtkn";
  
  @RequestHeader
  @Example("US")
  public static final String MS_CONNECT_COUNTRY = "ms-connect-country";
  
  @RequestHeader
  @Example("test@example.com")
  public static final String MS_CONNECT_ADMIN = "ms-connect-admin";
  
  /**
   * Uses underscores where MS_CONNECT_COUNTRY uses hyphens; both spellings appear in
   * ALL_REQUEST_HEADERS.
   */
  @RequestHeader
  @Example("US")
  @Deprecated
  public static final String DEPRECATED_MS_CONNECT_COUNTRY = "ms_connect_country";
  
  @RequestHeader
  @Example("true")
  public static final String GDPR = "gdpr";
  
  @RequestHeader
  @Example("true")
  public static final String HEADER_FILECONVERTER = "fconverter";
  
  @RequestHeader
  @Example("127.0.0.1")
  public static final String MS_CONNECT_REMOTE_ADDR = "ms_connect_remote_addr";
  
  @RequestHeader
  @Example("en_US")
  @Description("Language")
  public static final String LANG = "lang";
  
  @RequestHeader
  @Example("5.0.12")
  public static final String CLIENT_VERSION = "clv";
  
  /**
   * Response-side names carry no RequestHeader marker and are left out of ALL_REQUEST_HEADERS.
   */
  public static final String RESPONSE_COUNTRY = "country";
  
  public static final String RESPONSE_LANG_NORM = "lang_norm";
  
  /**
   * Kept in step by hand with the annotated constants above and currently holds all fourteen of
   * them; a header added only as a constant would not appear here.
   */
  public static final String[] ALL_REQUEST_HEADERS =
  {
    ACCESS_TOKEN, ACCOUNT_ID, APPLICATION_ID, ACCESS_SIGN, ACCESS_TS, PUSH_TOKEN, 
    MS_CONNECT_COUNTRY, MS_CONNECT_ADMIN,
    DEPRECATED_MS_CONNECT_COUNTRY, GDPR, HEADER_FILECONVERTER, 
    MS_CONNECT_REMOTE_ADDR, LANG, CLIENT_VERSION
  };
    
  @Target(
  {
    ElementType.METHOD, ElementType.FIELD
  })
  @Retention(RetentionPolicy.RUNTIME)
  public static @interface RequestHeader
  {
    // Lists the Authorisation types tied to the header, defaulting to an empty array.
    public Authorisation.Type[] value() default {};
  }

}
