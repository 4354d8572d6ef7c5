/*
 * Serves the public side of a template-based document service: it lists categories, searches
 * templates, and fills a chosen template with form values to send back as a download. Page methods
 * build a DOM document through createDocument, append one section element and return it in a
 * ModuleResponse. Download paths instead write straight to the servlet response and return null.
 * generate does the main work: it loads the template, merges request parameters, category field
 * values, component XML, logos, background and margin through a DocumentManipulator, and can
 * convert the result on one of the configured OpenOffice hosts. init or update must run first,
 * since they build the DAOs and read the conversion settings into allowConvert and hosts.
 */
package se.sylavo.osf.jodp.modules;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import se.sylavo.osf.jodp.beans.Background;
import se.sylavo.osf.jodp.beans.Category;
import se.sylavo.osf.jodp.beans.CategoryField;
import se.sylavo.osf.jodp.beans.ComponentField;
import se.sylavo.osf.jodp.beans.ExtendedUser;
import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.beans.Logotype;
import se.sylavo.osf.jodp.beans.LogotypeGroup;
import se.sylavo.osf.jodp.beans.LogotypeGroupSetting;
import se.sylavo.osf.jodp.beans.Template;
import se.sylavo.osf.jodp.daos.BackgroundDao;
import se.sylavo.osf.jodp.daos.CategoryDao;
import se.sylavo.osf.jodp.daos.CategoryFieldDao;
import se.sylavo.osf.jodp.daos.CategoryMappingDao;
import se.sylavo.osf.jodp.daos.ComponentFieldDao;
import se.sylavo.osf.jodp.daos.LogotypeDao;
import se.sylavo.osf.jodp.daos.LogotypeGroupDao;
import se.sylavo.osf.jodp.daos.LogotypeGroupSettingDao;
import se.sylavo.osf.jodp.daos.TemplateDao;
import se.sylavo.osf.jodp.enums.DocumentType;
import se.sylavo.osf.jodp.utils.DocumentConverter;
import se.sylavo.osf.jodp.utils.DocumentManipulator;
import se.norrotra.hierarchy.core.beans.ModuleResponse;
import se.norrotra.hierarchy.core.beans.SettingDescriptor;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.enums.ValidationType;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.interfaces.SettingHandler;
import se.norrotra.hierarchy.modules.AnnotatedModule;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.utils.http.RequestUtils;
import se.norrotra.utils.http.URIParser;
import se.norrotra.utils.mime.MimeUtils;
import se.norrotra.utils.numbers.NumberUtils;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.time.TimeUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.norrotra.utils.xml.XMLUtils;

public class PublicModule extends AnnotatedModule{
	
	/**
	 * Settings this module adds to those of the parent class; getSettings merges them, and
	 * setSettingValues reads them back by the same keys.
	 */
	private static final ArrayList<SettingDescriptor> SETTINGDESCRIPTORS = new ArrayList<SettingDescriptor>();
	
	private CategoryDao categoryDao;
	private CategoryMappingDao categoryMappingDao;
	private TemplateDao templateDao;
	private CategoryFieldDao categoryFieldDao;
	private ComponentFieldDao componentFieldDao;
	private BackgroundDao backgroundDao; 
	private LogotypeDao logotypeDao;
	private LogotypeGroupSettingDao logotypeGroupSettingDao;
	private LogotypeGroupDao logotypeGroupDao;
	
	/**
	 * Set to true only together with storing at least one complete host and port pair, so the
	 * conversion code can expect hosts to hold an entry.
	 */
	private Boolean allowConvert = false;
	/**
	 * Conversion hosts in the order they are tried, primary first. Entries are keyed by address,
	 * so if both settings name the same address only one entry remains, holding the secondary
	 * port.
	 */
	private LinkedHashMap<String,Integer> hosts = null;

