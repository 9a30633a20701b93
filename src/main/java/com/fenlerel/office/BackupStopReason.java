/*
 * Two constants, NoInternet and BackupOff, give why a backup stops.
 */
package com.fenlerel.office;

public enum BackupStopReason
{
  NoInternet, BackupOff
}
