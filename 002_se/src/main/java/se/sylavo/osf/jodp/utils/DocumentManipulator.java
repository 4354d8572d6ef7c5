/*
 * Fills in a zipped office text document whose fields are text inputs named by their
 * text:description attribute. The constructor parses content.xml and styles.xml into two DOM
 * trees, and the public set methods edit those trees in memory: inputs become plain text, imported
 * XML or image frames, and page layouts get margins and backgrounds. Image streams passed in are
 * only stored; executeManipulation reads them, writes them under Pictures/, lists them in the
 * manifest and copies every other entry unchanged into a new temporary file. executeManipulation
 * closes the source zip and sets both trees to null, so it must be the last call on an instance.
 */
package se.sylavo.osf.jodp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import se.norrotra.utils.xml.XMLUtils;

public class DocumentManipulator {


	/**
	 * Stays open from the constructor to the end of executeManipulation, which reads the entries
	 * that are not rewritten from it.
	 */
	private ZipFile zipFile;
	private Document styleDocument;
	private Document contentDocument;
	/**
	 * Counts the images added through either logotype method; its value prefixes each entry name,
	 * so "logo.png" becomes "1logo.png" and then "2logo.png".
	 */
	private int logotypeCounter; 
	/**
	 * Keys are the prefixed entry names. Streams are read only in executeManipulation, and since
	 * this is a HashMap they are written in hash order, not call order.
	 */
	private HashMap<String, InputStream> logotypeInputstreamMap = new HashMap<String, InputStream>();
	/**
	 * Stays null until setBackground is called; a later call replaces both the stream and the
	 * name.
	 */
	private InputStream bgInputstream;
	private String bgFilename;
	
	
	/**
	 * The stream is copied to a temporary file because ZipFile can only open a file. The ZipFile
	 * is kept open because executeManipulation copies the other entries from it. A stream that
	 * cannot be read as a package with parsable content and styles throws IOException.
	 */
	public DocumentManipulator(InputStream docInputstream) throws IOException {
		logotypeCounter=0;
		 
		
		File originalFile = null;
		
		try {
			originalFile = File.createTempFile("originalFile", ".odt");
			OutputStream out = new FileOutputStream(originalFile);
			byte buf[] = new byte[1024];
			int len;
			while ((len = docInputstream.read(buf)) > 0)
				out.write(buf, 0, len);
			out.close();
			docInputstream.close();
			
			zipFile = new ZipFile(originalFile);
			InputStream contentInputStream = zipFile.getInputStream(zipFile.getEntry("content.xml"));
			InputStream styleInputStream = zipFile.getInputStream(zipFile.getEntry("styles.xml"));
			
			try {
				contentDocument = XMLUtils.parseXmlFile(contentInputStream, false);
				styleDocument = XMLUtils.parseXmlFile(styleInputStream, false);
				
			} catch (SAXException e) {
				throw new IOException(e);
			} catch (ParserConfigurationException e) {
				throw new IOException(e);
			} 
		}finally{
			if(originalFile != null){
				originalFile.delete();	
			}
		}
	}
	
	
	/**
	 * Both trees are searched, so matching inputs in the styles part are filled as well as those
	 * in the body.
	 */
	public void setField(String fieldName, String value){
		findAndSetField(contentDocument, fieldName, value);
		findAndSetField(styleDocument, fieldName, value);
	} 
	
	/**
	 * The xml must have a single root element. That element replaces the parent of each matching
	 * input, such as the whole paragraph that holds it, and not only the input itself. Only
	 * content.xml is searched.
	 */
	public void setXMLField(String fieldName, String xml) throws ParserConfigurationException, SAXException, IOException{
		NodeList nodeList = contentDocument.getElementsByTagName("text:text-input");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the supplied XML
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder =  factory.newDocumentBuilder();
		Reader reader = new CharArrayReader(xml.toCharArray());
		Document inputDocument = builder.parse(new InputSource(reader));
		Node firstNode = inputDocument.getDocumentElement();
		// Backwards over the live list as in findAndSetField, so no input is skipped.
		for(int i=nodeList.getLength()-1; i>-1; i--){
			String name = ((Element) nodeList.item(i)).getAttribute("text:description");
			if (name.equals(fieldName)){
				// importNode makes a new copy for each match, so one parsed root can replace
				// several parents.
				Node importXml = contentDocument.importNode(firstNode, true);
				Node parentNode = nodeList.item(i).getParentNode();
				Node parentPNode = parentNode.getParentNode();
					parentPNode.insertBefore(importXml, parentNode);
					parentPNode.removeChild(parentNode);
				
			}
		}
	}
	
