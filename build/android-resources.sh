#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths, makes R with aapt
# and writes Robolectric's test_config.properties.
#   $1 project folder   $2 app package   $3 framework-res.apk
set -euo pipefail
base=$1; pkg=$2; framework=$3
target=$base/target
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
extra=()
for kind in main test; do
  [ "$kind" = main ] && classes=$target/classes || classes=$target/test-classes
  for aar in "$target/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -s "$dir/R.txt" ]; then
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$target/aar-files"
res=(-S "$base/src/main/res")
for dir in "$target"/aar/*/res; do [ -d "$dir" ] && res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
CONF
# The stand-in document server (stubs/docserver): its self-signed certificate, which the tests'
# JVM also trusts, and a hosts file that points the documents' host at this machine.
if [ ! -s "$target/stub.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -dname CN=docs.google.com -ext SAN=dns:docs.google.com \
    -validity 3650 -keystore "$target/stub.jks" -storepass stubpass -keypass stubpass >/dev/null 2>&1
fi
printf '127.0.0.1 localhost\n127.0.0.1 docs.google.com\n' > "$target/stub-hosts"
