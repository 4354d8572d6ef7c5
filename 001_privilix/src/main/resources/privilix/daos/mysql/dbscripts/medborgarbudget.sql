CREATE TABLE IF NOT EXISTS `budgets` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NOT NULL,
  `description` TEXT NULL,
  `taxbase` BIGINT NOT NULL,
  `user` INT NOT NULL,
  PRIMARY KEY (`id`),
  KEY `budgets_user` (`user`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `taxrates` (
  `id` CHAR(36) NOT NULL,
  `min` FLOAT NOT NULL,
  `max` FLOAT NOT NULL,
  `value` FLOAT NOT NULL,
  `fk_budget` INT NOT NULL,
  PRIMARY KEY (`id`),
  CONSTRAINT `taxrates_fk_budget` FOREIGN KEY (`fk_budget`) REFERENCES `budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `capexes` (
  `id` CHAR(36) NOT NULL,
  `name` VARCHAR(255) NOT NULL,
  `description` TEXT NULL,
  `value` BIGINT NOT NULL,
  `checked` TINYINT(1) NOT NULL,
  `base` BIGINT NOT NULL,
  `unit` VARCHAR(32) NOT NULL,
  `fk_budget` INT NOT NULL,
  PRIMARY KEY (`id`),
  CONSTRAINT `capexes_fk_budget` FOREIGN KEY (`fk_budget`) REFERENCES `budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `incomes` (
  `id` CHAR(36) NOT NULL,
  `name` VARCHAR(255) NOT NULL,
  `description` TEXT NULL,
  `value` BIGINT NOT NULL,
  `checked` TINYINT(1) NOT NULL,
  `base` BIGINT NOT NULL,
  `unit` VARCHAR(32) NOT NULL,
  `fk_budget` INT NOT NULL,
  PRIMARY KEY (`id`),
  CONSTRAINT `incomes_fk_budget` FOREIGN KEY (`fk_budget`) REFERENCES `budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_budgets` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NOT NULL,
  `description` TEXT NULL,
  `user` INT NOT NULL,
  `template` INT NULL,
  `fk_budget` INT NOT NULL,
  PRIMARY KEY (`id`),
  KEY `user_budgets_user` (`user`),
  CONSTRAINT `user_budgets_fk_budget` FOREIGN KEY (`fk_budget`) REFERENCES `budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `comments` (
  `id` INT NOT NULL AUTO_INCREMENT,
  `fk_user_budget` INT NOT NULL,
  `poster` INT NOT NULL,
  `message` MEDIUMTEXT NOT NULL,
  `added` DATETIME NOT NULL,
  `editor` INT NULL,
  `updated` DATETIME NULL,
  PRIMARY KEY (`id`),
  CONSTRAINT `comments_fk_user_budget` FOREIGN KEY (`fk_user_budget`) REFERENCES `user_budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `capex_bindings` (
  `fk_user_budget` INT NOT NULL,
  `fk_capex` CHAR(36) NOT NULL,
  `checked` TINYINT(1) NOT NULL,
  PRIMARY KEY (`fk_user_budget`,`fk_capex`),
  CONSTRAINT `capex_bindings_fk_user_budget` FOREIGN KEY (`fk_user_budget`) REFERENCES `user_budgets` (`id`) ON DELETE CASCADE,
  CONSTRAINT `capex_bindings_fk_capex` FOREIGN KEY (`fk_capex`) REFERENCES `capexes` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `income_bindings` (
  `fk_user_budget` INT NOT NULL,
  `fk_income` CHAR(36) NOT NULL,
  `checked` TINYINT(1) NOT NULL,
  PRIMARY KEY (`fk_user_budget`,`fk_income`),
  CONSTRAINT `income_bindings_fk_user_budget` FOREIGN KEY (`fk_user_budget`) REFERENCES `user_budgets` (`id`) ON DELETE CASCADE,
  CONSTRAINT `income_bindings_fk_income` FOREIGN KEY (`fk_income`) REFERENCES `incomes` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `taxrate_values` (
  `id` CHAR(36) NOT NULL,
  `value` FLOAT NOT NULL,
  `fk_taxrate` CHAR(36) NOT NULL,
  `fk_user_budget` INT NOT NULL,
  PRIMARY KEY (`id`),
  CONSTRAINT `taxrate_values_fk_taxrate` FOREIGN KEY (`fk_taxrate`) REFERENCES `taxrates` (`id`) ON DELETE CASCADE,
  CONSTRAINT `taxrate_values_fk_user_budget` FOREIGN KEY (`fk_user_budget`) REFERENCES `user_budgets` (`id`) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
