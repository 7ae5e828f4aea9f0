#!/bin/sh
# Run by antrun with the AARs: unpacks their classes, makes R and target/app.ap_ with Debian's aapt.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/classes $t/gen $t/aar
res="-S src/main/res" pkgs=""
for a in "$@"; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes
  done
  if [ -d $d/res ]; then
    # aapt 1 rejects <id name=.../> in values.xml
    find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.ap_ --extra-packages "${pkgs#:}"
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
