#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, compiles the app's and the AARs' res with aapt into R and
# target/resources.ap_, and tells Robolectric where they are.
# Usage: android-res.sh <basedir> <app package> <framework-res.apk> [extra R packages, ':'-joined]
set -euo pipefail
BASE=$1; PKG=$2; FRAMEWORK_RES=$3; EXTRA_R=${4:-}
TARGET=$BASE/target
AAPT=${AAPT:-aapt}
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_
mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/aapt" "$GEN"

res_args=(-S "$BASE/src/main/res")
packages=()
for aar in "$TARGET"/aars/all/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$TARGET/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$TARGET/classes
    [ -e "$TARGET/aars/main/$name.aar" ] || out=$TARGET/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
      # Kotlin finds top-level functions (lifecycleScope, isVisible) through the module files
      [ -e "$jar" ] && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id(\s[^>]*?)/>}{<item type="id"$1/>}g;
        s{<id(\s[^>]*?)>(.*?)</id>}{<item type="id"$1>$2</item>}gs;
        s{(<attr\s[^>]*>)}{my $t=$1; $t=~s/\sformat="[^"]*"// if $t=~/\sname="android:/; $t}ge;'
    fi
  fi
  [ -e "$TARGET/aars/main/$name.aar" ] || continue
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ ! -s "$dir/R.txt" ] && [ -e "$dir/R.txt" ]; then continue; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done

# The manifest copy: package= added if missing, android: attributes unknown to the framework dropped.
known=$TARGET/aapt/framework-attrs.txt
[ -s "$known" ] || "$AAPT" dump resources "$FRAMEWORK_RES" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$known"
MANIFEST=$TARGET/aapt/AndroidManifest.xml
perl -0pe '
  BEGIN { local $/ = "\n"; open my $f, "<", "'"$known"'"; %k = map { chomp; $_ => 1 } <$f>; }
  s{(<manifest\b)(?![^>]*\spackage=)}{$1 package="'"$PKG"'"};
  s{\s+android:([A-Za-z0-9_]+)="[^"]*"}{ $k{$1} ? $& : "" }ge;
' "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"

[ -n "$EXTRA_R" ] && packages+=(${EXTRA_R//:/ })
opt_args=()
if [ ${#packages[@]} -gt 0 ]; then opt_args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
[ -d "$BASE/src/main/assets" ] && opt_args+=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${opt_args[@]}" \
  -J "$GEN" \
  --output-text-symbols "$TARGET/aapt" \
  -F "$APK"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
