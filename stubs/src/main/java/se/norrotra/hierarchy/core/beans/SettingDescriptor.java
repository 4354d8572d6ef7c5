// Stand-in for the framework's setting descriptor, written from the project's calls.
package se.norrotra.hierarchy.core.beans;

import se.norrotra.hierarchy.core.enums.ValidationType;
import se.norrotra.standardutils.validation.StringIntegerValidator;

/**
 * The host sets settings from its configuration by @ModuleSetting, so a descriptor keeps nothing.
 */
public class SettingDescriptor {

	public static SettingDescriptor createTextfieldSetting(String id, String name, String description, boolean required, String defaultValue, ValidationType validationType) {
		return new SettingDescriptor();
	}

	public static SettingDescriptor createTextfieldSetting(String id, String name, String description, boolean required, String defaultValue, StringIntegerValidator validator) {
		return new SettingDescriptor();
	}

	public static SettingDescriptor createCheckboxSetting(String id, String name, String description, boolean defaultValue) {
		return new SettingDescriptor();
	}
}
