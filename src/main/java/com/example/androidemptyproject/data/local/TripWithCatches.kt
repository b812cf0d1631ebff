/*
 * Pairs one trip with its catch rows, loaded together for editing.
 */
package com.example.androidemptyproject.data.local

data class TripWithCatches(val trip: TripEntity, val catches: List<CatchEntity>)
