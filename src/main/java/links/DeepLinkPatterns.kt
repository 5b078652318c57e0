package links

/** The app's deep links: each splits a link into what comes before and after its marker. */
object DeepLinkPatterns {
    /**
     * Dots are escaped, so each pattern matches only the literal text.
     */
    val REFERRAL = Regex("deeplinks\\.example/referralurl/")
    val SHARE = Regex("deeplinks\\.example/share/")
    val OPEN_URL = Regex("deeplinks\\.example/openurl/")
    /**
     * The trailing slash keeps "openurl/" from also matching "openurl2/" links.
     */
    val OPEN_URL_2 = Regex("deeplinks\\.example/openurl2/")
    val OPEN_URL_EXTERNALLY = Regex("deeplinks\\.example/openurlexternally/")
}
