/*
 * Stages a conversion status can report, including its outcomes.
 */
package com.fenlerel.fc_common.converter;

public enum ConverterPhase
{
    IDLE,
    CANCELED,
    UPLOADING,
    CONVERTING,
    CONVERT_COMPLETE,
    DOWNLOADING,
    ERROR,
    FAILURE,
    SUCCESS
}
