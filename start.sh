#!/bin/bash
# The start: the API stand-in on 127.0.0.1, then the app under Robolectric (src/start/java/start).
# Actions are typed lines, from the file named as the first argument or from standard input.
# PORT picks the stand-in's port (8090); its log goes to target/api-standin.log.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8090}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=compile
java -cp "target/classes:$(cat target/cp.txt)" apistandin.ApiServer "$PORT" stubs/apistandin/seed.json > target/api-standin.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
ACTIONS=${1:-}
if [ -z "$ACTIONS" ] && [ ! -t 0 ]; then
  ACTIONS=target/actions.txt
  cat > "$ACTIONS"
fi
if [ -n "$ACTIONS" ]; then ACTIONS=$(cd "$(dirname "$ACTIONS")" && pwd)/$(basename "$ACTIONS"); fi
mvn -B -q surefire:test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dactions="$ACTIONS" -Dhost="http://127.0.0.1:$PORT" \
  | grep -v '^\[Robolectric\] WARN\|^Invalid ID 0x00000000'
