#!/usr/bin/env bash
# Starts the MIDlet unnamed.spyScan in MicroEmulator's window (under Xvfb when there is no display),
# with the stand-in for the HTTP servers (stubs/standin/HttpStandIn.java).
# Usage: bash start.sh [LINK_DIGIT [ADS_FILE]]
#   LINK_DIGIT: 0 (default) shows the promo links after the advice form's Continue, 1 the ad screen.
#   ADS_FILE: the ads the ad server hands out (default stubs/ads.txt).
set -euo pipefail
cd "$(dirname "$0")"
link=${1:-0}
ads=${2:-stubs/ads.txt}
port=8089
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:$(cat target/classpath.txt)
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "target/test-classes:$cp" standin.HttpStandIn "$port" "$link" "$ads" &
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  export DISPLAY=:99
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" org.microemu.app.Main unnamed.spyScan
