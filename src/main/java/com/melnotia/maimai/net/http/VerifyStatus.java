/*
 * Carries a verification status code, with one constant for each of its five values.
 */
package com.melnotia.maimai.net.http;

public class VerifyStatus {

  /**
   * Negative codes mean not yet verified or failed, and 0 means under review.
   */
  public static final int VERIFY_NONE = -1;
  public static final int VERIFY_ERROR = -2;
  public static final int VERIFY_ING = 0;
  public static final int VERIFY_PASS = 1;
  public static final int VERIFY_NO = 2;

  /**
   *
   * -1未验证
   * -2 已验证，失败
   * 0审核中
   * 1已验证， 成功
   * 2未通过
   *
   */
  public int status;
}
