package uy.dalviren.cadete.util

/**
 * Validacion de cedula de identidad uruguaya por el algoritmo de digito
 * verificador (modulo 10). Una cedula de 7 digitos se rellena con un cero
 * inicial antes de aplicar los coeficientes.
 */
object CiUy {

    /** Coeficientes del algoritmo uruguayo de digito verificador. */
    private val COEFICIENTES = intArrayOf(2, 9, 8, 7, 6, 3, 4)

    /** Deja solo digitos, quitando puntos, guiones, espacios y cualquier otro caracter. */
    fun normalize(text: String?): String =
        text.orEmpty().filter { it.isDigit() }

    /**
     * True si [text] (normalizado primero) es una cedula uruguaya con digito
     * verificador valido. Acepta 7 u 8 digitos.
     */
    fun isValid(text: String?): Boolean {
        val digits = normalize(text)
        if (digits.length != 7 && digits.length != 8) return false
        // A 7-digit cedula leaves 6 base digits, and the leading zero lines them up with the 7
        // coefficients.
        val base = digits.dropLast(1).padStart(7, '0') // digitos sin el verificador, relleno a 7
        val verificador = digits.last().digitToInt()   // el ultimo digito es el verificador

        val suma = base.mapIndexed { i, c -> c.digitToInt() * COEFICIENTES[i] }
            .sum()
        // For example, base 1234567 sums to 148, so the check digit is 2 and 12345672 is valid.
        // The outer % 10 turns 10 into 0.
        val esperado = (10 - (suma % 10)) % 10
        return esperado == verificador
    }
}
