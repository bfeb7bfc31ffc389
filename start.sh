#!/usr/bin/env bash
# Starts the app on this machine: Robolectric hosts it from the manifest's launcher activity, with
# the stand-in servers of stubs/server on loopback and the app's settings pointed at them.
# Commands, one a line, on standard input: tap <id name, text or link text>, type <id name> <text>,
# action <id name>, drag <id name> <dx> <dy>, back, grant <permission> ..., wait <ms>,
# picture <image file>. Screenshots go to $HOST_OUT (target/screens).
set -euo pipefail
cd "$(dirname "$0")"
out=${BUILD_DIR:-$PWD/target}
mvn -q test-compile dependency:build-classpath -Dbuild.dir="$out" \
  -Dmdep.outputFile="$out/classpath.txt" -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dhost.out="${HOST_OUT:-$out/screens}" \
  -cp "$out/app/test-classes:$out/app/classes:$(cat "$out/classpath.txt")" com.jj.scan.starflash.host.AppHost
