/*
 * Runs a named setup step, times it, prints the outcome and elapsed milliseconds to standard
 * output, and turns any Throwable into a default return value instead of letting it propagate. The
 * shorter variants delegate to the three-argument init.
 */
package com.fenlerel.connect.common.util;

public class Initializer
{

  //shortcut
  public static void init(String name, VoidCallback callback)
  {
    init(name, callback, null);
  }

  private static void log(Object... args)
  {
    StringBuilder sb = new StringBuilder();
    for (Object arg : args)
      sb.append(arg.toString()).append("\t");

    System.out.println(sb.toString().trim());

    for (Object arg : args)
    {
      // Throwables also get their stack trace printed after the summary line.
      if (arg instanceof Throwable)
      {
        ((Throwable) arg).printStackTrace();
      }
    }
  }

  //default null
  public static <T> T init(String name, Callback<T> callback)
  {
    return init(name, callback, null);
  }

  /**
   * @return callback result or the given default value in case of failure
   */
  public static <T> T init(String name, Callback<T> callback, T defaultValueIfError)
  {
    long hint = System.currentTimeMillis();

    try
    {
      T toReturn = callback.call();
      log(name + " initialization successfull", System.currentTimeMillis() - hint);
      return toReturn;
    }
    catch (Throwable err)
    {
      log(name + " initialization failure", System.currentTimeMillis() - hint, err);
      return defaultValueIfError;
    }
  }

  public static interface Callback<T>
  {
    public T call() throws Throwable;
  }

  /**
   * Lets a no-result lambda stand in for a Callback; call runs vcall and returns null.
   */
  public static interface VoidCallback extends Callback<Void>
  {

    @Override
    default Void call() throws Throwable
    {
      vcall();
      return null;
    }

    public void vcall() throws Throwable;

  }

}
