package com.brivolix.exception;

/**
 * Thrown when game data or state breaks a rule the code relies on.
 */
public class ZybRuntimeException extends RuntimeException {
	public ZybRuntimeException(String message) {
		super(message);
	}
}
