CREATE TABLE `isolation` (
  `fk_group` INT NOT NULL,
  PRIMARY KEY (`fk_group`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
