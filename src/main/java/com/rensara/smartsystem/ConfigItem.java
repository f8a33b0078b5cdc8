/*
 * Holds one key/value pair; both fields default to empty strings.
 */
package com.rensara.smartsystem;

public final class ConfigItem{
	String key = "";
	String value = "";
}
