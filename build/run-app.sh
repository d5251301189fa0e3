#!/usr/bin/env bash
# Runs the app: the API stand-in server, the machine's ss-server for its lines, and the app in
# Robolectric at its launcher, driven from the terminal (AppHost, src/test/java/.../host).
# $1: the stand-in server's port (default: a free one).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/run-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Djava.library.path=target/native -Xmx3g \
  -cp "target/test-classes:target/classes:$(cat target/run-classpath.txt)" \
  fast.free.vpn.unblock.speedvpn.host.AppHost "$@"
