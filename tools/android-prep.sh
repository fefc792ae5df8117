#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   android-prep.sh <project basedir> <java.home> [build directory]
# Needs: aapt, framework-res.apk, unzip  (apt-get install -y aapt android-framework-res unzip).
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,all}
#    (classes.jar + libs/*.jar -> target/classes for main, target/test-classes for test-only)
# 2. runs aapt over app res + all AAR res folders -> target/leonhacker.ap_ and R.java for every
#    library package (--extra-packages); compiles those R classes into target/classes
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
B=$(cd "$1" && pwd); JAVA_HOME_ARG=$2
T=${3:-$B/target}
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAC="$JAVA_HOME_ARG/bin/javac"; [ -x "$JAVAC" ] || JAVAC=javac
PKG=com.example.leonhacker

X=$T/aar-x; GEN=$T/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"

RES_ARGS=(); PKGS=()
for f in "$T"/aar/all/*.aar; do
  n=$(basename "$f" .aar); d=$X/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$T/aar/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    RES_ARGS+=(-S "$d/res"); PKGS+=("$p")
  fi
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# Patch library resources that need a newer framework than Debian's API-29 framework-res.
bash "$B/tools/patch-lib-res.sh" "$X"

# Manifest for Robolectric (it reads the *binary* manifest inside the .ap_, so aapt gets this one): the app manifest + androidx.activity.ComponentActivity, which
# createComposeRule() launches (what ui-test-manifest would contribute via manifest merging).
mkdir -p "$T/test-classes/com/android/tools" "$T/assets" "$T/test-manifest"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="false" />\n    </application>#' \
  "$B/src/main/AndroidManifest.xml" > "$T/test-manifest/AndroidManifest.xml"

# Debian's framework-res.apk is API 29; androidx.core declares android:lStar (API 31).
# Build a tiny extra "android" package (-x => package id 0x01) that only defines the
# missing framework attrs with their real public ids (from android.R.attr in android-all),
# and pass it as a second -I. aapt v1 merges same-id packages into one package group.
FWSTUB=$T/fwstub; rm -rf "$FWSTUB"; mkdir -p "$FWSTUB/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWSTUB/AndroidManifest.xml"
cat > "$FWSTUB/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
"$AAPT" package -f -x -M "$FWSTUB/AndroidManifest.xml" -S "$FWSTUB/res" -F "$FWSTUB/fwstub.apk"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M "$T/test-manifest/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES_ARGS[@]}" \
  -I "$FW" -I "$FWSTUB/fwstub.apk" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$T/leonhacker.ap_" 2>&1 | { grep -v -E '^ResourceType W .*(entry count inconsistent|is beyond type entryCount)' || true; }
[ "${PIPESTATUS[0]}" -eq 0 ] || { echo "aapt failed" >&2; exit 1; }

# library R classes -> target/classes (the app's own R.java is hand-written in src/main/java)
find "$GEN" -name R.java ! -path "*/${PKG//.//}/R.java" > "$T/r-sources.txt"
"$JAVAC" -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$T/r-sources.txt"

# sanity check: every id in the hand-written R.java must equal what aapt assigned
rids() { awk '/class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
  { s = $0; while (match(s, /int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/)) {
      t = substr(s, RSTART + 4, RLENGTH - 4); gsub(/ /, "", t); print c "." t; s = substr(s, RSTART + RLENGTH) } }' "$1" | sort; }
BAD=$(comm -23 <(rids "$B/src/main/java/${PKG//.//}/R.java") <(rids "$GEN/${PKG//.//}/R.java"))
if [ -n "$BAD" ]; then echo "hand-written R.java does not match aapt (fix res/values/public.xml): $BAD" >&2; exit 1; fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/test-manifest/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/leonhacker.ap_
android_custom_package=$PKG
PROPS
