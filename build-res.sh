#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars and puts their classes
# in target/classes, makes R (for vn.cyredex and each library package) and the resource APK with Debian's aapt, writes Robolectric's test_config.properties,
# the JVM hosts file and the key pair of the server replacement in stubs/server.
set -e
cd "$(dirname "$0")"
T=${1:-target} IP=${2:-127.0.0.2}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=${a%.aar}
  [ -d $d ] || unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=vn.cyredex
P
printf "$IP %s\n" api.coverstore.example api.phonecover.example www.googleapis.com > $T/hosts
[ -f $T/stubserver.p12 ] || keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.coverstore.example -ext SAN=dns:api.coverstore.example,dns:www.googleapis.com,dns:api.phonecover.example \
  -storetype PKCS12 -keystore $T/stubserver.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
