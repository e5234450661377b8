#!/usr/bin/env bash
# Starts the MIDlet unnamed.spyScan in MicroEmulator's window (under Xvfb when there is no display).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:$(cat target/classpath.txt)
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  export DISPLAY=:99
fi
java -cp "$cp" org.microemu.app.Main unnamed.spyScan
