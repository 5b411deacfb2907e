#!/bin/bash
# Stops what start.sh started for the wrapper around the real parse-server used as the gym7 app's
# backend: the server process (run/parse-server.pid) and the PostgreSQL cluster if start.sh started it.
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN="$DIR/run"

if [ -f "$RUN/parse-server.pid" ]; then
    PID="$(cat "$RUN/parse-server.pid")"
    if kill "$PID" 2>/dev/null; then
        for _ in $(seq 20); do
            kill -0 "$PID" 2>/dev/null || break
            sleep 0.5
        done
    fi
    rm -f "$RUN/parse-server.pid"
fi
if [ -f "$RUN/postgresql-started" ]; then
    read -r PG_VERSION PG_CLUSTER < "$RUN/postgresql-started"
    pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" stop
    rm -f "$RUN/postgresql-started"
fi
