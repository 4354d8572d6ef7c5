/*
 * Runs the web side of an issue tracker. Each @WebPublic handler reads the request or the URI path
 * and checks the user against privilege groups cached when the module starts. It then either
 * writes through the DAOs and redirects to the issue page, or builds an XML document for
 * rendering. Writes that touch more than one table share one connection with auto-commit off, so
 * they commit together. Form handlers collect ValidationExceptions and render the form again with
 * the errors and the submitted values. init must run before any handler, because it creates the
 * DAOs, makes sure the schema exists and fills privilegeMap; update rebuilds all of these when the
 * data source changes.
 */
package se.norrotra.hierarchy.modules.issuetracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.norrotra.hierarchy.core.beans.Breadcrumb;
import se.norrotra.hierarchy.core.beans.ModuleResponse;
import se.norrotra.hierarchy.core.beans.User;
import se.norrotra.hierarchy.core.enums.URLType;
import se.norrotra.hierarchy.core.exceptions.AccessDeniedException;
import se.norrotra.hierarchy.core.exceptions.URINotFoundException;
import se.norrotra.hierarchy.core.handlers.UserHandler;
import se.norrotra.hierarchy.core.interfaces.ModuleDescriptor;
import se.norrotra.hierarchy.core.interfaces.SectionInterface;
import se.norrotra.hierarchy.core.utils.AccessUtils;
import se.norrotra.hierarchy.modules.AnnotatedModule;
import se.norrotra.hierarchy.modules.WebPublic;
import se.norrotra.hierarchy.modules.issuetracker.beans.Attachment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Comment;
import se.norrotra.hierarchy.modules.issuetracker.beans.Component;
import se.norrotra.hierarchy.modules.issuetracker.beans.Issue;
import se.norrotra.hierarchy.modules.issuetracker.beans.IssueAudit;
import se.norrotra.hierarchy.modules.issuetracker.beans.IssueFilter;
import se.norrotra.hierarchy.modules.issuetracker.beans.Link;
import se.norrotra.hierarchy.modules.issuetracker.beans.PrivilegeGroups;
import se.norrotra.hierarchy.modules.issuetracker.beans.Transition;
import se.norrotra.hierarchy.modules.issuetracker.beans.Version;
import se.norrotra.hierarchy.modules.issuetracker.daos.AttachmentDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.CommentDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.ComponentDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.IssueAuditDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.IssueDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.PrivilegeDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.StatusDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.TransitionDao;
import se.norrotra.hierarchy.modules.issuetracker.daos.VersionDao;
import se.norrotra.hierarchy.modules.issuetracker.enums.IssueListColumnNames;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkDirection;
import se.norrotra.hierarchy.modules.issuetracker.enums.LinkReferenceType;
import se.norrotra.hierarchy.modules.issuetracker.enums.Privilege;
import se.norrotra.hierarchy.modules.issuetracker.populators.CommentPopulator;
import se.norrotra.hierarchy.modules.issuetracker.populators.IssueFilterPopulator;
import se.norrotra.hierarchy.modules.issuetracker.populators.IssuePopulator;
import se.norrotra.utils.dao.TransactionHandler;
import se.norrotra.utils.db.DBUtils;
import se.norrotra.utils.enums.EnumUtils;
import se.norrotra.utils.http.CommonMultipartRequestWrapper;
import se.norrotra.utils.http.RequestUtils;
import se.norrotra.utils.http.URIParser;
import se.norrotra.utils.numbers.NumberUtils;
import se.norrotra.utils.string.StringUtils;
import se.norrotra.utils.validation.ValidationError;
import se.norrotra.utils.validation.ValidationErrorType;
import se.norrotra.utils.validation.ValidationException;

public class IssuetrackerModule extends AnnotatedModule {

    /**
     * Uses the runtime class as the logger name, so a subclass logs under its own name.
     */
    protected Logger log = Logger.getLogger(this.getClass());

    /**
     * These populators are static, so every instance of the module and every request uses the same
     * three objects.
     */
    private static IssuePopulator issuePopulator = new IssuePopulator(null);
    private static CommentPopulator commentPopulator = new CommentPopulator(null);
    private static IssueFilterPopulator issueFilterPopulator = new IssueFilterPopulator();

    /**
     * The singleton that builds every XML fragment the views get: priorities, types, users,
     * components, versions, issues and transitions.
     */
    private final XmlUtility xmlUtility = XmlUtility.getInstance();
    /**
     * Holds one PrivilegeGroups per Privilege value, filled by init and refilled by update.
     * Handlers read groups from here instead of querying per request, so privilege changes in the
     * database are only seen after a reload.
     */
    private final HashMap<Privilege, PrivilegeGroups> privilegeMap = new HashMap<Privilege, PrivilegeGroups>();

    /**
     * All DAOs are built on the same data source in init and are replaced together in update.
     * Handlers therefore never mix DAOs from two sources.
     */
    private IssueDao issueDao;
    private TransitionDao transitionDao;
    private ComponentDao componentDao;
    private VersionDao versionDao;
    private IssueAuditDao issueAuditDao;
    private CommentDao commentDao;
    private AttachmentDao attachmentDao;
    private StatusDao statusDao;
    private PrivilegeDao privilegeDAO;
    private UserHandler userHandler;

