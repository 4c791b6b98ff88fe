/*
 * Checked exception that carries only a message string, handed to Exception.
 */
package com.common.util.text;

public final class ServiceException extends Exception {

  public ServiceException(String message) {
    super(message);
  }
}
