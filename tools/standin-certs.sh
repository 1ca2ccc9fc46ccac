#!/usr/bin/env bash
# Settings of a run against the stand-in server (run by Maven before the tests, and by ./run):
# a JDK hosts file that maps every host name of stubs/server/hosts to this machine, a small CA,
# the server's key with a certificate for those names, and a trust store holding the CA.
# usage: standin-certs.sh <project.basedir> <output dir> [loopback address, 127.0.0.1 by default]
set -euo pipefail
base=$1; out=$2; addr=${3:-127.0.0.1}
hosts=$(sed -e 's/#.*//' "$base/stubs/server/hosts" | tr -s ' \n' ' ')
mkdir -p "$out"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$addr $h"; done; } > "$out/hosts"
stamp=$(cat "$base/stubs/server/hosts" | md5sum | cut -c1-32)
[ -f "$out/server.p12" ] && [ "$(cat "$out/stamp" 2>/dev/null)" = "$stamp" ] && exit 0
rm -f "$out"/*.p12 "$out"/*.crt "$out"/*.csr
P=changeit
san="dns:localhost,ip:127.0.0.1"; for h in $hosts; do san="$san,dns:$h"; done
keytool -genkeypair -alias standin-ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in CA" \
  -ext bc:c -ext KeyUsage=keyCertSign,cRLSign -keystore "$out/ca.p12" -storetype PKCS12 -storepass $P -keypass $P
keytool -exportcert -rfc -alias standin-ca -keystore "$out/ca.p12" -storepass $P -file "$out/ca.crt"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass $P -keypass $P
keytool -certreq -alias server -keystore "$out/server.p12" -storepass $P -file "$out/server.csr"
keytool -gencert -alias standin-ca -keystore "$out/ca.p12" -storepass $P -infile "$out/server.csr" \
  -outfile "$out/server.crt" -rfc -validity 3650 -ext "SAN=$san" \
  -ext KeyUsage:critical=digitalSignature,keyEncipherment -ext ExtendedKeyUsage=serverAuth
keytool -importcert -noprompt -alias standin-ca -file "$out/ca.crt" -keystore "$out/server.p12" -storepass $P
keytool -importcert -noprompt -alias server -file "$out/server.crt" -keystore "$out/server.p12" -storepass $P
keytool -importcert -noprompt -alias standin-ca -file "$out/ca.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass $P
echo "$stamp" > "$out/stamp"
