/*
 * Carries the parameters of a simulated test process: how long it runs, whether it ends in
 * failure, and a reservation period, each documented for generated API descriptions through the
 * Description and Example annotations.
 */
package com.fenlerel.connect.common.testbeans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

public class TestRequest
{
  @Description("Simulated operating time of the test process in milliseconds")
  @Example("10000")
  private long operatingTime;

  @Description("Whether the test process should fail")
  @Example("false")
  private boolean fail;

  @Description("Reservation period in milliseconds")
  @Example("15000")
  private long reservationPeriod;

  /**
   * Leaves every field at its default of zero or false.
   */
  public TestRequest()
  {
  }

  public long getOperatingTime()
  {
    return operatingTime;
  }

  public long getReservationPeriod()
  {
    return reservationPeriod;
  }

  public boolean isFail()
  {
    return fail;
  }

  public TestRequest(long operatingTime, boolean fail, long reservationPeriod)
  {
    this.operatingTime = operatingTime;
    this.fail = fail;
    this.reservationPeriod = reservationPeriod;
  }

}
