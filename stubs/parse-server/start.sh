#!/usr/bin/env bash
# Installs (when missing) and starts the local Parse Server the app's cloud data uses:
# the parse-server npm package (pinned in package.json / package-lock.json) on Debian's PostgreSQL,
# listening on 127.0.0.1:1337/parse/ with the application id and client key of SCParse's defaults.
# Idempotent: when the server already answers, it returns at once.
#
#   stubs/parse-server/start.sh          install what is missing, start, wait until it answers
#   stubs/parse-server/start.sh stop     stop the server this script started
#
# Settings (environment): PARSE_PORT (1337), PARSE_APP_ID (skysafari), PARSE_CLIENT_KEY
# (skysafari-client), PARSE_MASTER_KEY (skysafari-master), PARSE_STANDIN_HOME (work folder with
# node_modules, the log, the pid file and the mail outbox; /var/tmp/skysafari-parse-server).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
export PARSE_PORT="${PARSE_PORT:-1337}"
export PARSE_APP_ID="${PARSE_APP_ID:-skysafari}"
export PARSE_CLIENT_KEY="${PARSE_CLIENT_KEY:-skysafari-client}"
export PARSE_MASTER_KEY="${PARSE_MASTER_KEY:-skysafari-master}"
home="${PARSE_STANDIN_HOME:-/var/tmp/skysafari-parse-server}"
export PARSE_MAIL_DIR="${PARSE_MAIL_DIR:-$home/mail}"
export PARSE_LOGS_DIR="${PARSE_LOGS_DIR:-$home/logs}"
db_name=skysafari_parse
db_user=skysafari_parse
db_password=skysafari_parse
export PARSE_DATABASE_URI="postgres://$db_user:$db_password@127.0.0.1:5432/$db_name"
health_url="http://127.0.0.1:$PARSE_PORT/parse/health"

as_root() { if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi; }
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi; }

answers() {
  command -v node >/dev/null 2>&1 || return 1
  node -e "require('http').get('$health_url',r=>process.exit(r.statusCode===200?0:1)).on('error',()=>process.exit(1))"
}

if [ "${1:-}" = stop ]; then
  if [ -f "$home/server.pid" ]; then
    kill "$(cat "$home/server.pid")" 2>/dev/null || true
    rm -f "$home/server.pid"
  fi
  exit 0
fi

if answers; then
  exit 0
fi

# 1. Packages: PostgreSQL and Node.js (with npm) from Debian, when not installed yet.
need=()
command -v pg_lsclusters >/dev/null 2>&1 || need+=(postgresql)
command -v node >/dev/null 2>&1 || need+=(nodejs)
command -v npm >/dev/null 2>&1 || need+=(npm)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  as_root apt-get update -q
  as_root apt-get install -y -q "${need[@]}"
fi

# 2. The database: start the first PostgreSQL cluster (making one when there is none), then
#    make the role and the database once.
if [ -z "$(pg_lsclusters -h 2>/dev/null | head -1)" ]; then
  ver="$(ls /usr/lib/postgresql | sort -n | tail -1)"
  as_root pg_createcluster "$ver" main
fi
read -r pg_ver pg_name pg_port pg_status _ < <(pg_lsclusters -h | head -1)
if [ "$pg_status" != online ]; then
  as_root pg_ctlcluster "$pg_ver" "$pg_name" start
fi
if [ "$pg_port" != 5432 ]; then
  export PARSE_DATABASE_URI="postgres://$db_user:$db_password@127.0.0.1:$pg_port/$db_name"
fi
psql_q() { as_postgres psql -p "$pg_port" -v ON_ERROR_STOP=1 -tAq "$@"; }
if [ "$(psql_q -c "SELECT 1 FROM pg_roles WHERE rolname='$db_user'")" != 1 ]; then
  psql_q -c "CREATE ROLE $db_user LOGIN PASSWORD '$db_password'"
fi
if [ "$(psql_q -c "SELECT 1 FROM pg_database WHERE datname='$db_name'")" != 1 ]; then
  psql_q -c "CREATE DATABASE $db_name OWNER $db_user"
fi

# 3. The npm packages, installed from the lock file into the work folder (outside the tree),
#    again only when the lock file changed.
mkdir -p "$home" "$PARSE_MAIL_DIR"
if ! cmp -s "$here/package-lock.json" "$home/package-lock.json" || [ ! -d "$home/node_modules/parse-server" ]; then
  cp "$here/package.json" "$here/package-lock.json" "$home/"
  (cd "$home" && npm ci --no-audit --no-fund --loglevel=error)
fi

# 4. Start the server in the background and wait until it answers.
export NODE_PATH="$home/node_modules"
export PARSE_SERVER_LOGS_FOLDER="$PARSE_LOGS_DIR"
(cd "$home" && exec nohup setsid node "$here/server.js" >"$home/server.log" 2>&1 </dev/null) &
echo $! >"$home/server.pid"
for _ in $(seq 1 120); do
  if answers; then
    echo "parse-server: http://127.0.0.1:$PARSE_PORT/parse/ (log $home/server.log)"
    exit 0
  fi
  if ! kill -0 "$(cat "$home/server.pid")" 2>/dev/null; then
    break
  fi
  sleep 0.5
done
echo "parse-server did not start; see $home/server.log" >&2
tail -20 "$home/server.log" >&2 || true
exit 1
