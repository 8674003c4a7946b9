package com.xs.portfolio.persistence;

import android.app.Application;

/**
 * Application base that hands the request factories the signed-in user's keys; an empty user key
 * means nobody is signed in.
 */
public abstract class BaseApplication extends Application {

	public abstract String getUserKey();

	public abstract String getSecretKey();
}
