/*
 * A checked exception for failed UPYUN uploads and policy building, with an optional underlying
 * cause.
 */
package com.valtetro.goodstudent.primary.upyun;

/**
 * 又拍云表单上传失败。
 */
public class UpYunException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpYunException(String message) {
		super(message);
	}

	public UpYunException(String message, Throwable cause) {
		super(message, cause);
	}
}