    @Override
    public void init(ModuleDescriptor moduleDescriptor, SectionInterface sectionInterface, DataSource dataSource) throws Exception {

        // The parent runs first. Later handlers use the inherited moduleDescriptor,
        // sectionInterface and dataSource fields.
        super.init(moduleDescriptor, sectionInterface, dataSource);

        // Runs before any DAO is created, so the schema exists before the first query.
        this.checkTables(dataSource);
        // Fetched before the DAOs that take the user handler as a constructor argument.
        this.userHandler = sectionInterface.getSystemInterface().getUserHandler();
        this.privilegeDAO = new PrivilegeDao(dataSource);
        this.issueDao = new IssueDao(dataSource, userHandler);
        this.transitionDao = new TransitionDao(dataSource);
        this.componentDao = new ComponentDao(dataSource);
        this.versionDao = new VersionDao(dataSource);
        this.issueAuditDao = new IssueAuditDao(dataSource, userHandler);
        this.commentDao = new CommentDao(dataSource, userHandler);
        this.attachmentDao = new AttachmentDao(dataSource, userHandler);
        this.statusDao = new StatusDao(dataSource);

        // Loads every Privilege value once. A missing entry here would hand
        // AccessUtils.checkAccess a null group for that privilege.
        for(Privilege action : Privilege.values()){
            privilegeMap.put(action, privilegeDAO.getPrivilege(action));
        }
    }


    @Override
    public void update(ModuleDescriptor moduleDescriptor, DataSource dataSource) throws Exception {

        // Nothing is rebuilt when the new data source equals the one the module holds. In that
        // case only the descriptor change reaches the parent.
        if(!dataSource.equals(this.dataSource)){

            // Repeats the init sequence against the new source. The user handler is kept, because
            // it comes from the system interface and not from the data source.
            this.checkTables(dataSource);
            this.privilegeDAO = new PrivilegeDao(dataSource);
            this.issueDao = new IssueDao(dataSource, userHandler);
            this.transitionDao = new TransitionDao(dataSource);
            this.componentDao = new ComponentDao(dataSource);
            this.versionDao = new VersionDao(dataSource);
            this.issueAuditDao = new IssueAuditDao(dataSource, userHandler);
            this.commentDao = new CommentDao(dataSource, userHandler);
            this.attachmentDao = new AttachmentDao(dataSource, userHandler);
            this.statusDao = new StatusDao(dataSource);

            // put overwrites the old entry for each enum value, so no group from the previous
            // source stays in the map.
            for(Privilege action : Privilege.values()){
                privilegeMap.put(action, privilegeDAO.getPrivilege(action));
            }
        }

        // Called on both paths, whether or not the DAOs were rebuilt.
        super.update(moduleDescriptor, dataSource);
    }


    /**
     * Treats the table "affects" as the marker for the whole schema. When it is absent, runs the
     * bundled script dbscripts/issuetracker.sql, which is resolved relative to this class's
     * package, as one update. The other tables are not checked one by one.
     */
    private void checkTables(DataSource dataSource) {

        TransactionHandler transactionHandler = null;

        try {
            transactionHandler = new TransactionHandler(dataSource);

            // The check is made on the data source itself and not through the transaction handler.
            if (!DBUtils.tableExists(dataSource, "affects")) {

                log.info("Creating issuetracker tables in datasource " + dataSource);

                String sql = StringUtils.readStreamAsString(this.getClass().getResourceAsStream("dbscripts/issuetracker.sql"));

                transactionHandler.getUpdateQuery(sql).executeUpdate();
            }

            // Commits even when no script ran, which ends the transaction before the handler is
            // closed.
            transactionHandler.commit();

        } catch (SQLException e) {

            // Checked failures become RuntimeExceptions, so init or update aborts instead of
            // leaving the module half set up.
            throw new RuntimeException(e);

        } catch (IOException e) {

            throw new RuntimeException(e);

        } finally {
            // Runs on every path. transactionHandler is still null here if its constructor threw.
            TransactionHandler.autoClose(transactionHandler);
        }
    }

    @Override
    public ModuleResponse defaultMethod(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

        // A request with no method segment shows the issue list.
        return listIssues(req, res, user, uriParser);
    }

    /**
     * The parameter must parse as an int and match a stored transition. A malformed value such as
     * "abc" and an unknown id such as "999" both give the same InvalidFormat error on
     * transitionID.
     */
    private Transition getTransition(CommonMultipartRequestWrapper req) throws ValidationException, SQLException {

        Transition transition = null;
        String transitionID = req.getParameter("transitionID");

        if (!NumberUtils.isInt(transitionID) || (transition = transitionDao.get(Integer.parseInt(transitionID))) == null) {

            throw new ValidationException(new ValidationError("transitionID", ValidationErrorType.InvalidFormat));
        }

        return transition;
    }

    /**
     * Same rule for plain requests. transcendIssue uses this overload because its form is not
     * multipart.
     */
    private Transition getTransition(HttpServletRequest req) throws ValidationException, SQLException {

        Transition transition = null;
        String transitionID = req.getParameter("transitionID");

        if (!NumberUtils.isInt(transitionID) || (transition = transitionDao.get(Integer.parseInt(transitionID))) == null) {

            throw new ValidationException(new ValidationError("transitionID", ValidationErrorType.InvalidFormat));
        }

        return transition;
    }

