/*
 * A category with its description and the number of loaded articles that belong to it.
 */
package com.example.androidemptyproject.encyclopedia

data class Category(val id: String, val name: String, val desc: String, val articleCount: Int)
