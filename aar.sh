#!/bin/sh
# Run by the build (pom.xml) with the folder the AARs were copied to. Unpacks each AAR's
# classes into target/classes, then links the app's and the AARs' resources with aapt into
# target/app.ap_ (the package Robolectric loads) and writes the libraries' R classes.
set -e
aar=$1 r=target/generated-sources/r
mkdir -p $r target/classes
for f in "$aar"/*.aar; do
  d=${f%.aar}
  unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in "$aar"/*/res; do printf ' -S %s' "$d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_ -J $r \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"/*/AndroidManifest.xml | sort -u | paste -sd:)
# The app's own R is src/main/java/app/valnotor/www/R.java.
rm $r/app/valnotor/www/R.java
