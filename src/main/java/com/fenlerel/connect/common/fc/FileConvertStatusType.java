/*
 * States a conversion can be in, from awaiting a source file to finished or error.
 */
package com.fenlerel.connect.common.fc;

public enum FileConvertStatusType {
	awaitingSourceFile,
	
	started,
	working,
	finished,
	error;
}
