#!/usr/bin/env bash
# Run by the Maven build (generate-sources): puts the AARs' classes on the class paths, makes R
# and the resources apk with aapt, builds the stand-in native library and Robolectric's config.
set -euo pipefail
t=target
for a in $t/aars/*.aar; do
  case $(basename $a) in monitor.aar|espresso-idling-resource.aar) out=$t/test-classes ;; *) out=$t/classes ;; esac
  mkdir -p $out
  unzip -p $a classes.jar > $t/aars/classes.jar
  unzip -qo $t/aars/classes.jar -d $out -x 'META-INF/*'
done
rm -rf $t/aars/facebook && mkdir -p $t/aars/facebook $t/generated-sources/r $t/native
unzip -qo $t/aars/facebook-android-sdk.aar 'res/*' -d $t/aars/facebook
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -S $t/aars/facebook/res -A src/main/assets --auto-add-overlay --extra-packages com.facebook \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
gcc -shared -fPIC -o $t/native/libbfgCrypto.so stubs/bfgCrypto.c
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.telvator.hhabgoogfree
PROPS
