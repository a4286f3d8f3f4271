#!/bin/bash
# Starts the local stand-in for the app's XMPP chat server (Debian's prosody with
# stubs/prosody/prosody.cfg.lua) as the prosody user, in the background, and waits until port 5222
# answers. Does nothing when it already runs. Its data, log and pid file go to target/prosody; it
# serves target/stub-env/server.crt, which scripts/stubs-env.sh makes (again when the hosts the code
# names change), and is restarted when that certificate is newer than the running server.
set -e
cd "$(dirname "$0")/../.."
CONFIG="$PWD/stubs/prosody/prosody.cfg.lua"
DATA=target/prosody
bash scripts/stubs-env.sh
mkdir -p "$DATA"
AS=""
if [ "$(id -u)" = 0 ]; then
  chown prosody:prosody "$DATA"
  AS="runuser -u prosody --"
fi
answers() { timeout 1 bash -c '</dev/tcp/127.0.0.1/5222' 2>/dev/null; }
PID=$(cat "$DATA/prosody.pid" 2>/dev/null || true)
if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null; then
  if [ target/stub-env/server.crt -nt "$DATA/prosody.pid" ]; then
    kill "$PID"
    while kill -0 "$PID" 2>/dev/null; do sleep 0.2; done
  elif answers; then
    echo "prosody already runs (pid $PID)"
    exit 0
  fi
fi
if answers; then
  echo "port 5222 is taken by another server; stop it first" >&2
  exit 1
fi
$AS prosody -D --config "$CONFIG"
for i in $(seq 50); do
  if answers; then
    echo "prosody runs (pid $(cat "$DATA/prosody.pid")), log in $DATA/prosody.log"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start; see $DATA/prosody.log" >&2
exit 1
