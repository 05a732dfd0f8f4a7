package uy.dalviren.cadete.ui.nav

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Thin wrapper around [TextToSpeech] for Spanish voice cues. [onReady] reports whether the engine
 * initialised and accepted a Spanish locale.
 *
 * Only speaks when [available].
 */
class TtsSpeaker(context: Context, private val onReady: (Boolean) -> Unit) {
    private var tts: TextToSpeech? = null
    private var available = false

    init {
        tts = TextToSpeech(context) { status ->
            available = status == TextToSpeech.SUCCESS && pickSpanishLocale(tts) != null
            onReady(available)
        }
    }

    // Prefer es-UY, fall back to other Spanish variants.
    private fun pickSpanishLocale(engine: TextToSpeech?): Locale? {
        // Tried in order; the first one the engine accepts stays set as its language.
        val candidates = listOf(Locale("es", "UY"), Locale("es", "ES"), Locale("es"))
        for (locale in candidates) {
            // A missing engine ends the search with no locale.
            val result = engine?.setLanguage(locale) ?: return null
            if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                return locale
            }
        }
        return null
    }

    /** Queues [text] after any cue still being spoken. */
    fun speak(text: String) {
        if (!available || text.isBlank()) return
        // The utterance id comes from the text, so identical cues share an id.
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
    }

    fun shutdown() {
        // stop drops queued cues before the engine is released.
        tts?.stop()
        tts?.shutdown()
        tts = null
    }
}
