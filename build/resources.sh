#!/usr/bin/env bash
# Compiles the app's resources with every unpacked AAR's resources through Debian's aapt:
# writes the R classes (target/generated-sources/r) and the resource APK Robolectric loads
# (target/bcc-res.apk), and unpacks each AAR's classes.jar into target/classes.
# The rewrites of library resources are those listed in ../shared/ANDROID-BUILD.md.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/lstar/res/values"

for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done

pkgs=()
res_args=()
for aar in "$T"/aar/*/; do
  name=$(basename "$aar")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  if [ -f "$aar/classes.jar" ] && [ ! -f "$T/aar-res/$name.unpacked" ]; then
    (cd "$T/classes" && unzip -qo "../../$aar/classes.jar" -x 'META-INF/*')
    touch "$T/aar-res/$name.unpacked"
  fi
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  out="$T/aar-res/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    for d in "$aar"/res/*/; do
      dn=$(basename "$d")
      if [[ "$dn" =~ -v([0-9]+) ]] && [ "${BASH_REMATCH[1]}" -ge 31 ]; then continue; fi
      cp -r "$d" "$out/$dn"
    done
    find "$out" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    find "$out" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
      -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/g' \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<id name="([^"]*)" \/>/<item type="id" name="\1"\/>/g' {} +
  fi
  pkgs+=("$pkg")
  res_args+=(-S "$out")
done

# android:lStar (API 31) for core's resources, as a small include package.
if [ ! -f "$T/lstar/lstar.apk" ]; then
  cat > "$T/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
  cat > "$T/lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" -F "$T/lstar/lstar.apk"
fi

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -I "$T/lstar/lstar.apk" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/bcc-res.apk"
