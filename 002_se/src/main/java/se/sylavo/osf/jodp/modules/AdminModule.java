/*
 * Serves administration pages over HTTP for categories with their mappings and fields, templates,
 * backgrounds, user attributes, logotypes, logotype groups and their settings. Almost every
 * handler reads a numeric ID from URI segment 2, loads the row through a DAO and throws
 * URINotFoundException when the segment is missing, non-numeric or unknown. A GET, or a POST that
 * fails validation, builds an XML view under the root element made by createDocument; after a
 * failure the error and the echoed request parameters are added to it. A successful POST fills a
 * bean through a populator, saves it, and then redirects or renders the category list. Template
 * and logotype creation span several requests and keep the unfinished bean in the HTTP session
 * under "addTemplate", "addLogotype" and "logotypeMapping" until a final request saves it and
 * removes them. The DAOs are rebuilt from the current DataSource whenever the framework calls init
 * or update.
 */
package se.sylavo.osf.jodp.modules;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.fileupload.FileUploadException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.sylavo.osf.jodp.beans.Authority;
import se.sylavo.osf.jodp.beans.Background;
import se.sylavo.osf.jodp.beans.Category;
import se.sylavo.osf.jodp.beans.CategoryField;
import se.sylavo.osf.jodp.beans.CategoryMapping;
import se.sylavo.osf.jodp.beans.ComponentField;
import se.sylavo.osf.jodp.beans.Field;
import se.sylavo.osf.jodp.beans.Logotype;
import se.sylavo.osf.jodp.beans.LogotypeGroup;
import se.sylavo.osf.jodp.beans.LogotypeGroupSetting;
import se.sylavo.osf.jodp.beans.Template;
import se.sylavo.osf.jodp.beans.UserAttribute;
import se.sylavo.osf.jodp.daos.AuthorityDao;
import se.sylavo.osf.jodp.daos.BackgroundDao;
import se.sylavo.osf.jodp.daos.CategoryDao;
import se.sylavo.osf.jodp.daos.CategoryFieldDao;
import se.sylavo.osf.jodp.daos.CategoryMappingDao;
import se.sylavo.osf.jodp.daos.ComponentFieldDao;
import se.sylavo.osf.jodp.daos.LogotypeDao;
import se.sylavo.osf.jodp.daos.LogotypeGroupDao;
import se.sylavo.osf.jodp.daos.LogotypeGroupSettingDao;
import se.sylavo.osf.jodp.daos.TemplateDao;
import se.sylavo.osf.jodp.daos.UserAttributeDao;
import se.sylavo.osf.jodp.populators.BackgroundPopulator;
import se.sylavo.osf.jodp.populators.CategoryFieldPopulator;
import se.sylavo.osf.jodp.populators.CategoryMappingPopulator;
import se.sylavo.osf.jodp.populators.CategoryPopulator;
import se.sylavo.osf.jodp.populators.LogotypeGroupPopulator;
import se.sylavo.osf.jodp.populators.LogotypeGroupSettingPopulator;
import se.sylavo.osf.jodp.populators.LogotypePopulator;
import se.sylavo.osf.jodp.populators.TemplatePopulator;
import se.norrotra.hierarchy.core.beans.ModuleResponse;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.exceptions.URINotFoundException;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.modules.AnnotatedModule;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.utils.http.CommonMultipartRequestWrapper;
import se.norrotra.utils.http.RequestUtils;
import se.norrotra.utils.http.URIParser;
import se.norrotra.utils.mime.MimeUtils;
import se.norrotra.utils.numbers.NumberUtils;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;
import se.norrotra.utils.xml.XMLUtils;

/**
 * Handlers share one signature and return either a ModuleResponse wrapping an XML document, or
 * null once they have sent a redirect or written the response body themselves. The populators are
 * static, so a single instance of each serves every request of every AdminModule instance. The DAO
 * fields are per instance and are all replaced together by initDaos.
 */
public class AdminModule extends AnnotatedModule{

	// Populators
	private static TemplatePopulator templatePopulator = new TemplatePopulator();
	private static CategoryPopulator categoryPopulator = new CategoryPopulator();
	private static CategoryMappingPopulator categoryMappingPopulator = new CategoryMappingPopulator();
	private static CategoryFieldPopulator categoryFieldPopulator = new CategoryFieldPopulator();
	private static BackgroundPopulator backgroundPopulator = new BackgroundPopulator();
	private static LogotypePopulator logotypePopulator = new LogotypePopulator();
	private static LogotypeGroupSettingPopulator logotypeGroupSettingPopulator = new LogotypeGroupSettingPopulator();
	private static LogotypeGroupPopulator logotypeGroupPopulator = new LogotypeGroupPopulator();
	
	// Daos
	private TemplateDao templateDao;
	private CategoryDao categoryDao;
	private CategoryMappingDao categoryMappingDao;
	private CategoryFieldDao categoryFieldDao;
	private UserAttributeDao userAttributeDao;
	private BackgroundDao backgroundDao;
	private ComponentFieldDao componentFieldDao;
	private LogotypeDao logotypeDao;
	private AuthorityDao authorityDao;
	private LogotypeGroupSettingDao logotypeGroupSettingDao;
	private LogotypeGroupDao logotypeGroupDao;
	

