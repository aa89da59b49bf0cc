#!/bin/bash
# Starts or stops the app's two backends on 127.0.0.1: PostgreSQL (port 5433) with the Parse backend
# (stubs/parse, port 1337) on it, and the HTTP API (stubs/api, port 8087). Each start begins with empty data.
# Usage: tools/services.sh start|stop
set -eu
ROOT=$(cd "$(dirname "$0")/.." && pwd)
STATE=/tmp/coffeescale-services
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)}
PG_PORT=5433

as_pg() { # PostgreSQL refuses to run as root; its working directory must be one it can read
    cd "$STATE/pg"
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
    cd "$ROOT"
}

wait_for() { # name log curl-args...
    local name=$1 log=$2
    shift 2
    for _ in $(seq 120); do
        if curl -s -o /dev/null "$@"; then echo "$name is up"; return 0; fi
        sleep 0.5
    done
    echo "$name did not start; its log:" >&2
    tail -20 "$log" >&2
    return 1
}

stop() {
    for name in api parse; do
        if [ -f "$STATE/$name.pid" ]; then
            pid=$(cat "$STATE/$name.pid")
            kill "$pid" 2>/dev/null || true
            for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null && sleep 0.2; done
            rm -f "$STATE/$name.pid"
        fi
    done
    if [ -f "$STATE/pg/data/postmaster.pid" ]; then
        as_pg "$PGBIN/pg_ctl" -D "$STATE/pg/data" -m fast -w stop > /dev/null || true
    fi
}

start() {
    stop
    rm -rf "$STATE"
    mkdir -p "$STATE/pg"
    if [ "$(id -u)" = 0 ]; then chown postgres "$STATE/pg"; fi
    as_pg "$PGBIN/initdb" -D "$STATE/pg/data" -U postgres --auth=trust -E UTF8 --no-sync > "$STATE/pg.log"
    as_pg "$PGBIN/pg_ctl" -D "$STATE/pg/data" -l "$STATE/pg/server.log" -w \
        -o "-p $PG_PORT -k $STATE/pg -c listen_addresses=127.0.0.1" start >> "$STATE/pg.log"
    "$PGBIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres parse
    echo "postgresql is up"

    (cd "$STATE" && DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/parse" \
        exec node "$ROOT/stubs/parse/index.js" > "$STATE/parse.log" 2>&1) &
    echo $! > "$STATE/parse.pid"
    (exec java "$ROOT/stubs/api/ApiServer.java" 8087 > "$STATE/api.log" 2>&1) &
    echo $! > "$STATE/api.pid"
    wait_for "parse backend" "$STATE/parse.log" -f http://127.0.0.1:1337/parse/health
    for _ in $(seq 60); do grep -q "parse-server on" "$STATE/parse.log" && break; sleep 0.5; done # its columns are made
    wait_for "http api" "$STATE/api.log" http://127.0.0.1:8087/api/
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
