#!/usr/bin/env bash
# Builds the program and runs all its tests, starting MariaDB and LibreOffice first where they are not running.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
bash scripts/office.sh
mvn -B install "$@"
