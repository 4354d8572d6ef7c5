#!/usr/bin/env bash
# Starts MariaDB where it is not running (directly, without a service manager) and creates the
# program's databases and its user. Settings: DB_USER, DB_PASSWORD (default modules/modules).
set -e
DB_USER=${DB_USER:-modules}
DB_PASSWORD=${DB_PASSWORD:-modules}
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mysqladmin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	(mysqld_safe --user=mysql >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
	mysqladmin ping --silent
fi
sql="CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';"
for db in privilix jodp issuetracker issuetracker004; do
	for name in $db ${db}_test; do
		sql="$sql CREATE DATABASE IF NOT EXISTS $name DEFAULT CHARACTER SET utf8mb4; GRANT ALL ON $name.* TO '$DB_USER'@'localhost';"
	done
done
mysql -uroot -e "$sql"