	/**
	 * initDaos reads the inherited dataSource field, so the base init call has to run before it.
	 */
	@Override
	public void init(ModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {

		super.init(moduleDescriptor, sectionInterface, dataSource);
		initDaos();
	}


	/**
	 * Rebuilds every DAO so that none keeps the DataSource from before the update.
	 */
	@Override
	public void update(ModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {

		super.update(moduleDescriptor, dataSource);
		initDaos();
	}


	/**
	 * logotypeGroupDao is handed logotypeDao and logotypeGroupSettingDao, so those two have to be
	 * constructed before it. checkTables runs last, once all DAOs exist, on every init and every
	 * update.
	 */
	private void initDaos() {

		templateDao = new TemplateDao(dataSource);
		categoryDao = new CategoryDao(dataSource);
		categoryMappingDao = new CategoryMappingDao(dataSource);
		categoryFieldDao = new CategoryFieldDao(dataSource);
		userAttributeDao = new UserAttributeDao(dataSource);
		backgroundDao = new BackgroundDao(dataSource);
		componentFieldDao = new ComponentFieldDao(dataSource);
		logotypeDao = new LogotypeDao(dataSource);
		authorityDao = new AuthorityDao(dataSource);
		logotypeGroupSettingDao = new LogotypeGroupSettingDao(dataSource);
		logotypeGroupDao = new LogotypeGroupDao(dataSource, logotypeDao,logotypeGroupSettingDao);
		categoryDao.checkTables();
	}

	
	/**
	 * Category list view that serves as the landing page. addTemplate, cancel, addCategory and
	 * updateCategory return it directly after success, so the list appears in the same response
	 * rather than after a redirect.
	 */
	@Override
	public ModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException {
		
		ArrayList<Category> categoryList = categoryDao.getAll(true, false, false);
		
		Document doc = createDocument(req, uriParser);
		Element categoriesElement = doc.createElement("categories");
		// getFirstChild is the root "document" element made by createDocument; each view hangs its
		// own section element there.
		doc.getFirstChild().appendChild(categoriesElement);
		
		// A null result still yields an empty categories element.
		if(categoryList != null){
			for (Category category : categoryList) {
				categoriesElement.appendChild(category.toXML(doc));
			}
		}
				
		return new ModuleResponse(doc);
	}
	
	
	/*********************************** Template web public methods ***********************************/
	
	
	
	@WebPublic()
	public ModuleResponse addTemplate(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws IOException, SQLException, URINotFoundException{
		
		// Multi-step upload flow keyed on the session attribute "addTemplate". A POST with the
		// file parses it into a Template; if the template has fields, it is parked in the session
		// and the browser is redirected to this same URI, whose GET shows the field mapping form,
		// and a second POST applies the mappings and saves. A template without fields is saved
		// during the first POST. Segment 2 must be the ID of an existing category; URIs with more
		// than three segments are accepted too.
		Category category = null;
		
		if(uriParser.size() >= 3 && NumberUtils.isInt(uriParser.get(2)) && (category = categoryDao.get(Integer.parseInt(uriParser.get(2)), false)) != null){
			
			// A non-null attribute means an upload is waiting for its field mappings, whatever
			// category the URI now names. The category from the current URI is the one written
			// into the template when it is saved.
			Template template = (Template) req.getSession(true).getAttribute("addTemplate");
			
			if(template == null){
				// Nothing pending and a GET: show the empty upload form.
				if(req.getMethod().equalsIgnoreCase("GET")){
					return showAddTemplateForm(req, uriParser, category, null, null);
				}else{
					
					CommonMultipartRequestWrapper requestWrapper = null;
		
					try {
						
						// A POST that is not multipart becomes a validation error, which shows the
						// upload form again instead of failing the request.
						if (!CommonMultipartRequestWrapper.isMultipartRequest(req)) {
							 
							throw new ValidationException(new ValidationError("NoFilesAttached"));
						}
						
						try {
							// The two limits are 2 MiB and 15 MiB, that is 2*1024*1024 and
							// 15*1024*1024 bytes; what each limit applies to is defined by
							// CommonMultipartRequestWrapper. The same pair is used for the
							// background and logotype uploads.
							requestWrapper = new CommonMultipartRequestWrapper(2097152, 15728640, req);
							
							template = templatePopulator.populate(requestWrapper);
							// Stored before the field check. The field-less path removes it again
							// after the save, so if templateDao.add throws an SQLException the
							// attribute stays, and the next request for this URI goes to the
							// mapping step.
							req.getSession(true).setAttribute("addTemplate", template);
							
							if(template.getFields() != null && template.getFields().size() > 0){
								
								// Redirecting turns the POST into a GET. That GET finds the
								// session template with fields and shows the mapping form through
								// the last branch of this method.
								res.sendRedirect(req.getRequestURI());
								return null;
							}
							
							// No fields to map, so the template is tied to the category from the
							// URI and saved at once.
							template.setCategoryID(category.getCategoryID());
							templateDao.add(template);
							req.getSession(true).removeAttribute("addTemplate");
							return defaultMethod(req, res, user, uriParser);
							
						} catch (FileUploadException e) {
							 
							throw new ValidationException(new ValidationError("UnableToParseRequest"));
		
						} finally {
							
							// Runs on success and on failure, so temporary upload files are
							// deleted once populate has read them. The wrapper object stays
							// available so that a failed upload can echo its parsed parameters.
							if (requestWrapper != null) {
								
								requestWrapper.deleteFiles();
							}
						}
						
					} catch (ValidationException e) {
						 
						// Validation failures, including a missing multipart body and an
						// unparseable request, are logged with the user, and the upload form is
						// shown with the error.
						log.error("Error " + e + " validating template uploaded by " + user);
		
						return showAddTemplateForm(req, uriParser, category, e, requestWrapper);
					}
				}
			}else{
				
				// A POST applies the mapping form. A GET also lands here when the session template
				// has no fields, and then saves it straight away; a GET for a template with fields
				// only re-renders the mapping form.
				if (!req.getMethod().equalsIgnoreCase("GET") || template.getFields() == null) {
					
					ValidationException validationException = null;
					
					try {
						
						if(template.getFields() != null){
							// Each field is read from parameters named after it. For a field
							// "title" these are "title", "title.categoryField",
							// "title.componentField", "title.required", and "title." followed by
							// the component's name.
							for (Field field : template.getFields()) {
							
								String mapping = req.getParameter(field.getName());
								String categoryFieldMapping = req.getParameter(field.getName() + ".categoryField");
								String componentFieldMapping = req.getParameter(field.getName() + ".componentField");
								
								// An empty parameter leaves the field's existing value as it is,
								// whereas updateTemplate clears it.
								if(!StringUtils.isEmpty(mapping)){
									
									field.setMapping(mapping);
								}
								
								if(!StringUtils.isEmpty(categoryFieldMapping)){
									
									// Integer.parseInt throws NumberFormatException on a
									// non-numeric value; that is not a ValidationException, so
									// this try does not catch it.
									field.setCategoryFieldMapping(Integer.parseInt(categoryFieldMapping));
								}
								
								// "Textfield" means no component, so nothing component-related is
								// set; any other non-empty value must be a component ID.
								if(!StringUtils.isEmpty(componentFieldMapping) && !componentFieldMapping.equals("Textfield")){
									
									Integer componentID = Integer.parseInt(componentFieldMapping);
									field.setComponentFieldMapping(componentID);
									ComponentField componentField = componentFieldDao.get(componentID);
									// A ValidationException here stops the loop. Fields already
									// visited keep the mappings just set, and because the template
									// lives in the session, those changes carry over into the
									// re-shown form.
									setComponentValues(field, componentField, req);
								}
								
								// Presence-only test, as for a checkbox: any value, even an empty
								// one, makes the field required, and absence makes it optional.
								field.setRequired(req.getParameter(field.getName() + ".required") == null ? false : true);
								
							}
						}
						
						// The category ID is set only after every field has been read without a
						// validation error.
						template.setCategoryID(category.getCategoryID());
	
					} catch (ValidationException e) {
	
						validationException = e;
					}
					
					if(validationException != null){
						
						// The session template is kept, so the user can correct the mappings and
						// post again.
						return showAddTemplateFieldMappings(req, uriParser, category, template, validationException);
					}else{
						
						templateDao.add(template);
						// Removed only after a successful add, so the next visit to addTemplate
						// starts with a fresh upload.
						req.getSession(true).removeAttribute("addTemplate");
						return defaultMethod(req, res, user, uriParser);
					}
					
				}else{
					
					return showAddTemplateFieldMappings(req, uriParser, category, template, null);
				}
			}
		}else{

			// Thrown when segment 2 is missing, is not an integer, or names no category.
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse cancel(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException{
	
		// Discards a pending template upload; a pending logotype in the session is not touched.
		req.getSession(true).removeAttribute("addTemplate");
		return defaultMethod(req, res, user, uriParser);
	}
	
	
	/**
	 * Builds the values stored with a field mapped to a component, from the parameter named by the
	 * field name, a dot and the component name. A component named "Logotyp" gives two entries:
	 * with logo.Logotyp=5 and logo.Logotyp.Size=2, the list is LogotypeGroupID-5,
	 * LogotypeGroupSettingID-2. A TEXTAREA component validated as STRINGLIST gives one entry per
	 * distinct non-empty line and must yield at least one. A DROPDOWN gives the raw value. Any
	 * other component leaves the list empty, which stores null.
	 */
	private void setComponentValues(Field field, ComponentField componentField, HttpServletRequest req) throws ValidationException{
		
		String values = req.getParameter(field.getName() + "." + componentField.getName());
		ArrayList<String> valueList = new ArrayList<String>();
		
		// The name test comes first, so a component named "Logotyp" takes this branch whatever its
		// form type.
		if (componentField.getName().equals("Logotyp")){
			
			String logotypeGroupSettingID = req.getParameter(field.getName() + "." + componentField.getName() + ".Size");
			valueList.add("LogotypeGroupID" + "-" + values);
			valueList.add("LogotypeGroupSettingID" + "-" + logotypeGroupSettingID);
			
		}else if(componentField.getAdminFormType().equals("TEXTAREA") && componentField.getValidationType().equals("STRINGLIST")){
			
			// Lines are split on CRLF only; text separated by a bare \n stays one line.
			String[] lines = values.split("\r\n");
			
			for(int i=0; i<lines.length; i++){
				
				// Example: "a\r\n\r\nb\r\na" splits into a, empty, b, a. The empty line is dropped
				// and each kept line gets a trailing newline, giving a\n, b\n, a\n before
				// duplicates are removed.
				if(!StringUtils.isEmpty(lines[i]) && !lines[i].equals("") && !lines[i].equals("\n")){
					valueList.add(lines[i] + '\n');
				}
			}
			
			// Passing through a HashSet removes the duplicate a\n, but it leaves the order of the
			// stored values unspecified, so that order can differ from the order typed.
			Set<String> set = new HashSet(valueList);
			valueList = new ArrayList(set);
			
			// Blank input, or input made only of blank lines, is rejected as a required-field
			// error on this field.
			if(valueList.size() == 0){
				throw new ValidationException(new ValidationError(field.getName(),
						ValidationErrorType.RequiredField, "NoDropdownValue"));
			}
			
		}else if(componentField.getAdminFormType().equals("DROPDOWN")){
			
			// A missing parameter gives a one-element list holding null, not an empty list.
			valueList.add(values);
		}
		
		// An empty list is stored as null, so the field carries no values at all.
		if(valueList.size() != 0){
			
			field.setValues(valueList);
		}else{
			
			field.setValues(null);
		}
		
	}
	
	
	/**
	 * Renders the mapping step for a new template: the category and the parsed template, plus the
	 * category's fields, all component fields, all user attributes and all logotype groups. Each
	 * of these lists is read from the database on every render, and updateTemplate builds the same
	 * set.
	 */
	private ModuleResponse showAddTemplateFieldMappings(HttpServletRequest req, URIParser uriParser, Category category,
			Template template, ValidationException validationException) throws SQLException{
		
		Document doc = createDocument(req, uriParser);
		
		Element addTemplateFieldMappingsElement = doc.createElement("addTemplateFieldMappings");
		doc.getFirstChild().appendChild(addTemplateFieldMappingsElement);
		addTemplateFieldMappingsElement.appendChild(category.toXML(doc));
		addTemplateFieldMappingsElement.appendChild(template.toXML(doc));
		addTemplateFieldMappingsElement.appendChild(setCategoryFieldElement(doc, category.getCategoryID()));
		addTemplateFieldMappingsElement.appendChild(setComponentFieldElement(doc));
		addTemplateFieldMappingsElement.appendChild(setUserAttributeElement(doc));
		addTemplateFieldMappingsElement.appendChild(setLogotypeGroupsElement(doc));
		
		if(validationException != null){
			
			addTemplateFieldMappingsElement.appendChild(validationException.toXML(doc));
		}
		
		return new ModuleResponse(doc);
	}
	
	
	/**
	 * Upload form for a new template. After a failure it echoes the parameters parsed from the
	 * multipart body when a wrapper was built, and otherwise the plain request parameters, as when
	 * the request was not multipart.
	 */
	private ModuleResponse showAddTemplateForm(HttpServletRequest req, URIParser uriParser, Category category, ValidationException validationException, CommonMultipartRequestWrapper requestWrapper){
	
		Document doc = this.createDocument(req, uriParser);
		
		Element addTemplateElement = doc.createElement("addTemplate");
		doc.getFirstChild().appendChild(addTemplateElement);
		
		addTemplateElement.appendChild(category.toXML(doc));
		
		if(validationException != null){
			
			addTemplateElement.appendChild(validationException.toXML(doc));
			
			if(requestWrapper != null){
				
				addTemplateElement.appendChild(RequestUtils.getMultipartRequestParameters(requestWrapper, doc));
			}else{
				
				addTemplateElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
		}
		
		return new ModuleResponse(doc);
	}
	
	
	@WebPublic()
	public ModuleResponse updateTemplate(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException, SQLException, IOException{
		
		Template template = null;
		
		// Unlike addTemplate, this needs exactly three segments, with segment 2 the template ID.
		// The DAO flags here match deleteTemplate and differ from those in download.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (template = templateDao.get(Integer.parseInt(uriParser.get(2)), false, true)) != null){
			
			ValidationException validationException = null;
			
			// A GET only renders the edit form; a POST merges the form into the loaded template
			// and its field mappings.
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					// populate receives the loaded template; if it throws, the variable still
					// holds the template as loaded, and that is what the form shows.
					template = templatePopulator.populate(template, req);
					
					if(template.getFields() != null){
						for (Field field : template.getFields()) {
						
							String mapping = req.getParameter(field.getName());
							String categoryFieldMapping = req.getParameter(field.getName() + ".categoryField");
							String componentFieldMapping = req.getParameter(field.getName() + ".componentField");
							
							// Here an empty parameter clears the stored mapping, whereas
							// addTemplate leaves it alone. The same holds for the category field
							// and component field mappings below.
							if(!StringUtils.isEmpty(mapping)){
								
								field.setMapping(mapping);
							}else{
								field.setMappingNull();
							}
							
							if(!StringUtils.isEmpty(categoryFieldMapping)){
								
								field.setCategoryFieldMapping(Integer.parseInt(categoryFieldMapping));
							}else{
								
								field.setCategoryFieldMappingNull();
							}
							
							if(!StringUtils.isEmpty(componentFieldMapping) && !componentFieldMapping.equals("Textfield")){
								
								Integer componentID = Integer.parseInt(componentFieldMapping);
								field.setComponentFieldMapping(componentID);
								ComponentField componentField = componentFieldDao.get(componentID);
								// A ValidationException part-way through leaves earlier fields
								// updated on this in-memory template, and the re-shown form
								// reflects them. Nothing is written to the database until
								// templateDao.update.
								setComponentValues(field, componentField, req);
							}else{
								
								field.setComponentFieldMappingNull();
							}
							
							field.setRequired(req.getParameter(field.getName() + ".required") == null ? false : true);
							
						}
					}
					
					templateDao.update(template);
					// Redirects to the module root: with a current URI of /admin and an alias of
					// templates, the target is /admin/templates.
					res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias());
					return null;
					
				} catch (ValidationException e) {

					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateTemplateElement = doc.createElement("updateTemplate");
			doc.getFirstChild().appendChild(updateTemplateElement);
			updateTemplateElement.appendChild(template.toXML(doc));
			updateTemplateElement.appendChild(setCategoryFieldElement(doc, template.getCategoryID()));
			updateTemplateElement.appendChild(setComponentFieldElement(doc));
			updateTemplateElement.appendChild(setUserAttributeElement(doc));
			updateTemplateElement.appendChild(setLogotypeGroupsElement(doc));
			
			// A failed POST adds the error and echoes the submitted parameters next to the
			// template.
			if(validationException != null){
				
				updateTemplateElement.appendChild(validationException.toXML(doc));
				updateTemplateElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse deleteTemplate(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception{
		
		Template template = null;
		
		// Needs exactly three segments and an existing template. The template is deleted and the
		// browser is sent back to the module root.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (template = templateDao.get(Integer.parseInt(uriParser.get(2)), false, true)) != null){
			
			templateDao.delete(template);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias());
			return null;
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	/*********************************** Category web public methods ***********************************/
	
	
	@WebPublic()
	public ModuleResponse addCategory(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException{
		
		
		ValidationException validationException = null;
		
		// Needs no ID. A valid POST saves a new category and shows the category list in the same
		// response; a failed one re-renders the form with the error and the submitted parameters.
		if(req.getMethod().equalsIgnoreCase("POST")){
			
			try{
				Category category = categoryPopulator.populate(req);
				categoryDao.add(category);
				return defaultMethod(req, res, user, uriParser);
			}catch(ValidationException e){
				
				validationException = e;
			}
		}
		Document doc = createDocument(req, uriParser);
		Element addCategoryElement = doc.createElement("addCategory");
		doc.getFirstChild().appendChild(addCategoryElement);

		
		if(validationException != null){
			
			addCategoryElement.appendChild(validationException.toXML(doc));
			addCategoryElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		}
		
		return new ModuleResponse(doc);
		
	}
	
@WebPublic()
	
	public ModuleResponse download(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException {
		
		
		Template template = null;
		
		// The negated guard throws unless the URI has exactly three segments and segment 2 is the
		// ID of an existing template. The flags passed to templateDao.get differ from those used
		// by the update and delete handlers.
		if (!(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (template = templateDao.get(Integer.parseInt(uriParser.get(2)), true, false)) != null)) {
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
		
		// Sent as an OpenDocument text attachment; the stored filename goes through
		// StringUtils.toAsciiFilename before going into the header.
		res.setContentType("application/vnd.oasis.opendocument.text");
		res.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.toAsciiFilename(template.getFilename()));
		InputStream in = null;
		OutputStream outstream = null;
		
		try {
			
			in = template.getBlob().getBinaryStream();
			outstream = res.getOutputStream();
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = in.read(buf)) >= 0) {
				outstream.write(buf, 0, count);
			}
			
		} catch (IOException e) {
			
			// An IOException while streaming is logged at info level and swallowed, and part of
			// the file may already have been sent. An SQLException from opening the blob stream is
			// not caught here and propagates.
			this.log.info("Error sending template " + template + " to user " + user);
			
		} finally {
			
			// Each close has its own try, so a failure closing the input still lets the output be
			// closed; close failures are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					
				}
			}
		}
		
		// No document is returned; the file bytes written above are the response.
		return null;
		
	}
	
	
	@WebPublic()
	public ModuleResponse updateCategory(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException{
		
		Category category = null;
		
		// Loads the category with the flag true, whereas delete and the mapping and field handlers
		// pass false. A valid POST merges the form into the loaded category, saves it and shows
		// the category list.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (category = categoryDao.get(Integer.parseInt(uriParser.get(2)), true)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					category = categoryPopulator.populate(category, req);
					categoryDao.update(category);
					return defaultMethod(req, res, user, uriParser);
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateCategoryElement = doc.createElement("updateCategory");
			doc.getFirstChild().appendChild(updateCategoryElement);
			updateCategoryElement.appendChild(category.toXML(doc));
			
			if(validationException != null){
				
				updateCategoryElement.appendChild(validationException.toXML(doc));
				updateCategoryElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse deleteCategory(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws NumberFormatException, URINotFoundException, SQLException, IOException{
		
		Category category = null;
		
		// Deletes the category found by segment 2 through CategoryDao.delete and redirects to the
		// module root.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (category = categoryDao.get(Integer.parseInt(uriParser.get(2)), false)) != null){
			
			categoryDao.delete(category);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias());
			return null;
			
		}else{
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	/*********************************** CategoryMapping web public methods ***********************************/
	
	
	
	private Document createDocument(HttpServletRequest req, URIParser uriParser) {
		
		// Builds the skeleton of every view: a root "document" element holding request
		// information, the module descriptor and the section descriptor. Callers reach that root
		// with getFirstChild and append their own section to it.
		Document doc = XMLUtils.createDomDocument();
		Element document = doc.createElement("document");

		document.appendChild(RequestUtils.getRequestInfoAsXML(doc, req, uriParser));
		document.appendChild(moduleDescriptor.toXML(doc));
		document.appendChild(sectionInterface.getSectionDescriptor().toXML(doc));
		
		// The root becomes the document's only child here, which is why getFirstChild in the
		// callers returns it.
		doc.appendChild(document);
		
		return doc;
	}
	
	
	private Element setUserAttributeElement(Document doc) throws SQLException{
		
		// Returns a "userAttributes" element holding every user attribute. Both branches return
		// the same element, so a null list gives an empty one, and callers can append it without
		// checking.
		Element userAttributesElement = doc.createElement("userAttributes");
		ArrayList<UserAttribute> userAttributes = userAttributeDao.getAll();
		
		if(userAttributes != null){
			
			Iterator<UserAttribute> it = userAttributes.iterator();
			
			while(it.hasNext()){
				userAttributesElement.appendChild(it.next().toXML(doc));
			}
			
			return userAttributesElement;
		}else{
			
			return userAttributesElement;
		}
	}
	
	
	private Element setComponentFieldElement(Document doc) throws SQLException{
		
		// Same pattern for all component fields, read again on each call.
		Element componentFieldsElement = doc.createElement("componentFields");
		ArrayList<ComponentField> componentFields = componentFieldDao.getAll();
		
		if(componentFields != null){
			
			Iterator<ComponentField> it = componentFields.iterator();
			
			while(it.hasNext()){
				componentFieldsElement.appendChild(it.next().toXML(doc));
			}
			
			return componentFieldsElement;
		}else{
			
			return componentFieldsElement;
		}
	}
	
	
	private Element setCategoryFieldElement(Document doc, int categoryID) throws SQLException{
		
		Element categoryFieldsElement = doc.createElement("categoryFields");
		// Only the fields of the given category are listed; a null result yields an empty element.
		ArrayList<CategoryField> categoryFields = categoryFieldDao.findByCategoryID(categoryID);
		
		if(categoryFields != null){
			
			Iterator<CategoryField> it = categoryFields.iterator();
			while(it.hasNext()){
				categoryFieldsElement.appendChild(it.next().toXML(doc));
			}
			
			return categoryFieldsElement;
		}else{
			
			return categoryFieldsElement;
		}
		
	}
	
	
	@WebPublic()
	public ModuleResponse addCategoryMapping(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Category category = null;
		
		// Segment 2 names the category that receives the mapping; the form view also lists every
		// user attribute.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (category = categoryDao.get(Integer.parseInt(uriParser.get(2)), false)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try{
					
					CategoryMapping categoryMapping = categoryMappingPopulator.populate(req);
					// The category ID is taken from the URI after the form has been populated.
					categoryMapping.setCategoryID(category.getCategoryID());
					categoryMappingDao.add(categoryMapping);
					
					// Success returns to the owning category's edit page; for category 7 the
					// target ends in /updateCategory/7.
					res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ category.getCategoryID());
					return null;
					
				}catch(ValidationException e){
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element addCategoryMapping = doc.createElement("addCategoryMapping");
			doc.getFirstChild().appendChild(addCategoryMapping);
			addCategoryMapping.appendChild(category.toXML(doc));
			addCategoryMapping.appendChild(setUserAttributeElement(doc));
			
			if(validationException != null){
				
				addCategoryMapping.appendChild(validationException.toXML(doc));
				addCategoryMapping.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	@WebPublic()
	public ModuleResponse updateCategoryMapping(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		CategoryMapping categoryMapping = null;
		
		// Segment 2 is the mapping ID. The owning category is found from the mapping itself, both
		// for the redirect and for the view.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (categoryMapping = categoryMappingDao.get(Integer.parseInt(uriParser.get(2)))) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					 categoryMapping = categoryMappingPopulator.populate(categoryMapping, req);
					 categoryMappingDao.update(categoryMapping);
					 
					 res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ categoryMapping.getCategoryID());
					 return null;
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateCategoryMapping = doc.createElement("updateCategoryMapping");
			doc.getFirstChild().appendChild(updateCategoryMapping);
			updateCategoryMapping.appendChild(categoryMapping.toXML(doc));
			// The owning category is loaded again on each render, to show it alongside the
			// mapping.
			updateCategoryMapping.appendChild(categoryDao.get(categoryMapping.getCategoryID(),false).toXML(doc));
			updateCategoryMapping.appendChild(setUserAttributeElement(doc));
			
			if(validationException != null){
				
				updateCategoryMapping.appendChild(validationException.toXML(doc));
				updateCategoryMapping.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	@WebPublic()
	public ModuleResponse deleteCategoryMapping(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		CategoryMapping categoryMapping = null;
		
		// After the delete, the in-memory mapping still supplies its category ID for the redirect.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (categoryMapping = categoryMappingDao.get(Integer.parseInt(uriParser.get(2)))) != null){
			
			categoryMappingDao.delete(categoryMapping);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ categoryMapping.getCategoryID());
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	/*********************************** CategoryField web public methods ***********************************/
	
	
	
	@WebPublic()
	public ModuleResponse addCategoryField(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Category category = null;
		
		// Parses a new field for the category in segment 2, ties it to that category and saves it.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (category = categoryDao.get(Integer.parseInt(uriParser.get(2)), false)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try{
					
					CategoryField categoryField = categoryFieldPopulator.populate(req);
					categoryField.setCategoryID(category.getCategoryID());
					
					// Any SQLException from add, whatever its cause, becomes a ValidationError on
					// "name" with type Other, so the form is re-shown rather than the request
					// failing.
					try{
					categoryFieldDao.add(categoryField);
					}catch(SQLException e){
						throw new ValidationException(new ValidationError("name", ValidationErrorType.Other));
					}
					
					res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ category.getCategoryID());
					return null;
					
				}catch(ValidationException e){
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element addCategoryField = doc.createElement("addCategoryField");
			doc.getFirstChild().appendChild(addCategoryField);
			addCategoryField.appendChild(category.toXML(doc));
			
			if(validationException != null){
				
				addCategoryField.appendChild(validationException.toXML(doc));
				addCategoryField.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	@WebPublic()
	public ModuleResponse updateCategoryField(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		CategoryField categoryField = null;
		
		// Merges the form into the stored field; the redirect and the view use the field's own
		// category ID.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (categoryField = categoryFieldDao.get(Integer.parseInt(uriParser.get(2)))) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					categoryField = categoryFieldPopulator.populate(categoryField, req);
					
					// Same translation of any SQLException into a name error as in
					// addCategoryField.
					try{
					categoryFieldDao.update(categoryField);
					}catch(SQLException e){
						throw new ValidationException(new ValidationError("name", ValidationErrorType.Other));
					}
					
					 res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ categoryField.getCategoryID());
					 return null;
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateCategoryField = doc.createElement("updateCategoryField");
			doc.getFirstChild().appendChild(updateCategoryField);
			updateCategoryField.appendChild(categoryField.toXML(doc));
			updateCategoryField.appendChild(categoryDao.get(categoryField.getCategoryID(),false).toXML(doc));
			
			if(validationException != null){
				
				updateCategoryField.appendChild(validationException.toXML(doc));
				updateCategoryField.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	@WebPublic()
	public ModuleResponse deleteCategoryField(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		CategoryField categoryField = null;
		
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (categoryField = categoryFieldDao.get(Integer.parseInt(uriParser.get(2)))) != null){
			
			// The redirect reads the category ID from the deleted field object still held in
			// memory.
			categoryFieldDao.delete(categoryField);  
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateCategory" +"/"+ categoryField.getCategoryID());
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	/*********************************** sortCategories web public methods ***********************************/
	
	
	
	@WebPublic()
	public ModuleResponse sortCategories(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, IOException{
		
		// A POST carrying "itempositions" reorders the categories; any other request shows the
		// sort view. An empty itempositions value redirects without changing anything.
		if (req.getMethod().equalsIgnoreCase("POST") && req.getParameter("itempositions") != null) {
			
			if(req.getParameter("itempositions").equals("")){
				
				redirectToDefaultMethod(req, res);
				return null;
			}
			
			// Removes every "menu=", "-" and "+" and splits on commas, leaving one list position
			// per entry. "[+]" is a character class because replaceAll takes a regular expression,
			// and a bare + would not compile.
			String[] itemPositions = req.getParameter("itempositions").replaceAll("menu=", "").replaceAll("-", "").replaceAll("[+]", "").split(",");
			ArrayList<Category> categories = categoryDao.getAll(false, false, false);
			// Snapshot of the existing index values in list order, taken before any is changed, so
			// that each can be handed out again.
			int[] categoryIndexArray = new int[categories.size()];
			
			for (int i = 0; i < categories.size(); i++) {
				categoryIndexArray[i] = categories.get(i).getCategoryIndex();
			}
			
			// Entry i names the list position of the category that takes slot i and receives the
			// i-th old index. Example: with A, B, C holding 10, 20, 30 and itempositions
			// "menu=2,menu=0,menu=1", C gets 10, A gets 20 and B gets 30. Entries beyond the
			// category count are ignored, and a category whose position is not listed keeps its
			// old index.
			for (int i = 0; i < itemPositions.length && i < categories.size(); i++) {
				
				categories.get(Integer.parseInt(itemPositions[i])).setCategoryIndex(categoryIndexArray[i]);
				
			}
			
			// Every category is written back, whether its index changed or not.
			for (Category category : categories) {
				categoryDao.update(category);
			}
			
			// Logs the stripped position list.
			log.info("CategoryIndexes changed to: " + StringUtils.toCommaSeparatedString(itemPositions));
			
			redirectToDefaultMethod(req, res);
			return null;
			
		} else {
			
			// A GET, or a POST without itempositions, shows all categories inside one categorySort
			// element.
			Document doc = createDocument(req, uriParser);
			
			Element sortCategoryElement = doc.createElement("sortCategories");
			doc.getFirstChild().appendChild(sortCategoryElement);
			
			Element categoryElement = doc.createElement("categorySort");
			sortCategoryElement.appendChild(categoryElement);
			ArrayList<Category> categories = categoryDao.getAll(false, false, false);
			
			for (Category category : categories) {
				categoryElement.appendChild(category.toXML(doc));
			}
			
			return new ModuleResponse(doc);
		}
	}
	
	
	/*********************************** BackGround web public methods ***********************************/
	
	
	@WebPublic()
	public ModuleResponse showBackgrounds(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Document doc = createDocument(req, uriParser);
		
		Element showBackgroundsElement = doc.createElement("showBackgrounds");
		doc.getFirstChild().appendChild(showBackgroundsElement);
		
		// A null list leaves out the backgrounds element entirely, whereas defaultMethod still
		// adds an empty container.
		ArrayList<Background> backgrounds = backgroundDao.getAll(false,true);
		
		if(backgrounds != null){
			
			Element backgroundsElement = doc.createElement("backgrounds");
			showBackgroundsElement.appendChild(backgroundsElement);
			
			for (Background background : backgrounds) {
				
				backgroundsElement.appendChild(background.toXML(doc));
			}
		}
		
		return new ModuleResponse(doc);
	}
	
	
	
	
	@WebPublic()
	public ModuleResponse addBackground(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		ValidationException validationException = null;
		
		// Same multipart check and size limits as the template upload. A parsed background is
		// saved and the browser is sent to showBackgrounds.
		if(req.getMethod().equalsIgnoreCase("POST")){
			
	CommonMultipartRequestWrapper requestWrapper = null;
			
			try {

					if (!CommonMultipartRequestWrapper.isMultipartRequest(req)) {
						 
						throw new ValidationException(new ValidationError("NoFilesAttached"));
					}
					
					try {
						requestWrapper = new CommonMultipartRequestWrapper(2097152, 15728640, req);
						
						Background background = backgroundPopulator.populate(requestWrapper);
						backgroundDao.add(background);
						
						res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showBackgrounds");
						} catch (FileUploadException e) {
							 
							throw new ValidationException(new ValidationError("UnableToParseRequest"));
		
						} finally {
							
							// Temporary upload files are deleted whether or not the save
							// succeeded.
							if (requestWrapper != null) {
								
								requestWrapper.deleteFiles();
							}
						}
					// Reached only when nothing in the try threw, that is, after the redirect has
					// been sent.
					return null;
					
			} catch (ValidationException e) {
				 
				validationException = e;
			}	
		}
		
		Document doc = createDocument(req, uriParser);
		Element addBackgroundElement = doc.createElement("addBackground");
		doc.getFirstChild().appendChild(addBackgroundElement);

		
		// After a failure the error is shown and the plain request parameters are echoed.
		if(validationException != null){
			
			addBackgroundElement.appendChild(validationException.toXML(doc));
			addBackgroundElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		}
		
		return new ModuleResponse(doc);
	}
	
	
	@WebPublic()
	public ModuleResponse updateBackground(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Background background = null;
		
		// Segment 2 must name an existing background. A POST builds a new bean from the plain
		// request, not merged with the loaded one, and gives it the URI's ID before updating.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (background = backgroundDao.get(Integer.valueOf(uriParser.get(2)),false,false)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					background = backgroundPopulator.populate(req);
					background.setBackgroundID(Integer.valueOf(uriParser.get(2)));
					backgroundDao.update(background);
					
					 res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showBackgrounds");
					 return null;
					
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateBackgroundElement = doc.createElement("updateBackground");
			doc.getFirstChild().appendChild(updateBackgroundElement);
			// Unlike most forms here, a failed POST adds only the error and echoes no request
			// parameters.
			updateBackgroundElement.appendChild(background.toXML(doc));
			
			if(validationException != null){
				
				updateBackgroundElement.appendChild(validationException.toXML(doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse deleteBackground(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Background background = null;
		
		// Deletes the background found by segment 2 and returns to showBackgrounds.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (background = backgroundDao.get(Integer.parseInt(uriParser.get(2)), false, false)) != null){
			
			backgroundDao.delete(background);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showBackgrounds");
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse thumbBgImage(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Background background = null;

		// Segment 2 is a filename, not an ID. The first lookup only checks that the background
		// exists; the second, with different flags, loads the record whose thumbnail is sent.
		if(uriParser.size() == 3  && backgroundDao.getByFilename(uriParser.get(2), false,true) != null)
		{
			background = backgroundDao.getByFilename(uriParser.get(2), true, true);
			Blob blob = background.getThumbImage();
			// blob.length() is a long, cast to int for the Content-Length header.
			res.setContentLength((int) blob.length());
			// The type is always image/gif, whatever the filename says.
			res.setContentType("image/gif");
			res.setHeader("Content-Disposition", "inline; filename=" + background.getFilename());

			InputStream in = blob.getBinaryStream();
			OutputStream out = res.getOutputStream();

	        byte[] buf = new byte[1024];
	        int count = 0;
	        // The finally block closes both streams even if copying fails. Unlike download, errors
	        // from copying or closing propagate to the caller.
	        try {
	            while ((count = in.read(buf)) >= 0) {
	                out.write(buf, 0, count);
	            }
	        } finally {
	            in.close();
	            out.close();
	        }
	        return null;
			
		}
		else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	/*********************************** userAttribute web public methods ***********************************/

	
	@WebPublic()
	public ModuleResponse updateUserAttributes(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		// All user attributes are loaded for both GET and POST.
		ArrayList<UserAttribute> userAttributes = userAttributeDao.getAll();
		
		if(req.getMethod().equalsIgnoreCase("POST")){
			
			for (UserAttribute userAttribute : userAttributes) {
				
				// Checkbox semantics: an attribute whose name appears among the parameters is
				// switched on, and every other one is switched off. Example: with attributes email
				// and phone and only email posted, email becomes true and phone false.
				userAttributeDao.changeStatus(userAttribute, req.getParameter(userAttribute.getName()) != null);
			}
			
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias());
			return null;
		}
		
		Document doc = createDocument(req, uriParser);
		
		Element updateUserAttributeElement = doc.createElement("updateUserAttributes");
		doc.getFirstChild().appendChild(updateUserAttributeElement);
		
		Element userAttributesElement = doc.createElement("userAttributes");
		
		// Renders every attribute in one userAttributes element for the GET form.
		for (UserAttribute userAttribute : userAttributes) {
		
			userAttributesElement.appendChild(userAttribute.toXML(doc));
		}
		
		updateUserAttributeElement.appendChild(userAttributesElement);
		
		return new ModuleResponse(doc);
	}
	
	
	/*********************************** LogoType web public methods ***********************************/
	
	@WebPublic()
	public ModuleResponse showLogotypes(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException{
		
		Document doc = createDocument(req, uriParser);
		
		Element showLogotypesElement = doc.createElement("showLogotypes");
		doc.getFirstChild().appendChild(showLogotypesElement);
		
		// Loads the logotype groups with the flags (true, false), unlike the (false, false) used
		// for the template views; a null result leaves out the logotypeGroups element.
		ArrayList<LogotypeGroup> logotypeGroups = logotypeGroupDao.getAll(true,false);
		
		if(logotypeGroups != null){
			
			Element logotypeGroupsElement = doc.createElement("logotypeGroups");
			showLogotypesElement.appendChild(logotypeGroupsElement);
			
			for (LogotypeGroup logotypeGroup : logotypeGroups) {
				
				logotypeGroupsElement.appendChild(logotypeGroup.toXML(doc));
			}
		}
		
		return new ModuleResponse(doc);
	}
	
	
	@WebPublic()
	public ModuleResponse addLogotype(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		LogotypeGroup logotypeGroup = null;
		
		// Segment 2 is a logotype group ID, and the flow has two stages keyed on the session
		// attribute "addLogotype". With nothing pending, a GET shows the upload form, and a
		// multipart POST parses the logotype, binds it to the group, parks it in the session and
		// redirects here. With a logotype pending, a GET shows the mapping page and a POST appends
		// one mapping to the session list "logotypeMapping". saveLogotypeMappings ends the flow.
		if(uriParser.size() >= 3  && NumberUtils.isInt(uriParser.get(2)) && ((logotypeGroup = logotypeGroupDao.get(Integer.parseInt(uriParser.get(2)),false,false))) != null){
			
			ValidationException validationException = null;
			
			// Once a logotype is pending, the group in the URI is only checked to exist; the
			// pending logotype keeps the group ID bound at upload.
			Logotype logotype = (Logotype) req.getSession(true).getAttribute("addLogotype");
			
			if(logotype == null){

				if(req.getMethod().equalsIgnoreCase("GET")){

					Document doc = createDocument(req, uriParser);
					
					Element addLogotypeElement = doc.createElement("addLogotype");
					doc.getFirstChild().appendChild(addLogotypeElement);
					
					addLogotypeElement.appendChild(logotypeGroup.toXML(doc));

					if(validationException != null){
						
						addLogotypeElement.appendChild(validationException.toXML(doc));
						addLogotypeElement.appendChild(RequestUtils.getRequestParameters(req, doc));		
					}
					
					return new ModuleResponse(doc);

				}
				else{
					
			CommonMultipartRequestWrapper requestWrapper = null;
					
			 		try {

						// Same multipart guard and size limits as the other uploads.
						if (!CommonMultipartRequestWrapper.isMultipartRequest(req)) {
							 
							throw new ValidationException(new ValidationError("NoFilesAttached"));
						}
						
						try {
							requestWrapper = new CommonMultipartRequestWrapper(2097152, 15728640, req);
							
							logotype = logotypePopulator.populate(requestWrapper);
							 

								// The group ID from the URI is bound before the logotype is stored
								// in the session.
								logotype.setLogotypeGroupID(logotypeGroup.getLogotypeGroupID());
								req.getSession(true).setAttribute("addLogotype", logotype);
								// The redirected GET finds the session logotype and shows the
								// mapping page.
								res.sendRedirect(req.getRequestURI());
								
							
								} catch (FileUploadException e) {
							 
									throw new ValidationException(new ValidationError("UnableToParseRequest"));
					
								} finally {
									
									if (requestWrapper != null) {
										
										// Temporary upload files are deleted once populate has
										// read them, whether or not it succeeded.
										requestWrapper.deleteFiles();
									}
								}
						// Reached only after the redirect; a validation failure skips it and
						// reaches the error view after the if/else.
						return null;
								
							
					} catch (ValidationException e) {
						 
						validationException = e;
					}
				}
			}
			else{
				
				if(req.getMethod().equalsIgnoreCase("GET")){

					Document doc = createDocument(req, uriParser);
					
					// On the first visit the session list is null, so the page lists only the
					// authorities.
					showLogotypeMappingElements(doc,(ArrayList<String>) req.getSession(true).getAttribute("logotypeMapping"));
					
					return new ModuleResponse(doc);

				}
				else{
					
					ArrayList<String> logotypeMappings = (ArrayList<String>) req.getSession(true).getAttribute("logotypeMapping");
					
					// The first mapping posted creates the list.
					if(logotypeMappings == null){
						
						logotypeMappings = new ArrayList<String>();
					}
					String logotypeMapping = req.getParameter("logotypemapping");

					if(logotypeMapping != null){
						
						// The value is added as posted, so the same mapping can appear more than
						// once.
						logotypeMappings.add(logotypeMapping);
						// Stored back so that a newly created list ends up in the session; an
						// existing list is simply set again as the same object.
						req.getSession(true).setAttribute("logotypeMapping", logotypeMappings);

						Document doc = createDocument(req, uriParser);
						
						showLogotypeMappingElements(doc,logotypeMappings);
						
						return new ModuleResponse(doc);

					}
					
					// A POST without "logotypemapping" returns null without rendering or
					// redirecting.
					return null;
					
				}
			}
			
			// Only an upload that failed validation ends here: the form is shown again with its errors.
			Document doc = createDocument(req, uriParser);
			Element addLogotypeElement = doc.createElement("addLogotype");
			doc.getFirstChild().appendChild(addLogotypeElement);
			addLogotypeElement.appendChild(logotypeGroup.toXML(doc));
			addLogotypeElement.appendChild(validationException.toXML(doc));
			return new ModuleResponse(doc);
			
		}
		else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	
	@WebPublic()
	public ModuleResponse deleteLogotype(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Logotype logotype = null;
		
		// Deletes the logotype found by segment 2 and returns to showLogotypes.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotype = logotypeDao.get(Integer.parseInt(uriParser.get(2)),false)) != null){
			
			logotypeDao.delete(logotype);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	

	@WebPublic()
	public ModuleResponse updateLogotype(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Logotype logotype = null;

		// Loads with the flag true. A POST builds a new logotype from the plain request, gives it
		// the URI's ID and updates it.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotype = logotypeDao.get(Integer.valueOf(uriParser.get(2)),true)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					logotype = logotypePopulator.populate(req);
					logotype.setLogotypeID(Integer.valueOf(uriParser.get(2)));
					logotypeDao.update(logotype);
					
					 res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
					 return null;
					
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateLogotypeElement = doc.createElement("updateLogotype");
			doc.getFirstChild().appendChild(updateLogotypeElement);
			updateLogotypeElement.appendChild(logotype.toXML(doc));
			
			// All authorities are listed next to the logotype; a null list leaves out the
			// authorities element.
			ArrayList<Authority> authorities = authorityDao.getAll();
			
			if(authorities != null){
				
				Element authoritiesElement = doc.createElement("authorities");
				updateLogotypeElement.appendChild(authoritiesElement);
				
				for (Authority authority : authorities) {
					
					authoritiesElement.appendChild(authority.toXML(doc));
				}
			}
				
			
			if(validationException != null){
				
				updateLogotypeElement.appendChild(validationException.toXML(doc));
				updateLogotypeElement.appendChild(RequestUtils.getRequestParameters(req, doc));
	    		
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	/*********************************** LogoTypeGroup web public methods ***********************************/

	
	
	@WebPublic()
	public ModuleResponse addLogotypeGroup(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		ValidationException validationException = null;
		
		// Needs no ID. A valid POST saves a new group and goes to showLogotypes; a failed one
		// echoes the error and the parameters.
		if(req.getMethod().equalsIgnoreCase("POST")){
			
			try{
				LogotypeGroup logotypeGroup = logotypeGroupPopulator.populate(req);
				 
				logotypeGroupDao.add(logotypeGroup);
				res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
				return null;
				
				  			
				}catch(ValidationException e){
					
					validationException = e;
				}	
		}
		
		Document doc = createDocument(req, uriParser);
		
		Element addLogotypeGroupElement = doc.createElement("addLogotypeGroup");
		doc.getFirstChild().appendChild(addLogotypeGroupElement);

		
		if(validationException != null){
			
			addLogotypeGroupElement.appendChild(validationException.toXML(doc));
			addLogotypeGroupElement.appendChild(RequestUtils.getRequestParameters(req, doc));
		}
		
		return new ModuleResponse(doc);
		
	}
	

	
	@WebPublic()
	public ModuleResponse updateLogotypeGroup(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		LogotypeGroup logotypeGroup = null;

		// A POST builds a new group from the request, not merged with the loaded one, and gives it
		// the URI's ID.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotypeGroup = logotypeGroupDao.get(Integer.valueOf(uriParser.get(2)),false,false)) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try {
					
					logotypeGroup = logotypeGroupPopulator.populate(req);
					logotypeGroup.setLogotypeGroupID(Integer.valueOf(uriParser.get(2)));
					logotypeGroupDao.update(logotypeGroup);
					
					 res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
					 return null;
					
					
				} catch (ValidationException e) {
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateLogotypeGroupElement = doc.createElement("updateLogotypeGroup");
			doc.getFirstChild().appendChild(updateLogotypeGroupElement);
			updateLogotypeGroupElement.appendChild(logotypeGroup.toXML(doc));
			
			if(validationException != null){
				
				updateLogotypeGroupElement.appendChild(validationException.toXML(doc));
				updateLogotypeGroupElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	
	@WebPublic()
	public ModuleResponse deleteLogotypeGroup(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		LogotypeGroup logotypeGroup = null;
		
		// Deletes the group found by segment 2 and returns to showLogotypes.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotypeGroup = logotypeGroupDao.get(Integer.parseInt(uriParser.get(2)),false,false)) != null){
			
			logotypeGroupDao.delete(logotypeGroup);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	/***********************************LogoTypeMapping Web publics***********************************/
	
	
	@WebPublic()
	public ModuleResponse saveLogotypeMappings(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		// Last step of addLogotype. The pending logotype gets the session mapping list, which is
		// null when no mapping was added; then it is saved and both session attributes are
		// removed.
		ArrayList<String> logotypeMappings = (ArrayList<String>) req.getSession(true).getAttribute("logotypeMapping");
		Logotype logotype = (Logotype) req.getSession(true).getAttribute("addLogotype");

		// With no pending logotype nothing is saved, and any "logotypeMapping" list stays in the
		// session; the redirect happens either way.
		if(logotype != null){
			
			logotype.setLogotypeMappings(logotypeMappings);
			
			logotypeDao.add(logotype);
	    	// Cleared only after logotypeDao.add returns, so a failing add leaves the flow
	    	// pending.
	    	req.getSession(true).removeAttribute("logotypeMapping");
	    	req.getSession(true).removeAttribute("addLogotype");
			
			
		}
		
		res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/showLogotypes");
		return null;
	}
	
	
	
	/*********************************** LogoTypeGroupSetting web public methods ***********************************/
	
	
	
	@WebPublic()
	public ModuleResponse addLogotypeGroupSetting(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException, ValidationException{
		
		LogotypeGroup logotypeGroup = null;
		
		// Segment 2 is the group. The new setting is bound to it, and the browser returns to
		// updateLogotypeGroup for that group, for example /updateLogotypeGroup/4 for group 4.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotypeGroup = logotypeGroupDao.get(Integer.valueOf(uriParser.get(2)),false,false)) != null){
			
			ValidationException validationException = null;

			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try{
					
					LogotypeGroupSetting setting = logotypeGroupSettingPopulator.populate(req);
					
					setting.setLogotypeGroupID(Integer.valueOf(uriParser.get(2)));
											
					logotypeGroupSettingDao.add(setting);
					
					res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateLogotypeGroup" +"/"+ logotypeGroup.getLogotypeGroupID());
					return null;
					
				}catch(ValidationException e){
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element addSettingsElement = doc.createElement("addLogotypeGroupSetting");
			
			doc.getFirstChild().appendChild(addSettingsElement);
			addSettingsElement.appendChild(logotypeGroup.toXML(doc));
			
			if(validationException != null){
				
				addSettingsElement.appendChild(validationException.toXML(doc));
				addSettingsElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse updateLogotypeGroupSetting(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException, ValidationException{
		
		LogotypeGroupSetting logotypeGroupSetting = null;
		
		// Segment 2 is the setting ID. A POST builds a new setting from the request with that ID;
		// the redirect uses the group ID of the setting as stored before the update.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotypeGroupSetting = logotypeGroupSettingDao.get(Integer.valueOf(uriParser.get(2)))) != null){
			
			ValidationException validationException = null;
			
			if(req.getMethod().equalsIgnoreCase("POST")){
				
				try{
					
					LogotypeGroupSetting setting = logotypeGroupSettingPopulator.populate(req);
					setting.setLogotypeGroupSettingID(Integer.valueOf(uriParser.get(2)));
											
					logotypeGroupSettingDao.update(setting);
					res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateLogotypeGroup" +"/"+ logotypeGroupSetting.getLogotypeGroupID());
					return null;
					
				}catch(ValidationException e){
					
					validationException = e;
				}
			}
			
			Document doc = createDocument(req, uriParser);
			
			Element updateSettingsElement = doc.createElement("updateLogotypeGroupSetting");
			
			doc.getFirstChild().appendChild(updateSettingsElement);
			// The owning group is loaded on each render so it can be shown with the setting.
			updateSettingsElement.appendChild(logotypeGroupDao.get(logotypeGroupSetting.getLogotypeGroupID(),false,false).toXML(doc));
			updateSettingsElement.appendChild(logotypeGroupSetting.toXML(doc));
			
			if(validationException != null){
				
				updateSettingsElement.appendChild(validationException.toXML(doc));
				updateSettingsElement.appendChild(RequestUtils.getRequestParameters(req, doc));
			}
			
			return new ModuleResponse(doc);
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse deleteLogotypeGroupSetting(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		LogotypeGroupSetting logotypeGroupSetting = null;
		
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotypeGroupSetting = logotypeGroupSettingDao.get(Integer.parseInt(uriParser.get(2)))) != null){
			
			// The redirect reads the group ID from the setting object after the delete.
			logotypeGroupSettingDao.delete(logotypeGroupSetting);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/"+ "updateLogotypeGroup" +"/"+ logotypeGroupSetting.getLogotypeGroupID());
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	/*********************************** LogotypeMapping web public methods ***********************************/
	
	
	
	@WebPublic()
	public ModuleResponse addLogotypeMapping(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Logotype logotype = null;
		
		// Adds a mapping directly to an already saved logotype, not to the session list that
		// addLogotype uses; without the parameter it only redirects. The reloaded logotype
		// supplies the ID for the redirect to its edit page.
		if(uriParser.size() == 3 && NumberUtils.isInt(uriParser.get(2)) && (logotype = logotypeDao.get(Integer.valueOf(uriParser.get(2)), true)) != null){
		
			String mapping = req.getParameter("logotypemapping");
			
			if(mapping != null){
				logotypeDao.addMapping(logotype.getLogotypeID(), mapping);
				logotype=logotypeDao.get(logotype.getLogotypeID(), true);
			}
			
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/updateLogotype/"+ logotype.getLogotypeID());
			return null;
			
		}else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	@WebPublic()
	public ModuleResponse deleteLogotypeMapping(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Logotype logotype = null;
		ArrayList<String> logotypeMappings = null;
		
		// Two forms. With four segments, segment 2 is a saved logotype's ID and segment 3 the
		// mapping removed through the DAO; for example, /deleteLogotypeMapping/12/X removes X from
		// logotype 12. With three segments and a session list present, segment 2 is the mapping
		// removed from the pending upload.
		if(uriParser.size() == 4 && NumberUtils.isInt(uriParser.get(2)) && (logotype = logotypeDao.get(Integer.parseInt(uriParser.get(2)),false)) != null && uriParser.get(3) != null){
			
			String mapping = uriParser.get(3);
			logotypeDao.deleteMapping(logotype.getLogotypeID(), mapping);
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/updateLogotype/"+ logotype.getLogotypeID());
			return null;
			
		}
		else if(uriParser.size() == 3 && (logotypeMappings = (ArrayList<String>) req.getSession(true).getAttribute("logotypeMapping")) != null){
			
			String mapping = uriParser.get(2);
			if(mapping != null){
				// ArrayList.remove(Object) drops only the first equal entry, so a mapping added
				// twice needs two deletes.
				logotypeMappings.remove(mapping);
			}
			
			Document doc = createDocument(req, uriParser);
			
			showLogotypeMappingElements(doc,logotypeMappings);
			
			// Stored back so the session holds the shortened list.
			req.getSession(true).setAttribute("logotypeMapping", logotypeMappings);
			
			// Returns to the pending logotype's mapping page, addLogotype for the group bound at
			// upload.
			res.sendRedirect(uriParser.getCurrentURI() + "/" + this.moduleDescriptor.getAlias() +"/addLogotype/" + ((Logotype) req.getSession(true).getAttribute("addLogotype")).getLogotypeGroupID());
			return null;
			
			
		}
		
		else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}
	
	
	private Element setLogotypeGroupsElement(Document doc) throws SQLException{
		
		Element logotypeGroupsElement = doc.createElement("logotypeGroups");
			
		// Lists every logotype group, loaded with the flags (false, false), for the template
		// mapping and edit views.
		ArrayList<LogotypeGroup> logotypeGroups = logotypeGroupDao.getAll(false,false);
			
		for (LogotypeGroup logotypeGroup : logotypeGroups) {
				
			logotypeGroupsElement.appendChild(logotypeGroup.toXML(doc));
		}
			
		return logotypeGroupsElement;
    }
	
	
	private void showLogotypeMappingElements(Document doc,ArrayList<String> logotypeMappings) throws SQLException{

		// Appends addLogotypeMappings to the root with all authorities and the pending mappings.
		// Example: a list A, B gives two logotypeMapping elements with values A and B; a null list
		// leaves out the logotypeMappings element.
		Element addLogotypeMappingElement = doc.createElement("addLogotypeMappings");
		doc.getFirstChild().appendChild(addLogotypeMappingElement);
		
		ArrayList<Authority> authorities = authorityDao.getAll();
		
		if(authorities != null){
			
			Element authoritiesElement = doc.createElement("authorities");
			addLogotypeMappingElement.appendChild(authoritiesElement);
			
			for (Authority authority : authorities) {
				
				authoritiesElement.appendChild(authority.toXML(doc));
			}
		}

		if(logotypeMappings != null){
			
			Element logotypeMappingsElement = doc.createElement("logotypeMappings");
		
	        for (int i=0;i<logotypeMappings.size(); i++){
	        	
	        	Element logotypeMappingElement  = doc.createElement("logotypeMapping");
	        	logotypeMappingElement.appendChild(XMLUtils.createElement("value", logotypeMappings.get(i), doc));

				 logotypeMappingsElement.appendChild(logotypeMappingElement);
	         }
	        
	        addLogotypeMappingElement.appendChild(logotypeMappingsElement);
	        return;
		}
		else{
			
			return;
		}
       
	}
	
	
	
	@WebPublic()
	public ModuleResponse getLogotypeImage(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException, IOException{
		
		Logotype logotype = null;

		// Segment 2 is a filename. The logotype's thumbnail is streamed with a content type that
		// MimeUtils derives from that filename.
		if(uriParser.size() == 3  && (logotype = logotypeDao.getByFilename(uriParser.get(2), false)) != null)
		{
			
			Blob blob = logotype.getThumb();
			// The long blob length is cast to int for the Content-Length header.
			res.setContentLength((int) blob.length());
			res.setContentType(MimeUtils.getMimeType(logotype.getFilename()));
			res.setHeader("Content-Disposition", "inline; filename=" + logotype.getFilename());
			
			InputStream in = blob.getBinaryStream();
			OutputStream out = res.getOutputStream();

	        byte[] buf = new byte[1024];
	        int count = 0;
	        // As in thumbBgImage, both streams are closed in the finally block and errors
	        // propagate.
	        try {
	            while ((count = in.read(buf)) >= 0) {
	                out.write(buf, 0, count);
	            }
	        } finally {
	            in.close();
	            out.close();
	        }
	        return null;
			
		}
		else{
			
			throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), this.moduleDescriptor, uriParser);
		}
	}	

	
}
