#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin has written the AAR paths to
# target/aars-main.txt and target/aars-test.txt: unpacks the AARs' classes, makes R (and R2 for
# ButterKnife) with Debian's aapt, and writes the resource apk's path for Robolectric.
# $1 = extra Java packages of the app that need their own R class, ':'-separated.
# $2 = packages that also get an R2 (R's constants under another class name), ':'-separated.
set -eu
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-app $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

# Make AAPT2-era resources digestible for aapt 1 + the API 29 framework-res.apk.
fix_res() {
  find "$1" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -r {} +
  find "$1" -path '*/values*' -name '*.xml' -exec sed -n \
    's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1([<"])|\2\\1|g#p' {} + > "$1.macros"
  if [ -s "$1.macros" ]; then
    find "$1" -name '*.xml' -exec sed -E -i -e '/<macro name=/d' -f "$1.macros" {} +
  fi
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen \(name="[^"]*"\)>\([-0-9.]*%\)</dimen>#<item type="dimen" format="fraction" \1>\2</item>#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

cp -r src/main/res $T/res-app && fix_res $T/res-app
res_dirs="-S $T/res-app" pkgs="$1" out=$T/classes
for aar in $(tr ':' ' ' < $T/aars-main.txt) TEST $(tr ':' ' ' < $T/aars-test.txt); do
  if [ "$aar" = TEST ]; then out=$T/test-classes; continue; fi
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ -d "$d/res" ]; then
    fix_res "$d/res"
    res_dirs="$res_dirs -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
  fi
done

assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
# The first -S wins for duplicate resources: app first, then AARs in Maven's dependency order.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK $res_dirs $assets \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_

for p in $(echo "$2" | tr ':' ' '); do
  d=$T/generated-sources/r/$(echo "$p" | tr . /)
  sed -e 's/public final class R {/public final class R2 {/' "$d/R.java" > "$d/R2.java"
done

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF2
android_resource_apk=$B/$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.mivenia.app.client
EOF2
