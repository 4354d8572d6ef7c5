#!/usr/bin/env bash
# Starts the program on http://localhost:8080 (MariaDB and LibreOffice first where they are not running).
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/office.sh
mvn -B -q install -DskipTests
mvn -B -q -pl app exec:java
