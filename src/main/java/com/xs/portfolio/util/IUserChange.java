package com.xs.portfolio.util;

/**
 * Told when a user signs in (login true) or out.
 */
public interface IUserChange {
	void onchanged(boolean login, boolean isAnonymous);
}
