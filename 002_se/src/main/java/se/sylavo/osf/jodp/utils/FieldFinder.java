/*
 * Lists the fields of a template: each text input with a non-empty text:description becomes a
 * Field built from that name and the input's text. content.xml is read first and styles.xml
 * second, each in document order. The LinkedHashSet keeps the order in which fields are first seen
 * and drops any that Field's equals treats as duplicates.
 */
package se.sylavo.osf.jodp.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import se.sylavo.osf.jodp.beans.Field;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.xml.XMLUtils;

public class FieldFinder {

	public static LinkedHashSet<Field> getFields(ZipFile zipFile, ZipEntry zipEntry) throws IOException, SAXException, ParserConfigurationException {
		
		
		InputStream contentInputStream = zipFile.getInputStream(zipEntry);
		
		Document doc;
		
		doc = XMLUtils.parseXmlFile(contentInputStream, false);
		
		
		NodeList nodeList = doc.getElementsByTagName("text:text-input");
		
		LinkedHashSet<Field> fieldList = new LinkedHashSet<Field>();
				
		for(int i=0; i< nodeList.getLength(); i++){
			
			String name = ((Element) nodeList.item(i)).getAttribute("text:description");
			// getTextContent joins all text under the input, which becomes the field's
			// description.
			String description = nodeList.item(i).getTextContent();
			if (!StringUtils.isEmpty(name)){
				fieldList.add(new Field(name, description));
			}
		}
		
		return fieldList;
	}

	public static LinkedHashSet<Field> getFields(File templateFile) throws IOException, SAXException, ParserConfigurationException {
		
		
		// try-with-resources closes the zip even when parsing throws.
		try (ZipFile templateZip  = new ZipFile(templateFile)) {
			ZipEntry contentEntry = templateZip.getEntry("content.xml");

			LinkedHashSet<Field> fieldList = getFields(templateZip, contentEntry);
			
			ZipEntry styleEntry = templateZip.getEntry("styles.xml");
			
			// Fields from the styles are added after those from the body; any already present are
			// not added twice.
			fieldList.addAll(getFields(templateZip, styleEntry));

			return fieldList;
		}
	}

}
