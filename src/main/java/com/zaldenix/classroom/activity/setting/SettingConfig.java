package com.zaldenix.classroom.activity.setting;

import com.zaldenix.classroom.frame.components.ConfigManager;

/**
 * User settings kept through ConfigManager: whether the account is saved for automatic login.
 */
public class SettingConfig {
	private static final String AUTO_LOGIN = "autoLogin";

	private static SettingConfig instance;

	/**
	 * Creates the single instance lazily; synchronized so two threads calling it first cannot
	 * create two.
	 */
	public static synchronized SettingConfig Instance() {
		if (instance == null) {
			instance = new SettingConfig();
		}
		return instance;
	}

	/** 是否自动登录，未设置时为false */
	public boolean isAutoLogin() {
		return ConfigManager.Instance().loadBoolean(AUTO_LOGIN);
	}

	/**
	 * Writes straight to ConfigManager; isAutoLogin reads it back on each call, so nothing is
	 * cached here.
	 */
	public void setAutoLogin(boolean isAutoLogin) {
		ConfigManager.Instance().putBoolean(AUTO_LOGIN, isAutoLogin);
	}
}
