// Stand-in for the framework's setting handler, written from the project's calls: each getter answers null when the value is unset or invalid.
package se.norrotra.hierarchy.core.interfaces;

public interface SettingHandler {

	String getString(String id);

	Integer getInt(String id);

	Boolean getBoolean(String id);
}
