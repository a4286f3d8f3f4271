#!/bin/bash
# Starts the local stand-in for the app's XMPP chat server (Debian's prosody with
# stubs/prosody/prosody.cfg.lua) as the prosody user, in the background, and waits until port 5222
# answers. Does nothing when it already runs. The configuration and the certificate that
# scripts/stubs-env.sh makes are copied to $RUN (default /tmp/talrora-prosody), which the prosody
# user can read wherever the checkout lies; data, log and pid file go there too. A running server is
# restarted when the certificate changed.
set -e
cd "$(dirname "$0")/../.."
RUN=${PROSODY_RUN_DIR:-/tmp/talrora-prosody}
bash scripts/stubs-env.sh
mkdir -p "$RUN/data" "$RUN/certs"
cp stubs/prosody/prosody.cfg.lua "$RUN/"
NEWCERT=0
cmp -s target/stub-env/server.crt "$RUN/certs/server.crt" || NEWCERT=1
cp target/stub-env/server.crt target/stub-env/server.key "$RUN/certs/"
AS=""
if [ "$(id -u)" = 0 ]; then
  chown -R prosody:prosody "$RUN"
  AS="runuser -u prosody --"
fi
answers() { timeout 1 bash -c '</dev/tcp/127.0.0.1/5222' 2>/dev/null; }
PID=$(cat "$RUN/prosody.pid" 2>/dev/null || true)
if [ -n "$PID" ] && kill -0 "$PID" 2>/dev/null; then
  if [ "$NEWCERT" = 1 ]; then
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
$AS prosody -D --config "$RUN/prosody.cfg.lua"
for i in $(seq 50); do
  if answers; then
    echo "prosody runs (pid $(cat "$RUN/prosody.pid")), log in $RUN/prosody.log"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start; see $RUN/prosody.log" >&2
exit 1
