package com.sollaren.androidremotecontrolmcp.privacy

import com.sollaren.androidremotecontrolmcp.privacy.detectors.CardDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.CredentialDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.EmailDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.IbanDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.NationalIdDetector
import com.sollaren.androidremotecontrolmcp.privacy.detectors.PhoneDetector
import javax.inject.Inject

/**
 * The rule-based half of privacy mode: every detector checks its own format (Luhn, mod-97, ...),
 * so it works without the model and before it is downloaded.
 */
class DeterministicEngine
    @Inject
    constructor(
        private val credentialDetector: CredentialDetector,
        private val cardDetector: CardDetector,
        private val ibanDetector: IbanDetector,
        private val emailDetector: EmailDetector,
        private val phoneDetector: PhoneDetector,
        private val nationalIdDetector: NationalIdDetector,
    ) {
        /** The phone shape is the loosest, so it comes last and loses a tie with a stricter find. */
        fun detect(text: String): List<PiiSpan> =
            credentialDetector.detect(text) + cardDetector.detect(text) + ibanDetector.detect(text) +
                emailDetector.detect(text) + nationalIdDetector.detect(text) + phoneDetector.detect(text)
    }
