#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, has Debian's aapt make
# R (co.ralbedex.reader.R and co.ralbedex.sdk.R from one resource set) and target/resources.ap_,
# and writes the stub store server's hosts file and TLS keys under target/.
set -euo pipefail
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=(); pkgs=co.ralbedex.sdk
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for a in $T/aar-test/*.aar; do
  unzip -p "$a" classes.jar > $T/aar-x/test.jar && unzip -qo $T/aar-x/test.jar -d $T/test-classes
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$pkgs" -F $T/resources.ap_

# The stub store server answers at the code's own host names on this machine (README).
# Each checkout takes its own loopback address, so that two checkouts on one machine can test at once.
hosts="comicsapp.example android.comicsapp.example dev.comicsapp.example dev-android.comicsapp.example"
echo "127.0.0.$(( $(pwd | cksum | cut -d' ' -f1) % 250 + 2 )) $hosts" > $T/hosts
if [ ! -f $T/stub-trust.p12 ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore $T/stub-server.p12 -storepass changeit -alias server -keyalg RSA \
    -dname CN=comicsapp.example -ext "SAN=${san%,}" -validity 3650 >/dev/null 2>&1
  keytool -exportcert -keystore $T/stub-server.p12 -storepass changeit -alias server -file $T/stub-server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit -alias server \
    -file $T/stub-server.cer >/dev/null 2>&1
fi