    /**
     * Non-numeric ids and ids with no stored component are dropped without an error. For example,
     * ["3","x","99"] where only 3 exists gives a list with one component. The method returns null,
     * not an empty list, when nothing resolves.
     */
    private ArrayList<Component> getComponents(CommonMultipartRequestWrapper req) throws ValidationException, SQLException {

        ArrayList<String> componentIDs = req.getParameterValues("componentIDs");

        if (componentIDs == null) {

            return null;
        }

        ArrayList<Component> components = new ArrayList<Component>();
        Component component = null;
        Integer componentID = null;

        for (String componentStringID : componentIDs) {

            componentID = NumberUtils.toInt(componentStringID);

            if (componentID != null) {

                component = componentDao.get(componentID);

                if (component != null) {
                    components.add(component);
                }
            }
        }

        // Callers store this directly on the issue, so "no components" is always null and never an
        // empty list.
        return components.size() == 0 ? null : components;
    }

    /**
     * Shared by the affected and fixed version fields. Unresolvable ids are skipped in the same
     * way as in getComponents, and a result with no versions becomes null.
     */
    private ArrayList<Version> getVersions(ArrayList<String> versionIDs) throws ValidationException, NumberFormatException, SQLException {

        if (versionIDs == null) {

            return null;
        }

        ArrayList<Version> versions = new ArrayList<Version>();
        Version version = null;
        Integer versionID = null;

        for (String versionStringID : versionIDs) {

            versionID = NumberUtils.toInt(versionStringID);

            if (versionID != null) {

                version = versionDao.get(versionID);

                if (version != null) {
                    versions.add(version);
                }
            }
        }

        return versions.size() == 0 ? null : versions;
    }

    /**
     * Merges three form fields into one list, each with its own reference type: duplicates,
     * dependencies and incorporations. An empty result becomes null, in line with the component
     * and version helpers.
     */
    private ArrayList<Link> getLinks(CommonMultipartRequestWrapper req, Integer parentIssueID) throws SQLException {

        ArrayList<Link> links = new ArrayList<Link>();

        links.addAll(getLinks(req.getParameterValues("duplicatedIssues"), LinkReferenceType.DUPLICATE, parentIssueID));
        links.addAll(getLinks(req.getParameterValues("dependentIssues"), LinkReferenceType.DEPEND, parentIssueID));
        links.addAll(getLinks(req.getParameterValues("incorporatedIssues"), LinkReferenceType.INCORPORATE, parentIssueID));

        if (links.isEmpty()) {
            return null;
        }

        return links;
    }

    /**
     * Each id that resolves to a stored issue becomes a link in direction To. Self-links, where
     * the id equals parentIssueID, and unknown ids are dropped. When parentIssueID is null, no id
     * counts as a self-link.
     */
    private ArrayList<Link> getLinks(ArrayList<String> issueStringIDs, LinkReferenceType linkReferenceType, Integer parentIssueID) throws SQLException {

        ArrayList<Link> links = new ArrayList<Link>();

        if (issueStringIDs != null) {

            Integer issueID = null;
            Issue issue = null;
            Link link = null;

            for (String issueStringID : issueStringIDs) {

                issueID = NumberUtils.toInt(issueStringID);

                // For example, while editing issue 7, an entry "7" is ignored, and "12" is kept
                // only if issue 12 exists.
                if (issueID != null && !issueID.equals(parentIssueID)) {

                    issue = issueDao.get(issueID, false);

                    if (issue != null) {

                        link = new Link();

                        link.setIssue(issue);
                        link.setLinkDirection(LinkDirection.To);
                        link.setReferenceType(linkReferenceType);

                        links.add(link);
                    }
                }
            }

            // Both branches return a list that may be empty and is never null, so the caller can
            // call addAll without a check.
            return links;

        } else {

            return links;
        }
    }

    /**
     * Reads the issue id from the URI segment at index 2 and loads it with the flag set to true. A
     * non-numeric or unknown id becomes URINotFoundException, so the user gets a not-found
     * response and not an error page.
     */
    private Issue getIssue(URIParser uriParser) throws NumberFormatException, URINotFoundException, SQLException {

        Issue issue = null;

        if (!NumberUtils.isInt(uriParser.get(2)) || (issue = issueDao.get(Integer.parseInt(uriParser.get(2)), true)) == null) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        return issue;
    }

    /**
     * Same URI rule as getIssue, for the attachment id used by getFile.
     */
    private Attachment getAttachment(URIParser uriParser) throws URINotFoundException, SQLException {

        Attachment attachment = null;

        if (!NumberUtils.isInt(uriParser.get(2)) || (attachment = attachmentDao.get(Integer.parseInt(uriParser.get(2)))) == null) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        return attachment;
    }

    /**
     * Same URI rule again, for the comment id used by updateComment.
     */
    private Comment getComment(URIParser uriParser) throws NumberFormatException, URINotFoundException, SQLException {

        Comment comment = null;

        if (!NumberUtils.isInt(uriParser.get(2)) || (comment = commentDao.get(Integer.parseInt(uriParser.get(2)))) == null) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        return comment;
    }

