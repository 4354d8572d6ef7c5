#!/usr/bin/env bash
# Starts the program on http://localhost:8080 (MariaDB first where it is not running).
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B -q install -DskipTests
mvn -B -q -pl app exec:java
