-- jodp schema, run by CategoryDao.checkTables when the table logotype_group_settings is missing.
-- That table is created last, so a run that stops halfway is repeated on the next start; every
-- statement may run twice. No question marks in here: the script is sent as one statement.

CREATE TABLE IF NOT EXISTS categories (categoryID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
	description TEXT NULL, global BOOLEAN NOT NULL DEFAULT 0, categoryIndex INT NOT NULL,
	PRIMARY KEY (categoryID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS templates (templateID INT NOT NULL AUTO_INCREMENT, categoryID INT NOT NULL,
	name VARCHAR(255) NULL, description TEXT NULL, filename VARCHAR(255) NOT NULL, size BIGINT NULL, data LONGBLOB NOT NULL,
	allowBackground BOOLEAN NOT NULL, allowIndentation BOOLEAN NOT NULL, allowLogoswitch BOOLEAN NOT NULL,
	PRIMARY KEY (templateID),
	CONSTRAINT fk_templates_category FOREIGN KEY (categoryID) REFERENCES categories (categoryID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS template_fields (fieldID INT NOT NULL AUTO_INCREMENT, templateID INT NOT NULL, fieldIndex INT NOT NULL,
	name VARCHAR(255) NOT NULL, description TEXT NULL, mapping VARCHAR(255) NULL, categoryFieldMapping INT NULL,
	componentFieldMapping INT NULL, required BOOLEAN NOT NULL, PRIMARY KEY (fieldID),
	CONSTRAINT uq_template_fields UNIQUE (templateID, name),
	CONSTRAINT fk_template_fields_template FOREIGN KEY (templateID) REFERENCES templates (templateID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS template_field_values (fieldID INT NOT NULL, valueIndex INT NOT NULL, value TEXT NOT NULL,
	PRIMARY KEY (fieldID, valueIndex),
	CONSTRAINT fk_template_field_values_field FOREIGN KEY (fieldID) REFERENCES template_fields (fieldID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS category_mappings (categoryMappingID INT NOT NULL AUTO_INCREMENT, categoryID INT NOT NULL,
	mapping VARCHAR(255) NOT NULL, value VARCHAR(255) NOT NULL, PRIMARY KEY (categoryMappingID),
	CONSTRAINT fk_category_mappings_category FOREIGN KEY (categoryID) REFERENCES categories (categoryID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS category_fields (categoryFieldID INT NOT NULL AUTO_INCREMENT, categoryID INT NOT NULL,
	name VARCHAR(255) NOT NULL, value TEXT NULL, PRIMARY KEY (categoryFieldID),
	CONSTRAINT uq_category_fields UNIQUE (categoryID, name),
	CONSTRAINT fk_category_fields_category FOREIGN KEY (categoryID) REFERENCES categories (categoryID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- contentXML replaces the paragraph around a ticked checkbox field; styleXML is added to the
-- automatic styles of content.xml. A component other than Logotyp needs an adminFormType.
CREATE TABLE IF NOT EXISTS component_fields (componentFieldID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
	contentXML TEXT NULL, styleXML TEXT NULL, validationType VARCHAR(32) NULL, adminFormType VARCHAR(32) NOT NULL,
	userFormType VARCHAR(32) NULL, PRIMARY KEY (componentFieldID),
	CONSTRAINT uq_component_fields_name UNIQUE (name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_attributes (userAttributeID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
	enabled BOOLEAN NOT NULL, PRIMARY KEY (userAttributeID),
	CONSTRAINT uq_user_attributes_name UNIQUE (name)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS authorities (authorityCode VARCHAR(64) NOT NULL, authorityName VARCHAR(255) NOT NULL,
	PRIMARY KEY (authorityCode)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS backgrounds (backgroundID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
	filename VARCHAR(255) NOT NULL, orgImage LONGBLOB NOT NULL, thumbImage MEDIUMBLOB NOT NULL, PRIMARY KEY (backgroundID),
	CONSTRAINT uq_backgrounds_filename UNIQUE (filename)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS logotype_groups (logotypeGroupID INT NOT NULL AUTO_INCREMENT, name VARCHAR(255) NOT NULL,
	description TEXT NULL, PRIMARY KEY (logotypeGroupID)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS logotypes (logotypeID INT NOT NULL AUTO_INCREMENT, logotypeGroupID INT NOT NULL,
	name VARCHAR(255) NOT NULL, filename VARCHAR(255) NOT NULL, logotype LONGBLOB NOT NULL, thumb MEDIUMBLOB NOT NULL,
	height DOUBLE NOT NULL, width DOUBLE NOT NULL, PRIMARY KEY (logotypeID),
	CONSTRAINT uq_logotypes_filename UNIQUE (filename),
	CONSTRAINT fk_logotypes_group FOREIGN KEY (logotypeGroupID) REFERENCES logotype_groups (logotypeGroupID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A mapping is an authority code; the same code may occur twice and is deleted by value.
CREATE TABLE IF NOT EXISTS logotype_mappings (logotypeMappingID INT NOT NULL AUTO_INCREMENT, logotypeID INT NOT NULL,
	mapping VARCHAR(64) NOT NULL, PRIMARY KEY (logotypeMappingID),
	CONSTRAINT fk_logotype_mappings_logotype FOREIGN KEY (logotypeID) REFERENCES logotypes (logotypeID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Seed rows that no code writes. Logotyp is told by its name and has no userFormType; Lista is a
-- dropdown of lines entered by the admin; Kopia is a checkbox that inserts a paragraph whose input
-- gets the value of the field the admin picks.
INSERT IGNORE INTO component_fields VALUES (null, 'Logotyp', null, null, null, 'DROPDOWN', null);
INSERT IGNORE INTO component_fields VALUES (null, 'Lista', null, null, 'STRINGLIST', 'TEXTAREA', 'DROPDOWN');
INSERT IGNORE INTO component_fields VALUES (null, 'Kopia',
	'<text:p text:style-name="Kopia">Kopia till: <text:text-input text:description="Kopia"></text:text-input></text:p>',
	'<style:style style:name="Kopia" style:family="paragraph"><style:text-properties fo:font-style="italic"/></style:style>',
	null, 'DROPDOWN', 'CHECKBOX');

INSERT IGNORE INTO user_attributes VALUES (null, 'department', 1);
INSERT IGNORE INTO user_attributes VALUES (null, 'title', 1);
INSERT IGNORE INTO user_attributes VALUES (null, 'phone', 1);

INSERT IGNORE INTO authorities VALUES ('KLK', 'Kommunledningskontoret');
INSERT IGNORE INTO authorities VALUES ('SBK', 'Stadsbyggnadskontoret');

-- The value is a percentage of the logotype's size.
CREATE TABLE IF NOT EXISTS logotype_group_settings (logotypeGroupSettingID INT NOT NULL AUTO_INCREMENT,
	logotypeGroupID INT NOT NULL, name VARCHAR(255) NOT NULL, value VARCHAR(32) NOT NULL, PRIMARY KEY (logotypeGroupSettingID),
	CONSTRAINT fk_logotype_group_settings_group FOREIGN KEY (logotypeGroupID) REFERENCES logotype_groups (logotypeGroupID) ON DELETE CASCADE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