    @WebPublic
    public ModuleResponse addIssue(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException,
            IOException, TransformerFactoryConfigurationError, TransformerException, AccessDeniedException {

        // The privilege is checked before anything is parsed, so a denied user never uploads files
        // through this form.
        if (!AccessUtils.checkAccess(user, privilegeMap.get(Privilege.ADD_ISSUE))) {

            throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor,"Permission to add issue denied");
        }

        ValidationException validationException = null;
        CommonMultipartRequestWrapper multiReq = null;

        // Only POST processes the form. Any other method just renders the empty form below.
        if (req.getMethod().equalsIgnoreCase("POST")) {

            try {
                // Accepts only multipart bodies, with both size limits set to 15728640 bytes (15 ×
                // 1024 × 1024). A non-multipart POST falls to the else branch with
                // formEnctypeNotSupported.
                if (CommonMultipartRequestWrapper.isMultipartRequest(req) && (multiReq = new CommonMultipartRequestWrapper(15728640, 15728640, req)) != null) {

                    Issue issue = issuePopulator.populate(multiReq);
                    // The registration time and the reporter are set by the server, overriding
                    // anything the populator read from the form.
                    issue.setRegistered(new Timestamp(System.currentTimeMillis()));
                    issue.setReporter(user);

                    if (issue.getAttachments() != null && !issue.getAttachments().isEmpty()) {

                        for (Attachment attachment : issue.getAttachments()) {

                            // Each uploaded attachment is credited to the submitting user.
                            attachment.setUser(user);
                        }
                    }

                    // Assignee and transition errors are gathered into one list, so the form can
                    // show both at once.
                    ArrayList<ValidationError> validationErrors = new ArrayList<ValidationError>();

                    try {
                        // An empty assigneeID leaves the issue unassigned; see getAssignee.
                        issue.setAssignee(this.getAssignee(multiReq.getParameter("assigneeID"), user));
                    } catch (ValidationException e) {
                        validationErrors.addAll(e.getErrors());
                    }

                    // Links, components and versions never add validation errors. Invalid ids are
                    // silently left out of the stored issue.
                    issue.setLinks(this.getLinks(multiReq, issue.getIssueID()));
                    issue.setComponents(this.getComponents(multiReq));
                    issue.setAffectedVersions(this.getVersions(multiReq.getParameterValues("affectVersionIDs")));
                    issue.setFixedVersions(this.getVersions(multiReq.getParameterValues("fixVersionIDs")));

                    IssueAudit audit = null;

                    try {
                        // The chosen transition is mandatory. transcend applies it to the new
                        // issue and returns the audit record that is stored with it.
                        Transition transition = this.getTransition(multiReq);
                        audit = transition.transcend(issue, user);

                    } catch (ValidationException e) {

                        validationErrors.addAll(e.getErrors());
                    }

                    // Throwing here is caught below the inner code, so the form is re-rendered
                    // with multiReq still available for echoing the values.
                    if (!validationErrors.isEmpty()) {
                        throw new ValidationException(validationErrors);
                    }

                    // The issue insert and its first audit entry use one connection with
                    // auto-commit off. commit is only reached when both writes succeed.
                    Connection connection = null;

                    try {
                        connection = dataSource.getConnection();
                        connection.setAutoCommit(false);

                        issueDao.add(connection, issue);
                        // The audit takes the issue id after issueDao.add, so the insert must come
                        // before this line.
                        audit.setIssueID(issue.getIssueID());
                        issueAuditDao.add(connection, audit);

                        connection.commit();

                    } finally {

                        if (connection != null && !connection.isClosed()) {

                            connection.close();
                        }
                    }

                    log.info("User " + user + " adding issue [" + issue.getIssueID() + "]" + issue.getSummary() + ", with description '" + issue.getDescription() + "'");

                    // Post/redirect/get: the browser is sent to the new issue's page. null is
                    // returned because the response is already a redirect.
                    res.sendRedirect(getURI(req) + "/showIssue/" + issue.getIssueID());
                    return null;

                } else {

                    throw new ValidationException(new ValidationError("formEnctypeNotSupported"));
                }

            } catch (ValidationException e) {

                validationException = e;

            } catch (FileUploadException e) {

                // A body that cannot be parsed is reported as a generic form error instead of
                // failing the request.
                validationException = new ValidationException(new ValidationError("unableToParseRequest"));

            } finally {

                if (multiReq != null) {

                    // Runs on every path, including the successful redirect, so temporary upload
                    // files are removed after each multipart POST.
                    multiReq.deleteFiles();
                }
            }
        }

        // Reached on a non-POST request and on any rejected POST. Builds the same form in both
        // cases.
        Document doc = xmlUtility.createDocument(req, uriParser, user, moduleDescriptor, this.privilegeMap.values());

        Element add = doc.createElement("add");
        add.appendChild(xmlUtility.getIssuePriorities(doc));
        add.appendChild(xmlUtility.getIssueTypes(doc));
        add.appendChild(xmlUtility.getUsers(doc, this.userHandler));
        add.appendChild(xmlUtility.getComponents(doc, this.componentDao.getAll()));
        add.appendChild(xmlUtility.getVersions(doc, this.versionDao.getAll()));
        add.appendChild(xmlUtility.getLinkReferenceTypes(doc));
        // Offers every issue, sorted by summary, as a link target.
        add.appendChild(xmlUtility.getIssues(doc, this.issueDao.getAll(false, false, IssueListColumnNames.SUMMARY, false)));

        // Initial transitions the user has access to
        ArrayList<Transition> transitions = this.transitionDao.getInitial();
        // Only initial transitions that pass AccessUtils.checkAccess for this user are offered as
        // starting states.
        ArrayList<Transition> availTransitions = new ArrayList<Transition>();

        // When getInitial returns null, no transitions element is written at all.
        if (transitions != null) {

            for (Transition transition : transitions) {
                if (AccessUtils.checkAccess(user, transition)) {
                    availTransitions.add(transition);
                }
            }

            add.appendChild(xmlUtility.getTransitions(doc, availTransitions));
        }

        // Every view hangs its section under the first child of the document, the root element
        // built by createDocument.
        doc.getFirstChild().appendChild(add);

        /* If any validationExceptions has been thrown add them to the document */
        if (validationException != null) {

            // The errors and the submitted values go back, so the form can be refilled.
            add.appendChild(validationException.toXML(doc));

            // multiReq is null when the POST was not multipart or the multipart wrapper failed to
            // parse it. Plain request parameters are echoed instead.
            if (multiReq == null) {

                add.appendChild(RequestUtils.getRequestParameters(req, doc));
            } else {

                add.appendChild(RequestUtils.getMultipartRequestParameters(multiReq, doc));
            }
        }

        return new ModuleResponse(doc, moduleDescriptor.getName(), getDefaultBreadcrumb());
    }

