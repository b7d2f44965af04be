package com.tallavia.mpgplatform;

/**
 * Thrown on an attempt to access an uninitialized object
 */
public class NotInitializedException extends Exception {

  /**
   * A checked exception, so callers must catch or declare it.
   */
  public NotInitializedException() {
    super();
  }

  public NotInitializedException(String error) {
    super(error);
  }
}