	/**
	 * Adds an image of the given size in centimetres in place of every matching input in both
	 * trees. Both frames point to the same prefixed Pictures/ name, so one entry serves both.
	 */
	public void setLogotypeField(String fieldName, InputStream ltInputstream, String filename, Double height, Double width){
		
		// Prefix with a counter so that images with the same name get separate entries
		logotypeCounter = logotypeCounter+1;
		filename = logotypeCounter+filename;
		logotypeInputstreamMap.put(filename, ltInputstream);
		// The frame is created by the tree it goes into, because a DOM node created by one
		// document cannot be inserted into another.
		Element frameElement = getImageElement(contentDocument, filename, height, width);
		NodeList nodeList = contentDocument.getElementsByTagName("text:text-input");
		setImageElement(nodeList, fieldName, frameElement);
		
		frameElement = getImageElement(styleDocument, filename, height, width);
		nodeList = styleDocument.getElementsByTagName("text:text-input");
		setImageElement(nodeList, fieldName, frameElement);
		
		
	
	}
	
	private Element getImageElement(Document doc, String filename, Double height, Double width){
		int length = filename.length();
		
	
		Element frameElement = doc.createElement("draw:frame");
		frameElement.setAttribute("draw:name", filename.substring(length-3, length-1));
		frameElement.setAttribute("text:anchor-type", "as-char");
		frameElement.setAttribute("svg:x", "0cm");
		frameElement.setAttribute("svg:y", "0cm");
		// Double concatenation gives the decimal form, so a width of 3.0 is written as "3.0cm".
		frameElement.setAttribute("svg:width", width+"cm");
		frameElement.setAttribute("svg:height", height+"cm");
		frameElement.setAttribute("draw:z-index", "1");
		
		Element imageElement = doc.createElement("draw:image");
		imageElement.setAttribute("xlink:href", "Pictures/"+filename);
		imageElement.setAttribute("xlink:type", "simple");
		imageElement.setAttribute("xlink:show", "embed");
		imageElement.setAttribute("xlink:actuate", "onLoad");
	
		frameElement.appendChild(imageElement);
		return frameElement;
	}
	
	private void setImageElement(NodeList nodeList, String fieldName, Element imageFrameElement){
		// Backwards over the live list as in findAndSetField; each input gets its own copy of the frame.
		for(int i=nodeList.getLength()-1; i>-1; i--){
			
			String name = ((Element) nodeList.item(i)).getAttribute("text:description");
			if (name.equals(fieldName)){
				Node parentNode = nodeList.item(i).getParentNode();
				// Unlike setXMLField, only the input is replaced, so the surrounding paragraph and
				// its text stay in place.
				parentNode.replaceChild(imageFrameElement.cloneNode(true), nodeList.item(i));
				
			}
		}
	}
	
	
	/**
	 * Parses xml and appends its root element to the first office:automatic-styles element in
	 * content.xml. Styles elsewhere are left alone.
	 */
	public void setStyleXML(String  xml) throws SAXException, IOException, ParserConfigurationException{
		
		NodeList nodeList = contentDocument.getElementsByTagName("office:automatic-styles");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the supplied XML
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder =  factory.newDocumentBuilder();
		Reader reader = new CharArrayReader(xml.toCharArray());
		Document inputDocument = builder.parse(new InputSource(reader));
		Node firstNode = inputDocument.getDocumentElement();
		Node importXml;
		if (nodeList != null){
			importXml = contentDocument.importNode(firstNode, true);
			nodeList.item(0).appendChild(importXml);
			
		}
	}
	
	/**
	 * Adds the picture as the first child of every style:page-layout-properties element in the
	 * styles. The stream is kept until executeManipulation writes it.
	 */
	public void setBackground(InputStream bgInputstream, String filename) {
		
		this.bgInputstream = bgInputstream;
		this.bgFilename = filename; 
				
		NodeList nodeList = styleDocument.getElementsByTagName("style:page-layout-properties");
		
		Element backgroundElement = styleDocument.createElement("style:background-image");
		
		backgroundElement.setAttribute("xlink:href", "Pictures/"+bgFilename);
		backgroundElement.setAttribute("xlink:type", "simple");
		backgroundElement.setAttribute("xlink:actuate", "onLoad");
		backgroundElement.setAttribute("style:position", "center center");
		backgroundElement.setAttribute("style:repeat", "no-repeat");
		
		
		for(int i=0; i<nodeList.getLength(); i++){
			nodeList.item(i).insertBefore(backgroundElement.cloneNode(true),nodeList.item(i).getFirstChild());
		}
	}
	

