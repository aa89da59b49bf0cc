#!/bin/bash
# The start: starts the backends (tools/services.sh), launches MainActivity in Robolectric set up as
# a phone (AppStart), puts a weight on the simulated scale, prints what the screen shows and saves
# its picture to target/start.png; then stops the backends.
set -u
cd "$(dirname "$0")/.."
trap 'tools/services.sh stop' EXIT
tools/services.sh start || exit 1
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 | grep -E "(Title|Drawer|Screen|Picture):|BUILD|ERROR|FAIL"
exit "${PIPESTATUS[0]}"
