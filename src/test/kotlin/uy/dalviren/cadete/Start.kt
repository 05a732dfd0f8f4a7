package uy.dalviren.cadete

import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import stubs.GoogleSignInStub
import uy.dalviren.cadete.testing.AppTestBase

/**
 * The start (README): CadeteApp + MainActivity under Robolectric, with the backend stand-in on
 * 127.0.0.1 and the Keystore and Google sign-in stand-ins installed (AppTestBase). It signs in to
 * nothing and taps nothing: it prints the texts of the screen the app shows and writes a PNG of it.
 */
class StartApp : AppTestBase() {
    @Test
    fun start() {
        GoogleSignInStub.install(app)
        launch()
        idle(3000)
        println("== Cadete: texts on screen ==")
        texts().forEach(::println)
        println("== PNG: " + screenshot("start").absolutePath)
    }
}

/** Robolectric builds its sandbox only through its runner: hand the launch class to JUnitCore. */
fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
