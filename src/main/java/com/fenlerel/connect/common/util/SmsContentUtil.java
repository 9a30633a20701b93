/*
 * Builds SMS text by filling the code and hash placeholders of a template and prefixing the
 * marker, and pulls the leading word back out of received text.
 */
package com.fenlerel.connect.common.util;

public class SmsContentUtil
{
  public static final String CODE_KEY = "code";
  public static final String HASH_KEY = "hash";
  public static final String SMS_PREFFIX = "<#>";
  
  public static String constructContent(String template, String code, String hash)
  {
    String content = template.replace("${code}", code);  
    content = content.replace("${hash}", hash==null? "" : hash);
    content = SMS_PREFFIX + " " + content;
    return content;
  }

  public static String extractSecretFromContent(String content)
  {
    if(content==null || content.equals("")) return null;
    // Example: "<#> 1234 is your code" loses the marker, splits on non-word runs, and returns
    // "1234".
    String[] parts = content.replace(SMS_PREFFIX, "").trim().split("\\W+");
    return parts[0];
  }
  
  
}
