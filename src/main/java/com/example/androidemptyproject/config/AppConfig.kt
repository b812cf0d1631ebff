/*
 * Compile-time constants for the app: its display name, web page addresses for legal and info
 * screens, a contact address, a package name and the splash countdown length.
 */
package com.example.androidemptyproject.config

object AppConfig {
    const val APP_NAME = "识饵垂钓"

    const val PRIVACY_POLICY_URL = "https://app.publisher.example/agreement/APP_ID/privacy"
    const val USER_AGREEMENT_URL = "https://app.publisher.example/agreement/APP_ID/user"
    const val ABOUT_US_URL = "https://app.publisher.example/about"
    const val BUSINESS_COOPERATION_URL = "https://app.publisher.example/business"
    const val CONTACT_EMAIL = "contact@publisher.example"
    const val PACKAGE_NAME = "com.shieldix.fishdiary"
    const val SPLASH_COUNTDOWN_SECONDS = 3
}
