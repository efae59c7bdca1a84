package com.alvovia.common.locale;

/**
 * Supplies a language code; the flag's meaning is left to each implementation.
 */
public interface LocaleProvider {
	public String getLanguage();
	public String getLanguage(boolean b);
}
