#!/bin/sh
# Unpacks the Android libraries (AARs): their classes go to target/classes, their resources join
# the app's. Then builds R.java for the app, for each library, and for the packages of this
# project's own library code, and the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p $out target/classes target/test-classes/com/android/tools
res="" pkgs="com.prilevel.androidtools:com.fenlalio.mobilepaymentssdk:taksi.mypossdk"
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d && mkdir -p $d
  unzip -q -o $aar -d $d -x 'res/values-v31/*'
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes -x 'META-INF/*'
  [ -d $d/res ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages $pkgs -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.syvotor
P
