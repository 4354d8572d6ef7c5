package se.sylavo.osf.jodp.beans;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.SimpleUser;
import se.norrotra.utils.xml.XMLUtils;

/**
 *	Extends the SimpleUser with custom attributes.
 */
public class ExtendedUser extends SimpleUser {

	private static final long serialVersionUID = 7210111193792106923L;

	/**
	 * Final and created in the only constructor, so it is never null. Being a HashMap, it allows
	 * one null key and has no defined iteration order.
	 */
	private final HashMap<String, String> userAttributeMap;

	/**
	 * Default constructor.
	 */
	public ExtendedUser() {
		super();
		userAttributeMap = new HashMap<String, String>();
	}

	/**
	 * Clears the attributes.
	 */
	public void clearAttributes() {
		userAttributeMap.clear();
	}

	/**
	 * Checks if a specific key exists.
	 * 
	 * @param key key to check against.
	 * @return if the key exists or not.
	 */
	public boolean containsAttributeKey( final String key ) {
		return userAttributeMap.containsKey( key );
	}

	/**
	 * Checks if a specific value exists.
	 * 
	 * @param value value to check against.
	 * @return if the value exists or not.
	 */
	public boolean containsAttributeValue( final String value ) {
		// containsValue scans every entry, so its cost grows with the attribute count.
		return userAttributeMap.containsValue( value );
	}

	/**
	 * Get a set of all attributes
	 * 
	 * @return set of all attributes.
	 */
	public Set<Map.Entry<String, String>> getAttributeSet() {
		// Returns the map's live view: removing an entry here removes the attribute. Changing the
		// map while iterating this set can throw ConcurrentModificationException.
		return userAttributeMap.entrySet();
	}

	/**
	 * Returns user attribute keys.
	 * 
	 * @return set of user attribute keys.
	 */
	public Set<String> getAttributeKeySet() {
		// Also a live view; removing a key here removes its attribute.
		return userAttributeMap.keySet();
	}

	/**
	 * Adds an values to the attribute table.
	 * 
	 * @param key to attach the value to.
	 * @param value to save.
	 * @return the previous value for the key, or null if there was none.
	 */
	public String putAttribute( final String key, final String value ) {
		return userAttributeMap.put(key, value);
	}

	/**
	 * Save all provided values to the attribute table.
	 * 
	 * @param attributes map of keys and values.
	 */
	public void putAllAttributes( final Map<? extends String, ? extends String> attributes ) {
		// Incoming values overwrite existing keys; a null map throws NullPointerException.
		userAttributeMap.putAll(attributes);
	}

	/**
	 * Remove an attribute value based on a specific key.
	 * 
	 * @param key of the value to remove.
	 */
	public String removeAttribute( final String key ) {
		return userAttributeMap.remove( key );
	}

	/**
	 * Gets attributes size.
	 * 
	 * @return attributes size
	 */
	public int getAttributeCount() {
		return userAttributeMap.size();
	}

	/**
	 * Get all attribute values.
	 * 
	 * @return collection of attribute values.
	 */
	public Collection<String> getAttributeValues() {
		// Live view; removing a value here removes its entry.
		return userAttributeMap.values();
	}

	/**
	 * Get specific attribute value.
	 * 
	 * @param key to attach the value to.
	 * @return attribute as string.
	 */
	public String getAttribute( final String key ) {
		return userAttributeMap.get( key );
	}

	@Override
	public Element getAdditionalXMLAttributes( Document doc ) {
		final Element userAttributes = doc.createElement("userAttributes");

		// The order of attribute elements follows HashMap iteration and is not stable. An empty
		// map still yields an empty userAttributes element.
		for (Map.Entry<String, String> entry : userAttributeMap.entrySet()) {
			final Element attribute = doc.createElement("attribute");
			userAttributes.appendChild(attribute);

			attribute.appendChild(XMLUtils.createElement("name", entry.getKey(), doc));
			attribute.appendChild(XMLUtils.createElement("value", entry.getValue(), doc));
		}

		return userAttributes;
	}

}