	/**
	 * Uses the same counter prefix as setLogotypeField. Each frame keeps its own attributes, such
	 * as size and position, and only its children change.
	 */
	public void setLogotype(InputStream ltInputStream, String filename) {
		logotypeCounter = logotypeCounter+1;
		filename = logotypeCounter+filename;
		logotypeInputstreamMap.put(filename, ltInputStream);
		
		NodeList nodeList = styleDocument.getElementsByTagName("draw:frame");
		Element logotypeElement = styleDocument.createElement("draw:image");
		
		logotypeElement.setAttribute("xlink:href", "Pictures/"+filename);
		logotypeElement.setAttribute("xlink:type", "simple");
		logotypeElement.setAttribute("xlink:show", "embed");
		logotypeElement.setAttribute("xlink:actuate", "onLoad");
		
		// Replace the contents of every frame in the styles with the logotype image
		for(int i=0; i<nodeList.getLength(); i++){
			NodeList childNodes = nodeList.item(i).getChildNodes();
			// The loop goes backwards because childNodes is live; a forward loop would skip every
			// second child as earlier ones are removed.
			for(int j=childNodes.getLength()-1; j> -1; j--){
				nodeList.item(i).removeChild(childNodes.item(j));
			}
			nodeList.item(i).appendChild(logotypeElement.cloneNode(true));
		}
	}


	/**
	 * Sets fo:margin-left on the first page layout, which must already carry that attribute.
	 * marginCm must parse as a float, or Float.valueOf throws after the margin has been written.
	 */
	public void setMargin(String marginCm) {
		NodeList nodeList = styleDocument.getElementsByTagName("style:page-layout-properties");
		
		Node pageLayout;
		if (nodeList != null){
			
			pageLayout = nodeList.item(0);
			NamedNodeMap pageLayoutAttributes = pageLayout.getAttributes();
			Node node = pageLayoutAttributes.getNamedItem("fo:margin-left");
				
			node.setNodeValue(marginCm+"cm");

			// For wide margins, pull the header style back to the left with a negative margin
			if (Float.valueOf(marginCm) > 4){
				nodeList = styleDocument.getElementsByTagName("style:style");
				Node nameAttribute;
				Node tableProperties;
				NamedNodeMap tableAttributes;
				Node marginNode;
				if (nodeList != null){
					for(int i=0; i< nodeList.getLength(); i++){
						nameAttribute = nodeList.item(i).getAttributes().getNamedItem("style:name");
						
						if (nameAttribute.getNodeValue().equals("Sidhuvud")){
							// The first child must be the properties element with fo:margin-left;
							// a text node in that place has no attributes.
							tableProperties = nodeList.item(i).getFirstChild();
							tableAttributes = tableProperties.getAttributes();
							marginNode = tableAttributes.getNamedItem("fo:margin-left");
							 
							// For a margin of "6" this writes (6 - 2) * -1 = -4.0, giving
							// "-4.0cm". Only the first style with that name is changed, and then
							// the method returns.
							marginNode.setNodeValue(String.valueOf((Float.valueOf(marginCm) - 2) * -1 )+"cm");
							return;
						}
					}

				}
			}
		}
		
	}



	public void removePlaceHolders() {
		removePlaceHolders(contentDocument);
		removePlaceHolders(styleDocument);
	}

	/**
	 * An empty text node takes each placeholder's place. The loop runs backwards for the same
	 * live-list reason as findAndSetField.
	 */
	private void removePlaceHolders(Document doc) {
		
		NodeList nodeList = doc.getElementsByTagName("text:placeholder");
		Node parentNode;
		for(int i=nodeList.getLength()-1;i>-1; i--){
			parentNode = nodeList.item(i).getParentNode();
			parentNode.replaceChild(doc.createTextNode(""), nodeList.item(i));
		}
	}


	
	/**
	 * Serializes both trees to temporary files, then copies each source entry in source order into
	 * a new zip, swapping in the rewritten XML. The caller owns the returned temporary file. The
	 * finally block closes the source and clears the state even when writing fails.
	 */
	public File executeManipulation() throws IOException, TransformerFactoryConfigurationError, TransformerException {
		
		File style = writeDOMToFile("styles", styleDocument);
		File content = writeDOMToFile("content", contentDocument);
		
		
		Enumeration<? extends ZipEntry> e = zipFile.entries();
		File modifiedFile = File.createTempFile("modifiedFile", ".odt");
		try{
			
			ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(modifiedFile)));
			
