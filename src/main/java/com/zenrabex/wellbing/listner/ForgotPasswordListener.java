/*
 * Single completion callback; done receives an error message as a String.
 */
package com.zenrabex.wellbing.listner;

public interface ForgotPasswordListener {
	public void done(String error);
}
