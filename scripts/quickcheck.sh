#!/bin/bash
# Developer check: links the resources and compiles every main source into a private folder, without Maven.
# Usage: scripts/quickcheck.sh OUTDIR   (run `mvn -q -DskipTests generate-sources` once before)
set -e
cd "$(dirname "$0")/.."
OUT=${1:?outdir}; rm -rf "$OUT"; mkdir -p "$OUT/r" "$OUT/classes"
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
RES=(); PKGS=()
for dir in target/aar-x/*; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --extra-packages $EXTRA -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/r" -F "$OUT/resources.ap_" || { echo "AAPT FAILED"; }
set +e; find src/main/java stubs/java "$OUT/r" -name "*.java" 2>/dev/null > "$OUT/files.txt"
javac -nowarn -Xmaxerrs 2000 -encoding UTF-8 -source 8 -target 8 -d "$OUT/classes" -cp "$(cat target/cp.txt):target/aar-classes" @"$OUT/files.txt" 2>&1 | grep -v '^warning\|^Note' | tee "$OUT/errors.txt" | tail -3
echo "errors per file:"; grep -oE '^[^:]+\.java' "$OUT/errors.txt" | sort | uniq -c | sort -rn
