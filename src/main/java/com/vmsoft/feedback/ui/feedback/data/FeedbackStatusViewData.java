/*
 * Holds a submit's outcome and its message. Neither field can change, and the constructor checks
 * neither for null.
 */
package com.vmsoft.feedback.ui.feedback.data;

import java.io.Serializable;

/**
 * The outcome of a submit and its message. Serializable, so it can be kept in saved state.
 */
public final class FeedbackStatusViewData implements Serializable {
  public enum Status { Success, Error }

  private final Status status;
  private final String message;

  public FeedbackStatusViewData(Status status, String message) {
    this.status = status;
    this.message = message;
  }

  public Status getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
