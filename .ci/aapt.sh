#!/usr/bin/env bash
# Unpacks the aar dependencies onto the classpath and makes R and the resource apk with aapt.
# "main": aars of the app (generate-sources); "test": Robolectric's own aars (generate-test-resources).
set -e
cd "$(dirname "$0")/.."
T=target
if [ "$1" = test ]; then
  mkdir -p $T/test-classes
  for f in $T/test-aar-files/*.aar; do
    [ -f "$f" ] && unzip -qo "$f" classes.jar -d $T/test-aar && unzip -qo $T/test-aar/classes.jar -d $T/test-classes
  done
  exit 0
fi
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(); pkgs=()
for f in $T/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  d=$T/aar/$name
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