	static{

		SETTINGDESCRIPTORS.add(SettingDescriptor.createCheckboxSetting("allowConvert", "Tillåt konvertering av dokument", "Klicka i denna om konvertering av dokument skall tillåtas", false));
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("hostAddress1", "Primär OpenOffice.org server", "Adressen till servern där OpenOffice finns installerat", false, "127.0.0.1", ValidationType.STRING));
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("hostPort1", "Port", "Primär port att ansluta på", false, "8100", ValidationType.INT));
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("hostAddress2", "Sekundär OpenOffice.org server", "Adressen till servern där OpenOffice finns installerat", false, "", ValidationType.STRING));
		SETTINGDESCRIPTORS.add(SettingDescriptor.createTextfieldSetting("hostPort2", "Port", "Sekundär port att ansluta på", false, "", ValidationType.INT));
			
	}
	
	@Override
	public void init(ModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {

		super.init(moduleDescriptor, sectionInterface, dataSource);
		// initDaos reads the inherited dataSource field, so it runs after the parent's init.
		initDaos();
		// A fresh map is needed before the settings are read, because setSettingValues only adds
		// entries.
		hosts = new LinkedHashMap<String, Integer>();
		setSettingValues(moduleDescriptor.getSettingHandler());
	}
	
	@Override
	public void update(ModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {
		super.update(moduleDescriptor, dataSource);
		initDaos();
		// setSettingValues only ever sets allowConvert to true, so it is reset here; otherwise
		// switching conversion off would keep the old true value. hosts is rebuilt for the same
		// reason, so hosts removed from the settings are dropped.
		hosts = new LinkedHashMap<String, Integer>();
		allowConvert = false;
		setSettingValues(moduleDescriptor.getSettingHandler());
	}
	
	/**
	 * Creates one DAO per table group on the current dataSource. logotypeGroupDao takes the
	 * logotype and group setting DAOs, so those two must be built before it.
	 */
	private void initDaos(){
		this.categoryDao = new CategoryDao(dataSource);
		this.categoryMappingDao = new CategoryMappingDao(dataSource);
		this.templateDao = new TemplateDao(dataSource);
		this.categoryFieldDao = new CategoryFieldDao(dataSource);
		this.backgroundDao = new BackgroundDao(dataSource);
		this.componentFieldDao = new ComponentFieldDao(dataSource);
		this.logotypeDao = new LogotypeDao(dataSource);
		this.logotypeGroupSettingDao = new LogotypeGroupSettingDao(dataSource);
		this.logotypeGroupDao = new LogotypeGroupDao(dataSource, logotypeDao, logotypeGroupSettingDao);
		this.categoryDao.checkTables();
	}

	/**
	 * Three outcomes: allowConvert unset or false leaves conversion off. True with at least one
	 * complete address and port pair enables it and stores each complete pair. True with no
	 * complete pair logs and throws, so a module that enables conversion without a host fails to
	 * initialise. For example, hostAddress1 set without hostPort1, with pair 2 complete, stores
	 * only host 2.
	 */
	private void setSettingValues(SettingHandler settingHandler) {

		Boolean allowConvert = settingHandler.getBoolean("allowConvert");
		String hostAddress1 = settingHandler.getString("hostAddress1");
		Integer hostPort1 = settingHandler.getInt("hostPort1");
		String hostAddress2 = settingHandler.getString("hostAddress2");
		Integer hostPort2 = settingHandler.getInt("hostPort2");
		
		if(allowConvert != null){
			if(allowConvert && ((hostAddress1 != null && hostPort1 != null) || (hostAddress2 != null && hostPort2 != null))){
				this.allowConvert = allowConvert;
				if(allowConvert){
					if(hostAddress1 != null && hostPort1 != null) hosts.put(hostAddress1, hostPort1);
					if(hostAddress2 != null && hostPort2 != null) hosts.put(hostAddress2, hostPort2);
				}
			}else if(allowConvert){
				log.warn("No OpenOffice installation host is specified in modulesettings");
				throw new RuntimeException("Module not properly configured. No OpenOffice intallation host is specified. Please check module settings.");
			}
		}
	}
	
	/**
	 * Shows the categories that apply to the caller. An ExtendedUser gets the categories mapped to
	 * them, or the global ones when the mapping lookup returns null. Any other user, including
	 * null, gets the global ones. If that gives no list at all, the full archive page is shown
	 * instead.
	 */
	@Override
	public ModuleResponse defaultMethod(HttpServletRequest req,
			HttpServletResponse res, User user, URIParser uriParser)
			throws Exception {
		
		ArrayList<Category> categoryList = null;

		if(user != null && user instanceof ExtendedUser){
		
			ArrayList<Integer> categoryIDList = categoryMappingDao.getMatchingCategoryIDs((ExtendedUser)user);
			
			if(categoryIDList == null){
				categoryList = categoryDao.getGlobal(true, false, false);
			}else{
				categoryList = categoryDao.get(categoryIDList, true, false, false);
			}
		}else{
			categoryList = categoryDao.getGlobal(true, false, false);
		}

		if(categoryList == null){
			return archive(req, res, user, uriParser);
		}
		
		Document doc = createDocument(req, uriParser);
		// Categories are appended under the root element made by createDocument, which is the
		// document's first child.
		Element prioritizedCategorysElement = doc.createElement("prioritizedCategorys"); 
		doc.getFirstChild().appendChild(prioritizedCategorysElement);
		
		for(Category category : categoryList){
			prioritizedCategorysElement.appendChild(category.toXML(doc));
		}
		
		return new ModuleResponse(doc);
		
	}
	
	/**
	 * Lists every category. When the DAO returns null the page still renders, with an empty
	 * archive element.
	 */
	@WebPublic
	public ModuleResponse archive(HttpServletRequest req,
			HttpServletResponse res, User user, URIParser uriParser)throws Exception {
		
		ArrayList<Category> categoryList = categoryDao.getAll(true, false, false);
		Document doc = createDocument(req, uriParser);
		Element archiveElement = doc.createElement("archive"); 
		doc.getFirstChild().appendChild(archiveElement);
		
		if(categoryList != null){
			for(Category category : categoryList){
				archiveElement.appendChild(category.toXML(doc));
			}
		}
		
		return new ModuleResponse(doc);
	}
	
	/**
	 * Only a POST with a non-empty searchstring runs a search; a GET or an empty string falls
	 * through to the search form.
	 */
	@WebPublic
	public ModuleResponse search(HttpServletRequest req,
			HttpServletResponse res, User user, URIParser uriParser) throws Exception {

		String searchString = req.getParameter("searchstring");
		
		if(req.getMethod().equalsIgnoreCase("POST") && !StringUtils.isEmpty(searchString)){ 
			
			// The term is wrapped in % wildcards on both sides before it is passed to the DAO.
			ArrayList<Template> templateList = templateDao.getMatching("%" + searchString + "%", false,true);
			Document doc = createDocument(req, uriParser);
			Element searchResultsElement = doc.createElement("searchResults");
			doc.getFirstChild().appendChild(searchResultsElement);
			
			if(templateList != null){
				
				for(Template template : templateList){
					
					// Each template's category is read so that its name can be shown next to the
					// match.
					Category category = categoryDao.get(template.getCategoryID(), false);
					Element catElement = doc.createElement("category");
					catElement.appendChild(XMLUtils.createElement("name", category.getName(), doc));
					// appendChild returns the node it added, so the category element ends up
					// inside the template element, not beside it.
					searchResultsElement.appendChild(template.toXML(doc)).appendChild(catElement);
				}
			}

			return new ModuleResponse(doc);
			
		} // No searchstring specified, display search form.
		Document doc = createDocument(req, uriParser);
		doc.getFirstChild().appendChild(doc.createElement("searchForm"));
		return new ModuleResponse(doc);
	}
	
	/**
	 * Expects exactly three URI segments, the third an integer template ID; anything else logs and
	 * falls back to defaultMethod. A template without fields is sent unchanged. One with fields
	 * shows its form on GET, and on any other method fills the fields and sends the result.
	 */
	@WebPublic
	public ModuleResponse generate(HttpServletRequest req,
			HttpServletResponse res, User user, URIParser uriParser)
			throws Exception, ValidationException {
		
		Template template = null;
		
		// The assignment inside the condition loads the template only after the size and number
		// checks pass.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (template = templateDao.get(Integer.parseInt(uriParser.get(2)), true, true)) != null){
			
			if(template.getFields() != null){
				
				// Only GET shows the form; every other method is treated as a submission.
				if(req.getMethod().equalsIgnoreCase("GET")){
					return showGenerateTemplateForm(template, req, uriParser, user, null);
				}else{
					log.info("Generating template " + template + " for user " + user + "...");
					
					long startTime = System.currentTimeMillis();
					
					// The manipulator works on the template's stored file. All the setField and
					// similar calls below must come before executeManipulation, which produces the
					// output file.
					DocumentManipulator manipulator = new DocumentManipulator(template.getBlob().getBinaryStream());

					if(template.getFields() != null){
						// Per field: a missing parameter means the value comes from a mapping; a
						// non-empty one is written as is; an empty one is written as empty unless
						// the field is required.
						for(Field field : template.getFields()){
							String fieldValue = req.getParameter(field.getName());
							if(fieldValue == null){
								// A mapping ID of 0 counts as no category mapping, so such fields
								// go on to the component mapping check.
								if(field.getCategoryFieldMapping() != null && field.getCategoryFieldMapping() != 0){
									CategoryField cField = categoryFieldDao.get(field.getCategoryFieldMapping());
									manipulator.setField(field.getName(), cField.getValue());
								}else if(field.getComponentFieldMapping() != null){
									checkComponentValue(manipulator, field, req);
								}
								// A field with neither mapping is left untouched.
								continue;
							}else if(!fieldValue.equals("")){
								manipulator.setField(field.getName(), fieldValue);
							}else{
								// The first empty required field stops generation and redisplays
								// the form with the submitted values and that one error; later
								// fields are not checked.
								if(field.isRequired()){
									ValidationException validationException = new ValidationException(new ValidationError(field.getName(), ValidationErrorType.RequiredField));
									return showGenerateTemplateForm(template, req, uriParser, user, validationException );
								}
								manipulator.setField(field.getName(), "");
							}
						}
					}
					
					//Kontrollera backgrundbilden
					String bgFilename = req.getParameter("backgroundImage");
					// A missing or empty filename means no background. An unknown filename is
					// ignored below.
					Boolean backgroundImage = bgFilename != null && !bgFilename.equals("");
					
					// An empty or missing marginCm leaves the template's margins as they are.
					String marginCm = req.getParameter("marginCm");
					Boolean changeMargin = marginCm != null && !marginCm.equals("");
					
					if(backgroundImage){
						Background background = backgroundDao.getByFilename(bgFilename, true, false);
						if(background != null){
							manipulator.setBackground(background.getOrgImage().getBinaryStream(), bgFilename);
						}
					}
					
					if(changeMargin){
						manipulator.setMargin(marginCm);
					}

					File docFile = null;
					FileInputStream in = null;
					
					String format = req.getParameter("convertFormat");
					
					// Conversion happens only when it is enabled in the settings and a format
					// other than the OpenDocument text value is posted; a missing convertFormat
					// gives the plain OpenDocument download.
					if(allowConvert && format != null && !format.equals(DocumentType.OpenDocument_Text.toString())){ //User wants to generate a document in another format than open document
						
						if(format != null && !format.equals(DocumentType.OpenDocument_Text)){

							// Placeholders are removed only on this path, before the manipulated
							// file is written out for conversion.
							manipulator.removePlaceHolders();
							docFile = manipulator.executeManipulation();

							log.info("Generated template " + template + " for user " + user + " in " + TimeUtils.millisecondsToString(System.currentTimeMillis() - startTime) + " ms");
							
							long convertStart = System.currentTimeMillis();
							
							log.info("Converting template " + template + " to format " + format + " for user " + user + "...");
							
							//While ((format not successfully converted) && hosts) hosts.next();
							File formattedFile = null;
										
							// Counts the hosts not yet tried. With two hosts, a connection failure
							// on the first leaves 1 and moves on; a failure on the second leaves 0
							// and ends the request with an exception.
							int retries = hosts.size();
							
							// LinkedHashMap iteration follows insertion order, so the primary host
							// is tried first; a successful conversion breaks out at once.
							for(Map.Entry<String,Integer> host : hosts.entrySet()){
								try {
									retries--;
									DocumentConverter docConverter = new DocumentConverter(host.getKey(), host.getValue());		
									
									formattedFile = docConverter.convertUsingStreams(docFile, format);
									break;
									
								} catch (OpenOfficeException oe){
									log.warn("Unable to connect to OpenOffice instance on host: " + host.getKey());
									
									if(retries != 0){
										log.info("Trying to connect to another OpenOffice instance (" + retries + " retries left)");
										continue;
									}else{
										log.error("Unable to connect to any OpenOffice host configured in modulesettings");
										throw new Exception("Cannot connect to any OpenOffice instance");
									}
								}catch(Exception e){
									// Any failure other than OpenOfficeException is wrapped and
									// thrown without trying the remaining hosts.
									throw new Exception(e);
								}
							}
							// The intermediate OpenDocument file is not needed once it has been
							// converted.
							docFile.delete();
							
							log.info("Converted template " + template + " for user " + user + " in " + TimeUtils.millisecondsToString(System.currentTimeMillis() - convertStart) + " ms");

							// Drops the last four characters of the stored filename, such as
							// ".odt" in "letter.odt", and adds the extension for the chosen
							// format, giving "letter" plus that extension.
							String filename = template.getFilename().substring(0, template.getFilename().length() - 4) + DocumentType.getExtension(format);

							// The content type is taken from the converted file, not from the
							// template.
							res.setContentType(MimeUtils.getMimeType(formattedFile));
							res.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.toAsciiFilename(filename));
							
							in = new FileInputStream(formattedFile);
							formattedFile.delete();
							
						}
					}else{ 
						//User wants to generate a document in the default (OpenDocument Format) format.
						
						res.setContentType("application/vnd.oasis.opendocument.text");
						res.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.toAsciiFilename(template.getFilename()));
						
						// removePlaceHolders is not called on this path.
						docFile = manipulator.executeManipulation();

						log.info("Generated template " + template + " for user " + user + " in " + TimeUtils.millisecondsToString(System.currentTimeMillis() - startTime) + " ms");
						
						in = new FileInputStream(docFile);
						docFile.delete();
					}
					
					// Both branches leave an open stream in in. It is copied to the response in 1
					// KB chunks, and both streams are closed even if copying fails.
					OutputStream out = res.getOutputStream();
					
					byte[] buf = new byte[1024];
					int count = 0;
					
					try{
						while ((count = in.read(buf)) >= 0) 
						{
							out.write(buf, 0, count);
						}
					}finally{
						in.close();
						out.close();
					}
					// The body has been written straight to the response, so no document is
					// returned.
					return null;
				}
				
			}else{
				// A template without fields needs no filling, so its stored file is sent byte for
				// byte.
				log.info("Sending template " + template + " to user " + user);
				res.setContentType("application/vnd.oasis.opendocument.text");
				res.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.toAsciiFilename(template.getFilename()));
				
				InputStream in = null; 
				OutputStream outstream = null;
				
				try{
					in = template.getBlob().getBinaryStream();
					outstream = res.getOutputStream();
					byte[] buf = new byte[1024];
			        int count = 0;
			        while ((count = in.read(buf)) >= 0) {
			        	outstream.write(buf, 0, count);
			        }
				} catch (IOException e) {
					// A failed copy is only logged, and the method still returns null.
					log.info("Error sending template " + template + " to user " + user);
				} finally{
					// Close errors are ignored, so that closing the output stream still runs after
					// a failed input close.
					if(in != null){
						try{
							in.close(); 
						}catch(IOException e){}
					}
					if(outstream != null){
						try{
							outstream.close();
						}catch(IOException e){}
					}
				}
				return null;
			}
			
		}else{
			// Any URI that fails the checks, including a non-numeric or unknown ID, ends here and
			// shows the default category page.
			log.warn("Template with templateID " + uriParser.get(2) + " not found, requested by user " + user);
			return defaultMethod(req, res, user, uriParser);
		}
	}

	/**
	 * Builds the form page from the template, its category's fields and all component fields, then
	 * adds optional parts. Logo groups and the user's own data appear only for an ExtendedUser,
	 * format choices only when conversion is enabled, and backgrounds only when the template
	 * allows them. A non-null ValidationException also adds the request parameters and the error,
	 * so the page can refill the form.
	 */
	private ModuleResponse showGenerateTemplateForm(Template template,	HttpServletRequest req, URIParser uriParser, User user, ValidationException validationException) throws DOMException, SQLException {
		Document doc = createDocument(req, uriParser);
		Element templateFormElement = doc.createElement("templateForm");
		doc.getFirstChild().appendChild(templateFormElement);
		templateFormElement.appendChild(template.toXML(doc));
		templateFormElement.appendChild(setCategoryFieldElement(doc, template.getCategoryID()));
		templateFormElement.appendChild(setComponentFieldElement(doc));
		
		if(user != null && user instanceof ExtendedUser){
			templateFormElement.appendChild(user.toXML(doc));
			
			ArrayList<LogotypeGroup> logotypeGroups = logotypeGroupDao.getAll(true, true);
			
			if(logotypeGroups != null){
				Element logotypeGroupsElement = doc.createElement("logotypeGroups");
				for(LogotypeGroup logotypeGroup : logotypeGroups){
					logotypeGroupsElement.appendChild(logotypeGroup.toXML(doc));
				}
				templateFormElement.appendChild(logotypeGroupsElement);
			}
		}
		
		if(allowConvert){
			templateFormElement.appendChild(getConversionElements(doc));
		}
		
		if(template.allowBackground()){
			Element backgroundsElement = doc.createElement("backgrounds");
			ArrayList<Background> backgrounds = backgroundDao.getAll(false,false);
			for(Background background : backgrounds){
				backgroundsElement.appendChild(background.toXML(doc));
			}
			templateFormElement.appendChild(backgroundsElement);
		}

		if(validationException != null){
			templateFormElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			templateFormElement.appendChild(validationException.toXML(doc));
		}
		return new ModuleResponse(doc);
	}

	/**
	 * Fills a field that had no direct request parameter from its component mapping; the form
	 * posts its value as "<field name>.<component name>". A checkbox inserts the component's XML
	 * and style when ticked and blanks the field when not. Dropdowns and text fields copy a
	 * non-null value. A component with no form type named "Logotyp" inserts the chosen logo. In
	 * every other case the field is left untouched.
	 */
	private void checkComponentValue(DocumentManipulator manipulator, Field field, HttpServletRequest req) throws ParserConfigurationException, SAXException, IOException, SQLException{

		ComponentField componentField = componentFieldDao.get(field.getComponentFieldMapping());
		String value = req.getParameter(field.getName() + "." + componentField.getName());

		if(componentField.getUserFormType() != null){
			
			if(componentField.getUserFormType().equals("CHECKBOX") && componentField.getContentXML() != null && componentField.getStyleXML() != null){ //If value != null: the checkbox, if Selected
				// A checkbox sends a parameter only when ticked, so null means unticked.
				if(value != null){
					manipulator.setXMLField(field.getName(), componentField.getContentXML());
					manipulator.setStyleXML(componentField.getStyleXML());

					ArrayList<String> mappingValues = field.getValues();
					
					if(mappingValues != null){
						
						ArrayList<ComponentField> componentFields = componentFieldDao.getAll();
						
						// Looks for the linked value first under the first mapping value alone,
						// then under that name plus "." and each component field's name in turn,
						// stopping at the first hit. With mapping value "x" and components A and B
						// it tries "x", "x.A", then "x.B".
						String mappingValue = req.getParameter(mappingValues.get(0));
						for(ComponentField cField : componentFields){
							if(mappingValue != null){
								break;
							}
								mappingValue = req.getParameter(mappingValues.get(0) + "." + cField.getName());
						}

						// The value is set on the field named after the component, not on this
						// field, and is null if no parameter matched.
						manipulator.setField(componentField.getName(), mappingValue);
					}					
				}else{
					manipulator.setField(field.getName(), "");
				}
			}else if((componentField.getUserFormType().equals("DROPDOWN") || componentField.getUserFormType().equals("TEXTFIELD")) && value != null){
				manipulator.setField(field.getName(), value);
			}
			
		}else if(componentField.getName().equals("Logotyp")){ //Logotyp behöver inte specificeras i userformType
			
				// The posted value is the logo's ID; a missing or non-numeric value blanks the
				// field.
				if(value != null && NumberUtils.isInt(value)){
					Logotype logo = logotypeDao.get(Integer.valueOf(value), true);
					LogotypeGroupSetting logotypeGroupSetting = null; 
					// Values look like "LogotypeGroupSettingID-<id>", or "...-null" when the admin
					// picked no size. When several match, the last one wins.
					for(String s : field.getValues()){
						String[] parts = s.split("-");
						if(parts[0].equals("LogotypeGroupSettingID") && NumberUtils.isInt(parts[1])){
							logotypeGroupSetting = logotypeGroupSettingDao.get(Integer.valueOf(parts[1]));
						}
					}
					
					// The setting is a percentage. A setting of "50" on a logo 200 high gives a
					// height of 100. Without a setting the logo keeps its own size.
					Double percent = logotypeGroupSetting != null ? Double.valueOf(logotypeGroupSetting.getValue()) : 100;
					// Height and width use the same factor, so the logo keeps its proportions.
					Double height = logo.getHeight() * (percent/100);
					Double width = logo.getWidth() * (percent/100);
					manipulator.setLogotypeField(field.getName(), logo.getLogotype().getBinaryStream(), logo.getFilename(), height, width);
				}else{
					manipulator.setField(field.getName(), "");
				}
		}
	}
	
	/**
	 * Returns an empty componentFields element when the DAO returns null, so the caller can append
	 * the result either way.
	 */
	private Element setComponentFieldElement(Document doc) throws SQLException {
		
		Element componentFieldsElement = doc.createElement("componentFields");
		ArrayList<ComponentField> componentFields = componentFieldDao.getAll();
		
		if(componentFields != null){
			for(ComponentField componentField : componentFields){
				componentFieldsElement.appendChild(componentField.toXML(doc));
			}
			return componentFieldsElement;
		}
		return componentFieldsElement;
	}

	/**
	 * Offers two output formats. The value strings are what generate compares with the posted
	 * convertFormat, where the OpenDocument value means no conversion.
	 */
	private Element getConversionElements(Document doc) {
		
		Element docFormatElement = doc.createElement("documentFormat");
		Element formatElement = doc.createElement("format");
		formatElement.appendChild(XMLUtils.createElement("name", "Open Document Format", doc));
		formatElement.appendChild(XMLUtils.createElement("value", DocumentType.OpenDocument_Text.toString(), doc));
		docFormatElement.appendChild(formatElement);
		
		formatElement = doc.createElement("format");
		formatElement.appendChild(XMLUtils.createElement("name", "Microsoft Word", doc));
		formatElement.appendChild(XMLUtils.createElement("value", DocumentType.MS_WORD_97.toString(), doc));
		docFormatElement.appendChild(formatElement);
		
		return docFormatElement;
	}

	/**
	 * Lists the fields of the given category; a null result from the DAO gives an empty element.
	 */
	private Element setCategoryFieldElement(Document doc, int categoryID) throws SQLException {

		Element categoryFieldsElement = doc.createElement("categoryFields");
		ArrayList<CategoryField> categoryFields = categoryFieldDao.findByCategoryID(categoryID);
		
		if(categoryFields != null){
			for(CategoryField categoryField : categoryFields){
				categoryFieldsElement.appendChild(categoryField.toXML(doc));
			}

			return categoryFieldsElement;
		}
		return categoryFieldsElement;
	}

	/**
	 * The root element "document" holds the request info and the module and section descriptors.
	 * It is the document's only child, so callers reach it through getFirstChild to append their
	 * own section.
	 */
	private Document createDocument(HttpServletRequest req, URIParser uriParser) {
		Document doc = XMLUtils.createDomDocument();
		Element document = doc.createElement("document");
		
		document.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		document.appendChild(moduleDescriptor.toXML(doc));
		document.appendChild(sectionInterface.getSectionDescriptor().toXML(doc));

		doc.appendChild(document);
		
		return doc;
	}
	
	/**
	 * Parent settings come first, then this module's. When the parent has none, the static list
	 * itself is returned rather than a copy.
	 */
	@Override
	public List<? extends SettingDescriptor> getSettings(){
		
		List<? extends SettingDescriptor> superSettings  = super.getSettings();
		
		if(superSettings != null){
			ArrayList<SettingDescriptor> combinedSettings = new ArrayList<SettingDescriptor>();
			combinedSettings.addAll(superSettings);
			combinedSettings.addAll(SETTINGDESCRIPTORS);
			return combinedSettings;
		}else{
			return SETTINGDESCRIPTORS;
		}
	}
}
