#!/usr/bin/env bash
# Unpacks the AARs that the pom copied: classes onto the class paths (androidx.test's, which
# Robolectric brings, onto the test one), res/ for aapt, which links the app's resources with
# theirs and writes R for the app and for each library package.
set -eu
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/android
res=(-S src/main/res) packages=()
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    case $aar in */androidx.test.*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $classes -x 'META-INF/*'
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    -F $t/android/resources.ap_ "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"
