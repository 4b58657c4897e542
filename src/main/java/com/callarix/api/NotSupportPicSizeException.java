/*
 * Checked IOException subtype, carrying only a message, thrown for an unsupported picture size.
 */
package com.callarix.api;

import java.io.IOException;

/**
 * 不受支持的图片尺寸时,抛出该异常
 */
public class NotSupportPicSizeException extends IOException {

	private static final long serialVersionUID = 8886061880951595021L;

	public NotSupportPicSizeException(String message) {
		super(message);
	}
}
