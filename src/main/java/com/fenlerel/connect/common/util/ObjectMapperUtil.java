/*
 * Holds one shared, pre-configured Jackson ObjectMapper and wraps its reads and writes of lists,
 * maps, single values and strings. Checked Jackson exceptions are rethrown as RuntimeException,
 * except in tryWriteValueAsString, which prints the error and returns null. The mapper is built
 * through Initializer, so a failed build is logged and leaves the field null.
 */
package com.fenlerel.connect.common.util;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ObjectMapperUtil
{

  /**
   * Public and non-final, so code elsewhere can replace the mapper used by every method here.
   */
  public static ObjectMapper mapper = init();

  private static ObjectMapper init()
  {
    Initializer.Callback<ObjectMapper> mapperSupplier = () -> createMapper();

    return Initializer.init("ObjectMapperUtil", mapperSupplier);
  }

  private static ObjectMapper createMapper() throws Throwable
  {
    // Unknown JSON properties are ignored when reading, output is pretty-printed, and objects with
    // no serialisable properties are written as empty objects instead of failing.
    return new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      .configure(SerializationFeature.INDENT_OUTPUT, true)
      .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
  }

  public static <T> List<T> readList(Class<T> cls, String val)
  {
    // Builds a List-of-cls type so elements are bound to cls rather than to generic maps.
    CollectionType ct = mapper.getTypeFactory().constructCollectionType(List.class, cls);

    try
    {
      return mapper.readValue(val, ct);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static <T> List<T> readList(Class<T> cls, File file)
  {
    CollectionType ct = mapper.getTypeFactory().constructCollectionType(List.class, cls);

    try
    {
      return mapper.readValue(file, ct);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Key and value both use cls, so readMap(String.class, json) yields a map of strings to strings.
   */
  public static <T> Map<T, T> readMap(Class<T> cls, String val)
  {
    return readMap(cls, cls, val);
  }

  public static <K, V> Map<K, V> readMap(Class<K> keyCls, Class<V> valCls, String val)
  {
    MapType ct = mapper.getTypeFactory().constructMapType(Map.class, keyCls, valCls);

    try
    {
      return mapper.readValue(val, ct);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static <T> T readValueSafe(Class<T> cls, String val)
  {
    try
    {
      return mapper.readValue(val, cls);
    }
    catch (JsonProcessingException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Nullable
  public static String tryWriteValueAsString(Object obj)
  {
    try
    {
      return mapper.writeValueAsString(obj);
    }
    catch (JsonProcessingException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public static String writeValueAsStringSafe(Object obj)
  {
    // Null input gives an empty string, not the JSON text null.
    if (obj == null)
      return "";

    try
    {
      return mapper.writeValueAsString(obj);
    }
    catch (JsonProcessingException e)
    {
      throw new RuntimeException(e);
    }
  }
}
