/*
 * A checked exception with no message or cause.
 */
package com.fenlerel.gcp;

public class GCloudPrintException extends Exception
{

  private static final long serialVersionUID = 1L;

  public GCloudPrintException()
  {
    super();
  }

}
