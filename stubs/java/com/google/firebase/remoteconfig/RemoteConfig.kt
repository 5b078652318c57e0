// Stand-in for Firebase Remote Config's Kotlin extension `Firebase.remoteConfig` (main module).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
