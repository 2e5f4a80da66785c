#!/bin/bash
# The start: the API stand-in on 127.0.0.1, then the app under Robolectric (src/start/java/start).
# Actions are typed lines, from the file named as the first argument or from standard input.
# PORT picks the stand-in's port (8090), BUILD_DIR the build folder (target), APPHOST the API host
# that the app is pointed at (the stand-in); the stand-in's log goes to BUILD_DIR/api-standin.log.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8090}
B=${BUILD_DIR:-target}
# With EXAMPLE (a class in src/start/java/start) the arguments are its NAME=VALUE settings instead.
if [ -n "${EXAMPLE:-}" ]; then SETTINGS=("${@/#/-D}"); set -- /dev/null; fi
# The actions first, before the Maven steps can read standard input.
ACTIONS=${1:-}
if [ -z "$ACTIONS" ] && [ ! -t 0 ]; then
  mkdir -p "$B"; ACTIONS=$B/actions.txt
  cat > "$ACTIONS"
fi
if [ -n "$ACTIONS" ]; then ACTIONS=$(cd "$(dirname "$ACTIONS")" && pwd)/$(basename "$ACTIONS"); fi
mvn -B -q test-compile -Dbuild.dir="$B"
mvn -B -q dependency:build-classpath -Dbuild.dir="$B" -Dmdep.outputFile="$B/cp.txt" -Dmdep.includeScope=compile
java -cp "$B/classes:$(cat "$B/cp.txt")" apistandin.ApiServer "$PORT" stubs/apistandin/seed.json > "$B/api-standin.log" 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
mvn -B -q surefire:test -Dbuild.dir="$B" -Dtest="${EXAMPLE:-Start}" -Dsurefire.failIfNoSpecifiedTests=false -Dactions="$ACTIONS" "${SETTINGS[@]}" \
  -Dhost="http://127.0.0.1:$PORT" -Dapphost="${APPHOST:-http://127.0.0.1:$PORT}" | grep -v '^\[Robolectric\] WARN\|^Invalid ID 0x00000000'