    /**
     * An empty or null id means unassigned, and no privilege is needed for that. A non-empty id is
     * checked in this order: ASSIGN_ISSUE privilege, then int format, then the user exists. For
     * example, a privileged user sending "abc" gets InvalidFormat, and "17" with no such user gets
     * assigneeNotFound.
     */
    private User getAssignee(String assigneeStringID, User user) throws ValidationException, SQLException {

        if (!StringUtils.isEmpty(assigneeStringID)) {

            /* Check access after the string ID has been confirmed to contain content */
            if (!AccessUtils.checkAccess(user, privilegeMap.get(Privilege.ASSIGN_ISSUE))) {

                throw new ValidationException(new ValidationError("assigneeID", ValidationErrorType.Other, "assigneeAssignmentAccessDenied"));
            }

            Integer assigneeID = NumberUtils.toInt(assigneeStringID);

            if (assigneeID == null) {

                throw new ValidationException(new ValidationError("assigneeID", ValidationErrorType.InvalidFormat));
            }

            User assignee = userHandler.getUser(assigneeID, false);

            if (assignee == null) {

                throw new ValidationException(new ValidationError("assigneeID", ValidationErrorType.Other, "assigneeNotFound"));
            }

            return assignee;
        }

        // In updateIssue this null clears any existing assignee.
        return null;
    }

