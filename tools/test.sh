#!/bin/bash
# The one test command: starts the backends (tools/services.sh), runs `mvn -B test` with any extra
# arguments, stops the backends again (also on failure) and exits with Maven's exit code.
set -u
cd "$(dirname "$0")/.."
trap 'tools/services.sh stop' EXIT
tools/services.sh start || exit 1
mvn -B test "$@"