			String currentPath;
			ZipEntry ze;
			BufferedInputStream zipIn = null;
			while(e.hasMoreElements()){
				
				ze = e.nextElement();
				currentPath=ze.getName();
				
				int count;
				byte data[] = new byte[4096];
				
				if (currentPath.equals("styles.xml")){
					zipIn = new BufferedInputStream(new FileInputStream(style),4096);
					
					// A new entry is used because the rewritten XML no longer matches the size and
					// checksum recorded in the source entry.
					zipOut.putNextEntry(new ZipEntry(ze.getName()));
					
					while ((count = zipIn.read(data, 0, 4096)) != -1) {
						zipOut.write(data, 0, count);
					}
					
					// Added images are written right after styles.xml
					if (bgInputstream != null){
						// Closing before reassigning releases the previous stream; closing the
						// buffer also closes the caller's image stream under it.
						zipIn.close();
						zipIn = new BufferedInputStream(bgInputstream,4096);
						zipOut.putNextEntry(new ZipEntry("Pictures/"+bgFilename));
						data = new byte[4096];
						while ((count = zipIn.read(data, 0, 4096)) != -1) {
							zipOut.write(data, 0, count);
						}
					}
					
					
					if(logotypeInputstreamMap.size() != 0){
						
						Set<String> set = logotypeInputstreamMap.keySet();
						Iterator<String> iter = set.iterator();
						String key;
						while(iter.hasNext()){
							key = iter.next();
							
							zipIn.close();
							zipIn = new BufferedInputStream(logotypeInputstreamMap.get(key),4096);
							zipOut.putNextEntry(new ZipEntry("Pictures/"+key));
							data = new byte[4096];
							while ((count = zipIn.read(data, 0, 4096)) != -1) {
								zipOut.write(data, 0, count);
							}
						}
					}
					
				}else if(currentPath.equals("content.xml")){
					
					zipIn = new BufferedInputStream(new FileInputStream(content),4096);
					
					zipOut.putNextEntry(new ZipEntry(ze.getName()));
					
					
					while ((count = zipIn.read(data, 0, 4096)) != -1) {
						zipOut.write(data, 0, count);
					}
				}else if(currentPath.equals("META-INF/manifest.xml")){
					
					// The added images are listed in the manifest too, or the office refuses to load the document.
					zipIn = new BufferedInputStream(zipFile.getInputStream(ze),4096);
					// With a background "bg.jpg" and a logotype "1logo.png", two file-entry
					// elements are inserted just before the closing manifest tag. If that tag is
					// absent, replace changes nothing.
					String pictures = bgFilename != null ? "<manifest:file-entry manifest:full-path=\"Pictures/" + bgFilename + "\" manifest:media-type=\"\"/>" : "";
					for(String key : logotypeInputstreamMap.keySet()){
						pictures += "<manifest:file-entry manifest:full-path=\"Pictures/" + key + "\" manifest:media-type=\"\"/>";
					}
					zipOut.putNextEntry(new ZipEntry(ze.getName()));
					zipOut.write(new String(zipIn.readAllBytes(), "UTF-8").replace("</manifest:manifest>", pictures + "</manifest:manifest>").getBytes("UTF-8"));
				}else{ 
					
					zipIn = new BufferedInputStream(zipFile.getInputStream(ze),4096);
					zipOut.putNextEntry(ze);
					while ((count = zipIn.read(data, 0, 4096)) != -1) {
						zipOut.write(data, 0, count);
					}
				}
				// Closes the stream last opened in whichever branch ran, including the last image
				// stream after styles.xml.
				zipIn.close();
			}
			
			zipOut.close();
		}finally{
			style.delete();
			content.delete();
			zipFile.close();
			styleDocument = null;
			contentDocument = null;
			this.bgInputstream = null;
			this.bgFilename = null;
		}
		
		return modifiedFile;
	}
	
	
	/**
	 * Goes backwards because the list from getElementsByTagName is live and each replaced input
	 * drops out of it; going forwards would skip the input after each match. The value goes in as
	 * a text node, so any markup in it is escaped on output and not parsed.
	 */
	private void findAndSetField(Document doc, String fieldName, String value){
		NodeList nodeList = doc.getElementsByTagName("text:text-input");
	 
		Node parentNode;
		for(int i=nodeList.getLength()-1;i>-1; i--){
			String name = ((Element) nodeList.item(i)).getAttribute("text:description");
			if (name.equals(fieldName)){
				parentNode = nodeList.item(i).getParentNode();
				parentNode.replaceChild(doc.createTextNode(value), nodeList.item(i));
			}
		}
	}
	
	
	/**
	 * An identity Transformer writes the tree unchanged to a new temporary file named with the
	 * given prefix; the caller deletes the file.
	 */
	private File writeDOMToFile(String filename, Document doc) throws IOException, TransformerFactoryConfigurationError, TransformerException{
		Source source = new DOMSource(doc);
		File file = File.createTempFile(filename, ".xml");
		
		Result result = new StreamResult(file);
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
		return file;
		
	}
	
}