    @WebPublic
    public ModuleResponse showIssue(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException,
            NumberFormatException, URINotFoundException {

        // Unknown or non-numeric ids become a not-found response before anything is logged.
        Issue issue = getIssue(uriParser);
        Document doc;

        log.info("User " + user + " viewing issue " + issue);

        doc = xmlUtility.createDocument(req, uriParser, user, moduleDescriptor, this.privilegeMap.values());

        Element show = doc.createElement("show");
        // The full issue is rendered. Whether transitions exist is only signalled, not listed;
        // transcendIssue lists them.
        show.appendChild(issue.toXML(doc));

        // Mark the issue if the user has access to at least one of its transitions
        ArrayList<Transition> transitions = this.transitionDao.get(issue);

        if (transitions != null) {

            for (Transition transition : transitions) {
                if (AccessUtils.checkAccess(user, transition)) {
                    // Only the presence of this element matters. The break stops after the first
                    // transition the user may use, so the element is added at most once.
                    show.appendChild(doc.createElement("availableTransitions"));
                    break;
                }
            }
        }

        // Audit entries use the light XML form. When the DAO returns null, no audits element is
        // written.
        ArrayList<IssueAudit> issueAudits = this.issueAuditDao.get(issue);

        if (issueAudits != null) {

            Element audits = doc.createElement("audits");

            for (IssueAudit audit : issueAudits) {

                audits.appendChild(audit.toXMLLight(doc));
            }

            show.appendChild(audits);
        }

        doc.getFirstChild().appendChild(show);

        // The page title is the issue summary, and the breadcrumb links back to this view.
        return new ModuleResponse(doc, issue.getSummary(), getDefaultBreadcrumb(), this.getIssueBreadcrumb(req, issue, "showIssue"));
    }

    @WebPublic
    public ModuleResponse getFile(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws SQLException, URINotFoundException {

        Attachment attachment = this.getAttachment(uriParser);

        /* Set header properties */
        res.setContentType(attachment.getContentType());
        // The headers are set before any body byte is written. The length comes from the stored
        // size, not from the stream.
        res.setContentLength(attachment.getSize());
        // The stored filename goes through toValidHttpFilename before it is placed in the
        // Content-Disposition header.
        res.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.toValidHttpFilename(attachment.getFilename()));

        InputStream in = null;
        OutputStream outstream = null;

        try {

            /* Get file input stream and output stream*/
            in = attachment.getBlob().getBinaryStream();
            outstream = res.getOutputStream();

            /* Read file and write to out stream */
            byte[] buf = new byte[1024];
            int count = 0;

            // Copies in 1024-byte blocks until read returns -1. For example, a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while ((count = in.read(buf)) >= 0) {

                outstream.write(buf, 0, count);
            }

        } catch (IOException e) {

            // A failed transfer is logged and swallowed. The headers may already be committed, so
            // no error page is attempted.
            log.info("Error sending attachment " + attachment + " to user " + user);

        } finally {

            // Both streams are closed on every path, and close failures are ignored.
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

        // null tells the caller that the response body is already written.
        return null;
    }

    @WebPublic
    public ModuleResponse updateIssue(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

        // The path must have exactly three segments, the last being the issue id, before
        // privileges or the body are looked at.
        if (uriParser.size() != 3) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        if (!AccessUtils.checkAccess(user, privilegeMap.get(Privilege.UPDATE_ISSUE))) {

            throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor, "permission to update this issue denied");
        }

        ValidationException validationException = null;
        CommonMultipartRequestWrapper multiReq = null;

        if (req.getMethod().equalsIgnoreCase("POST")) {
            try {

                if (CommonMultipartRequestWrapper.isMultipartRequest(req) && (multiReq = new CommonMultipartRequestWrapper(15728640, 15728640, req)) != null) {

                    // The stored issue is loaded first, and the populator then overlays the
                    // submitted fields on it.
                    Issue issue = this.getIssue(uriParser);

                    issue.setUpdated(new Timestamp(System.currentTimeMillis()));

                    issue = issuePopulator.populate(issue, multiReq);

                    if (issue.getAttachments() != null && !issue.getAttachments().isEmpty()) {

                        for (Attachment attachment : issue.getAttachments()) {

                            // Unlike in addIssue, the issue id is known here, so each new
                            // attachment is tied to it right away.
                            attachment.setIssueID(issue.getIssueID());
                            attachment.setUser(user);
                        }
                    }

                    ArrayList<ValidationError> validationErrors = new ArrayList<ValidationError>();

                    try {
                        issue.setAssignee(getAssignee(multiReq.getParameter("assigneeID"), user));
                    } catch (ValidationException e) {

                        validationErrors.addAll(e.getErrors());
                    }

                    // Assignee errors stop the update before links, components, versions or
                    // deletions are resolved.
                    if (!validationErrors.isEmpty()) {
                        throw new ValidationException(validationErrors);
                    }

                    issue.setLinks(this.getLinks(multiReq, issue.getIssueID()));
                    issue.setComponents(this.getComponents(multiReq));
                    issue.setAffectedVersions(this.getVersions(multiReq.getParameterValues("affectVersionIDs")));
                    issue.setFixedVersions(this.getVersions(multiReq.getParameterValues("fixVersionIDs")));

                    // Every id must be numeric, stored, and belong to this issue. One bad id
                    // aborts the whole update before the transaction opens. For example,
                    // attachment 5 of issue 8 sent while editing issue 7 is rejected.
                    Collection<String> deleteAttachmentIds = multiReq.getParameterValues("deleteAttachment");

                    ArrayList<Attachment> deleteAttachments = new ArrayList<Attachment>();

                    if (deleteAttachmentIds != null) {
                        Attachment attachment = null;
                        for (String attachmentId : deleteAttachmentIds) {

                            if (!NumberUtils.isInt(attachmentId) || (attachment = attachmentDao.get(Integer.parseInt(attachmentId))) == null || !issue.getIssueID().equals(attachment.getIssueID())) {

                                throw new ValidationException(new ValidationError("deleteAttachment", ValidationErrorType.InvalidFormat));

                            } else {

                                deleteAttachments.add(attachment);
                            }
                        }
                    }

                    // The issue update and the attachment deletions commit together on one
                    // connection, or not at all.
                    Connection connection = null;

                    try {

                        connection = dataSource.getConnection();
                        connection.setAutoCommit(false);

                        this.issueDao.update(connection, issue);

                        if (!deleteAttachments.isEmpty()) {

                            for (Attachment attachment : deleteAttachments) {

                                this.attachmentDao.delete(connection, attachment);
                            }
                        }

                        connection.commit();

                    } finally {

                        if (connection != null && !connection.isClosed()) {

                            connection.close();
                        }
                    }

                    log.info("User " + user + " updating issue [" + issue.getIssueID() + "]" + issue.getSummary());

                    res.sendRedirect(getURI(req) + "/showIssue/" + issue.getIssueID());
                    return null;
                }

                // Reached only for a POST that is not multipart. A FileUploadException from the
                // wrapper is not caught here and leaves the method.
                throw new ValidationException(new ValidationError("form enctype not supported"));

            } catch (ValidationException e) {

                validationException = e;

            } finally {

                // Temporary upload files are removed whether the update succeeded or failed.
                if (multiReq != null) {

                    multiReq.deleteFiles();
                }
            }
        }

        // The issue is reloaded from the database, so a rejected edit shows the stored values
        // together with the echoed form parameters.
        Issue issue = this.getIssue(uriParser);

        Document doc = xmlUtility.createDocument(req, uriParser, user, moduleDescriptor, this.privilegeMap.values());

        Element edit = doc.createElement("edit");
        edit.appendChild(issue.toXML(doc));
        edit.appendChild(this.xmlUtility.getIssuePriorities(doc));
        edit.appendChild(this.xmlUtility.getIssueTypes(doc));
        edit.appendChild(this.xmlUtility.getUsers(doc, userHandler));
        edit.appendChild(this.xmlUtility.getComponents(doc, this.componentDao.getAll()));
        edit.appendChild(this.xmlUtility.getVersions(doc, this.versionDao.getAll()));
        edit.appendChild(this.xmlUtility.getLinkReferenceTypes(doc));
        edit.appendChild(this.xmlUtility.getIssues(doc, this.issueDao.getAll(false, false, IssueListColumnNames.SUMMARY, false)));

        doc.getFirstChild().appendChild(edit);

        /* If any validationExceptions has been thrown add them to the document */
        if (validationException != null) {

            edit.appendChild(validationException.toXML(doc));

            if (multiReq == null) {

                edit.appendChild(RequestUtils.getRequestParameters(req, doc));
            } else {

                edit.appendChild(RequestUtils.getMultipartRequestParameters(multiReq, doc));
            }
        }

        return new ModuleResponse(doc, issue.getSummary(), getDefaultBreadcrumb(), this.getIssueBreadcrumb(req, issue, "updateIssue"));
    }



