#!/usr/bin/env bash
# Starts the program on http://localhost:8080, or with the argument 004_issuetracker the older vintage's issue
# tracker, a program of its own, on http://localhost:8084 (MariaDB and LibreOffice first where they are not running).
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/office.sh
mvn -B -q install -DskipTests
mvn -B -q -pl "${1:-app}" exec:java
