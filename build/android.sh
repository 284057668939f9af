#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar-files into target/aar/NAME, puts its classes.jar
# into target/classes, then compiles the app's resources together with the libraries' with Debian's
# aapt: R.java for the app and each library package, and the resource apk that Robolectric reads
# (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
framework="$1"
args=() packages=()
for file in target/aar-files/*.aar; do
	aar="target/aar/$(basename "$file" .aar)"
	if [ ! -f "$aar/AndroidManifest.xml" ]; then
		mkdir -p "$aar"
		unzip -q -o "$file" -d "$aar"
		[ ! -f "$aar/classes.jar" ] || unzip -q -o "$aar/classes.jar" -d target/classes
	fi
	if [ -d "$aar/res" ]; then
		args+=(-S "$aar/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
	fi
done
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
	-I "$framework" --extra-packages "$extra" \
	-J target/generated-sources/r -F target/resources.ap_