    private Breadcrumb getIssueBreadcrumb(HttpServletRequest req, Issue issue, String method) {

        // Links to alias/method/id relative to the context path, with the summary passed as both
        // of the first two arguments.
        return new Breadcrumb(issue.getSummary(), issue.getSummary(), getFullAlias() + "/" + method + "/" + issue.getIssueID(), URLType.RELATIVE_FROM_CONTEXTPATH);
    }

    @WebPublic
    public ModuleResponse listIssues(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws TransformerFactoryConfigurationError, Exception {

        // Needs no privilege. The list is built for any user who reaches the module.
        log.info("User " + user + " listing issues");

        Document doc = xmlUtility.createDocument(req, uriParser, user, moduleDescriptor, this.privilegeMap.values());

        Element list = doc.createElement("list");
        doc.getFirstChild().appendChild(list);

        list.appendChild(xmlUtility.getIssuePriorities(doc));

        list.appendChild(xmlUtility.getStatuses(doc, statusDao.getAll()));
        list.appendChild(xmlUtility.getIssueTypes(doc));

        list.appendChild(xmlUtility.getUsers(doc, this.userHandler));

        list.appendChild(xmlUtility.getComponents(doc, this.componentDao.getAll()));
        list.appendChild(xmlUtility.getVersions(doc, this.versionDao.getAll()));

        // An unknown or missing "column" value falls back to sorting by issue id.
        String sortedColumnString = req.getParameter("column");
        IssueListColumnNames sortByColumn;

        if(sortedColumnString != null && EnumUtils.isEnum(IssueListColumnNames.class, sortedColumnString)){

            sortByColumn = EnumUtils.toEnum(IssueListColumnNames.class, sortedColumnString);

        }else{

            sortByColumn = IssueListColumnNames.ISSUEID;
        }

        // The sort is descending unless an "ascending" parameter is present, whatever its value.
        // For example, column=SUMMARY&ascending=1 sorts by summary from A upward, and no
        // parameters gives the highest issue ids first.
        boolean descending = req.getParameter("ascending") == null;

        ArrayList<Issue> issues;

        // The filter is only applied when a "filter" parameter is sent and the populated filter
        // holds at least one criterion. An empty filter lists all issues.
        if(req.getParameter("filter") != null){

            IssueFilter issueFilter = issueFilterPopulator.populate(req);

            if(issueFilter.isEmpty()){

                issues = this.issueDao.getAll(false, false, sortByColumn, descending);

            }else{

               issues = this.issueDao.getAll(issueFilter, sortByColumn, descending);
            }

        }else{

            issues = this.issueDao.getAll(false, false, sortByColumn, descending);
        }

        // The request parameters are echoed so the view can keep the chosen sort and filter state.
        list.appendChild(RequestUtils.getRequestParameters(req, doc));

        // No issues element is written when the DAO returns null or an empty list.
        if (issues != null && !issues.isEmpty()) {

            Element issuesElement = doc.createElement("issues");
            list.appendChild(issuesElement);

            for(Issue issue : issues) {
                issuesElement.appendChild(issue.toXML(doc));
            }
        }

        return new ModuleResponse(doc, moduleDescriptor.getName(), getDefaultBreadcrumb());
    }

    @WebPublic
    public ModuleResponse deleteIssue(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {
    	
        Issue issue = null;

        // The path and the issue's existence are checked before the privilege. An unknown id
        // therefore gives not-found even to a user who may not delete.
        if (uriParser.size() != 3 || !NumberUtils.isInt(uriParser.get(2)) || (issue = this.issueDao.get(Integer.parseInt(uriParser.get(2)), false)) == null) {

            throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        if (!AccessUtils.checkAccess(user, privilegeMap.get(Privilege.DELETE_ISSUE))) {
        	
            throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), this.moduleDescriptor, "permission to update this issue denied");
        }
        
        log.info("User " + user + " deleting issue " + issue);
        // Only the privilege is checked before deletion; no request-method check is made.
        this.issueDao.delete(issue);
        
        // Returns to the module root, which lists the issues.
        res.sendRedirect(this.getURI(req));
        
        return null;
 
    }

    @WebPublic
    public ModuleResponse transcendIssue(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

        // The same three-segment rule as updateIssue. The issue is loaded before the method is
        // checked, because both the GET and the failed-POST views render it.
        if (uriParser.size() != 3) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        Issue issue = this.getIssue(uriParser);

        ValidationException validationException = null;

        if (req.getMethod().equalsIgnoreCase("POST")) {

            try {

                /* Try to get transition */
                Transition transition = this.getTransition(req);
                /* Transcend issue */
                IssueAudit audit = transition.transcend(issue, user);

                // The new status and its audit record commit together on one connection. The audit
                // needs the issue id, which is already known here.
                Connection connection = null;

                try {

                    connection = dataSource.getConnection();
                    connection.setAutoCommit(false);

                    this.issueDao.updateStatus(connection, issue);
                    audit.setIssueID(issue.getIssueID());
                    this.issueAuditDao.add(connection, audit);

                    connection.commit();

                } finally {

                    if (connection != null && !connection.isClosed()) {

                        connection.close();
                    }
                }

                log.info("User " + user + " transcending issue " + issue + ", with transition " + transition);

                res.sendRedirect(getURI(req) + "/showIssue/" + issue.getIssueID());
                return null;

            } catch (ValidationException e) {

                validationException = e;
            }
        }

        Document doc = xmlUtility.createDocument(req, uriParser, user, moduleDescriptor, this.privilegeMap.values());

        Element transcend = doc.createElement("transcend");
        transcend.appendChild(issue.toXML(doc));

        Element transitionsElement = doc.createElement("transitions");

        // Only transitions from the issue's current state that the user passes
        // AccessUtils.checkAccess for are listed.
        ArrayList<Transition> transitions = this.transitionDao.get(issue);

        if (transitions != null) {

            for (Transition transition : transitions) {

                if (AccessUtils.checkAccess(user, transition)) {

                    transitionsElement.appendChild(transition.toXML(doc));

                }
            }
        }

        transcend.appendChild(transitionsElement);

        doc.getFirstChild().appendChild(transcend);

        // On failure, the errors and the submitted parameters are added, so the chosen transition
        // can be shown again.
        if (validationException != null) {

            transcend.appendChild(validationException.toXML(doc));
            transcend.appendChild(RequestUtils.getRequestParameters(req, doc));
        }

        return new ModuleResponse(doc, issue.getSummary(), getDefaultBreadcrumb(), this.getIssueBreadcrumb(req, issue, "transcendIssue"));
    }

    @WebPublic
    public ModuleResponse addComment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException,
            TransformerFactoryConfigurationError, TransformerException, SQLException, IOException, AccessDeniedException {


        Integer issueID;
        Issue issue;

        // Uses toInt instead of isInt plus parseInt. A non-numeric, missing or unknown id still
        // ends in not-found.
        if (uriParser.size() != 3 || (issueID = NumberUtils.toInt(uriParser.get(2))) == null || (issue = issueDao.get(issueID, true)) == null) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        // The privilege is checked after the issue exists, so the denial message can name the
        // issue.
        if (!AccessUtils.checkAccess(user, privilegeMap.get(Privilege.ADD_COMMENT))) {

            throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor, "Permission to comment on " + issue + " denied");
        }

        try {

            // A ValidationException from the populator, logged below as an empty comment, skips
            // both writes. The user is still redirected with no error shown.
            Comment comment = commentPopulator.populate(req);

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            comment.setUser(user);
            comment.setRegistered(timestamp);
            comment.setIssueID(issue.getIssueID());
            // The comment records the issue's current status, so it shows which state the issue
            // was in when it was written.
            comment.setStatus(issue.getStatus());

            // The comment and the issue's updated date share one timestamp.
            issue.setUpdated(timestamp);

            // The comment is stored first and then the issue date. These are two separate DAO
            // calls without a shared connection.
            this.commentDao.add(comment);
            this.issueDao.updateDate(issue);

            log.info("User " + user + " adding comment " + comment.getContent() + " to issue [" + issue.getIssueID() + "] " + issue.getSummary());

        } catch (ValidationException e) {
            log.warn("User " + user + " tried to add empty comment to issue " + issue);
        }

        res.sendRedirect(getURI(req) + "/showIssue/" + issue.getIssueID());
        return null;
    }

