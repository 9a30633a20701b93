/*
 * Pairs a test process's ID with its current Status, with getters, setters and a toString; the ID
 * field's example comes from a UUID builder rather than a fixed string.
 */
package com.fenlerel.connect.common.testbeans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

public class TestStatus
{
  @Description("The ID of the test process")
  @Example(builder = Example.UUIDBuilder.class)
  private String processId;
  
  @Description("The current status of the test process")
  private Status status;
  
  public TestStatus()
  {
  }

  public String getProcessId()
  {
    return processId;
  }

  public Status getStatus()
  {
    return status;
  }

  public void setProcessId(String processId)
  {
    this.processId = processId;
  }

  public void setStatus(Status status)
  {
    this.status = status;
  }

  @Override
  public String toString()
  {
    // Example: ID "a1" with a null status prints TestStatus{processId='a1', status=null}.
    return "TestStatus{" + "processId='" + processId + "', status=" + status + '}';
  }
  
  public TestStatus(String processId, Status status)
  {
    this.processId = processId;
    this.status = status;
  }

}
