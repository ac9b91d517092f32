#!/usr/bin/env bash
# Starts the stand-in server (stubs/server/standin.py) afresh, for the app's start and its tests.
# Makes, at run time and under .standin/: a certificate for the hosts the app names, a trust store
# holding it, and a hosts file mapping those names to this machine. Nothing here is committed.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
dir=$base/.standin
hosts="config.example webservices.library-app.example webservices.vendor.example"
mkdir -p "$dir"
if [ -f "$dir/server.pid" ]; then
    pid=$(cat "$dir/server.pid")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
fi
rm -f "$dir"/*.jsonl
# A certificate younger than a day is kept, so test runs already going keep trusting the server.
if [ -z "$(find "$dir/truststore.p12" -mmin -1440 2>/dev/null)" ]; then
    rm -f "$dir/truststore.p12"
    san=$(printf 'DNS:%s,' $hosts)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3 -subj /CN=stand-in -addext "subjectAltName=${san%,}" \
        -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias stand-in -file "$dir/cert.pem" -keystore "$dir/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null
fi
echo "127.0.0.1 $hosts" > "$dir/hosts"
nohup python3 "$base/stubs/server/standin.py" "$dir/cert.pem" "$dir/key.pem" "$dir" > "$dir/server.log" 2>&1 &
echo $! > "$dir/server.pid"
for _ in $(seq 50); do
    grep -q listening "$dir/server.log" 2>/dev/null && exit 0
    sleep 0.2
done
cat "$dir/server.log" >&2
exit 1
