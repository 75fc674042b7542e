#!/bin/bash
# Unpacks the AARs (React Native's from its npm package, the rest copied by Maven into target/aars)
# into target/classes, then runs Debian's aapt for R and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/rn $T/aar-res $T/classes $T/test-classes $T/generated-sources/r $T/assets
if [ ! -f $T/rn/react-native-0.38.0.aar ]; then
  (cd $T/rn && npm pack react-native@0.38.0 --silent >/dev/null 2>&1 \
    && tar xzf react-native-0.38.0.tgz package/android/com/facebook/react/react-native/0.38.0/react-native-0.38.0.aar \
    && mv package/android/com/facebook/react/react-native/0.38.0/react-native-0.38.0.aar . && rm -rf package)
fi
cp $T/rn/react-native-0.38.0.aar $T/aars/
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  case "$name" in monitor*) dest=$T/test-classes ;; esac
  [ -f "$T/aar-res/$name.done" ] && continue
  rm -rf "$T/aar-res/$name" && mkdir -p "$T/aar-res/$name"
  unzip -qo "$aar" 'classes.jar' 'res/*' 'libs/*' -d "$T/aar-res/$name" 2>/dev/null || true
  unzip -qqo "$T/aar-res/$name/classes.jar" -x 'META-INF/*' -d "$dest"
  for jar in "$T/aar-res/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$dest"
  done
  touch "$T/aar-res/$name.done"
done
RES=""
for d in $T/aar-res/*/res; do [ -d "$d" ] && RES="$RES -S $d"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -S src/main/res $RES \
  --extra-packages com.yx35.core:android.support.v7.appcompat:android.support.v7.recyclerview:com.facebook.react:com.facebook.drawee \
  -J $T/generated-sources/r -F $T/resources.ap_
