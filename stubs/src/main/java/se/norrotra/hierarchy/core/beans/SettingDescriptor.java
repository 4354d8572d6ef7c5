// Stand-in for the framework's setting descriptor, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import se.norrotra.hierarchy.core.enums.ValidationType;
import se.norrotra.standardutils.validation.StringIntegerValidator;

public class SettingDescriptor {

	private final String id;
	private final String name;
	private final String description;
	private final boolean required;
	private final String defaultValue;

	private SettingDescriptor(String id, String name, String description, boolean required, String defaultValue) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.required = required;
		this.defaultValue = defaultValue;
	}

	public static SettingDescriptor createTextfieldSetting(String id, String name, String description, boolean required, String defaultValue, ValidationType validationType) {
		return new SettingDescriptor(id, name, description, required, defaultValue);
	}

	public static SettingDescriptor createTextfieldSetting(String id, String name, String description, boolean required, String defaultValue, StringIntegerValidator validator) {
		return new SettingDescriptor(id, name, description, required, defaultValue);
	}

	public static SettingDescriptor createCheckboxSetting(String id, String name, String description, boolean defaultValue) {
		return new SettingDescriptor(id, name, description, false, String.valueOf(defaultValue));
	}

	public String getId() {
		return id;
	}
}
