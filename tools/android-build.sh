#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# puts their classes on the class path and makes R and the resource APK with Debian's aapt.
#   $1: target directory   $2: framework-res.apk to link against
set -euo pipefail
t=$1; framework=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for scope in main test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for a in "$t/aars/$scope"/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
  done
done
# The app's res first, then the libraries, dependants before what they use.
res=(-S "$base/src/main/res")
for lib in com.android.support.design-28.0.0 com.android.support.appcompat-v7-28.0.0 \
    cn.pedant.sweetalert.library-1.3 com.pnikosis.materialish-progress-1.0 \
    com.tencent.bugly.crashreport_upgrade-1.5.23 com.android.support.cardview-v7-28.0.0 \
    com.android.support.recyclerview-v7-28.0.0 com.android.support.transition-28.0.0 \
    com.android.support.coordinatorlayout-28.0.0 com.android.support.support-compat-28.0.0; do
  res+=(-S "$t/aar/$lib/res")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:cn.pedant.SweetAlert:com.pnikosis.materialishprogress:com.tencent.bugly.beta \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
