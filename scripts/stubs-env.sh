#!/bin/bash
# Settings that point the app at the local stand-ins (REST backend, XMPP server) on this machine.
# Makes, if missing, in target/stub-env/ (or $1, or $STUB_ENV_DIR):
#   hosts           every host the app's code names -> $STUB_IP (default 127.0.0.1), plus localhost
#                   (-Djdk.net.hosts.file)
#   server.jks      one self-signed key (PKCS12, password changeit) named for all those hosts, localhost
#                   and IP 127.0.0.1; the backend stand-in serves TLS with it
#   truststore.jks  trusts that certificate only (password changeit; -Djavax.net.ssl.trustStore)
#   server.crt, server.key   PEM copies of the certificate and its key, for the XMPP server
# The hosts file is rewritten on every run; the key is made again only when the host list changed.
# Nothing generated here is committed.
set -e
cd "$(dirname "$0")/.."
DIR=${1:-${STUB_ENV_DIR:-target/stub-env}}
PASS=changeit
mkdir -p "$DIR"

# Hosts of the code's URLs, quoted host names and the domains of chat addresses ("...@host").
HOSTS=$( {
  grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#https?://##'
  grep -rhoE '"[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.(example|com|net|org|io)"' src/main/java | tr -d '"'
  grep -rhoE '@[a-z0-9-]+(\.[a-z0-9-]+)*\.example' src/main/java | tr -d '@'
} | grep -vE '^[0-9.]+$' | grep '\.' | tr 'A-Z' 'a-z' | sort -u )

{
  echo "# Written by scripts/stubs-env.sh: every host the app names, pointed at the local stand-ins."
  echo "127.0.0.1 localhost"
  for h in $HOSTS; do echo "${STUB_IP:-127.0.0.1} $h"; done
} > "$DIR/hosts.tmp"
mv "$DIR/hosts.tmp" "$DIR/hosts"

SAN="dns:localhost,ip:127.0.0.1"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done

if [ ! -f "$DIR/server.jks" ] || [ ! -f "$DIR/truststore.jks" ] || [ ! -f "$DIR/server.key" ] \
    || [ "$(cat "$DIR/cert-names" 2>/dev/null)" != "$SAN" ]; then
  rm -f "$DIR/server.jks" "$DIR/truststore.jks" "$DIR/server.crt" "$DIR/server.key"
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=mobile.peersupport.example, O=Local stand-ins" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$DIR/server.jks" -storepass $PASS -keypass $PASS 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$DIR/server.jks" -storepass $PASS -file "$DIR/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stub -file "$DIR/server.crt" \
    -storetype PKCS12 -keystore "$DIR/truststore.jks" -storepass $PASS >/dev/null 2>&1
  openssl pkcs12 -in "$DIR/server.jks" -passin pass:$PASS -nocerts -nodes 2>/dev/null \
    | openssl pkey -out "$DIR/server.key"
  # The XMPP server runs as its own user and must read the key; it is a throwaway test key.
  chmod 644 "$DIR/server.key" "$DIR/server.crt"
  echo "$SAN" > "$DIR/cert-names"
  echo "stubs-env: made a self-signed key for $(echo $HOSTS | wc -w) hosts in $DIR"
fi
