/*
 * Carries an error report, made of a request URL, exception text, a numeric code and an internal
 * message, as a plain Gson-exposed value object.
 */
package com.rallalin.ireapassistant.model;

import com.google.gson.annotations.Expose;

public class ErrorInfo {

  @Expose
  private String url;

  @Expose
  private String exceptionMessage;

  @Expose
  private int code;

  @Expose
  private String internalMessage;

  /**
   * super() only runs Object's constructor; all four values are stored as given, with no null
   * checks.
   */
  public ErrorInfo(String url, String exceptionMessage, int code, String internalMessage) {
    super();

    this.url = url;
    this.exceptionMessage = exceptionMessage;
    this.code = code;
    this.internalMessage = internalMessage;
  }

  public int getCode() {
    return code;
  }

  public String getExceptionMessage() {
    return exceptionMessage;
  }

  public String getInternalMessage() {
    return internalMessage;
  }

  public String getUrl() {
    return url;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setExceptionMessage(String exceptionMessage) {
    this.exceptionMessage = exceptionMessage;
  }

  public void setInternalMessage(String internalMessage) {
    this.internalMessage = internalMessage;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Leaves the strings null and the code at 0 until setters run.
   */
  public ErrorInfo() {
  }
}
