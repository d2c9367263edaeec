package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig
import com.sollaren.androidremotecontrolmcp.data.model.PrivacyModeConfig.Category
import com.sollaren.androidremotecontrolmcp.privacy.detectors.CardDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.CredentialDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.EmailDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.IbanDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.NationalIdDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.PhoneDetector
import com.sollaren.androidremotecontrolmcp.privacy.ner.NerCache
import com.sollaren.androidremotecontrolmcp.privacy.ner.NerEngine
import com.sollaren.androidremotecontrolmcp.privacy.ner.NerEntity
import com.sollaren.androidremotecontrolmcp.privacy.ner.PiiModelInference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The rules behind each find, through the engine the pipeline uses (the model left out). */
class RedactionRulesTest {
    private val pseudonyms = PseudonymStore()
    private val inferred = mutableListOf<String>()
    private val nerEngine =
        NerEngine(
            object : PiiModelInference {
                override suspend fun infer(text: String): List<NerEntity> {
                    inferred += text
                    return listOf(NerEntity(0, 5, "GIVENNAME"), NerEntity(9, 13, "CITY"), NerEntity(14, 24, "DATE"))
                }
            },
            NerCache(),
        )
    private val engine =
        RedactionEngine(
            DeterministicEngine(CredentialDetector(), CardDetector(), IbanDetector(), EmailDetector(), PhoneDetector(), NationalIdDetector()),
            nerEngine,
            ContextExtractor(),
            Redactor(pseudonyms),
        )
    private val redact = PrivacyModeConfig(enabled = true, mode = PrivacyModeConfig.Mode.REDACT)

    private fun redact(
        text: String,
        config: PrivacyModeConfig = redact,
        useNer: Boolean = false,
    ) = runBlocking { engine.redact(text, config, useNer) }

    @Test
    fun `checksums decide what is an IBAN, an SSN or a codice fiscale`() {
        assertEquals(
            "[IBAN] but not DE89 3704 0044 0532 0130 01; [SSN] but not 666-12-3456; [TAX_ID] but not RSSMRA85T10A562T",
            redact(
                "GB82 WEST 1234 5698 7654 32 but not DE89 3704 0044 0532 0130 01; " +
                    "123-45-6789 but not 666-12-3456; RSSMRA85T10A562S but not RSSMRA85T10A562T",
            ),
        )
    }

    @Test
    fun `phones need a plausible digit count, dates and addresses of machines are not phones`() {
        assertEquals(
            "Call [PHONE] or [PHONE]; 2024-01-15, 192.168.100.200, build 10.0.19045",
            redact("Call +39 347 123 4567 or (555) 123-4567; 2024-01-15, 192.168.100.200, build 10.0.19045"),
        )
    }

    @Test
    fun `secrets and labelled values are replaced and their labels kept`() {
        val token = "ghp_" + "a1B2c3D4e5".repeat(4)
        assertEquals(
            "password: [SECRET] key [SECRET] PIN [SECRET]\npassport no. [ID]\nAddress: [ADDRESS]",
            redact("password: hunter22 key $token PIN 4821\npassport no. YA1234567\nAddress: Via Roma 12, Milano"),
        )
    }

    @Test
    fun `categories switched off pass and an outer find hides what lies inside it`() {
        val text = "Address: Via Roma 12, 20121 Milano, 0212345678"
        assertEquals("Address: [ADDRESS]", redact(text))
        assertEquals(
            "Address: Via Roma 12, 20121 Milano, [PHONE]",
            redact(text, redact.copy(categories = setOf(Category.PHONES))),
        )
    }

    @Test
    fun `hashed pseudonyms are stable per value and unknown placeholders are left as typed`() {
        val hashed = PrivacyModeConfig(enabled = true, format = PrivacyModeConfig.PlaceholderFormat.HASHED)
        val first = redact("ann@example.com", hashed)
        assertEquals(first, redact("ann@example.com", hashed))
        assertNotEquals(first, redact("bob@example.com", hashed))
        assertEquals("[EMAIL_ffffffff] ann@example.com", PlaceholderSubstitutor(pseudonyms).substitute("[EMAIL_ffffffff] $first"))
    }

    @Test
    fun `model labels map to names and addresses, others drop, and a text is inferred once`() {
        val text = "Marta in Pisa 01/02/1990"
        assertEquals("[NAME] in [ADDRESS] 01/02/1990", redact(text, useNer = true))
        assertEquals("[NAME] in [ADDRESS] 01/02/1990", redact(text, useNer = true))
        assertEquals(listOf(text), inferred)
    }
}
