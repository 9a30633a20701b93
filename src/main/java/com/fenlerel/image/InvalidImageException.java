package com.fenlerel.image;

/**
 * {@code InvalidImageException} is thrown to indicate
 * problems with images.
 */
public class InvalidImageException extends Exception {
  /**
   * A fixed version id keeps the serialized form independent of a computed one.
   */
  private static final long serialVersionUID = 1;
}
