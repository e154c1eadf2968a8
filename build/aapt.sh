#!/usr/bin/env bash
# Unpacks every AAR that Maven resolved (target/aars.txt), puts its classes into target/classes and
# runs Debian's aapt once over the app's and the AARs' resources: R for the app and each library
# package, and target/resources.ap_ (with the assets) for Robolectric.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=() pkgs=() i=0
IFS=: read -ra aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  i=$((i + 1)); d="$T/aar/$i"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$T/classes/META-INF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "$(cat "$T/jars.txt"):$PWD/$T/classes" > "$T/compile-cp.txt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
