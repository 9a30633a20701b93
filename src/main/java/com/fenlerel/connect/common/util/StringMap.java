/*
 * A HashMap of strings that loads from properties text or streams, request parameter arrays and
 * other maps, and offers typed getters that fall back to defaults on missing or blank values. Null
 * values are refused: add skips them and put returns an empty string. toString encodes entries as
 * a URL query string, and submap strips a dotted prefix to select a group of keys.
 */
package com.fenlerel.connect.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class StringMap extends HashMap<String, String>
{

  private static StringMap fromProperties(Properties prop)
  {
    Set<Object> keys = prop.keySet();

    StringMap map = new StringMap();

    for (Object k1 : keys)
    {
      String k = String.valueOf(k1);
      String v = prop.getProperty(k);
      map.put(k, v);
    }

    return map;
  }

  public static StringMap fromProperties(InputStream input)
  {
    try
    {
      Properties prop = new Properties();

      // Properties.load from a byte stream decodes text as ISO 8859-1, so other characters need
      // unicode escapes in the source.
      prop.load(input);

      return fromProperties(prop);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static StringMap fromRequest(Map<String, String[]> params)
  {
    StringMap sm = new StringMap();

    for (String key : params.keySet())
    {
      String[] arr = params.get(key);
      // When a parameter repeats, the last value wins; a parameter with values 1 and 2 is stored
      // as 2.
      String val = arr[arr.length - 1];
      sm.put(key, val);
    }

    return sm;
  }

  public static StringMap merge(StringMap... sms)
  {
    StringMap sm = new StringMap();
    for (StringMap other : sms)
    {
      // Later maps override earlier ones on equal keys; null entries are skipped.
      if (other != null)
        sm.putAll(other);
    }

    return sm;
  }

  public static Map<String, String> readMap(String content)
  {
    try
    {
      HashMap<String, String> map = new HashMap<>();
      // Null content gives an empty map rather than an error.
      if (content == null)
        return map;

      Properties prop = new Properties();
      Reader r = new StringReader(content);
      prop.load(r);

      Enumeration<Object> keys = prop.keys();
      while (keys.hasMoreElements())
      {
        String key = keys.nextElement().toString();
        String val = prop.getProperty(key);
        map.put(key, val);
      }

      return map;
    }
    catch (Throwable t)
    {
      throw new RuntimeException(t);
    }
  }

  public StringMap()
  {
  }

  public StringMap(String str)
  {
    super(readMap(str));
  }

  public StringMap(Map<? extends String, ? extends String> map)
  {
    super(map);
  }

  public StringMap(StringMap map)
  {
    putAll(map);
  }

  public StringMap add(String key, String value)
  {
    if (value == null)
      return this;

    super.put(key, value);
    return this;
  }

  public StringMap addDate(String key, Date d)
  {
    String ds = d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    return add(key, ds);
  }

  /**
   * Blank values such as "  " count as missing and return def.
   */
  public String get(String key, String def)
  {
    String str = get(key);
    if (str == null || str.trim().length() == 0)
      return def;

    return str;
  }

  public boolean getBoolean(String key)
  {
    if (!containsKey(key))
      return false;

    // Only the exact lowercase "true" is true; "TRUE" or "yes" gives false.
    return get(key).equals("true");
  }

  public List<String> getCommaSeparatedArray(String key)
  {
    String str = get(key);
    if (str == null)
      return new ArrayList<>();

    // Example: "a, b,,c" gives ["a", "b", "", "c"]; trailing empty pieces are dropped by split.
    String[] arr = str.split(",");
    List<String> list = new ArrayList<>();
    for (String item : arr)
      list.add(item.trim());
    return list;
  }

  public Date getDate(String key)
  {
    String[] formats =
    {
      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM"
    };

    String str = get(key);
    if (str == null || str.trim().length() == 0)
      return null;

    // Formats are tried from most to least specific and the first that parses wins; text matching
    // none gives null.
    for (int i = 0; i < 3; i++)
    {
      Date date = getDate(str, formats[i]);
      if (date != null)
        return date;
    }

    return null;
  }

  public Date getDate(String str, String format)
  {
    DateFormat df = new SimpleDateFormat(format);
    try
    {
      return df.parse(str);
    }
    catch (ParseException e)
    {
      return null;
    }
  }

  /**
   * Finds constants through the enum's static values method by reflection and matches the exact
   * name; a missing key, unknown name or any failure returns null.
   */
  public <T extends Enum> T getEnum(Class<T> enumCls, String key)
  {
    try
    {
      String name = get(key);
      if (name == null)
        return null;

      Method m = enumCls.getDeclaredMethod("values");
      T[] vals = (T[]) m.invoke(null);

      for (T t : vals)
      {
        if (t.name().equals(name))
          return t;
      }
    }
    catch (Throwable e)
    {
    }

    return null;
  }

  public int getInt(String key, int def)
  {
    String str = get(key);
    if (str == null || str.trim().length() == 0)
      return def;

    // Non-numeric text throws NumberFormatException, and surrounding spaces are not trimmed, so "
    // 5" throws too.
    return Integer.parseInt(str);
  }

  public long getLong(String key, long def)
  {
    String str = get(key);
    if (str == null || str.trim().length() == 0)
      return def;

    return Long.parseLong(str);
  }

  public StringMap submap(String prefix)
  {
    StringMap sm = new StringMap();

    for (String key : keySet())
    {
      // With prefix db, key db.url becomes url, while dbx.url is skipped.
      if (key.startsWith(prefix + "."))
        sm.put(key.replaceFirst(prefix + "\\.", ""), get(key));
    }

    return sm;
  }

  @Override
  public String toString()
  {
    try
    {
      StringBuilder sb = new StringBuilder();

      for (String key : keySet())
      {
        // Values are URL-encoded as UTF-8 but keys are appended as they are; pairs are joined with
        // & in the map's iteration order.
        sb.append(sb.length() == 0 ? "" : "&").append(key).append("=").append(URLEncoder.encode(get(key), "utf-8"));
      }

      return sb.toString();
    }
    catch (Throwable t)
    {
      throw new RuntimeException(t);
    }
  }

  @Override
  public String put(String key, String value)
  {
    // A null value is never stored; any existing entry stays and an empty string is returned
    // instead of the previous value.
    if (value == null)
      return "";

    return super.put(key, value);
  }
}
