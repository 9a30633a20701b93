/*
 * A checked exception that adds nothing to Exception itself.
 */
package com.fenlerel.libfilemng.cryptography;

public class FileEncryptionException extends Exception
{

}
