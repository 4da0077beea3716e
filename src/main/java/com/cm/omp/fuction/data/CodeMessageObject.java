/*
 * Carries one SDK call's outcome: a string result code, "000000" on success in the tests, a
 * message, and an untyped payload callers must check and cast.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>SDK调用的结果：结果码、消息和返回对象</li>
 * </ul>
 * 
 */
public class CodeMessageObject {

	private String code;
	private String message;
	private Object object;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

}
