// Stand-in for the framework's library, written from the project's calls.
package se.norrotra.standardutils.enums;

public class EnumUtils {

	/**
	 * True when value is exactly the name of a constant of the enum.
	 */
	public static <E extends Enum<E>> boolean isEnum(Class<E> enumClass, String value) {
		return toEnum(enumClass, value) != null;
	}

	/**
	 * Returns the constant named exactly value, or null when there is none.
	 */
	public static <E extends Enum<E>> E toEnum(Class<E> enumClass, String value) {

		for (E constant : enumClass.getEnumConstants()) {
			if (constant.name().equals(value)) {
				return constant;
			}
		}
		return null;
	}
}
