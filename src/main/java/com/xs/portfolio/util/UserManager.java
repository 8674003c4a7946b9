/*
 * A single shared list of IUserChange listeners that NotifyUserChange calls in the order they
 * registered. The lazy getInstance has no locking.
 */
package com.xs.portfolio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes sign-in and sign-out to the registered listeners.
 */
public class UserManager {

	private static UserManager instance;
	private final List<IUserChange> listeners = new ArrayList<IUserChange>();

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public void register(IUserChange listener) {
		// No duplicate check: a listener added twice is called twice, and each unRegister removes
		// one entry.
		listeners.add(listener);
	}

	public void unRegister(IUserChange listener) {
		listeners.remove(listener);
	}

	public void clear() {
		listeners.clear();
	}

	public void NotifyUserChange(boolean login, boolean isAnonymous) {
		// Iterates over a copy, so a listener may register or unregister during the callback
		// without disturbing this loop.
		for (IUserChange listener : new ArrayList<IUserChange>(listeners)) {
			listener.onchanged(login, isAnonymous);
		}
	}
}
