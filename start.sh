#!/usr/bin/env bash
# Starts the MIDlet unnamed.spyScan in MicroEmulator's window (under Xvfb when there is no display),
# with the stand-ins for the HTTP servers and for nearby Bluetooth devices (stubs/standin/).
# Usage: bash start.sh [LINK_DIGIT [ADS_FILE [DEVICES]]]
#   LINK_DIGIT: 0 (default) shows the promo links after the advice form's Continue, 1 the ad screen.
#   ADS_FILE: the ads the ad server hands out (default stubs/ads.txt).
#   DEVICES: how many emulated Bluetooth devices are in range (default 3).
set -euo pipefail
cd "$(dirname "$0")"
link=${1:-0}
ads=${2:-stubs/ads.txt}
devices=${3:-3}
port=8089
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp=target/classes:$(cat target/classpath.txt)
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "target/test-classes:$cp" standin.HttpStandIn "$port" "$link" "$ads" &
java -cp "target/test-classes:$cp" standin.BluetoothStandIn "$devices" &
# BlueCove's emulator service answers on RMI port 8090 once it is up.
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null && break; sleep 0.2; done
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  export DISPLAY=:99
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -cp "$cp" org.microemu.app.Main unnamed.spyScan
