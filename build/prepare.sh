#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies (copied to target/libs by the pom) and makes R with aapt.
# Main AARs' classes go to target/classes, the tests' (androidx.*) to target/test-classes;
# each library's res/ is handed to aapt, which writes sm.xue.R and an R for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target} # the build folder
rm -rf $T/libres $T/apklib $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/libres $T/apklib $T/generated-sources/r
res_args=() packages=()
for aar in $T/libs/*.aar; do
	name=$(basename "$aar" .aar)
	dest=$T/classes
	case "$name" in androidx.*) dest=$T/test-classes ;; esac
	unzip -qo "$aar" classes.jar -d "$T/libres/$name"
	unzip -qo "$T/libres/$name/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ] # 11: an empty jar
	case "$name" in androidx.*) continue ;; esac
	packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
	if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
		unzip -qo "$aar" 'res/*' -d "$T/libres/$name"
		res_args+=(-S "$T/libres/$name/res")
	fi
done
for apklib in $T/libs/*.apklib; do
	unzip -qo "$apklib" -d $T/apklib
	packages+=("$(grep -o 'package="[^"]*"' $T/apklib/AndroidManifest.xml | cut -d'"' -f2)")
	res_args+=(-S $T/apklib/res)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F $T/resources.ap_ --extra-packages "$extra"
# the first commit holds sm/xue/Manifest.java: keep aapt's copy out of the compile
rm -f $T/generated-sources/r/sm/xue/Manifest.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
	"$(cd $T && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
	> $T/test-classes/com/android/tools/test_config.properties