    @WebPublic
    public ModuleResponse updateComment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws URINotFoundException,
            TransformerFactoryConfigurationError, TransformerException, SQLException, IOException, AccessDeniedException, ValidationException {

        // Only POST with exactly three segments is accepted. Anything else is treated as not found
        // instead of showing a form.
        if (uriParser.size() != 3 || !req.getMethod().equalsIgnoreCase("POST")) {

            throw new URINotFoundException(sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        Comment comment = this.getComment(uriParser);

        // The comment's author may always edit it. Others need the UPDATE_COMMENT privilege.
        if ((comment.getUser() != null && comment.getUser().equals(user)) || AccessUtils.checkAccess(user, privilegeMap.get(Privilege.UPDATE_COMMENT))) {

            // Nothing is written when the content is unchanged or empty, and the user is
            // redirected either way.
            if (!req.getParameter("content").equals(comment.getContent()) && !StringUtils.isEmpty(req.getParameter("content"))) {

                log.info("User " + user + " updating comment " + comment);

                commentDao.update(commentPopulator.populate(comment, req));
            }

            res.sendRedirect(getURI(req) + "/showIssue/" + this.issueDao.get(comment));

            return null;
        }

        // Reached only when the user is neither the author nor holds UPDATE_COMMENT.
        throw new AccessDeniedException(sectionInterface.getSectionDescriptor(), moduleDescriptor, "Permission to update comment " + comment + " denied");
    }

    @WebPublic
    public ModuleResponse deleteComment(HttpServletRequest req, HttpServletResponse res, User user, URIParser uriParser) throws Exception {

        Comment comment = null;

        // The same path and existence rule as the other comment handlers. An unknown id gives
        // not-found before any access check.
        if (uriParser.size() != 3 || !NumberUtils.isInt(uriParser.get(2)) || (comment = this.commentDao.get(Integer.parseInt(uriParser.get(2)))) == null) {

            throw new URINotFoundException(this.sectionInterface.getSectionDescriptor(), moduleDescriptor, uriParser);
        }

        // Deletion uses the same rule as editing: the author, or anyone with UPDATE_COMMENT. There
        // is no separate delete privilege.
        if ((comment.getUser() != null && comment.getUser().equals(user)) || AccessUtils.checkAccess(user, privilegeMap.get(Privilege.UPDATE_COMMENT))) {

            log.info("User " + user + " deleting comment " + comment);
            this.commentDao.delete(comment);
            // The redirect uses the issue id still held by the in-memory comment after its row has
            // been deleted.
            res.sendRedirect(getURI(req) + "/showIssue/" + comment.getIssueID());

            return null;
        }

        throw new AccessDeniedException(this.sectionInterface.getSectionDescriptor(), moduleDescriptor, "not allowed to delete comment " + comment);
    }
}
