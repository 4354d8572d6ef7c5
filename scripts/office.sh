#!/usr/bin/env bash
# Starts LibreOffice headless where it is not listening (installing it from Debian's packages where missing), as
# the office host on localhost:8100 that converts documents for 002_se's PublicModule.
set -e
listening() { (exec 3<>/dev/tcp/localhost/8100) 2>/dev/null; }
if ! command -v soffice >/dev/null 2>&1; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq libreoffice-writer-nogui >/dev/null
fi
if ! listening; then
	(setsid soffice --headless --invisible --nologo --norestore --nodefault --nolockcheck \
		-env:UserInstallation=file:///tmp/lo_office \
		"--accept=socket,host=localhost,port=8100;urp;" </dev/null >/dev/null 2>&1 &)
	for i in $(seq 1 120); do listening && break; sleep 1; done
	listening
fi
