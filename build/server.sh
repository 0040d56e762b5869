#!/usr/bin/env bash
# Builds the stand-in server (stubs/server) into target/server: its classes, and a self-signed
# certificate (keystore for the server, trust store for the app's JVM).
set -e
cd "$(dirname "$0")/.."
out=target/server
mkdir -p $out/classes
src=$(find stubs/server -name '*.java' 2>/dev/null || true)
[ -z "$src" ] || javac -nowarn -encoding UTF-8 -d $out/classes $src
# The names the app reaches over https: the chair API's hosts, and the wallet's IP.
san=dns:income.example,dns:server.example,dns:app-server.example,dns:api.example,dns:chairserver.example,dns:chair-server.example,dns:api.chair-service.example,dns:device-api.example,ip:203.0.113.18
if [ ! -f $out/truststore.p12 ] || [ "$(cat $out/san 2>/dev/null)" != "$san" ]; then
  rm -f $out/keystore.p12 $out/server.cer $out/truststore.p12
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=income.example \
    -ext SAN=$san \
    -keystore $out/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias server -keystore $out/keystore.p12 -storepass changeit -file $out/server.cer
  keytool -importcert -noprompt -alias server -file $out/server.cer -keystore $out/truststore.p12 \
    -storetype PKCS12 -storepass changeit
  echo "$san" > $out/san
fi
