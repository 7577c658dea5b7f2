#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (see pom.xml), after
# maven-dependency-plugin copied every resolved AAR into target/aar (app AARs)
# and target/aar-test (test-only AARs such as androidx.test:monitor).
#
#   1. puts each AAR's classes.jar (+ libs/*.jar) on the class path by extracting
#      it into target/classes (test AARs: target/test-classes);
#   2. runs Debian's aapt (aapt1) once over the app res + every AAR res, producing
#      target/resources.ap_ and R.java for the app package, the extra app
#      packages and every library package whose classes use their own R;
#   3. writes com/android/tools/test_config.properties so that Robolectric
#      (binary resources mode) loads that apk.
#
# usage: android-res.sh BASEDIR BUILDDIR EXTRA_APP_PACKAGES EXCLUDED_LIB_PACKAGES
#   EXTRA_APP_PACKAGES / EXCLUDED_LIB_PACKAGES: colon-separated, may be empty.
set -euo pipefail

basedir=$1
target=$2
app_extra=${3:-}
excluded=${4:-}

framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
jar=${JAR:-jar}
manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
gen=$target/generated-sources/r
apk=$target/resources.ap_

command -v "$aapt" >/dev/null || { echo "error: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "error: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# --- 1. AAR classes onto the class path --------------------------------------
# Each AAR is a zip: extract it next to itself (target/aar/<g.a-v>/), then copy
# its classes.jar (+ libs/*.jar) contents into the class dir that javac and
# surefire already use.
unzip_to() { # $1 = zip, $2 = dir; unzip is ~10x faster than a JVM per archive
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jar" xf "$1"); fi
}
extract_aars() { # $1 = dir holding *.aar, $2 = destination class dir
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  find "$1" -maxdepth 1 -name '*.aar' | LC_ALL=C sort | while IFS= read -r aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir/classes.d"
    unzip_to "$aar" "$dir"
    # aapt1 predates the <id name="x"/> shorthand that aapt2-era AARs use
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip_to "$j" "$dir/classes.d"
    done
    rm -rf "$dir/classes.d/META-INF/MANIFEST.MF"
    cp -R "$dir/classes.d/." "$2/"
  done
}
extract_aars "$target/aar" "$target/classes"
extract_aars "$target/aar-test" "$target/test-classes"

# --- 2. aapt ------------------------------------------------------------------
res_args=(-S "$app_res")          # first -S wins: the app can override library resources
packages=()
while read -r m; do
  dir=$(dirname "$m")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$m" | head -n1)
  [ -n "$pkg" ] || continue
  case ":$excluded:" in *":$pkg:"*) continue ;; esac
  # Generate R only for libraries whose bytecode references <pkg>/R$...
  if [ -d "$dir/classes.d" ] && grep -rqF "${pkg//.//}/R\$" "$dir/classes.d"; then
    packages+=("$pkg")
  fi
done < <(find "$target/aar" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml | LC_ALL=C sort)

extra=$(printf '%s\n' ${app_extra//:/ } ${packages[@]+"${packages[@]}"} | awk 'NF && !seen[$0]++' | paste -sd: -)

asset_args=()
[ -d "$app_assets" ] && asset_args=(-A "$app_assets")

rm -rf "$gen" && mkdir -p "$gen"
set -x
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" \
  "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  --extra-packages "$extra" \
  -J "$gen" -F "$apk"
{ set +x; } 2>/dev/null

# --- 3. Robolectric build-system API (binary resources) ----------------------
cfg=$target/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
EOF
echo "android-res: $(echo "$extra" | tr ':' '\n' | grep -c .) extra R packages, apk $(stat -c %s "$apk") bytes"
