#!/bin/bash
# Starts the wrapper around the real parse-server used as the gym7 app's backend (index.js), on PostgreSQL.
# Installs what is missing (Debian's postgresql, npm ci), starts the PostgreSQL cluster, creates the gym7
# role and database if absent, starts the server in the background (log and pid in run/) and waits until
# http://localhost:1337/parse/health answers. Does nothing if the server already answers. Stop: stop.sh.
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN="$DIR/run"
HEALTH_URL="http://localhost:1337/parse/health"

healthy() {
    node -e "require('http').get(process.argv[1], r => process.exit(r.statusCode === 200 ? 0 : 1)).on('error', () => process.exit(1))" "$HEALTH_URL"
}

if healthy; then
    echo "parse-server already answers at $HEALTH_URL"
    exit 0
fi
mkdir -p "$RUN"

PG_INSTALLED=""
if ! command -v pg_ctlcluster >/dev/null || ! command -v psql >/dev/null; then
    PG_INSTALLED=1
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends postgresql
fi
if [ ! -d "$DIR/node_modules" ]; then
    (cd "$DIR" && npm ci --no-audit --no-fund)
fi

if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r PG_VERSION PG_CLUSTER PG_PORT PG_STATUS _ <<< "$(pg_lsclusters -h | head -1)"
if [ "$PG_STATUS" != "online" ] || [ -n "$PG_INSTALLED" ]; then
    [ "$PG_STATUS" = "online" ] || pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
    echo "$PG_VERSION $PG_CLUSTER" > "$RUN/postgresql-started"
fi

as_postgres() {
    (cd / && runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qtA -v name=gym7 "$@")
}
if [ -z "$(echo "SELECT 1 FROM pg_roles WHERE rolname = :'name'" | as_postgres)" ]; then
    echo "CREATE ROLE :\"name\" LOGIN PASSWORD :'name'" | as_postgres
fi
if [ -z "$(echo "SELECT 1 FROM pg_database WHERE datname = :'name'" | as_postgres)" ]; then
    echo "CREATE DATABASE :\"name\" OWNER :\"name\"" | as_postgres
fi

export PARSE_DATABASE_URI="${PARSE_DATABASE_URI:-postgres://gym7:gym7@localhost:$PG_PORT/gym7}"
cd "$DIR"
nohup node index.js > "$RUN/parse-server.log" 2>&1 &
echo $! > "$RUN/parse-server.pid"

for _ in $(seq 60); do
    if healthy; then
        echo "parse-server answers at $HEALTH_URL (log: $RUN/parse-server.log)"
        exit 0
    fi
    if ! kill -0 "$(cat "$RUN/parse-server.pid")" 2>/dev/null; then
        break
    fi
    sleep 1
done
echo "parse-server did not start; its log:" >&2
tail -n 40 "$RUN/parse-server.log" >&2
exit 1
