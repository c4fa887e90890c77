package com.obviren.travelioapp

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app in Robolectric, as a launcher would, and prints what started. The README's start
 * command runs it: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        println("Application: ${app.javaClass.name}")
        // Taken from the manifest's launcher entry, so it starts whatever activity is declared
        // there. The !! fails the run if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        for (intent in listOf(launch, Intent(app, IncomingCallActivity::class.java))) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() runs create, start and resume, as a real launch does.
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            println("Started activity: ${activity.javaClass.name}")
        }
        println("Native modules: ${app.reactNativeHost.nativeModules.keys}")
        println("Components running: ${app.reactNativeHost.startedComponents}")
    }
}
