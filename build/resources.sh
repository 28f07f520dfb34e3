#!/bin/bash
# Unpacks the AARs that copy-dependencies left in target/aar and target/aar-test, then makes the
# app's R, an R for each library package and the resources apk with Debian's aapt (v1).
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=()
PACKAGES=()
for f in $T/aar/*.aar $T/aar-test/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar-x/$n
  unzip -qo "$f" -d "$d"
  dest=$T/classes
  case "$f" in $T/aar-test/*) dest=$T/test-classes ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ "$dest" = $T/classes ]; then
    # AAR resources are written for aapt2; these rewrites let aapt v1 read them.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -I $FRAMEWORK -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" "${ASSETS[@]}" -F $T/resources.ap_ -J $T/generated-sources/r
APP_R=$T/generated-sources/r/com/evlelio/tamantaw/R.java
# Library code reads its own R: each library package gets an R whose classes extend the app's.
sed -i 's/public static final class /public static class /' $APP_R
KINDS=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' $APP_R)
for p in $(printf '%s\n' "${PACKAGES[@]}" | sort -u); do
  [ "$p" = com.evlelio.tamantaw ] && continue
  dir=$T/generated-sources/r/${p//.//}
  mkdir -p "$dir"
  { echo "package $p;"; echo "public final class R {"
    for k in $KINDS; do echo "  public static class $k extends com.evlelio.tamantaw.R.$k {}"; done
    echo "}"; } > "$dir/R.java"
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.evlelio.tamantaw
PROPS
