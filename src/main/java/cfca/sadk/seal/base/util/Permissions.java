/*
 * Holds two integer permission masks, one with and one without the print bit.
 */
package cfca.sadk.seal.base.util;

public class Permissions {
 
	/**
	 * 权限位：打印(4) + 修改注释(32)
	 */
	public static final int INTERACTIVE_PRINT = 36;
	
	/**
	 * 权限位：仅修改注释(32)，不允许打印
	 */
	public static final int INTERACTIVE_NOPRINT = 32;
	
}
