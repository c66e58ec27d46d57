#!/usr/bin/env bash
# Stands in for the database behind the WBS server (Sk1Srv runs the client's SQL on MariaDB):
# starts a private MariaDB from Debian's mariadb-server binaries on 127.0.0.1:<port>, with its
# data, socket, pid file and log under <datadir>, creates the database `wbs` and returns when the
# server answers. root connects over TCP without a password
# (jdbc:mariadb://127.0.0.1:<port>/wbs, user root). Safe to run twice: a running server is kept.
# Usage: stubs/mariadb.sh [datadir] [port]      (defaults: target/mariadb 3307)
# Stop it with: kill $(cat <datadir>/mariadbd.pid)
set -euo pipefail
DIR=$(realpath -m "${1:-target/mariadb}")
PORT=${2:-3307}
SOCK="$DIR/mariadbd.sock"
MARIADBD=$(command -v mariadbd || command -v mysqld || ls /usr/sbin/mariadbd /usr/sbin/mysqld 2>/dev/null | head -1)
AS=""; [ "$(id -u)" = 0 ] && AS="--user=root"    # mariadbd runs as root only when told
cli() { mariadb --no-defaults --protocol=socket -S "$SOCK" -uroot "$@"; }

if ! cli -e 'SELECT 1' >/dev/null 2>&1; then
  if [ ! -d "$DIR/data/mysql" ]; then
    mkdir -p "$DIR/data"
    mariadb-install-db --no-defaults $AS --datadir="$DIR/data" --skip-test-db \
      --auth-root-authentication-method=normal >"$DIR/install.log" 2>&1
  fi
  # sql_mode without STRICT_TRANS_TABLES: the client's SQL was written for a lenient server
  # (zero dates '0000-00-00', empty text into numeric columns).
  nohup "$MARIADBD" --no-defaults $AS --datadir="$DIR/data" --socket="$SOCK" \
    --port="$PORT" --bind-address=127.0.0.1 --pid-file="$DIR/mariadbd.pid" \
    --log-error="$DIR/error.log" --sql-mode=NO_ENGINE_SUBSTITUTION >/dev/null 2>&1 &
  for i in $(seq 1 120); do
    cli -e 'SELECT 1' >/dev/null 2>&1 && break
    [ "$i" = 120 ] && { echo "mariadb did not start, see $DIR/error.log" >&2; exit 1; }
    sleep 0.5
  done
fi
cli -e 'CREATE DATABASE IF NOT EXISTS wbs CHARACTER SET utf8mb4'
echo "MariaDB on 127.0.0.1:$PORT (socket $SOCK), database wbs"
