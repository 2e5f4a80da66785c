#!/bin/bash
# Unpacks the AARs' classes onto target/classes and links the resources with Debian's aapt
# into R classes and the resource APK that Robolectric reads.
set -e
T=${1:-target}; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P="com.renvozo.meipaimv.community:com.renvozo.meipaimv.framework:com.renvozo.library.account:com.renvozo.footerloading:com.example.meitu.imageloaderlib"
for a in $T/aar-files/*.aar; do n=$(basename $a .aar); [ -d $T/aar/$n ] || (mkdir -p $T/aar/$n && unzip -qo $a -d $T/aar/$n); done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  if [ -f $d/AndroidManifest.xml ]; then pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$pk" ] && P="$P:$pk"; fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renvozo.meipaimv
P
