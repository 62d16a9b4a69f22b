/*
 * Carries a string error code alongside the usual message and cause; the one-argument constructor
 * uses that code as the message too.
 */
package cfca.sadk.seal.base.exception;

public class SealException extends Exception {

  private static final long serialVersionUID = 8724252889850188629L;

  /**
   * Set by every constructor and exposed read-only through getCode.
   */
  private String code;

  public SealException(String code) {
    super(code);
    this.code = code;
  }

  public SealException(String code, String message) {
    super(message);
    this.code = code;
  }

  public SealException(String code, Throwable cause) {
    super(cause);
    this.code = code;
  }

  public SealException(String errorCode, String message, Throwable cause) {
    super(message, cause);
    this.code = errorCode;
  }

  public String getCode() {
    return this.code;
  }
}
