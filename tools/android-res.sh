#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (maven-antrun-plugin).
#  1. explodes every AAR that maven-dependency-plugin copied to target/aars
#  2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes, so the classes are on the
#     Kotlin/javac compile class path and on the surefire class path (META-INF/services files are merged)
#  3. links app + library resources with aapt (v1) against framework-res.apk (API 29) into target/mozahemyab.ap_
#     and generates R.java for every library package that has resources
#  4. drops aapt's R.java for the app package: the app keeps its own committed R.java (fixed ids,
#     pinned through res/values/public.xml) and checks that the ids in the apk match it.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
AARS=$TARGET/aars
X=$TARGET/aar-exploded
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/mozahemyab.ap_
STAMP=$TARGET/android-res.stamp

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

# Up-to-date check: AAR list, app res, manifest, committed R.java, this script.
sum=$( (cd "$AARS" && stat -c '%n %s' -- *.aar; find "$BASEDIR/src/main/res" "$BASEDIR/src/main/AndroidManifest.xml" "$BASEDIR/src/main/java" "$BASEDIR/tools" -type f -exec md5sum {} +) | md5sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sum" ] && [ -f "$APK" ] && [ -f "$CLASSES/.aar-classes-done" ]; then
  echo "android-res: up to date"; exit 0
fi

# target/classes is wiped too, so that classes of an AAR version that is gone don't linger; kotlinc and
# javac recompile everything anyway (no incremental compilation in this build), after this phase.
rm -rf "$X" "$GEN" "$APK" "$CLASSES"
mkdir -p "$X" "$GEN" "$CLASSES/META-INF/services"

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
lib_manifests=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    svcs=$(unzip -Z1 "$jar" | grep '^META-INF/services/.' || true)
    if [ -z "$svcs" ]; then
      unzip -q -o "$jar" -d "$CLASSES"
    else  # several AARs register the same service interface: append instead of overwriting
      unzip -q -o "$jar" -d "$CLASSES" -x 'META-INF/services/*'
      for svc in $svcs; do unzip -p "$jar" "$svc" >> "$CLASSES/$svc"; echo >> "$CLASSES/$svc"; done
    fi
  done
  [ -f "$d/AndroidManifest.xml" ] && lib_manifests+=("$d/AndroidManifest.xml")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
touch "$CLASSES/.aar-classes-done"

# Workarounds for aapt v1 on AAR resources (compiled for aapt2):
#  - API 29's framework-res.apk has no android:lStar (API 31). androidx.core declares it in
#    <declare-styleable name="ColorStateListItem"> and its color-state-list XMLs use it as an attribute.
#  - aapt2's shorthand <id name="x"/> is unknown to aapt v1: rewrite as <item type="id" name="x"/>.
{ grep -rlE 'android:lStar|<id name=' "$X"/*/res 2>/dev/null || true; } | while read -r f; do
  sed -i -e '/<attr name="android:lStar"\s*\/>/d' -e 's/ android:lStar="[^"]*"//g' \
         -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$f"
done

# Merge the library manifests' components (androidx.startup provider, ui-test-manifest's ComponentActivity,
# androidx.test's bootstrap activities, ...) into the app manifest. Robolectric reads the manifest
# compiled into the resource apk, so aapt must get the merged one.
MERGED=$TARGET/merged-manifest/AndroidManifest.xml
mkdir -p "$(dirname "$MERGED")"
ATTRS=$TARGET/framework-attrs.txt
aapt dump resources "$FRAMEWORK_RES" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$ATTRS"
"${JAVA_CMD:-java}" -Dknown.attrs="$ATTRS" "$BASEDIR/tools/ManifestMerge.java" \
  "$BASEDIR/src/main/AndroidManifest.xml" "$MERGED" "${lib_manifests[@]}"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
echo "android-res: linking $(( ${#res_args[@]} / 2 )) resource dirs; R for: $extra"
aapt package -f -m --auto-add-overlay \
  -M "$MERGED" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"

# The app's own R is the committed src/main/java/<pkg>/R.java: drop aapt's copy.
rm -f "$GEN/${APP_PKG//.//}/R.java"

# Check that every id in the committed R.java is the id aapt gave that resource in the apk.
"$BASEDIR/tools/check-r-ids.sh" "$BASEDIR/src/main/java/${APP_PKG//.//}/R.java" "$APK" "$APP_PKG"

echo "$sum" > "$STAMP"
echo "android-res: wrote $APK"
