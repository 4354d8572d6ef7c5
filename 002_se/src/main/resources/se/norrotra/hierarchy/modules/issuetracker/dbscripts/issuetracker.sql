-- Issue tracker schema, run as one update when table affects is missing. The column order is the one the
-- positional inserts fix. Table affects comes last, so a script that stops halfway runs again.
CREATE TABLE IF NOT EXISTS statuses (statusID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
  PRIMARY KEY (statusID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS transitions (transitionID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
  toStatusID INT NOT NULL, fromStatusID INT NULL, PRIMARY KEY (transitionID),
  CONSTRAINT fk_transitions_to FOREIGN KEY (toStatusID) REFERENCES statuses (statusID),
  CONSTRAINT fk_transitions_from FOREIGN KEY (fromStatusID) REFERENCES statuses (statusID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS transitiongroups (transitiongroupID INT NOT NULL AUTO_INCREMENT, transitionID INT NOT NULL,
  groupID INT NOT NULL, PRIMARY KEY (transitiongroupID),
  CONSTRAINT fk_transitiongroups_transition FOREIGN KEY (transitionID) REFERENCES transitions (transitionID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS privilegegroups (privilegegroupID INT NOT NULL AUTO_INCREMENT, privilege VARCHAR(50) NOT NULL,
  groupID INT NOT NULL, PRIMARY KEY (privilegegroupID),
  CONSTRAINT uq_privilegegroups UNIQUE (privilege, groupID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS components (componentID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
  PRIMARY KEY (componentID), CONSTRAINT uq_components_name UNIQUE (name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS versions (versionID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
  PRIMARY KEY (versionID), CONSTRAINT uq_versions_name UNIQUE (name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS issues (issueID INT NOT NULL AUTO_INCREMENT, summary VARCHAR(255) NOT NULL, description TEXT NULL,
  type VARCHAR(50) NOT NULL, priority VARCHAR(50) NOT NULL, statusID INT NULL, reporterID INT NOT NULL, assigneeID INT NULL,
  registered DATETIME NOT NULL, updated DATETIME NULL, PRIMARY KEY (issueID),
  CONSTRAINT fk_issues_status FOREIGN KEY (statusID) REFERENCES statuses (statusID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS links (linkID INT NOT NULL AUTO_INCREMENT, issueID INT NOT NULL, linkedIssueID INT NOT NULL,
  referenceType VARCHAR(20) NOT NULL, PRIMARY KEY (linkID),
  CONSTRAINT fk_links_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE,
  CONSTRAINT fk_links_linked FOREIGN KEY (linkedIssueID) REFERENCES issues (issueID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS targets (targetID INT NOT NULL AUTO_INCREMENT, issueID INT NOT NULL, componentID INT NOT NULL,
  PRIMARY KEY (targetID),
  CONSTRAINT fk_targets_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE,
  CONSTRAINT fk_targets_component FOREIGN KEY (componentID) REFERENCES components (componentID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS fixes (fixID INT NOT NULL AUTO_INCREMENT, issueID INT NOT NULL, versionID INT NOT NULL,
  PRIMARY KEY (fixID),
  CONSTRAINT fk_fixes_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE,
  CONSTRAINT fk_fixes_version FOREIGN KEY (versionID) REFERENCES versions (versionID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS attachments (attachmentID INT NOT NULL AUTO_INCREMENT, filename VARCHAR(255) NOT NULL,
  contentType VARCHAR(255) NULL, size INT NOT NULL, data LONGBLOB NOT NULL, registered DATETIME NOT NULL,
  issueID INT NOT NULL, poster VARCHAR(255) NULL, userID INT NOT NULL, PRIMARY KEY (attachmentID),
  CONSTRAINT fk_attachments_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS comments (commentID INT NOT NULL AUTO_INCREMENT, content TEXT NOT NULL, registered DATETIME NOT NULL,
  userID INT NOT NULL, issueID INT NOT NULL, statusID INT NOT NULL, updated DATETIME NULL, poster VARCHAR(255) NULL,
  PRIMARY KEY (commentID),
  CONSTRAINT fk_comments_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE,
  CONSTRAINT fk_comments_status FOREIGN KEY (statusID) REFERENCES statuses (statusID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS audits (auditID INT NOT NULL AUTO_INCREMENT, registered DATETIME NOT NULL, issueID INT NOT NULL,
  userID INT NOT NULL, toStatus VARCHAR(255) NOT NULL, fromStatus VARCHAR(255) NULL, transition VARCHAR(255) NOT NULL,
  poster VARCHAR(255) NULL, PRIMARY KEY (auditID),
  CONSTRAINT fk_audits_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Seed rows: an issue is created Open by the initial transition Create, which both groups may use. Officials (group 1)
-- close an issue, and both groups reopen it. Citizens (group 2) add issues and comments, Officials may do everything.
INSERT IGNORE INTO statuses VALUES (1,'Open'),(2,'Closed');
INSERT IGNORE INTO transitions VALUES (1,'Create',1,NULL),(2,'Close',2,1),(3,'Reopen',1,2);
INSERT IGNORE INTO transitiongroups VALUES (1,1,1),(2,1,2),(3,2,1),(4,3,1),(5,3,2);
INSERT IGNORE INTO privilegegroups VALUES (1,'ADD_ISSUE',1),(2,'ASSIGN_ISSUE',1),(3,'UPDATE_ISSUE',1),(4,'DELETE_ISSUE',1),
  (5,'ADD_COMMENT',1),(6,'UPDATE_COMMENT',1),(7,'ADD_ISSUE',2),(8,'ADD_COMMENT',2);
INSERT IGNORE INTO components VALUES (1,'General');
INSERT IGNORE INTO versions VALUES (1,'1.0');
CREATE TABLE IF NOT EXISTS affects (affectsID INT NOT NULL AUTO_INCREMENT, issueID INT NOT NULL, versionID INT NOT NULL,
  PRIMARY KEY (affectsID),
  CONSTRAINT fk_affects_issue FOREIGN KEY (issueID) REFERENCES issues (issueID) ON DELETE CASCADE,
  CONSTRAINT fk_affects_version FOREIGN KEY (versionID) REFERENCES versions (versionID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
