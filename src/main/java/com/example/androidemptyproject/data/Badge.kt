/*
 * One badge's identity, text, unlock state and drawable icon resource.
 */
package com.example.androidemptyproject.data

import androidx.annotation.DrawableRes

data class Badge(val id: String, val title: String, val desc: String, val unlocked: Boolean, @DrawableRes val iconRes: Int)
