#!/usr/bin/env bash
# Args: project dir, build dir. Runs in generate-sources, after maven-dependency-plugin copied the AARs to target/aar-files/{main,test}.
#  1. unzip each AAR to target/aars/{main,test}/<name>/
#  2. put its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test),
#     which Maven puts on the compile/test classpaths
#  3. link app + AAR resources with Debian's aapt against framework-res.apk (API 29):
#       target/app-resources.ap_              resource APK for Robolectric (android_resource_apk)
#       target/generated-sources/r/**/R.java  R for the app package and every AAR package
set -euo pipefail
BASE=${1:?basedir}
T=${2:-$BASE/target}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
ANDROID_ALL_JAR=${ANDROID_ALL_JAR:?path of the android-all jar}

for kind in main test; do
  classes=$T/classes; [ $kind = test ] && classes=$T/test-classes
  list=$(cd "$T/aar-files/$kind" 2>/dev/null && ls *.aar 2>/dev/null || true)
  # re-extract everything when the set of AARs changed (stale versions must not linger)
  if [ "$list" != "$(cat "$T/aars/$kind.list" 2>/dev/null)" ]; then
    rm -rf "$T/aars/$kind" "$classes"
    mkdir -p "$classes" "$T/aars/$kind"
    for f in $list; do
      d=$T/aars/$kind/${f%.aar}
      mkdir -p "$d"
      unzip -q -o "$T/aar-files/$kind/$f" -d "$d" -x 'jni/*' 'assets/*' 'proguard.txt' 'lint.jar' 'api.txt' 'annotations.zip' 'public.txt'
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF'
      done
    done
    printf '%s' "$list" > "$T/aars/$kind.list"
  fi
done

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
res_args=(); res_dirs=(); pkgs=()
for d in "$T"/aars/*/*/; do
  m=$d/AndroidManifest.xml
  [ -f "$m" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); res_dirs+=("$d/res"); fi
done
# aapt1 (Debian, v0.2) vs AAR resources built for aapt2 / newer platforms
python3 "$BASE/tools/aapt1_compat.py" strip "$T/aapt1-state.json" "$BASE/src/main/res" "${res_dirs[@]}"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN" \
  --output-text-symbols "$T" \
  -F "$T/app-resources.ap_"
set +x
python3 "$BASE/tools/aapt1_compat.py" patch "$T/aapt1-state.json" "$ANDROID_ALL_JAR" "$GEN"
