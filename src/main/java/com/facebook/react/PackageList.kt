package com.facebook.react

import android.app.Application
import com.facebook.react.shell.MainReactPackage

/**
 * The autolinked package list. React Native's Gradle plugin writes this class in a Gradle build;
 * this build has no Gradle, and no library beyond React Native's core package is linked.
 */
class PackageList(application: Application) {
  /**
   * Every read builds a new list, so a caller may add packages without changing later reads.
   */
  val packages: MutableList<ReactPackage>
    get() = mutableListOf(MainReactPackage())
}
