#!/usr/bin/env bash
# Builds the program and runs all its tests, starting MariaDB first where it is not running.
set -e
cd "$(dirname "$0")/.."
bash scripts/db.sh
mvn -B install "$@"
